/*
 * Supplies the six fixed cells of the dialog's quick-pick grid: morning, noon and evening for
 * tomorrow and for the day after, at positions 0 to 5. Reused cells keep their PickTimeView in a
 * Holder tag, so findViewById runs only on inflation. The position order must match the switch in
 * WheelViewDialog's grid click handler, which maps the same positions to dates.
 */
package com.evvitix.yuexin.view.wheelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.view.PickTimeView;

/**
 * @Description 时间段选择适配器
 */
public class WheelViewAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    public WheelViewAdapter (Context mContext){
        layoutInflater=LayoutInflater.from(mContext);
    }
    @Override
    public int getCount() {
        // The count is fixed, so the grid only asks for positions 0 to 5 and never reaches the
        // default case.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        // Items carry no data. The dialog works from the click position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    private class Holder{
        private PickTimeView txtFreeTime;
    }
    @SuppressLint("ResourceAsColor") 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null){
            holder = new Holder();
            convertView = layoutInflater.inflate(R.layout.free_time_item, null);
            holder.txtFreeTime = (PickTimeView)convertView.findViewById(R.id.txt_free_time);
            convertView.setTag(holder);
        }
        else{
            holder = (Holder) convertView.getTag();
        }
        // Positions 0 to 2 are tomorrow's morning, noon and evening, and 3 to 5 are the same slots
        // for the day after. Colors repeat by time of day.
        switch(position){
        case 0:
            holder.txtFreeTime.setText("明早");
            holder.txtFreeTime.setTextColor(R.color.free_time_morning);
            break;
        case 1:
            holder.txtFreeTime.setText("明午");
            holder.txtFreeTime.setTextColor(R.color.free_time_middate);
            break;
        case 2:
            holder.txtFreeTime.setText("明晚");
            holder.txtFreeTime.setTextColor(R.color.free_time_night);
            break;
        case 3:
            holder.txtFreeTime.setText("后早");
            holder.txtFreeTime.setTextColor(R.color.free_time_morning);
            break;
        case 4:
            holder.txtFreeTime.setText("后午");
            holder.txtFreeTime.setTextColor(R.color.free_time_middate);
            break;
        case 5:
            holder.txtFreeTime.setText("后晚");
            holder.txtFreeTime.setTextColor(R.color.free_time_night);
            break;
        default:
            holder.txtFreeTime.setText("明早");
            holder.txtFreeTime.setTextColor(R.color.free_time_morning);
            break;
        }
        return convertView;
    }

}
