package com.evvitix.yuexin.view.wheelview;

/**
 * Reports the start and end of a wheel scroll, as opposed to per-item changes.
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
