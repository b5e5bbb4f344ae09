/*
 * Shows an array of label strings as centered TextViews in a grid, each one-fourteenth of the
 * screen height tall. One position is marked selected, and the row background drawable styles it
 * through the selected state. setSeletion changes only the stored index, so the caller must call
 * notifyDataSetChanged for the highlight to move.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;

public class StarThingsGridAdapter extends BaseAdapter {
	private Context context;
	private String[] type; 
	/**
	 * Starts at 0, so the first label is highlighted before any selection is made.
	 */
	private int selectedPosition = 0;
	
	public StarThingsGridAdapter(Context context, String[] type) {
		this.context = context;
		this.type = type;
	}

	@Override
	public int getCount() {
		return type.length;
	}
	
	@Override
	public Object getItem(int position) {
		return type[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String item = type[position];
		TextView tView;
		if (convertView == null) {
			tView = new TextView(context);
			tView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, YuexinApplication.getScreenHeight() / 14));
			tView.setGravity(Gravity.CENTER);
		} else {
			tView = (TextView) convertView;
		}
		tView.setText(item);
		// The background is set on every bind, so reused and new views both get the selector.
		tView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gridview_textview_item));
		if (position == selectedPosition) {
			tView.setSelected(true);
		} else {
			tView.setSelected(false);
		}
		return tView;
	}

	/**
	 * An out-of-range position resets the selection to 0. For example, with 5 labels,
	 * setSeletion(7) or setSeletion(-1) both select the first one.
	 */
	public void setSeletion(int position) {
		if (position >= 0 && position < getCount()) {
			selectedPosition = position;
		} else {
			selectedPosition = 0;
		}
	}
}
