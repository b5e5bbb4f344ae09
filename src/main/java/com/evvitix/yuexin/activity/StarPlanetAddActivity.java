/*
 * Lets a user with a nonzero uid create a planet with a name, tags, remark, logo, place and join
 * condition, or edit an existing one. onCreate starts the shared Baidu map manager and a
 * reverse-geocode search. Between onResume and onPause, location fixes are stored and turned into
 * an address, which is shown as my location. When the launching intent has extras, GetDataTask
 * loads the planet by groupID and setData fills the form. A picked or camera photo goes through a
 * crop activity, comes back through a static bitmap and is kept Base64-encoded. Submitting runs
 * CreatePlanet in the background and closes the screen at once.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import com.evvitix.yuexin.util.Base64Encoder;
import com.evvitix.yuexin.util.FileUtil;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.StarPlanetAddAdapter;
import com.evvitix.yuexin.view.UserInfoActivityDialog;
import com.evvitix.yuexin.view.WaterFallImageLoaderTask;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class StarPlanetAddActivity extends Activity implements
View.OnClickListener, TextView.OnEditorActionListener {
	private static final String TAG = "StarPlanetAddActivity";

	private TextView txtNavigateTitle, planet_location;
	private Button btntop_back;
	private TextView btnEvent;
	private EditText txtStarNamem, planet_tag_edit, txtStarRemark;
	private ImageView lblImage;
	private TextView mylocation;
	private Button mylocation_button;
	private Button create_planet_button;
	private YuexinApplication mApplication;
	private MKSearch mMKSearch;
	/**
	 * Suggested tags shown in the grid; clicking one appends it to the tag field.
	 */
	String[] starPlanetTag = { "吃货", "唱K", "桌游", "90后", "音乐", "IT", "工艺", "夜蒲",
			"美容", "单身", "同乡", "足球" };
	private GridView planet_tag_gridview = null;

	private StarPlanetAddAdapter starPlanetAddAdapter = null;
	/**
	 * Stays 0 when no account is set, and onCreate then finishes the activity.
	 */
	private long myUid = 0;
	private SharedPreferences mSetting = null;
	/**
	 * 0 means create; any other value, read from the intent's "groupID" extra, makes submit edit
	 * instead.
	 */
	private long groupID = 0;
	private LocationListener mLocationListener = null;
	/**
	 * Starts as the application's last known address and is replaced whenever a reverse geocode
	 * returns; sent with a new planet.
	 */
	private String address = YuexinApplication.address;
	/**
	 * Id taken from the loaded planet in setData; stays 0 until then.
	 */
	long sid = 0;
	/**
	 * The planet being edited, as loaded: an edit sends its place back, unless the user picks my
	 * location (then null).
	 */
	private Planet mPlanet = null;
	private RadioButton raiobutton_allnum, raiobutton_checking;
	/**
	 * Set to 0 or 1 by the two radio buttons (or from the planet loaded for an edit) and sent with
	 * the create or edit request.
	 */
	int raiobutState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planet_add);
		mApplication = (YuexinApplication) getApplication();
		// The map manager lives on the application and is shared, so it is built and initialised
		// only once but started on every create.
		if (mApplication.mBMapMan == null) {
			mApplication.mBMapMan = new BMapManager(getApplication());
			mApplication.mBMapMan.init(mApplication.mStrKey,
					new YuexinApplication.MyGeneralListener());
		}
		mApplication.mBMapMan.start();
		if (mMKSearch == null) {
			mMKSearch = new MKSearch();
			mMKSearch.init(mApplication.mBMapMan, new MYSearchListener());
		}

		findViews();
		init();
		mSetting = PreferenceManager.getDefaultSharedPreferences(this);
		mLocationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					String lon = String.valueOf(location.getLongitude());
					String lat = String.valueOf(location.getLatitude());
					// Each fix goes into the statics that CreatePlanet reads, into preferences,
					// and out as a broadcast.
					YuexinApplication.X = lon;
					YuexinApplication.Y = lat;
					System.out.println("x:" + YuexinApplication.X + "\ny:"
							+ YuexinApplication.Y);
					mSetting.edit().putString("longitude", lon)
							.putString("latitude", lat).commit();
					Intent intent = new Intent("com.evvitix.yuexin.broadcast.location");
					sendBroadcast(intent);
					if (mMKSearch == null) {
						mMKSearch = new MKSearch();
						mMKSearch.init(mApplication.mBMapMan,
								new MYSearchListener());
					}

					// GeoPoint takes microdegrees: latitude 23.123456 becomes 23123456, the cast
					// dropping any finer fraction. The answer arrives in
					// MYSearchListener.onGetAddrResult.
					GeoPoint gp = new GeoPoint((int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6));

					mMKSearch.reverseGeocode(gp);

				}
			}
		};
		if(YuexinApplication.userAccount !=null){
			myUid = YuexinApplication.userAccount.get_uid();
		}
		// Without a uid the screen closes at once and the adapter and edit load are never set up.
		if (myUid == 0) {
			finish();
		} else {
			starPlanetAddAdapter = new StarPlanetAddAdapter(this, starPlanetTag);
			planet_tag_gridview.setAdapter(starPlanetAddAdapter);
			// getExtras() returns null when the intent has no extras; the NullPointerException is
			// swallowed and the screen stays in create mode with groupID 0.
			try {
				groupID = this.getIntent().getExtras().getLong("groupID");
				create_planet_button.setText("修改星球");
				new GetDataTask(groupID).execute();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onResume() {
		// Location updates flow only while the screen is in front; onPause removes the listener
		// and stops the manager.
		mApplication.mBMapMan.getLocationManager().requestLocationUpdates(
				mLocationListener);
		mApplication.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mApplication.mBMapMan.getLocationManager().removeUpdates(
				mLocationListener);
		mApplication.mBMapMan.stop();
		super.onPause();
	}

	void findViews() {
		txtNavigateTitle = (TextView) findViewById(R.id.NavigateTitle);
		btntop_back = (Button) findViewById(R.id.btntop_back);
		btnEvent = (TextView) findViewById(R.id.btnEvent);
		txtStarNamem = (EditText) findViewById(R.id.txtStarName);
		planet_tag_edit = (EditText) findViewById(R.id.planet_tag_edit);
		txtStarRemark = (EditText) findViewById(R.id.txtStarRemark);
		lblImage = (ImageView) findViewById(R.id.lblImage);
		planet_location = (TextView) findViewById(R.id.planet_location);
		mylocation = (TextView) findViewById(R.id.mylocation);
		mylocation_button = (Button) findViewById(R.id.mylocation_button);
		planet_tag_gridview = (GridView) findViewById(R.id.planet_tag_gridview);
		create_planet_button = (Button) findViewById(R.id.create_planet_button);
		raiobutton_allnum = (RadioButton) findViewById(R.id.raiobutton_allnum);
		raiobutton_checking = (RadioButton) findViewById(R.id.radiobutton_checking);

		lblImage.setOnClickListener(this);
		create_planet_button.setOnClickListener(this);
		mylocation_button.setOnClickListener(this);
		txtStarNamem.setOnEditorActionListener(this);
		planet_tag_edit.setOnEditorActionListener(this);
		txtStarRemark.setOnEditorActionListener(this);
		raiobutton_allnum.setOnClickListener(this);
		raiobutton_checking.setOnClickListener(this);

		planet_tag_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long arg3) {
						// Tags are comma-joined. With "吃货" in the field, clicking 音乐 gives
						// "吃货,音乐", while clicking 吃货 again changes nothing because contains finds
						// it.
						String tag = planet_tag_edit.getText().toString()
								.trim();
						if (!tag.equals("")) {
							if (!tag.contains(starPlanetTag[position])) {
								tag += "," + starPlanetTag[position];
							}
						} else {
							tag = starPlanetTag[position];
						}
						planet_tag_edit.setText(tag);
					}
				});
	}

	/**
	 * Called on the main thread by GetDataTask once the planet is loaded; fills the form and keeps
	 * the planet so an edit can resend its place.
	 */
	public void setData(Planet planet) {
		sid = planet.getGid();
		mPlanet = planet;
		planet_tag_edit.setText(planet.getTag());
		planet_location.setText(planet.getAddress());
		txtStarNamem.setText(planet.getStarname());
		txtStarRemark.setText(planet.getStarremark());
		// The join condition comes as its shown text; an edit sends it back unless changed.
		if (getString(R.string.radiobutton_checking).equals(planet.getAuType())) {
			raiobutState = 1;
			raiobutton_checking.setChecked(true);
		}
		String url = planet.getStarlogo();
		// The logo loads asynchronously into lblImage, but uploadImageStr stays null, so an edit
		// without a new photo sends null for the image.
		if (url != null && url.length() > 0) {
			new WaterFallImageLoaderTask(this, lblImage, url, 4).execute(new String[0]);
		}

	}

	void init() {
		txtNavigateTitle.setText(getString(R.string.create_planet_button));

		btntop_back.setBackgroundResource(R.drawable.back_selector);

		btntop_back.setOnClickListener(this);

		btnEvent.setVisibility(View.GONE);
		// Shows the address known when the activity was built; onGetAddrResult replaces the text
		// once a fix is geocoded.
		mylocation.setText("我的位置：" + this.address);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Only the title depends on the "edit" key; create versus edit is decided by groupID in
		// onCreate.
		if (bundle != null && bundle.containsKey("edit")) {
			txtNavigateTitle.setText("编辑资料");
		}
	}

	private UserInfoActivityDialog userinfodialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btntop_back:
			finish();
			break;
		case R.id.mylocation_button:
			// Clearing mPlanet makes CreatePlanet send the current coordinates, address and city
			// instead of the loaded planet's.
			planet_location.setText(this.address);
			mPlanet = null;
			break;
		case R.id.raiobutton_allnum:
			raiobutState = 0;
			break;
		case R.id.radiobutton_checking:
			raiobutState = 1;
			break;
		case R.id.lblImage:
			if (userinfodialog == null) {
				// Built on the first click and reused; onActivityResult reads its image uri for
				// camera results.
				userinfodialog = new UserInfoActivityDialog(this, "", -1);
			}
			userinfodialog.show();
			break;
		case R.id.create_planet_button:
			// The length is checked on the trimmed text, the same trim applied when the planet is
			// posted.
			if (txtStarNamem == null || txtStarNamem.getText().toString().trim().length() <= 0) {
				Toast.makeText(this, "星球名不能为空", Toast.LENGTH_SHORT).show();
				break;
			}
			login();
			break;

		}
	}

	/**
	 * Starts the upload and closes the screen without waiting; CreatePlanet keeps running and
	 * reports its result as a toast afterwards. A zero uid sends the user to SystemUtil.login
	 * instead.
	 */
	public void login() {
		if (myUid == 0) {
			SystemUtil.login(StarPlanetAddActivity.this);
		} else {
			new CreatePlanet().execute(new Void[0]);
			String messageShow;
			if (groupID == 0) {
				messageShow = "正在创建,可以继续浏览...";
			} else {
				messageShow = "正在修改,可以继续浏览...";
			}
			Toast.makeText(this, messageShow, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Request codes for the two picture sources, then for the crop activity whose result arrives
	 * as PHOTO.
	 */
	private final int PLAN_CAMERA_WITH_DATA = 3023;
	private final int PLAN_PHOTO_PICKED_WITH_DATA = 3021;
	private final int PHOTO = 4022;

	/**
	 * Encodes the bitmap to Base64 into uploadImageStr, which CreatePlanet sends as the logo. If
	 * reading or encoding throws, the trace is printed and uploadImageStr keeps its previous
	 * value.
	 */
	public void inputStreamBitmap(Bitmap bm) {
		InputStream in = FileUtil.Bitmap2IS(bm);
		try {
			byte[] imageByte = FileUtil.readStream(in);
			Base64Encoder b = new Base64Encoder();
			uploadImageStr = b.GetEncoded(imageByte);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Null until a photo has been cropped.
	 */
	String uploadImageStr = null; // 上传图片(Base64编码)

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PLAN_PHOTO_PICKED_WITH_DATA: {

			// The pick result is forwarded whole to the crop activity; only a null intent stops
			// it, and resultCode is not checked.
			if (data != null) {
				data.setClass(this, UserInfoImageCropAvatarActivity.class);
				data.putExtra("name", 3021);
				data.putExtra("type","StarPlanetAddActivity");
				startActivityForResult(data, PHOTO);
			}
			break;
		}
		case PLAN_CAMERA_WITH_DATA: {
			if (resultCode != RESULT_OK) {
				break;
			}
			// The camera may return no intent, so a fresh one carries the image uri the dialog
			// recorded.
			if (data == null) {
				data = new Intent();
			}
			data.putExtra("imguri", userinfodialog.getImgUri());
			data.setClass(this, UserInfoImageCropAvatarActivity.class);
			data.putExtra("name", 3023);
			data.putExtra("type","StarPlanetAddActivity");
			startActivityForResult(data, PHOTO);
			break;
		}
		case PHOTO: {
			// The crop activity hands the bitmap back through a static on the application, not the
			// intent. It is cleared after use, so a later PHOTO result with no new crop returns
			// early.
			Bitmap photo = YuexinApplication.getPlanetbitmap();
			if (photo == null) {
				return;
			} else {
				lblImage.setImageBitmap(photo);
				inputStreamBitmap(photo);
				YuexinApplication.setPlanetbitmap(null);
				break;
			}
		}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (v.equals(txtStarNamem)) {

		} else if (v.equals(planet_tag_edit)) {

		} else if (v.equals(txtStarRemark)) {
		}
		// Returning false leaves each editor action to its default handling.
		return false;
	}

	private class GetDataTask extends AsyncTask<Object, Void, Planet> {

		long groupId;

		public GetDataTask(long groupId) {
			this.groupId = groupId;
		}

		@Override
		protected Planet doInBackground(Object... params) {
			Planet planet = null;
			try {
				// IO or XML errors yield null, so setData is skipped and sid stays 0.
				planet = PlanetService.getGetStarGroup(groupId);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return planet;
		}

		@Override
		protected void onPostExecute(Planet planet) {
			super.onPostExecute(planet);
			if (planet != null) {
				setData(planet);
			}
			cancel(true);
		}

	}

	private class CreatePlanet extends AsyncTask<Void, Void, Long> {
		@Override
		protected Long doInBackground(Void... arg0) {
			long result = 0;
			try {
				// A new planet takes the latest statics for coordinates and city, plus this
				// screen's address.
				if (groupID == 0) {
					result = PlanetService.getPost(txtStarRemark.getText()
							.toString().trim(), txtStarNamem.getText()
							.toString().trim(), planet_tag_edit.getText()
							.toString().trim(), YuexinApplication.X,
							YuexinApplication.Y, address, myUid,
							YuexinApplication.city, uploadImageStr,raiobutState);
				} else {
					// Editing sends sid, the id returned by the loaded planet, not groupID. sid
					// stays 0 if the load returned nothing. The planet keeps its loaded place unless
					// my location was picked.
					result = PlanetService.getEdit(sid, txtStarRemark.getText()
							.toString().trim(), txtStarNamem.getText()
							.toString().trim(), planet_tag_edit.getText()
							.toString().trim(), mPlanet == null ? YuexinApplication.X : String.valueOf(mPlanet.getX()),
							mPlanet == null ? YuexinApplication.Y : String.valueOf(mPlanet.getY()),
							mPlanet == null ? address : mPlanet.getAddress(), myUid,
							mPlanet == null ? YuexinApplication.city : mPlanet.getAreaName(), uploadImageStr,raiobutState);

				}

			} catch (Exception e) {
				// Any failure leaves result 0, which onPostExecute reports as a failure.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Long result) {
			// Only a positive value from the service counts as success; the sticky broadcast is
			// sent only then.
			if (result > 0) {
				String showmessage;
				if (groupID == 0) {
					showmessage = "创建成功";
				} else {
					showmessage = "修改成功";
				}
				Toast.makeText(StarPlanetAddActivity.this, showmessage, Toast.LENGTH_SHORT)
						.show();
				sendStickyBroadCast();
			} else {
				if (groupID == 0) {
					Toast.makeText(StarPlanetAddActivity.this, "创建失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(StarPlanetAddActivity.this, "修改失败", Toast.LENGTH_SHORT)
							.show();
				}

			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	public void sendStickyBroadCast() {
		// Sent sticky, so a receiver registered later still gets the last one when it registers.
		Intent intent = new Intent();
		intent.setAction("com.evvitix.yuexin.broadcast.search.planet");
		sendStickyBroadcast(intent);
	}

	private class MYSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int arg1) {
			// Updates the label, the application's address and city, and this screen's address, so
			// later posts use the geocoded place.
			if (result != null) {
				mylocation.setText("我的位置：" + result.strAddr);
				YuexinApplication.address = result.strAddr;
				YuexinApplication.city = result.addressComponents.city;
				address = YuexinApplication.address;
			}
		}

		/**
		 * Only address results are used; the route and POI callbacks do nothing.
		 */
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

		}
	}

}
