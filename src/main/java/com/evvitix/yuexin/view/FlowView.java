package com.evvitix.yuexin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvitix.yuexin.util.FileUtil;

import java.io.InputStream;

/**
 * One image of the early waterfall screen (WaterFallActivity). LoadImage fetches the image of its
 * FlowTag in the background, scales it to the column width and then tells the screen's handler
 * (what 1, obj this view, arg1 the row, arg2 the height in pixels), which adds the view to the
 * shortest column. recycle frees the bitmap of a view far from the viewport; Reload fetches it
 * again without a new message, the view being in its column already. An image that cannot be
 * fetched sends nothing.
 */
public class FlowView extends ImageView {

	private static final String TAG = "FlowView";

	private FlowTag flowTag;
	private int rowIndex;
	private int columnIndex;
	private Handler viewHandler;
	private Bitmap bitmap;

	public FlowView(Context context) {
		super(context);
	}

	public FlowTag getFlowTag() {
		return flowTag;
	}

	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public void setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
	}

	/**
	 * First load: shows the image and hands the view to the handler.
	 */
	public void LoadImage() {
		load(true);
	}

	/**
	 * Loads the image again after recycle; does nothing while it is shown.
	 */
	public void Reload() {
		if (bitmap == null) {
			load(false);
		}
	}

	/**
	 * Frees the bitmap; the view keeps its size.
	 */
	public void recycle() {
		setImageDrawable(null);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	private void load(final boolean first) {
		if (flowTag == null || flowTag.getFileName() == null) {
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return decode(flowTag);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result == null) {
					return;
				}
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = result;
				setImageBitmap(bitmap);
				if (first) {
					int height = bitmap.getHeight();
					setLayoutParams(new LinearLayout.LayoutParams(bitmap.getWidth(), height));
					if (viewHandler != null) {
						viewHandler.sendMessage(viewHandler.obtainMessage(1, rowIndex, height, FlowView.this));
					}
				}
			}
		}.execute();
	}

	/**
	 * The image of the tag, as wide as its column (the height keeps the aspect ratio), or null.
	 */
	private static Bitmap decode(FlowTag tag) {
		String name = tag.getFileName();
		Bitmap source = null;
		try {
			if (name.indexOf("://") > 0) {
				byte[] data = FileUtil.getImage(name);
				if (data != null) {
					source = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
			} else if (tag.getAssetManager() != null) {
				InputStream in = tag.getAssetManager().open(name);
				try {
					source = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "load " + name, e);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "load " + name, e);
		}
		if (source == null) {
			return null;
		}
		int width = tag.getItemWidth();
		if (width <= 0 || width == source.getWidth() || source.getWidth() == 0) {
			return source;
		}
		int height = Math.max(1, source.getHeight() * width / source.getWidth());
		Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
		if (scaled != source) {
			source.recycle();
		}
		return scaled;
	}
}
