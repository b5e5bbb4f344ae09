/*
 * Shows the details of one group, chosen by the "groupid" and "state" extras, and closes at once
 * when no logged-in user id is available. findViews binds the views and starts two background
 * tasks. GetDataTask loads the Planet and passes it to initData, which broadcasts it and fills the
 * text, the logo and the width of the cover bar. GetListAdminPotoTask loads the administrator list
 * and passes it to setAdminPhoto, which fills up to three avatar slots and role tags. onResume
 * reloads the avatars once each time the application-wide userphoto flag is set.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Planet;
import com.evvitix.yuexin.model.PlanetAdministrator;
import com.evvitix.yuexin.service.PlanetService;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.PlanteUserState;
import com.evvitix.yuexin.view.WaterFallImageLoaderTask;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class StarPlanetItemActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "StarPlanetItemActivity";
	public static final String INSERTROMEPLANEMEMBER = "insertPlanetMember";
	/**
	 * Stays 0 when YuexinApplication.userAccount is null, and onCreate treats 0 as "not logged
	 * in".
	 */
	private long myUid = 0L;

	private long groupId;

	private TextView txtPlanetID;
	private TextView txtPlanetTime;
	private TextView txtAddress;
	private TextView txtPlanet_Nmae;
	private ImageView imgPlanet;
	private TextView textsprot;
	private TextView planet_num;
	private TextView planet_content;
	private TextView textView_condition;
	private ImageView imgPhoto, imgPhotoOne, imgPhotoTwo;
	private ImageView imgPhototag, imgPhotoOnetag, imgPhotoTwotag;
	private View view_power_Cover;
	/**
	 * Read from the "state" extra; only values 1 and 2 make onResume reload the administrator
	 * avatars.
	 */
	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planet_detail);
		if (YuexinApplication.userAccount != null) {
			myUid = YuexinApplication.userAccount.get_uid();
		}
		// Finishing here skips findViews, so no view is bound and neither task starts.
		if (myUid == 0) {
			finish();
		} else {

			// getExtras() is dereferenced directly, so the launching intent must carry extras.
			groupId = this.getIntent().getExtras().getLong("groupid");
			state = this.getIntent().getExtras().getInt("state");
			findViews();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared whatever the state is, so the refresh happens at most once per time
		// the flag is set.
		if (YuexinApplication.userphoto) {
			if (state == 1 || state == 2) {
				new GetListAdminPotoTask(groupId).execute();
			}
			YuexinApplication.userphoto = false;
		}
	}

	void findViews() {
		txtPlanetID = (TextView) this.findViewById(R.id.txtPlanetID);
		txtPlanetTime = (TextView) this.findViewById(R.id.txtPlanetTime);
		textsprot = (TextView) this.findViewById(R.id.textsprot);
		textView_condition = (TextView) this
				.findViewById(R.id.textView_condition);
		planet_num = (TextView) this.findViewById(R.id.planet_num);
		planet_content = (TextView) this.findViewById(R.id.planet_content);
		txtAddress = (TextView) this.findViewById(R.id.txtAddress);
		txtPlanet_Nmae = (TextView) this.findViewById(R.id.txtPlanet_Nmae);
		imgPlanet = (ImageView) this.findViewById(R.id.imgPlanet);
		imgPhoto = (ImageView) this.findViewById(R.id.imgPhoto);
		imgPhotoOne = (ImageView) this.findViewById(R.id.imgPhoto_one);
		imgPhotoTwo = (ImageView) this.findViewById(R.id.imgPhoto_two);
		imgPhototag = (ImageView) findViewById(R.id.imgPhoto_tag);
		imgPhotoOnetag = (ImageView) findViewById(R.id.imgPhoto_one_tag);
		imgPhotoTwotag = (ImageView) findViewById(R.id.imgPhoto_two_tag);

		view_power_Cover = (View) this.findViewById(R.id.view_power_Cover);
		// The bar stays hidden until initData has computed its width, so no bar of the wrong size
		// shows while loading.
		view_power_Cover.setVisibility(View.GONE);

		// The two tasks write to different views, so the screen is correct whichever one finishes
		// first.
		new GetDataTask(groupId).execute();
		new GetListAdminPotoTask(groupId).execute();


	}

	public void initData(Planet planet) {
		// Other receivers get the whole Planet before any view on this screen is filled.
		Intent mIntent = new Intent("com.evvitix.yuexin.broadcast.planet");
		mIntent.putExtra("planet", planet);
		this.sendBroadcast(mIntent);

		txtPlanetID.setText("ID:"+String.valueOf(planet.getGid()));
		// If there is no creation time, time stays null and the time field shows empty text.
		String time = null;
		if (planet.getCreatetime() != null) {
			// Puts a space in place of the "T" separator between the date and the time.
			time = planet.getCreatetime().replace("T", " ");
		}
		if (planet.getStarname() == null) {
			txtPlanet_Nmae.setVisibility(View.GONE);
		} else {
			txtPlanet_Nmae.setText(String.valueOf(planet.getStarname()));
			txtPlanet_Nmae.setVisibility(View.VISIBLE);
		}
		txtPlanetTime.setText(time);
		txtAddress.setText(planet.getAddress());
		textsprot.setText(planet.getTag());
		planet_num.setText(String.valueOf(planet.getUserCount()));
		textView_condition.setText(planet.getAuType());
		planet_content.setText(planet.getStarremark());
		// The placeholder stays in place unless the logo URL is non-empty and the loader replaces
		// it.
		imgPlanet.setImageResource(R.drawable.planet_qqq);
		imgPlanet.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String imgString = planet.getStarlogo();
		if (imgPlanet != null && imgString != null && imgString.length() > 0) {
		    WaterFallImageLoaderTask task = new WaterFallImageLoaderTask(this, imgPlanet, imgString, 4);
		    task.execute();
		}

		// The cast requires the bar's parent to be a FrameLayout.
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view_power_Cover
				.getLayoutParams();
		// Checking for zero users first prevents a division by zero; with no users the bar has
		// zero width.
		if (planet.getUserCount() <= 0) {
			lParams.width = 0;
		} else {
			// Width is 46dp in pixels times weekSignCount divided by userCount. For example, 92px
			// with 10 sign-ins and 40 users gives 92*10/40 = 23px. Casting to long before
			// multiplying stops int overflow, and the division truncates.
			lParams.width = (int) ((long) SystemUtil.dip2px(this, 46.0F) * planet
					.getWeekSignCount() / planet.getUserCount());

		}
		view_power_Cover.setVisibility(View.VISIBLE);
	}

	/**
	 * Loads the group on a background thread and hands it to initData on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<Object, Void, Planet> {
		long groupId;

		public GetDataTask(long groupId) {
			this.groupId = groupId;
		}

		@Override
		protected Planet doInBackground(Object... params) {
			// An IOException or a parse error leaves result null, so initData is skipped and the
			// views keep their layout defaults.
			Planet result = null;
			try {
				result = PlanetService.getGetStarGroup(groupId);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Planet result) {
			super.onPostExecute(result);
			if (result != null) {
				initData(result);
			}
			this.cancel(true);
		}

	}

	// 得到管理员列表头像
	private class GetListAdminPotoTask extends
			AsyncTask<Object, Void, List<PlanetAdministrator>> {
		long groupId;

		public GetListAdminPotoTask(long groupId) {
			this.groupId = groupId;
		}

		@Override
		protected List<PlanetAdministrator> doInBackground(Object... params) {
			// A failed request leaves result null and setAdminPhoto is not called.
			List<PlanetAdministrator> result = null;
			try {
				result = PlanetService.getStarGroupUserAdmin(groupId);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<PlanetAdministrator> retult) {
			super.onPostExecute(retult);
			if (retult != null) {
				setAdminPhoto(retult);
			}
			this.cancel(true);
		}

	}

	// 设置管理员头像
	public void setAdminPhoto(List<PlanetAdministrator> listAdmin) {
	    // There are only three avatar slots, so 5 administrators give size 3 and 2 give size 2;
	    // slots with no administrator are left untouched.
	    int size = 3 ;
	      if(listAdmin.size()<=3){
	          size = listAdmin.size();
	      }
		for (int i = 0; i < size; i++) {

			String urlPath = listAdmin.get(i).getUserAccount().get_avatar();
            // An administrator with an empty avatar URL gets neither an image nor a role tag in
            // its slot.
            if (urlPath != null && urlPath.length() > 0) {
		    if (i == 0) {
                        WaterFallImageLoaderTask task = new WaterFallImageLoaderTask(
                                this, imgPhoto, urlPath, 0);
                        task.execute();
                        setPhotoTag(i, imgPhototag, listAdmin);
		    } else if (i == 1) {
                        WaterFallImageLoaderTask task = new WaterFallImageLoaderTask(
                                this, imgPhotoOne, urlPath, 0);
                        task.execute();
                        setPhotoTag(i, imgPhotoOnetag, listAdmin);
		    } else if (i == 2) {
                        WaterFallImageLoaderTask task = new WaterFallImageLoaderTask(
                                this, imgPhotoTwo, urlPath, 0);
                        task.execute();
			// Index 2 here is the same as i in this branch.
			setPhotoTag(2, imgPhotoTwotag, listAdmin);
                        }
                    }
            }

	}

	public void setPhotoTag(int i, ImageView tagImg,
							List<PlanetAdministrator> listAdmin) {
		// The trimmed status string is compared with the enum constant names. A status that
		// matches neither leaves the tag as the layout defines it. getStatus() must not return
		// null.
		if (listAdmin.get(i).getStatus().toString().trim()
				.equals(PlanteUserState.管理员.toString().trim())) {
			tagImg.setImageResource(R.drawable.planet_admin);
			tagImg.setVisibility(View.VISIBLE);
		} else if (listAdmin.get(i).getStatus().toString().trim()
				.equals(PlanteUserState.超级管理员.toString().trim())) {
			tagImg.setImageResource(R.drawable.planet_create_admin);
			tagImg.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

}
