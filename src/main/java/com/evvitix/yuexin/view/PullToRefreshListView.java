package com.evvitix.yuexin.view;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView whose row 0 is a refresh header, so the adapter's first item is at position 1.
 * Pulling the list down past the header, or tapping the header, calls OnRefreshListener; the
 * caller ends the refresh with onRefreshComplete, which also stores the refresh time under
 * ConstData.LAST_REFRESH_TIME plus the list's id, so it outlives the screen.
 */
public class PullToRefreshListView extends ListView {

	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	/** The header follows the finger at half its speed. */
	private static final int PULL_RESISTANCE = 2;

	private OnRefreshListener mOnRefreshListener;

	private RelativeLayout mRefreshView;
	private TextView mRefreshViewText;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private TextView mRefreshViewLastUpdated;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private int mRefreshState;
	private int mRefreshOriginalTopPadding;
	/** Height of the header at rest; a pull longer than this refreshes on release. */
	private int mRefreshViewHeight;
	/** Finger position where the pull began, -1 while no pull is under way. */
	private int mPullStartY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mFlipAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		mRefreshView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_header, this, false);
		mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_text);
		mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.pull_to_refresh_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		mRefreshViewLastUpdated = (TextView) mRefreshView.findViewById(R.id.pull_to_refresh_updated_at);
		mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();
		mRefreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();

		// 点击刷新
		mRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRefreshState != REFRESHING) {
					prepareForRefresh();
					onRefresh();
				}
			}
		});
		// Not selectable, so a tap on it never reaches the caller's OnItemClickListener.
		addHeaderView(mRefreshView, null, false);
		mRefreshState = TAP_TO_REFRESH;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// The header stays above the first row until the list is pulled down.
		setSelection(1);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Time of the last completed refresh in ms, 0 before the first one.
	 */
	public long getLastRefreshTime() {
		return PreferenceManager.getDefaultSharedPreferences(getContext()).getLong(
				ConstData.LAST_REFRESH_TIME + getId(), 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// A pull starts only with the whole header in view.
			if (mRefreshState != REFRESHING && getFirstVisiblePosition() == 0
					&& mRefreshView.getTop() >= 0) {
				if (mPullStartY < 0) {
					mPullStartY = y;
				}
				int pulled = (y - mPullStartY) / PULL_RESISTANCE;
				if (pulled > 0) {
					if (mRefreshState == TAP_TO_REFRESH) {
						// The list no longer sees this gesture as a tap on a row.
						MotionEvent cancel = MotionEvent.obtain(event);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					applyHeaderPadding(pulled);
					return true;
				}
				resetHeaderPadding();
				if (mRefreshState != TAP_TO_REFRESH) {
					resetHeader();
				}
			} else {
				mPullStartY = -1;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPullStartY = -1;
			if (mRefreshState == RELEASE_TO_REFRESH) {
				prepareForRefresh();
				onRefresh();
			} else if (mRefreshState == PULL_TO_REFRESH) {
				resetHeader();
				setSelection(1);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Pushes the header's content down by pulled pixels; past the header's height a release
	 * refreshes.
	 */
	private void applyHeaderPadding(int pulled) {
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mRefreshOriginalTopPadding + pulled,
				mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
		if (pulled > mRefreshViewHeight) {
			if (mRefreshState != RELEASE_TO_REFRESH) {
				mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
				mRefreshViewImage.clearAnimation();
				mRefreshViewImage.startAnimation(mFlipAnimation);
				mRefreshState = RELEASE_TO_REFRESH;
			}
		} else if (mRefreshState != PULL_TO_REFRESH) {
			mRefreshViewImage.setVisibility(View.VISIBLE);
			if (mRefreshState == RELEASE_TO_REFRESH) {
				mRefreshViewImage.clearAnimation();
				mRefreshViewImage.startAnimation(mReverseFlipAnimation);
			}
			mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
			mRefreshState = PULL_TO_REFRESH;
		}
	}

	private void resetHeaderPadding() {
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), mRefreshOriginalTopPadding,
				mRefreshView.getPaddingRight(), mRefreshView.getPaddingBottom());
	}

	/**
	 * Back to the tap state: arrow and spinner hidden, tap text shown.
	 */
	private void resetHeader() {
		mRefreshState = TAP_TO_REFRESH;
		resetHeaderPadding();
		mRefreshViewText.setText(R.string.pull_to_refresh_tap_label);
		mRefreshViewImage.clearAnimation();
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.GONE);
	}

	/**
	 * Shows the header as refreshing. Callers that start a load themselves call this; pulls and
	 * taps call it before onRefresh.
	 */
	public void prepareForRefresh() {
		resetHeaderPadding();
		mRefreshViewImage.clearAnimation();
		mRefreshViewImage.setVisibility(View.GONE);
		mRefreshViewProgress.setVisibility(View.VISIBLE);
		mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
		mRefreshState = REFRESHING;
	}

	private void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * Ends a refresh: the header goes back to its tap state and shows the time, which is stored
	 * as the last refresh time.
	 */
	public void onRefreshComplete() {
		long now = System.currentTimeMillis();
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
				.putLong(ConstData.LAST_REFRESH_TIME + getId(), now).commit();
		mRefreshViewLastUpdated.setText(getContext().getString(R.string.pull_to_refresh_last_time,
				new SimpleDateFormat("MM-dd HH:mm").format(new Date(now))));
		mRefreshViewLastUpdated.setVisibility(View.VISIBLE);
		resetHeader();
		// Hides the header again if it is in view.
		if (mRefreshView.getBottom() > 0) {
			invalidateViews();
			setSelection(1);
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
