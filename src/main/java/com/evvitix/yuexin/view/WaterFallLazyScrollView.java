package com.evvitix.yuexin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView for the waterfall that tells its OnScrollListener when it reaches the top or the
 * bottom of its content, when it scrolls in between, and on every computeScroll. takeContentView must be
 * called once the content is in place.
 */
public class WaterFallLazyScrollView extends ScrollView {

	private View view;
	private OnScrollListener onScrollListener;

	public WaterFallLazyScrollView(Context context) {
		super(context);
	}

	public WaterFallLazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WaterFallLazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Takes the scrolled content, the only child.
	 */
	public void takeContentView() {
		this.view = getChildAt(0);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null || view == null) {
			return;
		}
		if (t + getHeight() >= view.getMeasuredHeight()) {
			onScrollListener.onBottom();
		} else if (t == 0) {
			onScrollListener.onTop();
		} else {
			onScrollListener.onScroll();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (onScrollListener != null) {
			onScrollListener.onComputeScroll();
		}
	}

	public interface OnScrollListener {
		void onBottom();

		void onTop();

		void onScroll();

		void onComputeScroll();
	}
}
