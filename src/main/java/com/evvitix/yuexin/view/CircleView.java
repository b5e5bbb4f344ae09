/*
 * Custom view that passes a source image through SystemUtil.getRoundedCornerBitmap and draws the
 * result at its top-left corner. The image comes from a drawable resource, chosen by the
 * constructor or by XML attributes through initImage, or from a BitmapDrawable given to
 * setImageDrawable. Each of these paths stores the bitmap and requests a redraw.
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
import com.evvitix.yuexin.util.SystemUtil;

/**
 * 自定义组件CircleView
 */
public class CircleView extends View {

	private Paint paint = new Paint();
	private Bitmap bitmapSrc;
	private int bgColor;
	private Context context;

	public CircleView(Context context) {
		super(context);
		this.context = context;

		initImage(R.color.white, R.drawable.defaultpic);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.custom);
		// Missing attributes fall back to white for the background and to the qqq drawable for the
		// image. The code-only constructor uses defaultpic instead.
		initImage(a.getResourceId(R.styleable.custom_background,
				R.color.white),// 背景色
				a.getResourceId(R.styleable.custom_src, R.drawable.qqq));// 源图片
		a.recycle();
	}

	public void initImage(int backgroundID, int srcID) {
		bgColor = backgroundID;
		bitmapSrc = BitmapFactory.decodeResource(getResources(), srcID);
		bitmapSrc = Bitmap.createBitmap(bitmapSrc);
		postInvalidate();
	}

	public void setImageDrawable(Drawable drawable) {
		// The cast means only BitmapDrawable instances are accepted; any other Drawable type
		// throws ClassCastException here.
		BitmapDrawable bDrawable = (BitmapDrawable) drawable;
		bitmapSrc = bDrawable.getBitmap();
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 人物头像
		if (bitmapSrc != null) {
			bitmapSrc = SystemUtil.getRoundedCornerBitmap(context, bitmapSrc);

			canvas.drawBitmap(bitmapSrc, 0, 0, paint);
		}
	}

}
