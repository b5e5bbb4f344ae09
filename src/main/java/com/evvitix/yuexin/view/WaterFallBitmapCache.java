package com.evvitix.yuexin.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Bitmaps of the waterfall, decoded from local files and kept by path. Soft references let the
 * system take them back under memory pressure; they are then decoded again.
 */
public class WaterFallBitmapCache {

	private static WaterFallBitmapCache instance;

	private HashMap<String, SoftReference<Bitmap>> bitmaps = new HashMap<String, SoftReference<Bitmap>>();

	private WaterFallBitmapCache() {
	}

	public static synchronized WaterFallBitmapCache getInstance() {
		if (instance == null) {
			instance = new WaterFallBitmapCache();
		}
		return instance;
	}

	/**
	 * The bitmap of the file at path, or null when it cannot be decoded.
	 */
	public synchronized Bitmap getBitmap(String path) {
		SoftReference<Bitmap> reference = bitmaps.get(path);
		Bitmap bitmap = reference == null ? null : reference.get();
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				bitmaps.put(path, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}
}
