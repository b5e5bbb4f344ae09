/*
 * A view that stretches a background image to its full size and, when the stored number is
 * positive, centers that number in white over it. The background comes from the custom background
 * attribute, defaulting to background_count, and the initial number from custom_number, defaulting
 * to 0. Numbers above 99 are drawn as the fixed text "N+".
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evvitix.yuexin.R;

/**
 *  根据数字动态绘制背景
 */
public class NumberView extends View {
	
	private Bitmap bitmap;
	private int number;
	private Paint paint = new Paint();
	
	public NumberView(Context context) {
		super(context);
		initImage(R.drawable.background_count);
	}
	
	public NumberView(Context context, AttributeSet attr){
		super(context, attr);
		TypedArray ta = context.obtainStyledAttributes(attr, R.styleable.custom);
		
		setNumber(ta.getInt(R.styleable.custom_number, 0));
		initImage(ta.getResourceId(R.styleable.custom_background, R.drawable.background_count));
		ta.recycle();
	}

	public int getNumber() {
		return number;
	}

	/**
	 * Stores the value without invalidating, so a change shows on the next redraw.
	 */
	public void setNumber(int number) {
		this.number = number;
	}
	
	public void initImage(final int resourceID){
		
		// Copies the decoded resource into a new Bitmap that onDraw later scales.
		bitmap=Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), resourceID));
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(bitmap != null){
			int w = getWidth();
			int h = getHeight();
			// The scaled result replaces the field, so each draw rescales the previously drawn
			// bitmap to the current width and height.
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			canvas.drawBitmap(bitmap, 0, 0 ,paint);
			if (number > 0) {
				paint.setTextSize(15);
				paint.setColor(Color.WHITE);
				
				String strText = null;
				if (number > 99){
					strText = "N+";
				}else{
					strText = String.valueOf(number);
				}
				int txtWidth = (int)paint.measureText(strText);
				// Text starts at half the leftover width; for w 60 and text 14 wide, x is 23. The
				// baseline sits 5 px below the vertical middle.
				canvas.drawText(strText, (w-txtWidth) / 2, h /2 + 5, paint);
			}
		}
	}
}
