/*
 * Custom view that paints a background image stretched to its own size. It also holds a gender
 * flag and an age, which can come from XML attributes or from the setters. Both constructors store
 * the context and decode the bitmaps once. onDraw then scales the background to the current width
 * and height and draws it at the top-left corner.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.util.SystemUtil;

/**
 * 自定义组件AgeCustomView
 */
public class AgeCustomView extends View {

	private Paint paint = new Paint();
	private Bitmap bitmapBackground;
	private Bitmap bitmapIcon;
	private boolean isMale = true;
	private int age = 0;
	private Context mContext;

	public AgeCustomView(Context context) {
		super(context);
		this.mContext = context;
		initImage();
	}

	public AgeCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		// Reads the custom styleable set, and absent attributes take the defaults given here. An
		// XML-inflated view therefore starts as not male with age 0, while the code-only
		// constructor keeps the field defaults of true and 0.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.custom);
		// 属性索引：5为性别，4为年龄
		isMale = a.getBoolean(R.styleable.custom_ismale, false);
		age = a.getInt(R.styleable.custom_age, 0);
		a.recycle();
		initImage();
	}

	private void initImage() {
		bitmapBackground = BitmapFactory.decodeResource(getResources(),
				R.drawable.age_bg_men);
		bitmapBackground = Bitmap.createBitmap(bitmapBackground);
		bitmapIcon = BitmapFactory
				.decodeResource(getResources(), R.drawable.sex1);
		bitmapIcon = Bitmap.createBitmap(bitmapIcon);

	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 底部背景
		if (bitmapBackground != null) {
			// 测量当前组件的长与宽
			int width = getWidth();
			int height = getHeight();

			// 设定图片的长与宽
			bitmapBackground = Bitmap.createScaledBitmap(bitmapBackground,
					width, height, true);

			canvas.drawBitmap(bitmapBackground, 0, 0, paint);
			paint.setTextSize(SystemUtil.dip2px(mContext, 10));
		}
	}

	public boolean isMale() {
		return isMale;
	}

	public void setMale(boolean isMale) {
		this.isMale = isMale;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

}
