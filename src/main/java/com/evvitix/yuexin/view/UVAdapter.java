/*
 * Adapter for UV record rows, each showing an amount, the operation type and a formatted operation
 * time, with row views reused through a Holder kept in the view tag. mType chooses the amount:
 * wealth when it is 1, score for any other value.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.UVRecord;
import com.evvitix.yuexin.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class UVAdapter extends BaseAdapter{

	/**
	 * The caller's list, or a new empty one when null was given.
	 */
	private List<UVRecord> mRecords;
	private int mType;
	private LayoutInflater layoutInflater;
	public UVAdapter(Context mContext,List<UVRecord> pRecords,int pType){
		if(pRecords == null){
			mRecords = new ArrayList<UVRecord>();
		}else{
			mRecords = pRecords;
		}
		layoutInflater = LayoutInflater.from(mContext);
		mType = pType;
	}
	@Override
	public int getCount() {
		return mRecords.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only rows bound after this call show the new amount; views already on screen keep theirs
	 * until the list binds them again.
	 */
	public void setType(int pType){
		mType = pType;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UVRecord mUvRecord = mRecords.get(position);
		// A null entry yields a null view instead of a row.
		if(mUvRecord == null){
			return null;
		}
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.userinfo_uv_item, null);
			holder.txtGain = (TextView)convertView.findViewById(R.id.txtGain);
			holder.txtControl = (TextView)convertView.findViewById(R.id.txtControl);
			holder.txtTime = (TextView)convertView.findViewById(R.id.txtTime);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		if(mType == 1){
			// Appending "" turns the number into text; an int passed straight to setText would be
			// read as a string resource id.
			holder.txtGain.setText(mUvRecord.getWealth()+"");
		}else{
			holder.txtGain.setText(mUvRecord.getScore()+"");
		}
		holder.txtControl.setText(mUvRecord.getOperType());
		holder.txtTime.setText(SystemUtil.getYear(mUvRecord.getOperTime()));
		return convertView;
	}
	
	private class Holder{
		private TextView txtGain;
		private TextView txtControl;
		private TextView txtTime;
	}

}
