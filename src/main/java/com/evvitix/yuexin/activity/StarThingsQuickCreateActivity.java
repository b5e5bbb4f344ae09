/*
 * Runs the quick-create screen for a user activity: the user picks one of four logo categories,
 * edits the title, sets a start time on a wheel dialog, chooses a place on another screen and
 * picks private or public, then submits. onCreate binds the views, and init either sends an
 * unknown user to login or wires every click to the shared listener, builds the time dialog and
 * starts MyAsyncTask to fetch the logos. Logo taps fill the title and image path from mLogos.
 * SaveDataTask later reads the same wheels, title, address, point and image path and posts them
 * through UserActivityService. Submitting does nothing until a place result has set mData.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.ActivityLogo;
import com.evvitix.yuexin.model.LocationDialogData;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.UserActivityService;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.DateUtil;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.ImageChooseView;
import com.evvitix.yuexin.view.wheelview.NumericWheelAdapter;
import com.evvitix.yuexin.view.wheelview.OnWheelChangedListener;
import com.evvitix.yuexin.view.wheelview.WheelView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class StarThingsQuickCreateActivity extends Activity {

    private static final String TAG = "StarThingsQuickCreateActivity";
    private Button mTxtBack;
    private TextView mTxtTitle;
    private ImageChooseView imgFood;
    private TextView mTxtDetail;
    private ImageChooseView imgSport;
    private ImageChooseView imgMusic;
    private ImageChooseView imgShopping;
    private Context mContext;
    private Button btSetTime;
    private EditText edtTitle;
    /**
     * Created in init; setImg uses it to fetch logo drawables, with a local cache path built from
     * the URL's last segment.
     */
    private AsyncImageLoader mAsyncImageLoader;

    /**
     * Filled on a background thread by MyAsyncTask and read on the UI thread by onPostExecute and
     * setActivityTitle; it stays null until the fetch succeeds.
     */
    private List<ActivityLogo> mLogos;
    private Button btSubmit;

    private Button btChoosePlace;
    /**
     * Request code passed to startActivityForResult for the place picker and checked again in
     * onActivityResult.
     */
    private final static int CHOOSE_PLACE = 3;
    /**
     * Geo point of the chosen place; SaveDataTask skips the service call while it is null and the
     * submit then shows the failure toast.
     */
    private GeoPoint mTargetPoint;
    private TextView txtAddress;
    private TextView txtName;

    private RadioButton rbPrivate;
    private RadioButton rbPublic;
    /**
     * Zero means no logged-in account was found in init, which then starts login instead of wiring
     * the screen.
     */
    private long mUserId = 0;
    /**
     * Set only from the place picker's "location_data" extra; the submit branch of the listener
     * checks it before starting SaveDataTask.
     */
    private LocationDialogData mData;
    private AlertDialog mAlertDialog;
    /**
     * Holds the logo path as returned by the service, not the full image URL, and is sent as the
     * image value when saving; it keeps the first logo's path until another logo with data is
     * tapped.
     */
    private String mImgUrl = "";
    /**
     * Time-picker dialog built in init around the wheel layout; opened by the set-time button and
     * dismissed by its confirm button.
     */
    private Dialog mDialog;
    private Button btConfirm;

    private WheelView wvYear;
    private WheelView wvMonth;
    private ProgressDialog mProgressDialog;
    private WheelView wvDay;
    private WheelView wvHour;
    private WheelView wvMinute;

    /**
     * Bounds of the year wheel; a year wheel index is the year minus START_YEAR, so index 0 is
     * START_YEAR itself.
     */
    private static int START_YEAR = 2010, END_YEAR = 2100 ;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starthing_quick);
        // findViews must run first because init dereferences the views it looks up.
        findViews();
        init();
    }

    private void findViews() {
        mTxtBack = (Button) findViewById(R.id.btntop_back);
        mTxtTitle = (TextView) findViewById(R.id.NavigateTitle);
        mTxtDetail = (TextView) findViewById(R.id.btnEvent);
        imgFood = (ImageChooseView) findViewById(R.id.imgFood);
        imgSport = (ImageChooseView) findViewById(R.id.imgSport);
        imgMusic = (ImageChooseView) findViewById(R.id.imgMusic);
        imgShopping = (ImageChooseView) findViewById(R.id.imgShopping);
        btSetTime = (Button) findViewById(R.id.bt_set_time);
        edtTitle = (EditText) findViewById(R.id.edtTitle);
        txtAddress = (TextView) findViewById(R.id.txtAddress);
        txtName = (TextView) findViewById(R.id.txtName);
        btSubmit = (Button) findViewById(R.id.btSubmit);

        rbPrivate = (RadioButton) findViewById(R.id.rbPrivate);
        rbPublic = (RadioButton) findViewById(R.id.rbPublic);

        btChoosePlace = (Button) findViewById(R.id.btChoosePlace);
    }

    /**
     * One listener serves every clickable view, including the confirm button inside the time
     * dialog, and dispatches on the view id.
     */
    View.OnClickListener listener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btSubmit:
                    // Saving requires a place to have been chosen
                    if (mData != null) {
                        new SaveDataTask().execute();
                    }
                    break;
                case R.id.btntop_back:
                    finish();
                    break;
                case R.id.btnEvent:
                    Intent intent = new Intent();
                    intent.setClass(mContext, StarThingsAddActivity.class);
                    startActivity(intent);
                    break;
                case R.id.imgFood:
                    // The title is set before the selection is marked so that setSelectedImg can
                    // place the cursor at the end of the new title text.
                    setActivityTitle(0);

                    setSelectedImg(imgFood);
                    break;

                case R.id.imgSport:
                    setActivityTitle(1);

                    setSelectedImg(imgSport);
                    break;
                case R.id.imgMusic:
                    setActivityTitle(2);
                    setSelectedImg(imgMusic);
                    break;
                case R.id.imgShopping:
                    setActivityTitle(3);
                    setSelectedImg(imgShopping);
                    break;
                case R.id.bt_set_time:
                     // The wheels keep their last positions between openings because the dialog is
                     // built once in init and reused.
                     mDialog.show();
                    break;
                case R.id.btChoosePlace:
                    Intent intent2 = new Intent();
                    intent2.setClass(mContext, ChoosePlaceActivity.class);
                    // The result comes back through onActivityResult under CHOOSE_PLACE.
                    startActivityForResult(intent2, CHOOSE_PLACE);
                    break;
                case R.id.rbPublic:
                    // Only the public button has a listener; switching back to private needs no
                    // confirmation.
                    showConfirm();
                    break;
                case R.id.bt_confirm:
                    String parten = "00";
                    DecimalFormat decimal = new DecimalFormat(parten);
                    // Builds the button label from the wheel indices: the month and day wheels are
                    // zero-based, so 1 is added, while hour and minute indices equal their values;
                    // the "00" format pads single digits, so month index 2 shows "03" and minute 7
                    // shows "07".
                    String beginTime = new StringBuilder().append(wvYear.getCurrentItem() + START_YEAR).append("-")
                            .append(decimal.format(wvMonth.getCurrentItem() + 1)).append("-")
                            .append(decimal.format(wvDay.getCurrentItem() + 1)).append(" ")
                            .append(decimal.format(wvHour.getCurrentItem())).append(":")
                            .append(decimal.format(wvMinute.getCurrentItem())).toString();
                    btSetTime.setText(beginTime);
                    mDialog.dismiss();
                    break;
                default:
                    break;
            }
		}
	};

    /**
     * Reads the user id from the application account, then either starts login or sets up the
     * whole screen; in the login branch no listeners, dialog or logo fetch are created.
     */
    private void init() {

        mContext = getApplicationContext();

        if (YuexinApplication.userAccount!=null){
            mUserId = YuexinApplication.userAccount.get_uid();
        }

        if (mUserId ==0){
            SystemUtil.login(this);
        } else {
            mTxtTitle.setText(getString(R.string.starthing_quick));
            mTxtBack.setOnClickListener(listener);
            mTxtDetail.setOnClickListener(listener);
            imgFood.setOnClickListener(listener);
            imgSport.setOnClickListener(listener);
            imgMusic.setOnClickListener(listener);
            imgShopping.setOnClickListener(listener);
            btSubmit.setOnClickListener(listener);
            btChoosePlace.setOnClickListener(listener);
            btSetTime.setOnClickListener(listener);
            rbPublic.setOnClickListener(listener);

            // The time dialog is assembled from the wheelview layout, and every wheel starts at
            // the current date and time taken from the Calendar below.
            mDialog = new Dialog(this);
            mDialog.setTitle("设置开始时间");
            LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
            View view= inflater.inflate( R.layout.wheelview, null);

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            // Months are matched by their 1-based number as a string; any month in neither list is
            // treated as February.
            String month_big[] = { "1", "3", "5", "7", "8", "10", "12" };
            String month_little[] = { "4", "6", "9", "11" };
            btConfirm = (Button)view.findViewById(R.id.bt_confirm);
            btConfirm.setOnClickListener(listener);
            final List<String> list_big = Arrays.asList(month_big);
            final List<String> list_little = Arrays.asList(month_little);
            wvYear = (WheelView)view.findViewById(R.id.year);
            wvYear.setAdapter(new NumericWheelAdapter(START_YEAR,END_YEAR));
            wvYear.setCyclic(true);
            wvYear.setLabel("年");
            // Places the wheel on the current year, for example index 0 when the current year
            // equals START_YEAR.
            wvYear.setCurrentItem(year - START_YEAR);

            wvMonth = (WheelView)view.findViewById(R.id.month);
            wvMonth.setAdapter(new NumericWheelAdapter(1,12));
            wvMonth.setCyclic(true);
            wvMonth.setLabel("月");
            // Calendar.MONTH is already zero-based, which matches the month wheel index directly.
            wvMonth.setCurrentItem(month);

            wvDay = (WheelView)view.findViewById(R.id.day);
            wvDay.setCyclic(true);
            // Gives the day wheel 31, 30, 29 or 28 entries for the current month, with February
            // decided by the Gregorian leap rule below.
            if(list_big.contains(String.valueOf(month + 1))) {
                wvDay.setAdapter(new NumericWheelAdapter(1,31));
            } else if(list_little.contains(String.valueOf(month + 1))) {
                wvDay.setAdapter(new NumericWheelAdapter(1,30));
            } else {
                // A year is leap if it is divisible by 4 and not by 100, or divisible by 400; a
                // year divisible by 100 but not by 400 gets 28 days.
                if((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
                    wvDay.setAdapter(new NumericWheelAdapter(1,29));
                } else {
                    wvDay.setAdapter(new NumericWheelAdapter(1,28));
                }
            }
            wvDay.setLabel("日");
            // The day wheel starts at 1, so day 15 sits at index 14.
            wvDay.setCurrentItem(day - 1);

            wvHour = (WheelView)view.findViewById(R.id.hour);
            wvHour.setAdapter(new NumericWheelAdapter(0,23));
            wvHour.setCyclic(true);
            wvHour.setCurrentItem(hour);

            wvMinute = (WheelView)view.findViewById(R.id.minute);
            // The minute wheel is the only one given an explicit "%02d" format.
            wvMinute.setAdapter(new NumericWheelAdapter(0,59,"%02d"));
            wvMinute.setCyclic(true);
            wvMinute.setCurrentItem(minute);

            // When the year changes, the day adapter is rebuilt from the current month, so
            // February moves between 28 and 29 days.
            OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue,
                                      int newValue) {
                    int year_num = newValue + START_YEAR;
                    if(list_big.contains(String.valueOf(wvMonth.getCurrentItem() + 1))) {
                        wvDay.setAdapter(new NumericWheelAdapter(1,31));
                    } else if(list_little.contains(String.valueOf(wvMonth.getCurrentItem() + 1))) {
                        wvDay.setAdapter(new NumericWheelAdapter(1,30));
                    } else {
                        if((year_num % 4 == 0) && (year_num % 100 != 0) || (year_num % 400 == 0)) {
                            wvDay.setAdapter(new NumericWheelAdapter(1,29));
                        } else {
                            wvDay.setAdapter(new NumericWheelAdapter(1,28));
                        }
                    }
                }
            };
            // When the month changes, the day count is rebuilt from the new 1-based month and, for
            // February, from the year wheel's current year.
            OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue,
                                      int newValue) {
                    int month_num = newValue + 1;
                    if(list_big.contains(String.valueOf(month_num))) {
                        wvDay.setAdapter(new NumericWheelAdapter(1,31));
                    } else if(list_little.contains(String.valueOf(month_num))) {
                        wvDay.setAdapter(new NumericWheelAdapter(1,30));
                    } else {
                        if(((wvYear.getCurrentItem() + START_YEAR) % 4 == 0)
                                && ((wvYear.getCurrentItem() + START_YEAR) % 100 != 0)
                                || ((wvYear.getCurrentItem() + START_YEAR) % 400 == 0)) {
                            wvDay.setAdapter(new NumericWheelAdapter(1,29));
                        } else {
                            wvDay.setAdapter(new NumericWheelAdapter(1,28));
                        }
                    }
                }
            };

            // Listeners are added after the initial positions are set, so the initial setup does
            // not fire them.
            wvYear.addChangingListener(wheelListener_year);
            wvMonth.addChangingListener(wheelListener_month);

            int textSize = 12;
            wvDay.TEXT_SIZE = textSize;
            wvHour.TEXT_SIZE = textSize;
            wvMinute.TEXT_SIZE = textSize;
            wvMonth.TEXT_SIZE = textSize;
            wvYear.TEXT_SIZE = textSize;
            mDialog.setContentView(view);
            mDialog.setCanceledOnTouchOutside(true);

            mAsyncImageLoader = new AsyncImageLoader(mContext);
            // Starts the logo fetch only after mAsyncImageLoader exists, because its result
            // handler calls setImg.
            new MyAsyncTask().execute();
        }

    }

    /**
     * Maps a position from 0 to 3 onto one of the four logo views, with any other position falling
     * back to the food view, and shows the logo there; a null logo leaves the view untouched.
     */
    private void setImg(ActivityLogo activityLogo, int position) {
        if (activityLogo!=null){
            String imageUrl = "http://img.example/userActivityLogo/"+activityLogo.getPath();
            ImageChooseView view = null;
            switch (position){
                case 0:
                    view = imgFood;
                    break;
                case 1:
                    view = imgSport;
                    break;
                case 2:
                    view = imgMusic;
                    break;
                case 3:
                    view = imgShopping;
                    break;
                default:
                    view = imgFood;
                    break ;
            }
            // The view is tagged with the URL it is meant to show.
            view.setTag(imageUrl);
            final ImageChooseView finalView = view;
            // A drawable returned straight away is applied below; otherwise the callback sets it
            // on the captured view when loading finishes.
            Drawable cacheImage = mAsyncImageLoader.loadDrawable(imageUrl, "images/activity/logo/"+imageUrl.substring(imageUrl.lastIndexOf("/")+1) , new AsyncImageLoader.ImageCallback() {

                @Override
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    finalView.setImageDrawable(imageDrawable);
                }
            },null);
            // A non-null return is applied immediately.
            if (cacheImage!=null){
                view.setImageDrawable(cacheImage);
            }
        }
    }
    /**
     * Builds the public-confirmation dialog once and reuses it on later taps.
     */
    private void showConfirm() {
        if (mAlertDialog ==null){
            mAlertDialog = new AlertDialog.Builder(this).setTitle("确认公开")
                    .setMessage("公开活动需要系统审核通过才可以公布,是否确定?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling restores the private choice by checking it and unchecking
                            // public.
                            mDialog.dismiss();
                            rbPrivate.setChecked(true);
                            rbPublic.setChecked(false);
                        }
                    }).create();
        }
        mAlertDialog.show();
    }

    /**
     * Loads the quick-activity logos off the UI thread, then fills the four logo views and the
     * default title.
     */
    private class MyAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean res = false;
            try {
                // res becomes true only if this call returns without an IO or XML parse exception.
                mLogos = UserActivityService.getQuickActivityLogos();
                res = true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            if (res && mLogos!=null){
                int length = 4;
                // At most four logos are shown; with six only the first four are used, and with
                // two only the food and sport views change.
                if (mLogos.size()<=4){
                    length = mLogos.size();
                }
                for (int i = 0; i<length; i++){
                    setImg(mLogos.get(i),i);
                }
                // The first logo's title and path become the defaults, so submitting without
                // tapping a logo still sends an image path.
                if (length > 0) {
                    edtTitle.setText(mLogos.get(0).getTitle());
                    mImgUrl = mLogos.get(0).getPath();
                }
            }
        }
    }

    /**
     * Uses the fetched logo at this position when it exists and is non-null; if the logos are
     * missing, too few or null there, it falls back to a built-in title and leaves mImgUrl as it
     * was.
     */
    private void setActivityTitle(int position) {
        if (mLogos!=null){
            if (mLogos.size()>position){
                ActivityLogo activityLogo = mLogos.get(position);
                if (activityLogo!=null){
                    edtTitle.setText(activityLogo.getTitle());
                    mImgUrl = activityLogo.getPath();
                } else {
                    setActivityDefaultTitle(position);
                }

            } else {
                setActivityDefaultTitle(position);
            }
        } else {
            setActivityDefaultTitle(position);
        }
    }

    /**
     * Fallback titles come from string resources, one per position from 0 to 3, with any other
     * value getting the food title.
     */
    private void setActivityDefaultTitle(int position) {
        switch (position){
            case 0:
                edtTitle.setText(getString(R.string.starthing_quick_food));

                break;
            case 1:
                edtTitle.setText(getString(R.string.starthing_quick_sport));
                break;
            case 2:
                edtTitle.setText(getString(R.string.starthing_quick_music));
                break;
            case 3:
                edtTitle.setText(getString(R.string.starthing_quick_shopping));
                break;
            default:
                edtTitle.setText(getString(R.string.starthing_quick_food));
                break;
        }
    }

    /**
     * Keeps only one logo view checked by clearing all four and then checking the tapped one.
     */
    private void setSelectedImg(ImageChooseView selectedImg){
        imgFood.setChecked(false);
        imgSport.setChecked(false);
        imgMusic.setChecked(false);
        imgShopping.setChecked(false);
        selectedImg.setChecked(true);

        // Moves the cursor to the end of the title that setActivityTitle has just written.
        edtTitle.setSelection(edtTitle.getText().toString().length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog!=null){
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful place-picker result is handled; the place's name and address are shown
        // and its point is kept for saving.
        if (resultCode== RESULT_OK){
            if (requestCode==CHOOSE_PLACE){
                Bundle bundle = data.getExtras();
                if (bundle!=null){
                    if (bundle.containsKey("location_data")){
                        // Setting mData is what enables the submit button's save path.
                        mData = (LocationDialogData)bundle.get("location_data");
                        mTargetPoint = mData.getGeoPoint();
                        txtName.setText(mData.getName());
                        txtAddress.setText(mData.getAddress());
                    }
                }
            }
        }


    }

    /**
     * Posts the new activity in the background and then opens it or closes the screen, depending
     * on the result and visibility.
     */
    private class SaveDataTask extends AsyncTask<Void, Void, UserActivity>{
        /**
         * Read when the task is constructed on the UI thread: 0 for private, -1 for public;
         * onPostExecute branches on the same value.
         */
        final int limit = rbPrivate.isChecked()?0:-1;


        @Override
        protected void onPreExecute() {
            // The progress dialog is created once and is not cancelable, so the user cannot act
            // while saving.
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(StarThingsQuickCreateActivity.this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("保存中...");
            }
            mProgressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected UserActivity doInBackground(Void... params) {
            UserActivity userActivity = null;
            // Without a chosen point nothing is sent and null is returned, which leads to the
            // failure toast.
            if (mTargetPoint!=null){
                String starType = "聚会活动";
                String title = edtTitle.getText().toString();
                String minNum = "1";
                String maxNum = "20";
                String address = txtAddress.getText().toString();
                String details = "";
                // Reads the wheels directly, so the values saved are the current wheel positions,
                // even if confirm was never pressed.
                int bYear = wvYear.getCurrentItem() + START_YEAR;
                int bMonth = wvMonth.getCurrentItem() + 1;
                int bDay = wvDay.getCurrentItem() + 1;
                int bHour = wvHour.getCurrentItem();
                int bMinute = wvMinute.getCurrentItem();
                String parten = "00";
                DecimalFormat decimal = new DecimalFormat(parten);
                String beginTime = new StringBuilder().append(bYear).append("-")
                        .append(decimal.format(bMonth)).append("-")
                        .append(decimal.format(bDay)).append(" ")
                        .append(decimal.format(bHour)).append(":")
                        .append(decimal.format(bMinute)).toString();
                Calendar cal = Calendar.getInstance();
                // Calendar months are zero-based, hence bMonth - 1; fields that are not set here
                // keep their values from getInstance.
                cal.set(bYear,bMonth - 1,bDay,bHour,bMinute);
                System.out.println("++++++++++++++++++>" + cal.getTime());
                try {
                    // Coordinates are stored as microdegrees and divided by 1E6, so a longitude of
                    // 116400000 is sent as "116.4"; the participant range is fixed at 1 to 20, and
                    // the city comes from the application.
                    userActivity = UserActivityService.addUserActivity(
                                    title, beginTime, DateUtil.dateToStringLong(cal,8),
                                    limit,
                                    Integer.parseInt(minNum),
                                    Integer.parseInt(maxNum),
                                    address,
                                    "",
                                    starType, details, String.valueOf(mUserId)
                                    , String.valueOf(mTargetPoint.getLongitudeE6()/1E6)
                                    , String.valueOf(mTargetPoint.getLatitudeE6()/1E6)
                                    , mImgUrl, YuexinApplication.city);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            }
            return userActivity;
        }

        @Override
        protected void onPostExecute(UserActivity userActivity) {
            // Dismissed in every outcome before the result is checked.
            mProgressDialog.dismiss();
            if (userActivity!=null){
                // Private activities open straight away in the item screen with the returned
                // object; public ones only show a review notice, and in both cases this screen
                // finishes.
                if (limit == 0){
                    Toast.makeText(StarThingsQuickCreateActivity.this, getString(R.string.activity_success),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(mContext, StarThingsItemMainActivity.class);
                    intent.putExtra("userActivity", userActivity);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(StarThingsQuickCreateActivity.this, "您创建的公开活动需要通过系统审核才能通过", Toast.LENGTH_LONG).show();
                    finish();
                }

            }else{
                // On failure the screen stays open so the user can try again.
                Toast.makeText(StarThingsQuickCreateActivity.this, "创建失败",Toast.LENGTH_LONG).show();
            }
            super.onPostExecute(userActivity);
        }
    }
}
