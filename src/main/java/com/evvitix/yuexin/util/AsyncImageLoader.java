/*
 * Loads an image Drawable for a URL. It answers at once from a static map of soft references when
 * the entry is still live. Otherwise a background thread reads a local copy or downloads one
 * through FileUtil, and a Handler built on the calling thread shows the result. A null return
 * means "pending": the result arrives only through ImageCallback, and the caller's thread needs a
 * Looper so the Handler can be created.
 */
package com.evvitix.yuexin.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncImageLoader {
	/**
	 * Keyed by image URL and shared by every instance. It is always locked on itself because
	 * worker threads write it. A cleared soft reference counts as a miss and triggers a reload.
	 */
	private static final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	
	private Context mContext;
	
	public AsyncImageLoader(Context pContext) {
		mContext = pContext;
	}
	
	public Drawable loadDrawable(final String imageUrl, final String filePath,
			final ImageCallback imageCallback,final LinearLayout  linearlayoutlonging) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}
		
		if (linearlayoutlonging!=null){
			 linearlayoutlonging.setVisibility(View.VISIBLE);
		}
		// Runs on the caller's thread. Every message hides the progress layout, but the callback
		// fires only for a non-null drawable, so failures are silent to the caller.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
			
				if (linearlayoutlonging!=null){
					 linearlayoutlonging.setVisibility(View.GONE);
				}
				
				if (message.obj != null) {
					imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable h5ImgDrawable = null;
				try{
					// The local copy keeps the stem and replaces the extension with ".+", e.g.
					// "img/a.png" becomes "img/a.+", the same name downImgByFullPath writes. A
					// path without "." throws here, and the catch branch only hides the layout.
					String imageFileName = filePath.substring(0,
							filePath.lastIndexOf("."))+".+";
					if(FileUtil.isExists(imageFileName) ) {
						h5ImgDrawable = Drawable.createFromPath(FileUtil
								.getRootPath()
								+ imageFileName);
						synchronized (imageCache) {
							imageCache.put(imageUrl,new SoftReference<Drawable>(h5ImgDrawable));
						}
					} else if (SystemUtil.isConnectInternet(mContext) && FileUtil.downImgByFullPath(imageUrl, filePath)) {
						h5ImgDrawable = Drawable.createFromPath(FileUtil.getRootPath() + imageFileName);
						synchronized (imageCache) {
							imageCache.put(imageUrl, new SoftReference<Drawable>(h5ImgDrawable));
						}
					} 
				
					// The drawable can still be null when no copy exists and the device is offline
					// or the download failed.
					Message message = handler.obtainMessage(0, h5ImgDrawable);
					handler.sendMessage(message);
					
				}catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				} catch (Error e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
				
			}
		}.start();
		return null;
	}
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
