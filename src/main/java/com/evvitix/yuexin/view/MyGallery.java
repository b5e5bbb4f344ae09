package com.evvitix.yuexin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The app's Gallery, used in layouts for photo strips.
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
