/*
 * A form screen for publishing a new activity with a picture, place, type, head-count range and a
 * begin and end date and time. Setup runs only when YuexinApplication holds an account with a
 * non-zero uid; otherwise the screen closes itself. The picture comes back from a cropping
 * activity through a bitmap held by YuexinApplication and is kept as a Base64 string. The place
 * comes back from ChoosePlaceActivity as a LocationDialogData. One set of date and time fields is
 * shared by both pickers, and DateStr or TimeStr decides which text box receives the result.
 * Publishing validates the form, then SaveDataTask sends everything to UserActivityService off the
 * UI thread and opens the created item on success.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.LocationDialogData;
import com.evvitix.yuexin.model.Types;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.UserActivityService;
import com.evvitix.yuexin.sqldata.TypeHelper;
import com.evvitix.yuexin.util.Base64Encoder;
import com.evvitix.yuexin.util.FileUtil;
import com.evvitix.yuexin.view.UserInfoActivityDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Every clickable view registers this activity as its listener, so all taps are dispatched by view
 * id in onClick.
 */
public class StarThingsAddActivity extends Activity implements
		OnClickListener {
	private static final String TAG = "StarThingsAddActivity";
	private TextView txtNavigateTitle;
	private Button btntop_back, btnEvent;// 头部的返回按钮和发表按钮
	private ImageView lblImage;
	private TextView txtName, txtAddress, imgView1, imgView2;

	private Button btChoosePlace;// 选择地点

	private EditText txtStarTitle, txtMinNum, txtMaxNum, txtDetails;// 活动标题/最小人数/最大人数/详情
	private EditText beginDate, beginTime, endDate, endTime;// 开始日期/开始时间/结束日期/结束时间
	private Button btnBeginPickDate, btnBeginPickTime, btnEndPickDate,
			btnEndPickTime;// 选择开始日期/选择开始时间/选择结束日期/选择结束时间
	
	/**
	 * Created on the first tap of the picture and reused afterwards; the camera branch of
	 * onActivityResult reads its image uri, so it must exist before a camera result arrives.
	 */
	private UserInfoActivityDialog userinfodialog;// 拍照并且上传相片的对话框
	private Spinner spinnerType;// 星事项类
	private ArrayAdapter<String> arrayAdapter;

	/**
	 * Stays null until ChoosePlaceActivity returns RESULT_OK; while null, the publish button does
	 * nothing.
	 */
	private LocationDialogData mData;// 选择的地址
	private Context mContext;
	/**
	 * Type names in the order TypeHelper.getAll returns them; the spinner shows them in this order
	 * and the selected name is sent as the type.
	 */
	private String[] countriesStr;

	/**
	 * SHOW_ codes are handler message codes and _ID codes are managed-dialog ids; the handler maps
	 * one to the other. TIME_DIALOG_ID sharing the value 3 with CHOOSE_PLACE does not clash,
	 * because request codes are a separate space.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_TIMEPICK = 2;
	private static final int TIME_DIALOG_ID = 3;

	/**
	 * Request codes that decide which branch of onActivityResult handles a returning activity.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int CHOOSE_PLACE = 3;
	/**
	 * Empty until a cropped photo is encoded; getValidate refuses to publish while it is empty.
	 */
	private String uploadImageStr = "";

	private ProgressDialog mProgressDialog;
	/**
	 * Request code for the cropping activity, whose result is picked up from YuexinApplication
	 * rather than from the returned intent.
	 */
	private final int PHOTO = 4022;

	/**
	 * One set of picker values serves both begin and end pickers, so opening either picker shows
	 * whatever was last chosen in either. bMonth is zero-based as in Calendar.
	 */
	private int bYear;
	private int bMonth;
	private int bDay;
	private int bHour;
	private int bMinute;

	/**
	 * Set by onClick before a picker opens, to record which button opened it; the listeners pass
	 * it to the update methods to choose the target text box.
	 */
	private String DateStr = "", TimeStr = "";
	/**
	 * Zero means no logged-in account; onCreate and findViews both test it.
	 */
	long userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.starthings_add);
		findViews();
		if (userId != 0) {
			init();
		}
	}

	/**
	 * Besides binding views, this reads the current account's uid and fills the type spinner from
	 * the local TypeHelper store.
	 */
	void findViews() {
		if (YuexinApplication.userAccount != null) {
			userId = YuexinApplication.userAccount.get_uid();
		}

		if (userId != 0) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setCancelable(false);

			txtNavigateTitle = (TextView) findViewById(R.id.NavigateTitle);

			btntop_back = (Button) findViewById(R.id.btntop_back);
			btntop_back.setText("");
			btntop_back.setOnClickListener(this);

			btnEvent = (Button) findViewById(R.id.btnEvent);
			btnEvent.setOnClickListener(this);

			txtStarTitle = (EditText) findViewById(R.id.txtStarTitle);
			
			txtMinNum = (EditText) findViewById(R.id.txtMinNum);
			txtMaxNum = (EditText) findViewById(R.id.txtMaxNum);
			txtDetails = (EditText) findViewById(R.id.txtDetails);
			
			beginDate = (EditText) findViewById(R.id.txtbeignDate);//设置开始日期
			beginTime = (EditText) findViewById(R.id.txtbeignTime);//设置开始时间
			txtAddress = (TextView) findViewById(R.id.txtAddress);//活动地点
			txtName = (TextView) findViewById(R.id.txtName);
			endDate = (EditText) findViewById(R.id.txtEndDate);//设置结束日期
			endTime = (EditText) findViewById(R.id.txtEndTime);//结束时间
			btChoosePlace = (Button) findViewById(R.id.btChoosePlace);
			btChoosePlace.setOnClickListener(this);
			btnBeginPickDate = (Button) findViewById(R.id.btnBeginPickDate);//选择开始日期
			btnBeginPickDate.setOnClickListener(this);
			btnBeginPickTime = (Button) findViewById(R.id.btnBeginPickTime);//选择开始时间
			btnBeginPickTime.setOnClickListener(this);
			btnEndPickDate = (Button) findViewById(R.id.btnEndPickDate);//选择结束日期
			btnEndPickDate.setOnClickListener(this);
			btnEndPickTime = (Button) findViewById(R.id.btnEndPickTime);//选择结束时间
			btnEndPickTime.setOnClickListener(this);

			lblImage = (ImageView) findViewById(R.id.lblImage);//相片
			imgView1=(TextView)findViewById(R.id.ImageView01);
			imgView2=(TextView)findViewById(R.id.ImageView02);
			
			lblImage.setOnClickListener(this);
			imgView1.setOnClickListener(this);
			imgView2.setOnClickListener(this);

			// 下拉列表的类型
			spinnerType = (Spinner) findViewById(R.id.spinnerType);
			// If getAll returns no types, the spinner is left with no entries.
			TypeHelper helper = new TypeHelper(this);

			List<Types> types = helper.getAll();
			countriesStr = new String[types.size()];
			int i;
			for (i = 0; i < types.size(); i++) {
				System.out.println("name:" + types.get(i).getName());

				countriesStr[i] = types.get(i).getName();

			}
			// 将可选内容与ArrayAdapter连接起来
			arrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, countriesStr);
			// 将adapter 添加到spinner中
			spinnerType.setAdapter(arrayAdapter);
			// 设置下拉列表的风格
			arrayAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			// 添加事件Spinner事件监听

			spinnerType.setSelection(0);// 设置默认值

			// The listener does nothing; the selected type is read straight from the spinner when
			// validating and saving.
			spinnerType.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		} else {
			this.finish();
		}

	}

	/**
	 * mContext is assigned only here, and onClick and onActivityResult use it to build intents.
	 * The picker fields are seeded with the current date and time.
	 */
	void init() {
		mContext = this;
		txtNavigateTitle.setText("发布活动(详细)");
		btntop_back.setBackgroundResource(R.drawable.back_selector);

		Calendar c = Calendar.getInstance();
		bYear = c.get(Calendar.YEAR);
		bMonth = c.get(Calendar.MONTH);
		bDay = c.get(Calendar.DAY_OF_MONTH);

		bHour = c.get(Calendar.HOUR_OF_DAY);
		bMinute = c.get(Calendar.MINUTE);
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown as a toast. Example: min "5"
	 * and max "3" pass the empty checks, then 5 > 3 fails with the min/max message. The min and
	 * max text go through Integer.parseInt.
	 */
	private boolean getValidate() {
		String starType = spinnerType.getSelectedItem().toString();
		String title = txtStarTitle.getText().toString();
		String minNum = txtMinNum.getText().toString();
		String maxNum = txtMaxNum.getText().toString();
		String details = txtDetails.getText().toString();
		String b_date = beginDate.getText().toString();
		String b_time = beginTime.getText().toString();
		String e_date = endDate.getText().toString();
		String e_time = endTime.getText().toString();

		String beginDateTime = beginDate.getText().toString() + " "
				+ beginTime.getText().toString();
		String endDateTime = endDate.getText().toString() + " "
				+ endTime.getText().toString();

		String msg = "";
		boolean validate = true;

		// The picture is checked before any text field, so a form with no photo always reports the
		// photo first.
		if (uploadImageStr.length() <= 0) {
			validate = false;
			msg = "请选择星事图片,或者即时拍照!";
		} else if (title.trim().length() == 0) {
			validate = false;
			msg = "请填写星事标题";
		} else if (minNum.trim().length() == 0) {
			validate = false;
			msg = "请填写最小人数";
		} else if (maxNum.trim().length() == 0) {
			validate = false;
			msg = "请填写最大人数";
		} else if ((Integer.parseInt(minNum) > Integer.parseInt(maxNum))) {
			validate = false;
			msg = "最小人数不能大于最大人数!";
		} else if ((b_date.length() == 0)) {
			validate = false;
			msg = "请选择开始日期";
		} else if ((b_time.length() == 0)) {
			validate = false;
			msg = "请选择开始时间";
		} else if ((e_date.length() == 0)) {
			validate = false;
			msg = "请选择结束日期";
		} else if ((e_time.length() == 0)) {
			validate = false;
			msg = "请选择结束时间";
		}

		if (validate == false) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		return validate;
	}

	/**
	 * Resets the shared date fields to today and writes them into the box named by DateStr.
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		bYear = c.get(Calendar.YEAR);
		bMonth = c.get(Calendar.MONTH);
		bDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay(DateStr);
	}

	/**
	 * Formats as year-month-day with month and day padded to two digits; month is bMonth + 1
	 * because Calendar months start at 0. Example: bMonth 2 and bDay 7 give "-03-07" after the
	 * year. Any other name leaves both boxes unchanged.
	 */
	private void updateDateDisplay(String dateName) {
		if (dateName.equals("btnBeginPickDate")) {
			beginDate.setText(new StringBuilder()
					.append(bYear)
					.append("-")
					.append(
							((bMonth + 1) < 10) ? "0" + (bMonth + 1)
									: (bMonth + 1)).append("-").append(
							(bDay < 10) ? "0" + bDay : bDay));
		} else if (dateName.equals("btnEndPickDate")) {
			endDate.setText(new StringBuilder()
					.append(bYear)
					.append("-")
					.append(
							((bMonth + 1) < 10) ? "0" + (bMonth + 1)
									: (bMonth + 1)).append("-").append(
							(bDay < 10) ? "0" + bDay : bDay));
		}
	}

	/**
	 * Resets the shared time fields to now and writes them into the box named by TimeStr.
	 */
	private void setTimeOfDay() {
		final Calendar c = Calendar.getInstance();
		bHour = c.get(Calendar.HOUR_OF_DAY);
		bMinute = c.get(Calendar.MINUTE);
		updateTimeDisplay(TimeStr);
	}

	/**
	 * Minutes are padded but hours are not, so bHour 9 and bMinute 5 give "9:05".
	 */
	private void updateTimeDisplay(String timeDate) {
		if (timeDate.equals("btnBeginPickTime")) {
			beginTime.setText(new StringBuilder().append(bHour).append(":")
					.append((bMinute < 10) ? "0" + bMinute : bMinute));
		} else if (timeDate.equals("btnEndPickTime")) {

			endTime.setText(new StringBuilder().append(bHour).append(":")
					.append((bMinute < 10) ? "0" + bMinute : bMinute));
		}

	}

	/**
	 * Stores the chosen date in the shared fields so the next opening of either picker starts from
	 * it.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			bYear = year;
			bMonth = monthOfYear;
			bDay = dayOfMonth;
			updateDateDisplay(DateStr);
		}
	};

	/**
	 * Same as the date listener, but for hour and minute; the picker is built in 24-hour mode.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			bHour = hourOfDay;
			bMinute = minute;
			updateTimeDisplay(TimeStr);
		}
	};
	/**
	 * Picker buttons post a message here instead of calling showDialog directly, so the dialog
	 * opens on the next pass of the main looper.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);

				break;
			case SHOW_TIMEPICK:

				showDialog(TIME_DIALOG_ID);
				break;
			}
		}
	};

	/**
	 * Managed dialogs are built once per id and cached by the activity; later openings reuse the
	 * same instance.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, bYear, bMonth,
					bDay);

		case TIME_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListener, bHour, bMinute,
					true);

		}
		return null;
	}

	/**
	 * Runs before every showing, so a cached picker is moved to the current shared values rather
	 * than its creation-time values.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(bYear, bMonth, bDay);
			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(bHour, bMinute);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Message msg;
		switch (v.getId()) {
		case R.id.btntop_back:
			this.finish();
			break;
		case R.id.btnEvent:
			// Publishing needs both a passing validation and a chosen place; with no place chosen
			// nothing happens and no message is shown.
			if (this.getValidate()) {
				if (mData != null) {
					new SaveDataTask().execute();
				}

			}
			break;

		case R.id.lblImage:
			if (userinfodialog == null) {
				 userinfodialog = new UserInfoActivityDialog(this,"",-1);
			}
			userinfodialog.show();

			break;

		case R.id.btChoosePlace:
			Intent intent1=new Intent();
			
			intent1.setClass(mContext, ChoosePlaceActivity.class);
			// The chosen place comes back through the CHOOSE_PLACE branch of onActivityResult.
			this.startActivityForResult(intent1, CHOOSE_PLACE);

			break;

		case R.id.btnBeginPickDate:// 设选择日期
			// DateStr must be set before the message is sent, because the listener reads it only
			// when the user confirms.
			DateStr = "btnBeginPickDate";
			msg = new Message();
			msg.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg);
			break;

		case R.id.btnBeginPickTime:// 时间
			TimeStr = "btnBeginPickTime";
			msg = new Message();
			msg.what = SHOW_TIMEPICK;
			dateandtimeHandler.sendMessage(msg);
			break;

		case R.id.btnEndPickDate:// 设选择日期
			DateStr = "btnEndPickDate";
			msg = new Message();
			msg.what = SHOW_DATAPICK;
			dateandtimeHandler.sendMessage(msg);
			break;

		case R.id.btnEndPickTime:// 时间
			TimeStr = "btnEndPickTime";
			msg = new Message();
			msg.what = SHOW_TIMEPICK;
			dateandtimeHandler.sendMessage(msg);
			break;
		}

	}

	/**
	 * Gallery and camera results are both forwarded to UserInfoImageCropAvatarActivity under
	 * request PHOTO; the PHOTO branch then shows and encodes the cropped bitmap.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap photo;
		switch (requestCode) {

		case PHOTO_PICKED_WITH_DATA:
			if (data != null) {
				// The incoming gallery intent is reused, keeping its data and adding extras that
				// tell the cropper the source and the calling screen.
				data.setClass(mContext, UserInfoImageCropAvatarActivity.class);
				data.putExtra("name", PHOTO_PICKED_WITH_DATA);
				data.putExtra("type", "StarThingsAddActivity");
				((Activity) mContext).startActivityForResult(data, PHOTO);
			}

			break;
		case CAMERA_WITH_DATA:
			// A cancelled camera shot ends here without opening the cropper.
			if (resultCode != RESULT_OK) {
				break;
			}
			// The camera may return no intent, so a new one is made to carry the image uri kept by
			// the dialog.
			if(data == null){
				data = new Intent();
			}
			data.putExtra("imguri", userinfodialog.getImgUri());
			data.setClass(mContext, UserInfoImageCropAvatarActivity.class);
			data.putExtra("name", CAMERA_WITH_DATA);
			data.putExtra("type", "StarThingsAddActivity");
			((Activity) mContext).startActivityForResult(data, PHOTO);
			break;
		case PHOTO:
			// The cropper hands the bitmap back through the application object. Clearing it after
			// use stops a later PHOTO result from showing the same picture again.
			photo = YuexinApplication.getPlanetbitmap();
			if (photo != null) {
				lblImage.setImageBitmap(photo);
				inputStreamBitmap(photo);
				YuexinApplication.setPlanetbitmap(null);
			}
			break;
		case CHOOSE_PLACE:
			if (resultCode == RESULT_OK) {
				// Extras are read only after RESULT_OK, so a cancelled place choice leaves any
				// earlier mData and labels in place.
				mData = (LocationDialogData) data.getExtras().get("location_data");
				txtName.setText(mData.getName());
				txtAddress.setText(mData.getAddress());
			}
			break;

		default:
			break;
		}

	}


	/**
	 * Converts the bitmap to a stream, then to bytes, then to Base64 in uploadImageStr. If any
	 * step throws, uploadImageStr keeps its earlier value, which is empty when no photo has been
	 * encoded yet.
	 */
	public void inputStreamBitmap(Bitmap bm) {
		// 将bitmap转换成inputStream
		InputStream in = FileUtil.Bitmap2IS(bm);
		try {

			byte[] imageByte = FileUtil.readStream(in);
			Base64Encoder b64 = new Base64Encoder();
			uploadImageStr = b64.GetEncoded(imageByte);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * onPreExecute shows the progress dialog, doInBackground makes the service call and
	 * onPostExecute dismisses it and reports the outcome; a null result means failure.
	 */
	private class SaveDataTask extends AsyncTask<Void, Void, UserActivity> {

		@Override
		protected UserActivity doInBackground(Void... arg0) {
			// The form values are read again here, in the same way as getValidate.
			String starType = spinnerType.getSelectedItem().toString();
			String title = txtStarTitle.getText().toString();
			String minNum = txtMinNum.getText().toString();
			String maxNum = txtMaxNum.getText().toString();
			String details = txtDetails.getText().toString();

			String beginDateTime = beginDate.getText().toString() + " "
					+ beginTime.getText().toString();
			String endDateTime = endDate.getText().toString() + " "
					+ endTime.getText().toString();
			
			UserActivity ua = null;
			try {
				// Without a geo point nothing is sent and ua stays null, which onPostExecute
				// reports as failure.
				if (mData != null && mData.getGeoPoint() != null) {
					GeoPoint gp = mData.getGeoPoint();
					// Coordinates are stored as integer microdegrees and divided by 1e6 into
					// degrees; for example a longitude of 116397000 becomes "116.397".
					ua = UserActivityService.addUserActivity(title,
							beginDateTime, endDateTime, 0, Integer
									.parseInt(minNum), Integer
									.parseInt(maxNum), mData.getAddress(),
							"符合报名条件者都可以", starType, details, String
									.valueOf(userId), String
									.valueOf(gp.getLongitudeE6() / 1e6), String
									.valueOf(gp.getLatitudeE6() / 1e6),uploadImageStr,
									YuexinApplication.city);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return ua;
		}

		@Override
		protected void onPostExecute(UserActivity result) {
			// The dialog is closed before either toast, so it does not stay on screen after a
			// failed save.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result != null) {
				Toast.makeText(StarThingsAddActivity.this,
						getString(R.string.activity_success), Toast.LENGTH_SHORT)
						.show();
				// On success the created item is handed to StarThingsItemMainActivity and this
				// form finishes, so Back does not return to the filled-in form.
				Intent intent = new Intent();
				intent.setClass(mContext, StarThingsItemMainActivity.class);
				intent.putExtra("userActivity", result);
				startActivity(intent);

				StarThingsAddActivity.this.finish();
			} else {
				Toast.makeText(StarThingsAddActivity.this,
						getString(R.string.activity_fail), Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The dialog was made non-cancelable in findViews, so it stays up until onPostExecute
			// closes it.
			mProgressDialog.setMessage("保存中...");
			mProgressDialog.show();
			super.onPreExecute();
		}
	}
}
