/*
 * Supplies a fixed array of six strings to a grid, with one centered text cell per entry. getCount
 * and getItem read the array directly. getView builds a TextView only when no recycled view is
 * passed in; otherwise it reuses that view and swaps only its text.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class StarThingsGridAddressAdapter extends BaseAdapter{

	private Context context;
	
	/**
	 * Array order is the display order, and getCount follows its length, so each added entry adds
	 * a cell.
	 */
	private String[] Address = { "\u022b\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd", "\ufffd\u03fa\ufffd","\ufffd\ufffd\ufffd\ufffd","\ufffd\ufffd\ufffd\ufffd","\ufffd\ufffd\ufffd" };

	public StarThingsGridAddressAdapter(Context context) {

		this.context = context;
	}

	public int getCount() {

		return Address.length;
	}

	public Object getItem(int position) {

		return Address[position];
	}

	public long getItemId(int position) {

		return 0;
	}

	/**
	 * 创建，缓存view对象
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		String str = Address[position];
		TextView tv;

		if (convertView == null) {
			
			tv = new TextView(context);
			// 这里的AbsListView.LayoutParams在GridView属于AbsListView之下，所以一定要加上
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,40);
			tv.setLayoutParams(params);
			tv.setGravity(Gravity.CENTER);
		} else {
			tv = (TextView) convertView;
		}
		
		tv.setText(str);
		return tv;
	}

}
