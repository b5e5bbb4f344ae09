/*
 * Supplies list rows of an avatar and a short name, either from UserAccount objects or from the
 * UserAccount held by each PlanetAdministrator. The constructor used sets type, and every method
 * checks type to pick which list to read. Rows reuse inflated views through a Holder stored in the
 * view's tag. Each bound row shows a placeholder image and then starts a WaterFallImageLoaderTask
 * for the avatar URL.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.PlanetAdministrator;
import com.evvitix.yuexin.model.UserAccount;

import java.util.List;

public class StarthingsExerciseRegApdater extends BaseAdapter{
	private List<UserAccount> list;
	private List<PlanetAdministrator> userPlanetlist;
	private Context context = null;
	private LayoutInflater layoutInflater;
	/**
	 * null selects the UserAccount list; any non-null value selects the administrator list, and
	 * the unused list stays null.
	 */
	String type = null;
	public StarthingsExerciseRegApdater(Context mContext, List<UserAccount> list){
		this.list = list;
		context = mContext;
		layoutInflater = LayoutInflater.from(mContext);
	}
	public StarthingsExerciseRegApdater(Context mContext, List<PlanetAdministrator> list,String type){
		this.type = type;
		this.userPlanetlist = list;
		context = mContext;
		layoutInflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		int size = 0;
		if(type==null){
			size = list.size();
		}else{
			size = userPlanetlist.size();
		}
		return size;
	}
	@Override
	public Object getItem(int position) {
		Object object = null;
		if(type==null){
			object = list.get(position);
		}else{
			object = userPlanetlist.get(position);
		}
		return object;
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 列表中的数据对象
		Holder holder = null;
		// A fresh row is inflated once and its child views are cached in the tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.starthings_exercise_registration_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.starthings_regImage);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.starthings_regText);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		UserAccount userAccount = null;
		if(type==null){
			userAccount = list.get(position);
		}else{
			PlanetAdministrator planet = userPlanetlist.get(position);
			if(planet!=null)userAccount = planet.getUserAccount();//老总
		}
		// The placeholder is set before loading so a recycled row does not keep showing the
		// previous avatar while the new one loads.
		holder.imageView.setImageResource(R.drawable.qqq);
		// A null administrator or account leaves the row with an empty title and the placeholder
		// image.
		if(userAccount!=null){
			holder.txtTitle.setText(userAccount.getDiminutive());
			setData(holder.imageView,userAccount.get_avatar(),0);
		}else{
			holder.txtTitle.setText("");
		}
		// The row's view id is set to its list position.
		convertView.setId(position);
		return convertView;
	}
	/**
	 * Each call starts a new loader task bound to the given ImageView, URL and type value.
	 */
	public void setData(ImageView imageView, String url, int type) {
		WaterFallImageLoaderTask waterFallImageLoaderTask = new WaterFallImageLoaderTask(context, imageView, url, type); 
		waterFallImageLoaderTask.execute();
	}
	public void onDataSetChanged(){
		notifyDataSetChanged();
    }
	private class Holder{
		private ImageView imageView;
		private TextView txtTitle;
	}
}
