/*
 * Draws an icon with a count badge. The main bitmap is scaled to the view width minus a 5-pixel
 * margin on each side, keeps its aspect ratio and is centred vertically. When the number is
 * positive, a square badge bitmap is drawn in the top-right corner with the number written over
 * it. The number and both bitmaps come from the custom styleable attributes. setNumber only stores
 * the value and does not request a redraw.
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

public class ImageContainNumberView extends View{
	private Bitmap bitmap;
	private Bitmap bitmapSrc;
	private int number;
	private Paint paint = new Paint();
	
	public ImageContainNumberView(Context context,AttributeSet attr) {
		super(context, attr);
		TypedArray array = context.obtainStyledAttributes(attr, R.styleable.custom);
		setNumber(array.getInt(R.styleable.custom_number, 0));
		initImage(array.getResourceId(R.styleable.custom_background, R.drawable.message), array.getResourceId(R.styleable.custom_src, R.drawable.background_count));
		array.recycle();
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	
	public ImageContainNumberView(Context context) {
		super(context);
		initImage(R.drawable.message,R.drawable.background_count);
	}
	
	private void initImage(int resourceID , int resourceIDSrc)
	{
		bitmap = android.graphics.Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), resourceID));
		bitmapSrc = android.graphics.Bitmap.createBitmap(BitmapFactory.decodeResource(getResources(), resourceIDSrc));
	}
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap!=null)
		{		
			final int DISTANCE = 5;//说明：图片左右边留空间，这里为左右各5个像素。
			int w,h,bw,bh;
			int x,y;
			w = this.getWidth();
			h = this.getHeight();
			bw = bitmap.getWidth();
			bh = bitmap.getHeight();
			
			//让图片的比例不变且正好以View长(宽)能容纳的最大比例来绘制。
			float rate = (float)bw/(float)bh;
			//PicFrame要给Pic预留二个边间距。 即 预留 2*DISTANCE 字节。
			bw = w - 2*DISTANCE;//预留2*DISTANCE间距。
			// Example: a 60x40 bitmap (rate 1.5) in a 100x100 view becomes 90x60 and is drawn at x
			// 5, y 20.
			bh = (int) (bw/rate);//变换高。
			
			x = DISTANCE;//留出DISTANCE
			y = (h - bh)/2;//垂直居中。
			
			// The badge is square, two thirds of the scaled icon width; for the 90-wide icon above
			// it is 60x60 and is drawn at x 40.
			int right_top_w = bw*2/3;
			int right_top_h = right_top_w;
			bitmap = Bitmap.createScaledBitmap(bitmap, bw, bh, true);
			
			canvas.drawBitmap(bitmap, x, y, paint);
			
			if (number > 0)
			{
				bitmapSrc = Bitmap.createScaledBitmap(bitmapSrc,right_top_w, right_top_h, true);
				canvas.drawBitmap(bitmapSrc, w - right_top_w, 0, paint);
				String strText;
				
				paint.setTextSize(15);
				paint.setColor(Color.WHITE);
				int intStrL;
				
				// Counts above 99 are replaced by the fixed text N+ instead of the digits.
				if (this.number > 99)
				{
					strText = "N+";
				}
				else
				{
					strText = String.valueOf(number);
				}
				intStrL = (int)paint.measureText(strText);
				// The text is centred horizontally in the badge using its measured width. The
				// baseline sits at half the badge width plus the margin, so y is 35 for a 60-wide
				// badge.
				canvas.drawText(strText, w - right_top_w + (right_top_w-intStrL)/2, right_top_w/2+DISTANCE, paint);
			}
		}
	}
}
