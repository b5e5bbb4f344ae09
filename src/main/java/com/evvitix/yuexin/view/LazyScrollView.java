package com.evvitix.yuexin.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The waterfall scroll view of the early waterfall screen (WaterFallActivity): the same view as
 * WaterFallLazyScrollView (top, bottom and in-between scroll events once takeContentView has taken the
 * content), whose listener also hears every scroll position change through onAutoScroll, which
 * that screen uses to free and reload the images far from the viewport.
 */
public class LazyScrollView extends WaterFallLazyScrollView {

	private OnScrollListener onScrollListener;

	public LazyScrollView(Context context) {
		super(context);
	}

	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(final OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
		if (onScrollListener == null) {
			super.setOnScrollListener((WaterFallLazyScrollView.OnScrollListener) null);
			return;
		}
		super.setOnScrollListener(new WaterFallLazyScrollView.OnScrollListener() {
			public void onBottom() {
				onScrollListener.onBottom();
			}

			public void onTop() {
				onScrollListener.onTop();
			}

			public void onScroll() {
				onScrollListener.onScroll();
			}

			public void onComputeScroll() {
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onAutoScroll(l, t, oldl, oldt);
		}
	}

	public interface OnScrollListener {
		void onBottom();

		void onTop();

		void onScroll();

		/**
		 * Every change of the scroll position: new and old left and top.
		 */
		void onAutoScroll(int l, int t, int oldl, int oldt);
	}
}
