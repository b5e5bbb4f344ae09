/*
 * Adapter that shows each smiley from ConstData.Smileys as an image, in the order of that
 * collection. Rows are reused through a Holder kept as the view tag.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.R;

public class EmotionAdapter extends BaseAdapter {
	LayoutInflater layoutInflater;
	
	public EmotionAdapter(Context mContext){
		layoutInflater= LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return ConstData.Smileys.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the smiley's drawable resource id, the same value getView sets as the image
		// background.
		return ConstData.Smileys.getSmileyResource(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 Holder holder = null;     
		 
	    //首先判断是否为空，      
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.emotion_item, null);
			holder.imgEmotion = (ImageView)convertView.findViewById(R.id.imgEmotion);
		
			convertView.setTag(holder);
		} 
		else {         
			//复用已缓存的Holder
			holder = (Holder) convertView.getTag();
		}   
		// This is set on every call, whether the row is new or reused, so a recycled row switches
		// to the smiley at this position.
		holder.imgEmotion.setBackgroundResource(ConstData.Smileys.getSmileyResource(position));
		
		return convertView;
	}
		
	public final class Holder{
		public ImageView imgEmotion;
	}
}
