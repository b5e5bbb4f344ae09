/*
 * Shows medal icons in a Gallery as fixed squares of 30 dip, each a plain ImageView created in
 * code rather than inflated. The constructor also gives the Gallery a negative left margin
 * computed from the screen width. Icons with an image name are loaded through SystemUtil.setImage
 * with the images/medal/ folder; the others get the placeholder drawable.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Medal;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class LableGalleryAdapter extends BaseAdapter{

	private List<Medal> medals = new ArrayList<Medal>()  ;
	private Context mContext;
	private AsyncImageLoader mAsyncImageLoader;
	private int width = 0;
	private Gallery gallery;
	public LableGalleryAdapter(Context mContext,List<Medal> medals, Gallery gallery)
	{
		super();
		this.medals = medals;
		this.gallery = gallery;
		this.mAsyncImageLoader = new AsyncImageLoader(mContext);
		this.mContext = mContext;
		
		
		// The side length is converted from dip to pixels once and reused for every item and for
		// the margin calculation.
		width = SystemUtil.dip2px(mContext, 30);
		alignGalleryToLeft(mContext, gallery, width, 20);
		
	}
	@Override
	public int getCount() {
		
		return medals.size();
	}

	@Override
	public Object getItem(int position) {
		return medals.size() > position && medals.size() > 0 ? medals.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (position < 0 || position >= medals.size())
			return null;
		
		View view = convertView;
		final Medal curMedal = medals.get(position);
		if (curMedal == null)
			return null;
		
		if (view == null)
		{
			view = new ImageView(mContext);
			// A freshly created ImageView has no layout params yet, so a new square
			// Gallery.LayoutParams is built; the else branch only resizes existing params.
			Gallery.LayoutParams lp = (Gallery.LayoutParams)view.getLayoutParams();
			if (null == lp)
				lp = new Gallery.LayoutParams(width,width);
			else
			{
				lp.width = width;
				lp.height = width;
			}
			view.setLayoutParams(lp);
		}
		
		ImageView imgPhoto = (ImageView)view;
		if(!curMedal.getImgSrc().equals(""))
		{
			String uri = "http://img.appdata.example/medal/" + curMedal.getImgSrc();
			SystemUtil.setImage(imgPhoto, uri, "images/medal/", mAsyncImageLoader, true, gallery, null);
		}
		else 
		{
			imgPhoto.setImageResource(R.drawable.qqq);
		}

		return view;
	}
	
	

	/**
	 * 设置Gallery容器偏移
	 * @param context
	 * @param gallery 
	 * @param imageWidth 图片宽度
	 * @param padding　每张图片边距
	 */
	private void alignGalleryToLeft(Context context, Gallery gallery,
			int imageWidth, int padding) {
		// Example: a 720-pixel screen, 60-pixel image and padding of 20 give an offset of 720 - 60
		// - 40 = 620, so the left margin becomes -620. A screen no wider than the image instead
		// uses half the screen minus half the image minus the padding.
		int offset = 0;
		int widthPixels = YuexinApplication.getScreenWidth();
		if (widthPixels <= imageWidth) {
			offset = widthPixels / 2 - imageWidth / 2 - padding;
		} else {
			offset = widthPixels - imageWidth - 2 * padding;
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery
				.getLayoutParams();
		// Only the left margin changes, and it is edited in place. The Gallery must already carry
		// MarginLayoutParams, for example from its parent layout, or the cast above fails.
		mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin,
				mlp.bottomMargin);
	}

}
