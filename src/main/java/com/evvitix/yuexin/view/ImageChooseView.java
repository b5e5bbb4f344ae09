/*
 * Draws a toggleable image tile: a background bitmap stretched to the view's full size and, while
 * checked, a marker bitmap in the bottom-right corner. The checked flag and the background come
 * from the custom styleable attributes and default to unchecked and type_food. setChecked,
 * initImage and setImageDrawable change state and then request a redraw through postInvalidate,
 * which can be called from outside the UI thread.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.evvitix.yuexin.R;

public class ImageChooseView extends View {

	private boolean isChecked;

	private Bitmap bitmap;

	private Bitmap bitmapChecked;

	private Paint paint = new Paint();

	public ImageChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.custom);
		isChecked = t.getBoolean(R.styleable.custom_checked, false);

		// Both attribute values must be read before recycle, because the TypedArray cannot be used
		// afterwards.
		initImage(t.getResourceId(R.styleable.custom_background, R.drawable.type_food));
		t.recycle();
	}

	public ImageChooseView(Context context) {
		super(context);
		initImage(R.drawable.type_food);
	}

	public void initImage(int resourceID) {

		bitmap = Bitmap.createBitmap(BitmapFactory.decodeResource(
				getResources(), resourceID));
		bitmapChecked = Bitmap.createBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.choosen));

		postInvalidate();
	}

	public void setImageDrawable(Drawable drawable) {
		BitmapDrawable bDrawable = (BitmapDrawable) drawable;
		bitmap = bDrawable.getBitmap();

		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			int w = getWidth();
			int h = getHeight();
			int ww, wh;
			// The scaled copy replaces the field, so each draw rescales the previous draw's result
			// rather than the decoded resource.
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			
			if (isChecked) {
				// checked marker in the bottom-right corner
				ww = bitmapChecked.getWidth();
				wh = bitmapChecked.getHeight();
				// Example: in a 100x100 view a 24x24 marker is drawn at (76, 76), flush with the
				// bottom-right corner; the marker itself is never scaled.
				canvas.drawBitmap(bitmapChecked, w - ww, h - wh, null);
			}
		}

	}

	public void setChecked(boolean ischecked) {
		isChecked = ischecked;

		postInvalidate();
	}

	public boolean getChecked() {
		return isChecked;
	}

}
