/*
 * Image view that the user drags with one finger and zooms with two, by changing its own layout
 * bounds inside the parent. A small state machine in mode (NONE, DRAG, ZOOM) decides what
 * ACTION_MOVE does: a drag lays the view out under the finger, and a pinch grows or shrinks it one
 * fixed step at a time. On release the view is pushed back inside the stored screen size, and a
 * translate animation replays the jump. Every touch event is consumed.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.evvitix.yuexin.YuexinApplication;

public class TouchView extends ImageView
{
  private float afterLenght;
  private float beforeLenght;
  static final int BIGGER = 3;
  static final int DRAG = 1;
  static final int NONE = 0;
  static final int SMALLER = 4;
  /**
   * Bounds used by the release clamp; taken from the constructor arguments or from the
   * application's screen size.
   */
  private int screenW;
  private int screenH;
  /**
   * Fraction of width and height added to or taken from each side per zoom step.
   */
  private float scale = 0.04F;
  static final int ZOOM = 2;
  private int mode = NONE;
  private TranslateAnimation trans;
  private int start_x;
  private int start_y;
  private int stop_x;
  private int stop_y;

  public TouchView(Context context, int width, int height)
  {
    super(context);
    setPadding(0, 0, 0, 0);
    this.screenW = width;
    this.screenH = height;
  }

  public TouchView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setPadding(0, 0, 0, 0);
    this.screenW = YuexinApplication.getScreenWidth();
    this.screenH = YuexinApplication.getScreenHeight();
  }

  private float spacing(MotionEvent event)
  {
    float x = event.getX(0) - event.getX(1);
    float y = event.getY(0) - event.getY(1);
    return FloatMath.sqrt(x * x + y * y);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Masking drops the pointer index, so ACTION_POINTER_DOWN/UP are the second finger's down/up.
    switch (MotionEvent.ACTION_MASK & event.getAction())
    {
    case MotionEvent.ACTION_DOWN:
      this.mode = DRAG;
      this.stop_x = (int)event.getRawX();
      this.stop_y = (int)event.getRawY();
      this.start_x = (int)event.getX();
      // start_x is the finger's offset inside the view, and start_y gets the same offset from raw
      // y minus top, so later raw positions minus these give the new left and top.
      this.start_y = this.stop_y - getTop();
      if (event.getPointerCount() == 2)
        this.beforeLenght = spacing(event);
      break;
    case MotionEvent.ACTION_UP:
    {
      // move the view back inside the screen and animate the jump
      int disX = 0;
      int disY = 0;
      // Vertical clamp: a view above the top goes to top 0; otherwise a bottom past screenH is
      // pulled up. Example: height 300, screenH 800, top 600 gives disY 100 and a new top of 500.
      if ((getHeight() <= this.screenH) || (getTop() < 0))
      {
        if (getTop() < 0)
        {
          int dis = getTop();
          layout(getLeft(), 0, getRight(), getHeight() + 0);
          disY = dis - getTop();
        }
        else if (getBottom() > this.screenH)
        {
          disY = getHeight() - this.screenH + getTop();
          layout(getLeft(), this.screenH - getHeight(), getRight(), this.screenH);
        }
      }
      if (getWidth() <= this.screenW)
      {
        if (getLeft() < 0)
        {
          // Example: left -30 and width 200 give disX -30; the view is laid out at 0 and the
          // animation starts 30 px to the left, so it appears to slide back.
          disX = getLeft();
          layout(0, getTop(), getWidth() + 0, getBottom());
        }
        else if (getRight() > this.screenW)
        {
          disX = getWidth() - this.screenW + getLeft();
          layout(this.screenW - getWidth(), getTop(), this.screenW, getBottom());
        }
      }
      if ((disX != 0) || (disY != 0))
      {
        // The animation starts at the old offset and ends at zero, so the clamped view appears to
        // move from where it was released.
        this.trans = new TranslateAnimation(disX, 0.0F, disY, 0.0F);
        this.trans.setDuration(500L);
        startAnimation(this.trans);
      }
      this.mode = NONE;
      break;
    }
    case MotionEvent.ACTION_MOVE:
      if (this.mode == DRAG)
      {
        // A move is applied only while the target stays within 88 px horizontally and 85 px
        // vertically of the current position, which drops large jumps. The raw position is stored
        // after the layout, so each move places the view by the previous event's position.
        if ((Math.abs(this.stop_x - this.start_x - getLeft()) < 88) && (Math.abs(this.stop_y - this.start_y - getTop()) < 85))
        {
          setPosition(this.stop_x - this.start_x, this.stop_y - this.start_y, this.stop_x + getWidth() - this.start_x, this.stop_y - this.start_y + getHeight());
          this.stop_x = (int)event.getRawX();
          this.stop_y = (int)event.getRawY();
        }
        break;
      }
      if ((this.mode == ZOOM) && (spacing(event) > 10.0F))
      {
        this.afterLenght = spacing(event);
        float gapLenght = this.afterLenght - this.beforeLenght;
        // A change of more than 5 px in finger spacing gives one step; resetting beforeLenght
        // makes the next step need another 5 px.
        if ((gapLenght != 0.0F) && (Math.abs(gapLenght) > 5.0F))
        {
          if (gapLenght > 0.0F)
            setScale(this.scale, BIGGER);
          else
            setScale(this.scale, SMALLER);
          this.beforeLenght = this.afterLenght;
        }
      }
      break;
    case MotionEvent.ACTION_POINTER_DOWN:
      // Two fingers closer than 10 px do not enter ZOOM.
      if (spacing(event) > 10.0F)
      {
        this.mode = ZOOM;
        this.beforeLenght = spacing(event);
      }
      break;
    case MotionEvent.ACTION_POINTER_UP:
      // Lifting either finger of a pinch ends the gesture; dragging does not resume until the next
      // ACTION_DOWN.
      this.mode = NONE;
      break;
    default:
      break;
    }
    return true;
  }

  private void setPosition(int x1,int y1,int x2,int y2){
	  layout(x1, y1, x2, y2);
  }
  
  /**
   * Only flag BIGGER and SMALLER act. Any other value leaves the frame unchanged.
   */
  private void setScale(float scaleStep, int flag)
  {
    // Each step moves every edge by scaleStep of the size: with width 500 and 0.04, left and right
    // each move by 20, giving 540.
    if (flag == BIGGER)
      setFrame(getLeft() - (int)(getWidth() * scaleStep), getTop() - (int)(scaleStep * getHeight()), getRight() + (int)(scaleStep * getWidth()), getBottom() + (int)(scaleStep * getHeight()));
    else if (flag == SMALLER)
      setFrame(getLeft() + (int)(getWidth() * scaleStep), getTop() + (int)(scaleStep * getHeight()), getRight() - (int)(scaleStep * getWidth()), getBottom() - (int)(scaleStep * getHeight()));
  }
}
