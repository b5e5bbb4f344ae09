/*
 * Shows a list of LocationDialogData entries in an AlertDialog and reports the tapped entry back
 * through a callback interface. The constructor stores the callback, inflater and list and builds
 * the adapter before onCreate runs, so onCreate can attach that adapter to the ListView from the
 * dialog_location layout. Tapping a row hands the entry at that position to the callback and then
 * dismisses; the cancel button only dismisses. setData(List) swaps the backing list later and
 * notifies the adapter, which reads mDatas on every call.
 */
package com.evvitix.yuexin.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.LocationDialogData;

import java.util.ArrayList;
import java.util.List;

public class LocationDialog extends AlertDialog{

	private LocationDialogInterface mInterface;
	/**
	 * Backing list read directly by the adapter; it is never null after construction or setData,
	 * because both replace null with an empty list.
	 */
	private List<LocationDialogData> mDatas;
	private LayoutInflater mInflater ;
	private DialogAdapter mAdapter;
	private ListView listView;
	private Button btCancle;
	
	public interface LocationDialogInterface{
		/** 选中item回调*/
		void setSelection( LocationDialogData pData);
	}

	public LocationDialog(Context context, LocationDialogInterface pInterface,List<LocationDialogData> pDatas) {
		super(context);
		setData(context, pInterface,pDatas);
	}
	
	private void setData(Context context, LocationDialogInterface pInterface,
			List<LocationDialogData> pDatas)
	{
		mInterface = pInterface;
		mInflater = LayoutInflater.from(context);
		mDatas = pDatas;
		// A null list becomes an empty ArrayList, so the adapter's getCount returns 0 instead of
		// failing.
		if(mDatas == null){
			mDatas = new ArrayList<LocationDialogData>();
		}
		// Built here rather than in onCreate, so setData(List) can call notifyDataSetChanged on it
		// even before the dialog is first shown.
		mAdapter = new DialogAdapter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_location);
		listView = (ListView) findViewById(R.id.lsvLocation);
		listView.setAdapter(mAdapter);
		btCancle = (Button) findViewById(R.id.btCancle);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row position, which indexes mDatas directly because the
				// adapter maps row n to mDatas.get(n); the callback runs before the dialog closes.
				mInterface.setSelection(mDatas.get(arg2));
				dismiss();
			}
		});
		// 取消按钮监听
		btCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	
	}
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		System.out.println("================================>LocationDialog");
	}

	/**
	 * 重新设置数据，并更新listView
	 * @param pDatas
	 */
	public void setData(List<LocationDialogData> pDatas)
	{
		mDatas = pDatas;
		if(mDatas == null){
			mDatas = new ArrayList<LocationDialogData>();
		}
		// Makes the ListView query getCount and getView again, and both read the newly assigned
		// mDatas.
		mAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Adapter over the enclosing dialog's mDatas; getItem and getItemId return fixed values, so
	 * the click handler takes entries from mDatas by position instead.
	 */
	private class DialogAdapter extends BaseAdapter{

		@Override
		public int getCount()
		{
			return mDatas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Log.v("LocationDialog", "getView---->"+position);
			View view = null;
			LocationDialogData data = mDatas.get(position);
			if(data != null){
				Holder holder ;
				// Rows are inflated once and their TextViews cached in a Holder stored as the view
				// tag; recycled rows reuse that holder and only get new text.
				if(convertView == null){
					holder = new Holder();
					convertView = mInflater.inflate(R.layout.dialog_location_item, null);
					holder.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
					holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
					convertView.setTag(holder);
				}else{
					holder = (Holder) convertView.getTag();
				}
				// Both text views are filled with the entry's name.
				holder.txtAddress.setText(data.getName());
				holder.txtName.setText(data.getName());
				view = convertView;
			}
			return view;
		}
		
		private class Holder{
			private TextView txtName;
			private TextView txtAddress;
		}
	}

}
