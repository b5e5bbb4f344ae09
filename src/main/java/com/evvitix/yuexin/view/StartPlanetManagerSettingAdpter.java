/*
 * Feeds member rows to a list in two modes. The invite mode is backed by a UserAccount list and
 * built by the second constructor, which fixes planetype to ADDROMEPLANEMEMBER. The admin mode is
 * backed by a PlanetAdministrator list from the first constructor. getCount and getItem pick the
 * list by planetype, but getView picks it by settingType, which defaults to 0. The admin-list
 * constructor therefore needs a non-zero setSettingType before rows are drawn. Check marks come
 * from the caller's position-keyed map, and state controls how administrator rows look.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.PlanetAdministrator;
import com.evvitix.yuexin.model.UserAccount;

import java.util.List;
import java.util.Map;

public class StartPlanetManagerSettingAdpter extends BaseAdapter {
	private LayoutInflater layoutInflater = null;
	private List<UserAccount> userAccountList;// 用于接收好友
	public static final String SETTINGROMEPLANEMEMBER = "settingPlanetMember";
	public static final String ROMEPLANEMEMBER = "romePlanetMember";
	public static final String ADDROMEPLANEMEMBER = "addPlanetMember";
	private List<PlanetAdministrator> userplanetlist;

	private Context context = null;
	private String planetype;
	/**
	 * For administrator rows, 1 shows an "administrator" label with the check hidden, and 2 shows
	 * "cancel" in settings mode. Any other value keeps the label chosen by planetype.
	 */
	private int state;
	/**
	 * This map belongs to the caller and is keyed by row position, with an absent key meaning
	 * unchecked. It must be rebuilt whenever the list order changes.
	 */
	private Map<Integer, Boolean> adpter;
	/**
	 * 0 代表邀请朋友，其他值代表管理员设置
	 */
	private int settingType ;
	public int getSettingType() {
		return settingType;
	}

	public void setSettingType(int settingType) {
		this.settingType = settingType;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	public StartPlanetManagerSettingAdpter(Context context,
			List<PlanetAdministrator> userplanetlist, String planettype,
			Map<Integer, Boolean> adpter) {
		layoutInflater = LayoutInflater.from(context);
		this.userplanetlist = userplanetlist;
		this.planetype = planettype;
		this.context = context;
		this.adpter = adpter;
	}

	public StartPlanetManagerSettingAdpter(Context context,
			List<UserAccount> userAccountList, Map<Integer, Boolean> adpter) {
		layoutInflater = LayoutInflater.from(context);
		this.userAccountList = userAccountList;
		planetype = ADDROMEPLANEMEMBER;
		this.context = context;
		this.adpter = adpter;
	}

	@Override
	public int getCount() {
		int conunt;
		if (planetype.equals(ADDROMEPLANEMEMBER)) {
			conunt = userAccountList.size();
		} else {
			conunt = userplanetlist.size();
		}
		return conunt;
	}

	@Override
	public Object getItem(int position) {

		Object object;
		if (planetype.equals(ADDROMEPLANEMEMBER)) {

			object = userAccountList.get(position);
		} else {
			object = userplanetlist.get(position);
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(
					R.layout.managersetting_listviewitem, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageview_settingphoto);
			holder.textview = (TextView) convertView
					.findViewById(R.id.setting_userName);
			holder.settingUser = (TextView) convertView
					.findViewById(R.id.delet_user);
			holder.imageview_admin = (ImageView) convertView
					.findViewById(R.id.imageview_admin);

			holder.check = (CheckedTextView) convertView
					.findViewById(R.id.setting_checkBox);
			// At creation the admin icon is hidden and the label is cleared, and each bind then
			// sets them again by role.
			holder.imageview_admin.setVisibility(View.GONE);
			
			holder.settingUser.setText(null);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		UserAccount user = null;
		if(settingType == 0){
			if (userAccountList.get(position) != null) {
				user = userAccountList.get(position);
				holder.settingUser.setText("        ");
				// The row id carries the user uid cast to int, so click handling can recover the
				// uid from the view. A uid above Integer.MAX_VALUE loses its high bits.
				convertView.setId((int) user.get_uid());
			}

		}else{
			if (userplanetlist.get(position) != null) {
				PlanetAdministrator planetAdministrator = userplanetlist.get(position);
				
				if (planetype.equals(ROMEPLANEMEMBER)) {
					holder.settingUser.setText("        ");
				} else if (planetype.equals(SETTINGROMEPLANEMEMBER)) {
					holder.settingUser.setText("设置");
				}
				// The check is made visible on every bind, which restores it on a recycled row
				// where an admin branch had hidden it.
				holder.check.setVisibility(View.VISIBLE);
				// 超级管理员和管理员默认是不显示CheckBox按钮的
				if (planetAdministrator.getStatus().trim() != null) {

					// The status text is compared, trimmed, against the name of a PlanteUserState
					// constant.
					if (planetAdministrator.getStatus().toString().trim().equals(PlanteUserState.管理员.toString().trim())) {

						if (state == 1) {
							holder.settingUser.setText("管理员");
							holder.check.setChecked(false);
							holder.check.setVisibility(View.GONE);// 管理员默认是不显示取消按钮的
						} else if (state == 2) {

							if (planetype.equals(SETTINGROMEPLANEMEMBER)) {
								holder.settingUser.setText("取消");
							}
							if (planetype.equals(ROMEPLANEMEMBER)) {
							}
						}
						
						holder.imageview_admin.setImageResource(R.drawable.planet_admin);
						holder.imageview_admin.setScaleType(ImageView.ScaleType.CENTER);
						holder.imageview_admin.setVisibility(View.VISIBLE);
						
					} else if (userplanetlist.get(position).getStatus()
									.trim().equals(PlanteUserState.超级管理员.toString().trim())) {
						holder.settingUser.setText("超级管理员");
						holder.check.setChecked(false);
						holder.check.setVisibility(View.GONE);// 超级管理员默认是不显示CheckBox按钮的
						
						holder.imageview_admin.setImageResource(R.drawable.planet_create_admin);
						holder.imageview_admin.setScaleType(ImageView.ScaleType.CENTER);
						holder.imageview_admin.setVisibility(View.VISIBLE);
						
					} else {
						holder.imageview_admin.setVisibility(View.GONE);
					}
					
				}else {
					holder.imageview_admin.setVisibility(View.GONE);		
				}
				
				// In admin mode the row id carries the record's sid instead of a uid.
				convertView.setId((int) planetAdministrator.getSid());
				user = userplanetlist.get(position).getUserAccount();
			}
		}
		
		
		// The checked state is set on every bind, so a recycled row never keeps the previous
		// position's check.
		if (adpter.get(position) != null) {
			holder.check.setChecked(adpter.get(position));
		} else {
			holder.check.setChecked(false);
		}
		if (user != null) {
			// The placeholder is set before the loader task starts, so a recycled row does not
			// show the previous avatar while its new one loads.
			holder.imageView.setImageResource(R.drawable.qqq);
			if (user.get_avatar() != null && user.get_avatar().length() > 0) {
				new WaterFallImageLoaderTask(context, holder.imageView,
						user.get_avatar(), 0).execute();
			}
			holder.textview.setText(user.getDiminutive());
		}
		return convertView;
	}

	public class Holder {
		public CheckedTextView check = null;
		public ImageView imageView;
		public ImageView imageview_admin = null;// 管理员图标
		public TextView textview;
		public TextView settingUser = null;// 设置或检测是否为管理员

	}
}
