/*
 * A selectable time chip: draws a background bitmap stretched to the measured width and a fixed 30
 * dp height, centers a text label over it, and when checked adds the free_time_choosen image near
 * the top right. Label, checked flag and background come from the custom text, checked and
 * background attributes in the XML constructor. setChecked and both setImageDrawable variants call
 * postInvalidate so changes show at once; setText and setTextColor only store values for the next
 * draw. onMeasure uses 100 by 30 dp only when the parent gives no bound.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.util.SystemUtil;

/**
 * 创星编辑选择时间控件
 */
public class PickTimeView extends View
{
	private Bitmap bitmap;
	private Bitmap bitmapChecked;
	private Paint paint = new Paint();
	private String text;
	private int textColor = Color.WHITE;
	private int height = 0;
	private int txtSize;
	private int paddingTop = 0;
	private Context mContext;
	private boolean isChecked ;

	public PickTimeView(Context context)
	{
		super(context);
		// Text size and drawing height are fixed in dp at construction; the drawn height stays 30
		// dp whatever height onMeasure settles on.
		txtSize = SystemUtil.dip2px(context, 10);
		mContext = context;
		// mContext is assigned first because setImageDrawable converts dp with it.
		setImageDrawable(R.drawable.time);
		height = SystemUtil.dip2px(mContext, 30);
		paddingTop = SystemUtil.dip2px(mContext, 1);
	}

	public PickTimeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		txtSize = SystemUtil.dip2px(context, 10);
		mContext = context;
		height = SystemUtil.dip2px(mContext, 30);
		paddingTop = SystemUtil.dip2px(mContext, 1);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.custom);
		isChecked = ta.getBoolean(R.styleable.custom_checked, false);
		text = ta.getString(R.styleable.custom_text);
		// Also runs after mContext is set, for the same dp conversion.
		setImageDrawable(ta.getResourceId(R.styleable.custom_background, R.drawable.time));
		ta.recycle();
	}

	public void setImageDrawable(final int resourceID)
	{
		bitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), resourceID));
		
		// The checked overlay is reloaded on every background change and scaled to a 25 dp square.
		Bitmap temp = Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.free_time_choosen));
		int width = SystemUtil.dip2px(mContext, 25);
		bitmapChecked = Bitmap.createScaledBitmap(temp, width, width, true);
		
		postInvalidate();
	}

	public void setImageDrawable(Drawable drawable)
	{
		// Callers must pass a BitmapDrawable or the cast fails; bitmapChecked is left as it was.
		BitmapDrawable bDrawable = (BitmapDrawable) drawable;
		bitmap = bDrawable.getBitmap();
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (bitmap != null)
		{
			int w = getMeasuredWidth();

			// Rescales to the current measured width and fixed height and stores the result,
			// replacing the source bitmap.
			bitmap = Bitmap.createScaledBitmap(bitmap, w, height, true);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			paint.setTextSize(txtSize);
			paint.setColor(mContext.getResources().getColor(textColor));
			int txtWidth = (int) paint.measureText(text);
			// Baseline y is (height + txtSize/2)/2 + paddingTop; e.g. height 60, txtSize 20 and
			// paddingTop 2 give 35 + 2 = 37.
			canvas.drawText(text, (w - txtWidth) / 2, (height + txtSize / 2) / 2 + paddingTop, paint);
			if (isChecked)
			{
				int ww = bitmapChecked.getWidth();
				// The overlay's left edge sits 1.2 overlay widths from the right, leaving a 0.2
				// width gap; e.g. w 200 and ww 50 give x 140.
				canvas.drawBitmap(bitmapChecked, w - (int)(1.2 * ww	), 0, null);
			}
		}
	}

	public void setTextColor(int txtColor)
	{
		this.textColor = txtColor;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int measuredHeight = measureHeight(heightMeasureSpec);
		int measuredWidth = measureWidth(widthMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	/**
	 * Determines the width of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec)
	{
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// The 100 dp default applies only to UNSPECIFIED; AT_MOST and EXACTLY both take specSize,
		// so wrap_content fills the available width.
		result = SystemUtil.dip2px(mContext, 100);
		if (specMode == MeasureSpec.AT_MOST)
		{
			// Respect AT_MOST value if that was what is called for by
			// measureSpec
			result = specSize;
		}
		else if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}

		return result;
	}

	private int measureHeight(int measureSpec)
	{
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Same rule for height, with a 30 dp default.
		result = SystemUtil.dip2px(mContext, 30);
		if (specMode == MeasureSpec.AT_MOST)
		{
			// Respect AT_MOST value if that was what is called for by
			// measureSpec
			result = specSize;
		}
		else if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}

		return result;
	}

	/**
	 * 设置选择状态
	 * @param isChecked
	 */
	public void setChecked(boolean isChecked)
	{
		this.isChecked = isChecked;
		postInvalidate();
	}

	/**
	 * 获得选择状态
	 * @return
	 */
	public boolean getChecked()
	{
		return isChecked;
	}

	/**
	 * 获得文字
	 * @return
	 */
	public String getText()
	{
		return text;
	}
	
	/**
	 * 设置文字
	 */
	public void setText(String text)
	{
		// No redraw is requested here.
		this.text = text;
	}
}
