/*
 * Shows one planet group's screen as four tabs, and lets the current user join, leave or cancel a
 * request to join it. onCreate starts the shared map manager and reads the group id. When a user
 * is logged in, it builds the tabs and starts a background lookup of the user's membership. When
 * that lookup finishes, setStraUsers turns the server status into the integer state. Every button
 * then reads that state, and join or exit results move it between values. Location fixes are
 * reverse-geocoded into the static address used by the jump dialog. The dialog's postLocation
 * sends the chosen place to the server.
 */
package com.evvitix.yuexin.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Planet;
import com.evvitix.yuexin.service.PlanetService;
import com.evvitix.yuexin.service.YuexinBroadReceiver;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.JumpDialog;
import com.evvitix.yuexin.view.PlanteUserState;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class StarPlanetsItemMainActivity extends TabActivity implements
		View.OnClickListener {
	/**
	 * Tab tags: the tabhost_* methods select tabs by these tags, and setupTabs registers them. The
	 * order of registration gives the numeric indexes 0 to 3 that setVisibililine and setStraUsers
	 * use.
	 */
	private static final String TABHOST_PHOTO = "tabhost_photo";

	private static final String TABHOST_REG = "tabhost_reg";

	private static final String TABHOST_DE = "tabhost_de";

	private static final String TABHOST_COR = "tabhost_cor";

	private static final String TAG = "StarPlanetsItemMainActivity";

	private Button btntop_back, btnEvent, btnThrough;

	private TextView inline_friend;

	private TextView txtNavigateTitle;

	private LinearLayout layout;

	private TabHost tabHost;

	private TextView planet_item_detail, txt_planet_item_reg,
			txt_planet_item_photo, txt_planet_item_confer;
	
	private static int maxTabIndex = 3;
	private int currentView = 0;

	private TextView planet_item_detail_line, txt_planet_item_reg_line,
			txt_planet_item_photo_line, txt_planet_item_confer_line;

	private long groupid = 0;

	private long uid;

	private ColorStateList black = null;

	private ColorStateList bule = null;

	private View viewexit_planet = null;

	private RelativeLayout layout_exit_planet, layout_invite_friend;

	private Button exit_planet = null;
	private LocationListener mLocationListener = null;

	private YuexinBroadReceiver mBroadReceiver;

	private JumpDialog mThroughDialog;

	/**
	 * Seeded from the application's static address; MYSearchListener overwrites it after each
	 * reverse geocode.
	 */
	private String address = YuexinApplication.address;

	private YuexinApplication mApplication;

	private MKSearch mMKSearch;

	private SharedPreferences mSetting = null;

	private AlertDialog mDialog;
	
	/**
	 * Callback handed to JumpDialog. It sends the user's chosen location, together with the static
	 * coordinates and city, to the server for this group.
	 */
	private JumpDialog.JumpInterface myJumpInterface = new JumpDialog.JumpInterface() {
		
		@Override
		public void postLocation(final String location) {
			// Checks connectivity first so that no task starts offline; the user only sees the
			// not-connected toast.
			if (SystemUtil.isConnectInternet(getApplicationContext())) {
				new AsyncTask<Void, Integer, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						boolean result = false;
						try {
							// The X and Y statics hold longitude and latitude as strings;
							// onLocationChanged writes them.
							result = PlanetService.editAddres(groupid, YuexinApplication.X, YuexinApplication.Y, location, uid, YuexinApplication.city);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} 
						return result;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (result) {
							SystemUtil.showToast(getApplicationContext(), "穿越成功");
						} else {
							SystemUtil.showToast(getApplicationContext(), "穿越失败");
						}
					}
					
				}.execute();
			} else {
				SystemUtil.showToast(getApplicationContext(), getString(R.string.internet_not_connect));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.starplanets_detail_main);
		
		mApplication = (YuexinApplication) getApplication();
		// The map manager lives on the application and is shared. It is created and initialised
		// only when no earlier screen has done so, and is started here in either case.
		if (mApplication.mBMapMan == null) {
			mApplication.mBMapMan = new BMapManager(getApplication());
			mApplication.mBMapMan.init(mApplication.mStrKey, new YuexinApplication.MyGeneralListener());
		}

		mApplication.mBMapMan.start();
		mSetting = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Every fix updates the static coordinates, saves them to default preferences and
		// broadcasts a location action. It then asks MKSearch for the address, which arrives later
		// in MYSearchListener.onGetAddrResult.
		mLocationListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					String lon = String.valueOf(location.getLongitude());
					String lat = String.valueOf(location.getLatitude());
					YuexinApplication.X = lon;
					YuexinApplication.Y = lat;
					System.out.println("x:" + YuexinApplication.X + "\n" + "y:" + YuexinApplication.Y);
					mSetting.edit().putString("longitude", lon).putString("latitude", lat).commit();
					Intent intent = new Intent(
							"com.evvitix.yuexin.broadcast.location");
					sendBroadcast(intent);
					// The search object may not exist yet, so it is created lazily here before
					// use.
					if (mMKSearch == null) {
						mMKSearch = new MKSearch();
						mMKSearch.init(mApplication.mBMapMan,
								new MYSearchListener());
					}

				// GeoPoint takes integer microdegrees: a latitude of 39.915 becomes 39915000, and
				// the fraction beyond six decimals is truncated.
				GeoPoint gp = new GeoPoint(
						(int) (location.getLatitude() * 1e6), (int) (location
								.getLongitude() * 1e6));
				mMKSearch.reverseGeocode(gp);
				}
			}
		};
		
		
		// Listens for the planet broadcast so that MyInterface can store the latest Planet, whose
		// address the jump dialog prefers.
		mBroadReceiver = new YuexinBroadReceiver(new MyInterface());
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.evvitix.yuexin.broadcast.planet");
		registerReceiver(mBroadReceiver, filter);

		if (mMKSearch == null) {
			mMKSearch = new MKSearch();
			mMKSearch.init(mApplication.mBMapMan, new MYSearchListener());
		}

		// The extra is read as an int and widened into the long field.
		groupid = getIntent().getExtras().getInt("groupid");
		if (YuexinApplication.userAccount != null) {
			uid = YuexinApplication.userAccount.get_uid();
		}

		// With no logged-in account uid stays 0, and the screen closes before any view is wired.
		if (uid == 0) {
			finish();
		} else {
			layout = (LinearLayout) findViewById(R.id.linearlayout_id);
			layout.setVisibility(View.VISIBLE);
			layout_exit_planet = (RelativeLayout) findViewById(R.id.layout_exit_planet);
			layout_invite_friend = (RelativeLayout) findViewById(R.id.layout_invite_friend);
			layout_exit_planet.setOnClickListener(this);
			layout_invite_friend.setOnClickListener(this);
			btnThrough = (Button) findViewById(R.id.btn_through);
			
			viewexit_planet = findViewById(R.id.viewexit_planet);
			exit_planet = (Button) findViewById(R.id.exit_planet);
			layout_invite_friend.setVisibility(View.VISIBLE);
			layout_exit_planet.setVisibility(View.VISIBLE);
			exit_planet.setText(R.string.reg_planet);
			viewexit_planet.setBackgroundResource(R.drawable.injoin_plante);
			btntop_back = (Button) findViewById(R.id.btntop_back);
			btnEvent = (Button) findViewById(R.id.btnEvent);
			btntop_back.setBackgroundResource(R.drawable.back_selector);
			btntop_back.setOnClickListener(this);
			btnEvent.setVisibility(View.GONE);
			btnEvent.setBackgroundResource(R.drawable.setting_selector);
			// login only starts an AsyncTask. Its onPostExecute runs on the main thread after
			// onCreate returns, so tabHost and the other views assigned below are ready by the
			// time setStraUsers uses them.
			login();
			txtNavigateTitle = (TextView) findViewById(R.id.NavigateTitle);
			txtNavigateTitle.setText(getString(R.string.starplanet_title_detail));

			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			planet_item_detail = (TextView) findViewById(R.id.planet_item_detail);
			txt_planet_item_reg = (TextView) findViewById(R.id.txt_planet_item_reg);
			txt_planet_item_photo = (TextView) findViewById(R.id.txt_planet_item_photo);
			txt_planet_item_confer = (TextView) findViewById(R.id.txt_planet_item_confer);

			planet_item_detail_line = (TextView) findViewById(R.id.planet_item_detail_line);
			txt_planet_item_reg_line = (TextView) findViewById(R.id.txt_planet_item_reg_line);
			txt_planet_item_photo_line = (TextView) findViewById(R.id.txt_planet_item_photo_line);
			txt_planet_item_confer_line = (TextView) findViewById(R.id.txt_planet_item_confer_line);
			setupTabs(tabHost);

			black = getResources().getColorStateList(R.color.black);
			bule = getResources().getColorStateList(
					R.color.starthings_detil_text);
			// Initial selection is the detail tab: highlighted label and its underline (index 0).
			setTextColor(planet_item_detail);
			setVisibililine(0);

		}
	}

	private final static int SWIPE_MIN_DISTANCE = 120;

	private final static int SWIPE_MAX_OFF_PATH = 250;

	private final static int SWIPE_THRESHOLD_VELOCITY = 200;

	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);

	}
	
	/**
	 * The dialog is built once with the address known at that moment; afterwards only a received
	 * Planet's address is pushed into it, on each show.
	 */
	private void showJumpDialog() {
		if (mThroughDialog == null) {
			mThroughDialog = new JumpDialog(this, myJumpInterface, address,
					"");
			mThroughDialog.setCanceledOnTouchOutside(true);
		}
		if (mPlanet != null) {
			mThroughDialog.setAddress(mPlanet.getAddress());
		}

		mThroughDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btntop_back:
			finish();
			break;
		case R.id.btnEvent:
			// btnEvent and btnThrough get this listener only for state 1 or 2 in setStraUsers; the
			// state > 0 check guards any later click.
			if (state > 0) {
				startActivity(state);
			}
			break;
		case R.id.btn_through:
			if (state > 0) {
				showJumpDialog();
			}
			break;
		case R.id.layout_planet_item_detail:
			tabhost_detail(0);
			break;
		case R.id.layout_planet_item_reg:
			tabhost_reg(1);
			break;
		case R.id.layout_planet_item_photo:
			tabhost_photo(2);
			break;
		case R.id.layout_planet_item_confer:
			tabhost_confer(3);
			break;
		// The exit row means different things by state. Creator (2) gets a refusal toast. Members
		// (1, 3, 4) confirm first. Visitor (0) joins at once. Pending (-1) goes straight to
		// GetJoinOrEXit, whose non-zero state calls getExit and so cancels the request.
		case R.id.layout_exit_planet: {
			if (state == 2) {
				Toast.makeText(this, "您是创建者不能退出星球", Toast.LENGTH_LONG).show();
			}else if (state > 0) {
				if (mDialog == null) {
					// The dialog is built once and reused; its OK handler reads the state field at
					// click time, not the value from when it was built.
					mDialog = new AlertDialog.Builder(this).setTitle("退出组织")
							.setMessage("您确定要退出组织么？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											new GetJoinOrEXit(uid, groupid, state)
													.execute();
											mDialog.dismiss();
										}
									})
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													mDialog.dismiss();
												}
											})
									.create();
				}
				mDialog.show();
				

			} else {
				new GetJoinOrEXit(uid, groupid, state).execute();
			}
		}
			break;
		case R.id.layout_invite_friend:
			Intent intent = new Intent();
			intent.setClass(this, StartPlanetManagerSettingActivity.class);
			intent.putExtra("groupID", groupid);
			intent.putExtra("state", state);
			intent.putExtra("type", "insertPlanetMember");
			startActivity(intent);
			break;
		}
	}

	/**
	 * With uid 0 this opens the login flow; otherwise it fetches the user's membership of this
	 * group in the background.
	 */
	public void login() {
		if (uid == 0) {
			SystemUtil.login(this);
		} else {
			new getStraUsers(groupid, uid).execute();
		}

	}

	private Planet mPlanet;

	/**
	 * Maps the server status text to state by comparing trimmed strings with PlanteUserState
	 * names. A null Planet or null status gives 0; a non-null status matching none of the names
	 * leaves state unchanged.
	 */
	public void setStraUsers(Planet retult) {

		// 0 访客, -1 等待审核, 1 管理员, 2 超级管理员, 3 通过审核, 4 正常
		if (retult != null && retult.getStatus() != null) {
			if (retult.getStatus().trim().equals(PlanteUserState.正常.toString().trim())) {
				state = 4;
			} else if (retult.getStatus().trim().equals(PlanteUserState.管理员.toString().trim())) {
				state = 1;
			} else if (retult.getStatus().trim().equals(PlanteUserState.超级管理员.toString().trim())) {
				state = 2;
			} else if (retult.getStatus().trim().equals(PlanteUserState.通过审核.toString().trim())) {
				state = 3;
			} else if (retult.getStatus().trim().equals(PlanteUserState.等待审核.toString().trim())) {
				state = -1;
			}
		} else {
			state = 0;
		}
		
		// 访客
		if (state == 0) {
			btnEvent.setVisibility(View.GONE);
			btnThrough.setVisibility(View.GONE);
			exit_planet.setText("加入星球");
			viewexit_planet.setBackgroundResource(R.drawable.injoin_plante);
		} else if (state > 0) {
			// 添加活动和穿越的显示权限
			if (state == 2 || state == 1) {
				btnEvent.setVisibility(View.VISIBLE);
				btnThrough.setVisibility(View.VISIBLE);
				btnEvent.setOnClickListener(this);
				btnThrough.setOnClickListener(this);
			} else {
				btnEvent.setVisibility(View.GONE);
				btnThrough.setVisibility(View.GONE);
			}

			exit_planet.setText(R.string.exit_planet);
			viewexit_planet.setBackgroundResource(R.drawable.plents_exit);
		} else if (state == -1) {
			btnEvent.setVisibility(View.GONE);
			btnThrough.setVisibility(View.GONE);
			exit_planet.setText("取消申请");
			viewexit_planet.setBackgroundResource(R.drawable.plents_exit);
		}
		// Any member state switches the screen to the fourth tab (index 3), both in the TabHost
		// and in the custom header.
		if (state > 0) {
			currentView = 3;
			tabHost.setCurrentTab(currentView);
			tabhost_confer(currentView);
		}

		// Tells other screens the resolved state for this group id; unlike sendStickyBroadCast
		// this one is not sticky.
		Intent intent = new Intent("com.evvitix.yuexin.broadcast.planet.state");

		intent.putExtra("pid", groupid);
		intent.putExtra("state", state);
		sendBroadcast(intent);

	}

	/**
	 * Overload used by the event button; it passes the group id and the caller's state on to the
	 * manager screen.
	 */
	public void startActivity(int state) {
		Intent intent = new Intent();
		intent.setClass(this, StarPlanetManagerActivity.class);
		intent.putExtra("groupID", groupid);
		intent.putExtra("state", state);
		startActivity(intent);
	}

	/**
	 * The four tabhost_* methods share one pattern: select by tag, highlight the label, set the
	 * underline. Detail and registration show the container layout, while the trends and subject
	 * tabs hide it.
	 */
	private void tabhost_photo(int index) {
		tabHost.setCurrentTabByTag(TABHOST_PHOTO);
		setTextColor(txt_planet_item_photo);
		layout.setVisibility(View.GONE);
		setVisibililine(index);
	}

	private void tabhost_confer(int index) {
		tabHost.setCurrentTabByTag(TABHOST_COR);
		setTextColor(txt_planet_item_confer);
		layout.setVisibility(View.GONE);
		setVisibililine(index);
	}

	private void tabhost_reg(int index) {
		tabHost.setCurrentTabByTag(TABHOST_REG);
		setTextColor(txt_planet_item_reg);
		layout.setVisibility(View.VISIBLE);
		setVisibililine(index);
	}

	private void tabhost_detail(int index) {
		tabHost.setCurrentTabByTag(TABHOST_DE);
		setTextColor(planet_item_detail);
		layout.setVisibility(View.VISIBLE);
		setVisibililine(index);
	}

	/**
	 * Resets all four labels to black before highlighting one, so only one label is ever blue.
	 */
	private void setTextColor(TextView txtView) {
		planet_item_detail.setTextColor(black);
		txt_planet_item_reg.setTextColor(black);
		txt_planet_item_photo.setTextColor(black);
		txt_planet_item_confer.setTextColor(black);
		txtView.setTextColor(bule);
	}

	/**
	 * Hides every underline and shows the one for index; an index outside 0 to 3 leaves all
	 * hidden.
	 */
	private void setVisibililine(int index) {
		planet_item_detail_line.setVisibility(View.GONE);
		txt_planet_item_reg_line.setVisibility(View.GONE);
		txt_planet_item_photo_line.setVisibility(View.GONE);
		txt_planet_item_confer_line.setVisibility(View.GONE);
		if (index == 0) {
			planet_item_detail_line.setVisibility(View.VISIBLE);
		} else if (index == 1) {
			txt_planet_item_reg_line.setVisibility(View.VISIBLE);
		} else if (index == 2) {
			txt_planet_item_photo_line.setVisibility(View.VISIBLE);
		} else if (index == 3) {
			txt_planet_item_confer_line.setVisibility(View.VISIBLE);
		}

	}
	

	/**
	 * Each tab hosts its own activity. They receive the state value held when setupTabs runs,
	 * which in onCreate is still 0, because the membership lookup has not yet returned. Later
	 * changes reach them only through the state broadcasts. The detail tab's extra key is
	 * "groupid"; the other three use "groupID".
	 */
	public void setupTabs(TabHost tabHost) {
		tabHost.setup(this.getLocalActivityManager());

		Intent mIntent1 = new Intent(this, StarPlanetItemActivity.class);
		mIntent1.putExtra("groupid", groupid);
		mIntent1.putExtra("state", state);
		tabHost.addTab(tabHost.newTabSpec(TABHOST_DE)
				.setIndicator(getString(R.string.planet_item_detail), null)
				.setContent(mIntent1));

		tabHost.addTab(tabHost.newTabSpec(TABHOST_REG)
				.setIndicator(getString(R.string.planet_item_reg), null)
				.setContent(
						new Intent(this,
								StarthingsExerciseRegistrationActivity.class)
								.putExtra("groupID", groupid).putExtra("state",
										state)));
		tabHost.addTab(tabHost.newTabSpec(TABHOST_PHOTO)
				.setIndicator(getString(R.string.planet_item_trends), null)
				.setContent(
						new Intent(this, StarPlanetTrendsAcitivity.class)
								.putExtra("groupID", groupid).putExtra("state",
										state)));
		tabHost.addTab(tabHost.newTabSpec(TABHOST_COR)
				.setIndicator(getString(R.string.planet_item_confer), null)
				.setContent(
						new Intent(this, StarPlanetSubjectActivity.class)
								.putExtra("groupID", groupid).putExtra("state",
										state)));

		tabHost.setCurrentTab(0);

		// 设置按钮相应事件

		findViewById(R.id.layout_planet_item_detail).setOnClickListener(this);
		findViewById(R.id.layout_planet_item_reg).setOnClickListener(this);
		findViewById(R.id.layout_planet_item_photo).setOnClickListener(this);
		findViewById(R.id.layout_planet_item_confer).setOnClickListener(this);
	}

	/**
	 * Membership state shared by every click handler; setStraUsers, injoin and exit change it.
	 */
	int state = 0;

	/**
	 * Server codes: 1 means joined and the user becomes state 3; 2 means the request awaits
	 * approval and the user becomes state -1; 0, -1 and -2 only show a toast. The event and jump
	 * buttons keep their earlier visibility.
	 */
	public void injoin(int result) {
		if (result == 1) {
			Toast.makeText(this, "加入星球成功", Toast.LENGTH_LONG).show();
			exit_planet.setText("退出星球");
			state = 3;
			viewexit_planet.setBackgroundResource(R.drawable.plents_exit);
			sendStickyBroadCast();
		} else if (result == 2) {
			Toast.makeText(this, "请求成功,等待管理员验证...", Toast.LENGTH_LONG).show();
			exit_planet.setText("取消申请");
			state = -1;
			viewexit_planet.setBackgroundResource(R.drawable.plents_exit);
			sendStickyBroadCast();
		} else if (result == 0) {
			Toast.makeText(this, "失败了!请重新操作", Toast.LENGTH_SHORT).show();
		} else if (result == -1) {
			Toast.makeText(this, "禁止加入", Toast.LENGTH_SHORT).show();
		} else if (result == -2) {
			Toast.makeText(this, "已经加入", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Result 1 resets to visitor state 0. The toast text is picked from state before that reset,
	 * so a pending user sees the cancel message. Result 0 only shows a toast.
	 */
	public void exit(int result) {
		if (result == 1) {
			if (state == -1) {
				Toast.makeText(this, "取消申请成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "退出成功", Toast.LENGTH_SHORT).show();
			}
			exit_planet.setText("加入星球");
			viewexit_planet.setBackgroundResource(R.drawable.injoin_plante);
			state = 0;
			sendStickyBroadCast();
		} else if (result == 0) {
			Toast.makeText(this, "退出失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fetches the user's Planet record for the group. Either exception sets failed, so the result
	 * is not applied. A null record without a failure still reaches setStraUsers and yields state
	 * 0.
	 */
	private class getStraUsers extends AsyncTask<Object, Void, Planet> {

		long groupId;

		long uid;

		boolean failed = false;

		public getStraUsers(long groupId, long uid) {
			super();
			this.groupId = groupId;
			this.uid = uid;
		}

		@Override
		protected Planet doInBackground(Object... params) {
			Planet planet = null;
			try {
				planet = PlanetService.GetStraUsers(uid, groupId);
			} catch (IOException e) {
				failed = true;
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				failed = true;
				e.printStackTrace();
			}
			return planet;
		}

		@Override
		protected void onPostExecute(Planet retult) {
			super.onPostExecute(retult);
			if (failed) {
				SystemUtil.showToast(getApplicationContext(), getString(R.string.internet_not_connect));
			} else {
				setStraUsers(retult);
			}
			cancel(true);
		}
		

	}

	/**
	 * The state given to the constructor picks the call: 0 joins, any other value exits.
	 * onPostExecute uses the same captured value to route the result to injoin or exit.
	 */
	private class GetJoinOrEXit extends AsyncTask<Object, Void, Integer> {

		long groupId;

		long uid;

		int state;

		boolean failed = false;

		public GetJoinOrEXit(long uid, long groupId, int state) {
			super();
			this.groupId = groupId;
			this.uid = uid;
			this.state = state;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			// A network exception sets failed, and onPostExecute reports it instead of the result.
			int result = -1;
			try {
				if (state == 0) {
					result = PlanetService.getJoin(uid, groupId);
				} else {
					result = PlanetService.getExit(uid, groupId);
				}

			} catch (IOException e) {
				failed = true;
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			if (failed) {
				SystemUtil.showToast(getApplicationContext(), getString(R.string.internet_not_connect));
			} else if (state == 0) {
				injoin(result);
			} else {
				exit(result);
			}
			cancel(true);
		}

	}

	/**
	 * Sends two sticky broadcasts so that receivers registered later still get them: a general
	 * refresh action, then this group's id with the new state.
	 */
	public void sendStickyBroadCast() {
		Intent intent = new Intent();
		intent.setAction("com.evvitix.yuexin.broadcast.receiver");
		sendStickyBroadcast(intent);

		intent = new Intent("com.evvitix.yuexin.broadcast.planet.state");
		intent.putExtra("pid", groupid);
		intent.putExtra("state", state);
		sendStickyBroadcast(intent);
	}
	
	@Override
	protected void onResume() {
		// Location updates run only while the screen is in the foreground; onPause removes the
		// listener and stops the shared manager again.
		mApplication.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		mApplication.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mApplication.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		mApplication.mBMapMan.stop();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver in onCreate. The receiver is created before the uid check,
		// so it is registered even when the screen finishes early.
		if (mBroadReceiver != null) {
			unregisterReceiver(mBroadReceiver);
		}
		
	}

	private class MyInterface implements YuexinBroadReceiver.YuexinReceiverInterface {
		@Override
		public void refresh(Intent intent) {
			// Only the planet action is handled; the Planet is read from the "planet" extra when
			// present.
			if (intent != null && intent.getAction().equals("com.evvitix.yuexin.broadcast.planet")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null && bundle.containsKey("planet")) {
					mPlanet = (Planet) bundle.get("planet");
				}
			}
		}
	}

	/**
	 * Only address results are used. The empty callbacks exist because the listener interface
	 * requires them.
	 */
	private class MYSearchListener implements MKSearchListener {

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

		}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Stores the address and city in the application statics, which postLocation sends. It
			// also refreshes the field used when the jump dialog is first built.
			if (res != null) {
				YuexinApplication.address = res.strAddr;
				YuexinApplication.city = res.addressComponents.city;
				address = YuexinApplication.address;
			}

		}
	}

}
