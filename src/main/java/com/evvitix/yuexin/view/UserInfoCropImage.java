/*
 * Frame layout that lays a square crop guide over its children. On each layout it recomputes the
 * view rectangle and a square capture rectangle. On each draw it strokes the square in white and
 * dims the whole view with translucent black. Other code can read or replace both rectangles
 * through the accessors.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UserInfoCropImage extends FrameLayout {

	Rect viewRect = null;// 整个view的位置
	Rect captureRect = null;// 要裁剪显示的区域
	
	public UserInfoCropImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes the background fully transparent.
		getBackground().setAlpha(0);
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		init(left, top, right, bottom);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	};

	private void init(int left, int top, int right, int bottom) {
		// 设置view区域
		viewRect = new Rect(left, top, right, bottom);

		// 计算裁剪区域的大小
		int with = right - left, hith = bottom - top;
		int captureMargin = 3;
		int captureleft = captureMargin;
		int captureright = with - captureMargin;
		int captureWith = captureright - captureleft;
		int captureHith = captureWith;
		// Example: bounds 0,0,480,800 give a width of 474 after margins of 3 and a top of
		// (800-474)/4 = 81, so the square spans 3,81 to 477,555.
		int capturetop = (hith - captureWith) / 4 + top;
		int capturebottom = capturetop + captureHith;
		captureRect = new Rect(captureleft, capturetop, captureright, capturebottom);
	}

	public Rect getViewRect() {
		return viewRect;
	}

	public void setViewRect(Rect viewRect) {
		this.viewRect = viewRect;
	}

	public Rect getCaptureRect() {
		return captureRect;
	}

	public void setCaptureRect(Rect captureRect) {
		this.captureRect = captureRect;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// Alpha 100 of 255 dims the content below.
		paint.setAlpha(100);
		
		Paint paintln = new Paint();
		paintln.setAntiAlias(true);
		paintln.setStyle(Paint.Style.STROKE);
		float sl = 3;
		paintln.setStrokeWidth(sl);
		paintln.setColor(Color.WHITE);
		
		Path path = new Path();
		path.addRect(new RectF(captureRect), Path.Direction.CW);
		canvas.drawPath(path, paintln);
		
		// Drawn after the stroke, so the dimming also covers the white outline.
		canvas.drawRect(viewRect, paint);
	
		canvas.restore();
		invalidate();
	}
}
