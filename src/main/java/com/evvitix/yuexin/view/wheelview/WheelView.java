package com.evvitix.yuexin.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.evvitix.yuexin.R;

import java.util.LinkedList;
import java.util.List;

/**
 * @Description 滚轮控件: shows VISIBLE_ITEMS rows of a WheelAdapter, the middle row being the
 *              current item. Dragging or flinging turns the wheel, which then settles on a row;
 *              every change of the current item is passed to the changing listeners.
 */
public class WheelView extends View {
	/** 可见的行数, the middle one is the current item */
	private static final int VISIBLE_ITEMS = 5;
	/** Space above and below the text of a row, in dp */
	private static final int ITEM_PADDING = 8;
	/** Gap between the current item and the label, in dp */
	private static final int LABEL_OFFSET = 6;
	/** Time the wheel takes to settle on a row, in ms */
	private static final int SCROLLING_DURATION = 400;
	private static final int CURRENT_TEXT_COLOR = 0xFF111111;
	private static final int ITEMS_TEXT_COLOR = 0xFF888888;

	/** 文字大小 in sp; callers set it after building the wheel, so every measure and draw reads it */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter = null;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private TextPaint itemsPaint;
	private Drawable backgroundDrawable;
	private Drawable centerDrawable;

	/** How far the rows are moved down from their resting place, less than one row either way */
	private int scrollingOffset = 0;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private boolean isJustifying;

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		itemsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		backgroundDrawable = getResources().getDrawable(R.drawable.wheel_bg);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter list (31 days, then 28) keeps the wheel on its last row.
		if (currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * Text drawn after the current item, e.g. "年".
	 */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes wrap round on a cyclic wheel and are ignored on any other.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = (index % count + count) % count;
		}
		scroller.forceFinished(true);
		removeCallbacks(animation);
		scrollingOffset = 0;
		if (index != currentItem) {
			changeCurrentItem(index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		int oldValue = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, currentItem);
		}
	}

	private float getTextSize() {
		return TEXT_SIZE * getResources().getDisplayMetrics().scaledDensity;
	}

	private int getItemHeight() {
		return (int) (getTextSize() + 2 * ITEM_PADDING * getResources().getDisplayMetrics().density);
	}

	private int getLabelWidth() {
		if (label == null) {
			return 0;
		}
		return (int) (LABEL_OFFSET * getResources().getDisplayMetrics().density + itemsPaint.measureText(label));
	}

	/**
	 * Text of the row at index, wrapped round on a cyclic wheel; null where there is no row.
	 */
	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (isCyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemsPaint.setTextSize(getTextSize());
		int itemsWidth = 0;
		if (adapter != null) {
			itemsWidth = (int) Math.ceil(adapter.getMaximumLength() * itemsPaint.measureText("0"));
		}
		int width = itemsWidth + getLabelWidth() + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		itemsPaint.setTextSize(getTextSize());
		int width = getWidth();
		int itemHeight = getItemHeight();
		int centerTop = (getHeight() - itemHeight) / 2;
		backgroundDrawable.setBounds(0, 0, width, getHeight());
		backgroundDrawable.draw(canvas);
		centerDrawable.setBounds(0, centerTop, width, centerTop + itemHeight);
		centerDrawable.draw(canvas);
		if (adapter == null) {
			return;
		}
		// Baseline of a row's text, measured from the row's top.
		Paint.FontMetrics metrics = itemsPaint.getFontMetrics();
		float baseline = (itemHeight - metrics.ascent - metrics.descent) / 2;
		float centerX = (width - getLabelWidth()) / 2f;
		int rows = VISIBLE_ITEMS / 2 + 1;
		for (int i = -rows; i <= rows; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			itemsPaint.setColor(i == 0 ? CURRENT_TEXT_COLOR : ITEMS_TEXT_COLOR);
			canvas.drawText(text, centerX, centerTop + i * itemHeight + scrollingOffset + baseline, itemsPaint);
		}
		String current = getItemText(currentItem);
		if (label != null && current != null) {
			itemsPaint.setColor(CURRENT_TEXT_COLOR);
			itemsPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, centerX + itemsPaint.measureText(current) / 2
					+ LABEL_OFFSET * getResources().getDisplayMetrics().density, centerTop + baseline, itemsPaint);
			itemsPaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		// A release that is no fling lets the wheel settle on the nearest row.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A list or scroll view around the wheel must not take the drag away.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			scroller.forceFinished(true);
			removeCallbacks(animation);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			int itemHeight = getItemHeight();
			int maxY = isCyclic ? Integer.MAX_VALUE / 2 : currentItem * itemHeight;
			int minY = isCyclic ? -maxY : (currentItem - adapter.getItemsCount() + 1) * itemHeight;
			lastScrollY = 0;
			isJustifying = false;
			scroller.fling(0, 0, 0, (int) velocityY / 2, 0, 0, minY, maxY);
			post(animation);
			return true;
		}
	};

	/**
	 * Moves the rows down by delta pixels (up when negative). Every whole row passed makes the
	 * next row the current item; a wheel that is not cyclic stops at its first and last rows.
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int itemsCount = adapter.getItemsCount();
		scrollingOffset += delta;
		int rows = scrollingOffset / itemHeight;
		int pos = currentItem - rows;
		if (isCyclic) {
			pos = (pos % itemsCount + itemsCount) % itemsCount;
		} else if (pos <= 0) {
			rows = currentItem;
			pos = 0;
		} else if (pos >= itemsCount - 1) {
			rows = currentItem - itemsCount + 1;
			pos = itemsCount - 1;
		}
		scrollingOffset -= rows * itemHeight;
		if (!isCyclic && (pos == 0 && scrollingOffset > 0 || pos == itemsCount - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		if (pos != currentItem) {
			changeCurrentItem(pos);
		}
		invalidate();
	}

	/**
	 * Settles the wheel on the row nearest to the middle.
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		int distance = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			distance = -itemHeight - scrollingOffset;
		}
		isJustifying = true;
		if (distance != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, distance, SCROLLING_DURATION);
			post(animation);
		}
	}

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (more) {
				post(this);
			} else if (!isJustifying) {
				justify();
			}
		}
	};
}
