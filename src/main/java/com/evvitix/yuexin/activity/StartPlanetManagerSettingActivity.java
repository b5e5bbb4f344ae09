/*
 * Lets the current user pick people for a group (the groupID extra) and then invite or add
 * friends, delete members, or make members administrators, depending on the type extra. onCreate
 * builds the header and list, init picks the mode and adapter, and Setting(0) starts a background
 * load: friends in the invite and add modes, group users in the delete and admin modes. Row taps
 * and the select-all checkbox keep two pieces of state in step: the position-to-checked map adpter
 * that the adapter was built with, and the comma-separated id string. Setting(1) then sends id to
 * the service call for the current mode.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.PlanetAdministrator;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.PlanetService;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.view.PlanteUserState;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.StartPlanetManagerSettingAdpter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class StartPlanetManagerSettingActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "StarPlanetManagerSettingActivity";
	private ListView listview = null;
	private StartPlanetManagerSettingAdpter startPlanetManagerSettingAdpter = null;
	private List<UserAccount> mReplies = new ArrayList<UserAccount>();
	private TextView txtNavigateTitle;
	private TextView btntop_back;
	private TextView btnEvent;
	private CheckBox chcekboxAll;
	private TextView settingstate;
	long UID;
	long pageIndex;
	long pageSize;
	/**
	 * Maps a data row position (list position minus the header) to its checked state.
	 */
	Map<Integer, Boolean> adpter;
	/**
	 * Comma-separated ids of the selected rows, for example "5,12,7". It is null or empty when
	 * nothing is selected.
	 */
	String id;
	private Button btSubmit;
	Button btnLoading = null;
	private long groupId = 0;
	String plantetype = null;
	List<PlanetAdministrator> userplanetlist = new ArrayList<PlanetAdministrator>();
	/**
	 * Counts clicks on the select-all checkbox. An even count selects everything and an odd count
	 * clears everything.
	 */
	int index = 0;
	/**
	 * Mode chosen in init: 0 loads friends to invite or add, 1 deletes members, 2 sets
	 * administrators.
	 */
	int settingtype;
	int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startplanetmanagersetting);
		groupId = getIntent().getExtras().getLong("groupID");
		plantetype = (String) getIntent().getExtras().get("type");
		// UID stays 0 when no account is loaded, and the activity then closes at once.
		if (YuexinApplication.userAccount != null)
			UID = YuexinApplication.userAccount.get_uid();
		if (UID == 0) {
			this.finish();
		} else {
			state = getIntent().getExtras().getInt("state");
			adpter = new HashMap<Integer, Boolean>();
			adpter.clear();
			pageIndex = 0;
			pageSize = 0;
			listview = (ListView) findViewById(R.id.starplanet_listview);
			View convertView = LayoutInflater.from(this).inflate(R.layout.startplanetmanagersetting_head, null);
			chcekboxAll = (CheckBox) convertView.findViewById(R.id.startplanetmanagersetting_all);
			chcekboxAll.setOnClickListener(this);
			settingstate = (TextView) convertView.findViewById(R.id.settingstate);
			listview.addHeaderView(convertView);
			listview.setOnItemClickListener(new listOnItemClickListener());
			// findViews must run before init, because init overwrites the title text that
			// findViews sets.
			findViews();
			btSubmit = (Button) findViewById(R.id.btSubmit);
			btSubmit.setOnClickListener(this);
			btSubmit.setVisibility(View.VISIBLE);
			View view = findViewById(R.id.planet_listView);
			view.setVisibility(View.VISIBLE);
			init();
			// The load runs in the background, and its onPostExecute runs later on the UI thread,
			// so attaching the adapter on the next line still comes first.
			Setting(0);
			listview.setAdapter(startPlanetManagerSettingAdpter);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Each branch builds the adapter over the list that this mode's loader fills: mReplies for
		// the friend modes and userplanetlist for the group-user modes.
		if(plantetype.equals("insertPlanetMember")){
		  txtNavigateTitle.setText("邀请成员");
		  btSubmit.setText("邀请成员");
		  startPlanetManagerSettingAdpter = new StartPlanetManagerSettingAdpter(this, mReplies, adpter);
		  settingtype=0;
		}else if(plantetype.equals("addPlanetMember")){
		  txtNavigateTitle.setText("添加成员");
		  btSubmit.setText("添加成员");
		  startPlanetManagerSettingAdpter = new StartPlanetManagerSettingAdpter(this, mReplies, adpter);
		  settingtype=0;
		}else if(plantetype.equals("romePlanetMember") || plantetype.equals("settingPlanetMember")){
		  if(plantetype.equals("settingPlanetMember")){
			  txtNavigateTitle.setText("设置管理员");
			  btSubmit.setText("设置管理员");
			  settingtype=2;
		  }else{
			  txtNavigateTitle.setText("删除成员");
			  btSubmit.setText("删除成员");
			  settingtype=1;
		  }
		  startPlanetManagerSettingAdpter = new StartPlanetManagerSettingAdpter(this, userplanetlist,plantetype,adpter);
		  startPlanetManagerSettingAdpter.setState(state);
		  startPlanetManagerSettingAdpter.setSettingType(settingtype);
		}
	}

	private void findViews() {
		txtNavigateTitle = (TextView) findViewById(R.id.NavigateTitle);
		btntop_back = (TextView) findViewById(R.id.btntop_back);
		btnEvent = (TextView) findViewById(R.id.btnEvent);
		txtNavigateTitle.setOnClickListener(this);
		btntop_back.setOnClickListener(this);
		btnEvent.setOnClickListener(this);
		txtNavigateTitle.setText(getString(R.string.rome_planet));
		btntop_back.setBackgroundResource(R.drawable.back);
		btnEvent.setVisibility(View.GONE);
	}

	/**
	 * With type 0 it loads the rows for the current mode. With type 1 it submits the current
	 * selection, but only when id holds at least one entry; otherwise it shows a toast.
	 */
	public void Setting(int type) {
		if (type == 0) {
			if (settingtype == 0) {
				new getGetStarGroupGetFriends(UID, pageIndex, pageSize).execute();
			} else if (settingtype == 1 || settingtype == 2) {
				new getStarGroupUsers().execute();
			}
		} else if (type == 1) {
			if (id == null || id.length() == 0) {
				Toast.makeText(this, "没有选择任何成员", Toast.LENGTH_SHORT).show();
			} else {
				new getInsertSettingStarGroupUser().execute();

			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(chcekboxAll)) {
			// The checkbox's own checked state is not read; the parity of index alone decides the
			// direction.
			if (index % 2 == 0) {
				chcekbox(true);
				chcekboxAll.setChecked(true);
				settingstate.setText("全不选");
				// Selecting all also builds id from the loaded data. Clearing all sets id to null.
				collectSelectedUids();
			} else {
				chcekbox(false);
				chcekboxAll.setChecked(false);
				settingstate.setText("全选");
				id = null;
			}
			index++;
		} else if (v.equals(btSubmit)) {
			Setting(1);
		} else if (v.equals(btntop_back)) {
			finish();
		}
	}

	public void chcekbox(Boolean result) {
		// Every position from 0 to getCount()-1 is marked, so each row shows the same state.
		Map<Integer, Boolean> listadpter = new HashMap<Integer, Boolean>();
		for (int index = 0; index < startPlanetManagerSettingAdpter.getCount(); index++) {
			listadpter.put(index, result);
		}
		// adpter is the map passed to the adapter's constructor, so it is cleared and refilled in
		// place instead of being replaced.
		adpter.clear();
		adpter.putAll(listadpter);
		startPlanetManagerSettingAdpter.notifyDataSetChanged();
	}

	private class getStarGroupUsers extends AsyncTask<Object, Void, List<PlanetAdministrator>> {
		@Override
		protected List<PlanetAdministrator> doInBackground(Object... params) {
			try {
				return PlanetService.getStarGroupUsers(groupId);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			// A failed request changes nothing, so the adapter just redisplays what it already
			// held.
			return null;
		}

		@Override
		protected void onPostExecute(List<PlanetAdministrator> planetlist) {
			super.onPostExecute(planetlist);
			// The shown rows change on the UI thread.
			if (planetlist != null) {
				// pageIndex is 0 on the first load, so nothing is cleared. After a successful
				// submit it is set to 1, so a reload replaces the old rows instead of appending to
				// them.
				if (pageIndex == 1) {
					userplanetlist.removeAll(userplanetlist);
				}

				userplanetlist.addAll(planetlist);
				Map<Integer, Boolean> listadpter = new HashMap<Integer, Boolean>();
				// Every reloaded row starts unchecked.
				for (int index = 0; index < userplanetlist.size(); index++) {
					listadpter.put(index, false);
				}
				adpter.clear();
				adpter.putAll(listadpter);
			}
			startPlanetManagerSettingAdpter.notifyDataSetChanged();
			cancel(true);
		}
	}

	private class getGetStarGroupGetFriends extends AsyncTask<Object, Void, List<UserAccount>> {
		long uid;
		/**
		 * This field shadows the activity's pageIndex. onPostExecute tests the value captured when
		 * the task was created.
		 */
		long pageIndex;
		long pageSize;

		public getGetStarGroupGetFriends(long uid, long pageIndex, long pageSize) {
			this.uid = uid;
			this.pageIndex = pageIndex;
			this.pageSize = pageSize;
		}

		@Override
		protected List<UserAccount> doInBackground(Object... params) {
			try {
				return UserAccountService.getFriends(uid, 1, (int) pageIndex, (int) pageSize,
						YuexinApplication.X, YuexinApplication.Y);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<UserAccount> listmReplies) {
			super.onPostExecute(listmReplies);
			// The shown rows change on the UI thread.
			if (listmReplies != null) {
				// A value of 1 marks a fresh load, as set by onRefresh, so the new friends replace
				// mReplies instead of being appended.
				if (pageIndex == 1) {
					mReplies.removeAll(mReplies);
				}
				mReplies.addAll(listmReplies);
				Map<Integer, Boolean> listadpter = new HashMap<Integer, Boolean>();
				for (int index = 0; index < userplanetlist.size(); index++) {
					listadpter.put(index, false);
				}
				adpter.clear();
				adpter.putAll(listadpter);
			}
			startPlanetManagerSettingAdpter.notifyDataSetChanged();
			cancel(true);
		}
	}

	private class getInsertSettingStarGroupUser extends AsyncTask<Void, Void, Long> {
		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Long doInBackground(Void... params) {
			// The result stays 0 when the call throws or when settingtype matches no branch, and
			// onPostExecute treats that as failure.
			long result = 0;
			try {
				if (settingtype==0)
					result = PlanetService.getInsertStarGroupUser(id, UID, groupId);
				else if (settingtype==2)
					result = PlanetService.getSetStarGroupUserAdmin(id, UID);
				else if (settingtype==1)
					result = PlanetService.getDeleteStarGroupUser(id, UID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Long result) {
			// The selection is consumed by the submit whatever the outcome.
			id = null;
			if (result > 0) {
				String settingUser = null;
				// Setting pageIndex to 1 makes the loaders called next clear their list before
				// adding rows.
				pageIndex = 1;
				if (settingtype==0) {
					settingUser = "邀请成员成功";
				} else if (settingtype==2) {
					settingUser = "设置管理员成功";
					// After admin or delete changes the member list is reloaded. After an invite
					// (mode 0) it is not.
					Setting(0);
				} else if (settingtype==1) {
					settingUser = "删除成员成功";
					Setting(0);
				}
				Toast.makeText(StartPlanetManagerSettingActivity.this, settingUser, Toast.LENGTH_SHORT).show();
			} else {
				String settingUser = null;
				if (settingtype==0) {
					settingUser = "邀请成员失败";
				} else if (settingtype==2) {
					settingUser = "设置管理员失败";
				} else if (settingtype==1) {
					settingUser = "删除成员失败";
				}
				Toast.makeText(StartPlanetManagerSettingActivity.this, settingUser, Toast.LENGTH_SHORT).show();

			}

			super.onPostExecute(result);
		}
	}

	public void collectSelectedUids() {
		// In modes 1 and 2 it collects each member's sid, skipping administrators. In mode 0 it
		// collects the uid of each loaded friend. containsId prevents duplicate entries.
		if (settingtype==1 || (settingtype==2 && userplanetlist != null)) {
			for (int i = 0; i < userplanetlist.size(); i++) {
				PlanetAdministrator administrator = userplanetlist.get(i);
				if (administrator != null) {
					// administrators and super administrators are skipped
					if (administrator.getStatus().toString().trim().equals(PlanteUserState.管理员.toString().trim())
							|| administrator.getStatus().toString().trim()
									.equals(PlanteUserState.超级管理员.toString().trim())) {
													
					} else {
						// Appending "" turns the numeric id into a String. The same is done for
						// uid and the row's view id.
						String viewid = administrator.getSid() + "";
						if (id != null && id.length() > 0) {
							if (!containsId(id, viewid)) {
								id += "," + viewid;
							}
						} else {
							id = viewid;
						}
					}
					}
			}
		} else if (settingtype==0) {
			for (int i = 0; i < mReplies.size(); i++) {
				UserAccount userAccount = mReplies.get(i);
				if (userAccount != null) {
					String viewid = userAccount.get_uid() + "";
					if (id != null && id.length() > 0) {
						if (!containsId(id, viewid)) {
							id += "," + viewid;
						}
					} else {
						id = viewid;
					}
				}
			}
		}
	}

	private static boolean containsId(String ids, String viewid) {
		// Wrapping both sides in commas makes only whole entries match. With ids "5,12" and viewid
		// "1", the test checks ",5,12," for ",1," and finds no match, where a plain contains would
		// have matched the "1" inside "12".
		return ("," + ids + ",").contains("," + viewid + ",");
	}

	class listOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postion, long rowId) {
			// The value added to or removed from id is the tapped row view's id.
			String viewid = view.getId() + "";
			StartPlanetManagerSettingAdpter.Holder holder = (StartPlanetManagerSettingAdpter.Holder) view.getTag();
			// A missing holder or a hidden checkbox makes the tap a no-op.
			if (holder != null && holder.check.getVisibility() != View.GONE) {
				if (holder.check.isChecked()) {
					// The list has a header at position 0, so list position p maps to data row
					// p-1.
					adpter.remove(postion - 1);
					adpter.put(postion - 1, false);
					if (id != null && containsId(id, viewid)) {
						// id is a comma-separated list of ids. The matching entry is removed along
						// with its separating comma, so no empty entry is left behind.
						String ids = ("," + id + ",").replace("," + viewid + ",", ",");
						// Example: id "5,12,7" with viewid "12" becomes ",5,12,7,", then ",5,7,",
						// then "5,7". With id "12" only "," is left, which has length 1, so id
						// becomes "".
						id = ids.length() > 1 ? ids.substring(1, ids.length() - 1) : "";
					}
				} else {
					adpter.remove(postion - 1);
					adpter.put(postion - 1, true);
					if (id != null && id.length() > 0) {
						if (!containsId(id, viewid)) {
							id += "," + viewid;
						}
					} else {
						id = viewid;
					}
				}
				startPlanetManagerSettingAdpter.notifyDataSetChanged();
			}
		}
	};

	class listOnRefreshListener implements com.evvitix.yuexin.view.PullToRefreshListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			// Page 1 makes the friend loader replace mReplies rather than add to it.
			pageIndex = 1;
			new getGetStarGroupGetFriends(UID, pageIndex, pageSize).execute();
		}
	};
}
