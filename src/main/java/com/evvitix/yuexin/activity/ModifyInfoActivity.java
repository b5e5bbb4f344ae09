/*
 * Lets a signed-in user edit their profile and send it to the server. onCreate takes the account
 * from the launching intent and finishes at once when none is set; otherwise init fills the form
 * from that account and its UserDetail and wires the spinners and buttons. Tapping the birthday
 * opens a date dialog whose chosen date is written back into the birthday text, and that text is
 * what submit sends. The submit button runs modify, which checks the nickname and mobile fields on
 * the UI thread and, when online, posts every field in one background call, closing with result
 * code 2 on success.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvitix.yuexin.ConstData;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserDetail;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.SystemUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParserException;

public class ModifyInfoActivity extends Activity {

    private EditText edtShortname;
    private EditText edtSignature;
    private EditText edtIntroduce;
    private EditText edtIntroduce_company;
    private EditText edtIntroduce_school;
    private EditText edtIntroduce_address;
    private EditText edtIntroduce_principal_sheet;
    private EditText edtIntroduce_mobile_phone;
    private TextView txtBirthday;
    private Button btSubmit;
    private ProgressBar pgbLoading;
    private Spinner spnSex;
    private Spinner spnBlood;
    private Spinner spnLove_type;
    private ArrayAdapter<String> mSexAdapter;
    private ArrayAdapter<String> mBloodAdapter;
    private ArrayAdapter<String> mLoveTypeAdapter;
    private String[] sex_values;
    private String[] blood_values;
    private String[] loveType_values;
    /**
     * Account being edited, taken from the "user" extra; it supplies the initial form values and
     * the uid, hometown id and city id that submit sends back unchanged.
     */
    private UserAccount mUserAccount;
    /**
     * Application context set in init and used for the adapters, the toasts and the connectivity
     * check, so it is null until init has run.
     */
    private Context mContext;
    private TextView mTitle;
    private TextView mBack;
    private final static String TAG = "ModifyInfoActivity";
    /**
     * Date shown in the picker and formatted into the birthday text; init sets it to today and
     * onDateSet replaces it, with bMonth zero-based as in Calendar.
     */
    private int bYear;
    private int bMonth;
    private int bDay;
    private static final int DATE_DIALOG_ID = 1;

    /**
     * Shared click handler for the submit, back and birthday views, dispatched by view id; any
     * other id is ignored.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btSubmit:
                    modify();
                    break;
                case R.id.btntop_back:
                    finish();
                    break;
                case R.id.txtBirthday:
                    showDialog(DATE_DIALOG_ID);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLogin();
        // checkLogin leaves mUserAccount null when the extra is missing or null; returning before
        // setContentView keeps init from dereferencing a null account.
        if (mUserAccount == null) {
            finish();
            return;
        }
        setContentView(R.layout.modify_info);
        // findViews must run before init, which sets text and listeners on the views it looks up.
        findViews();
        init();
    }

    /**
     * Takes the account from the "user" extra and calls SystemUtil.login when the extra is missing
     * or null. It does not return early; onCreate finishes the screen when no account was set.
     */
    private void checkLogin() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("user")) {
            mUserAccount = (UserAccount) bundle.get("user");
            if (mUserAccount == null) {
                SystemUtil.login(this);
            }
        } else {
            SystemUtil.login(this);
        }
    }

    private void findViews() {
        RelativeLayout titleLayout = (RelativeLayout) this.findViewById(R.id.toptitle);
        mTitle = (TextView) titleLayout.findViewById(R.id.NavigateTitle);
        mBack = (TextView) titleLayout.findViewById(R.id.btntop_back);
        txtBirthday = (TextView) findViewById(R.id.txtBirthday);
        edtShortname = (EditText) findViewById(R.id.edtShortname);
        edtSignature = (EditText) findViewById(R.id.edtSignature);
        edtIntroduce = (EditText) findViewById(R.id.edtIntroduce);
        spnSex = (Spinner) findViewById(R.id.spnSex);
        spnBlood = (Spinner) findViewById(R.id.spnBlood);
        spnLove_type = (Spinner) findViewById(R.id.spnLove_type);
        btSubmit = (Button) findViewById(R.id.btSubmit);
        pgbLoading = (ProgressBar) findViewById(R.id.pgbLoading);
        edtIntroduce_company = (EditText) findViewById(R.id.edtIntroduce_company);
        edtIntroduce_school = (EditText) findViewById(R.id.edtIntroduce_school);
        edtIntroduce_address = (EditText) findViewById(R.id.edtIntroduce_address);
        edtIntroduce_principal_sheet = (EditText) findViewById(R.id.edtIntroduce_principal_sheet);
        edtIntroduce_mobile_phone = (EditText) findViewById(R.id.edtIntroduce_mobile_phone);
    }

    private void init() {
        mContext = getApplicationContext();
        mTitle.setText(this.getString(R.string.setting_modify_info));
        mBack.setOnClickListener(listener);
        btSubmit.setOnClickListener(listener);
        txtBirthday.setOnClickListener(listener);
        edtIntroduce.setText(mUserAccount.getIntroduction());
        edtSignature.setText(mUserAccount.get_sign());
        edtShortname.setText(mUserAccount.getDiminutive());
        // The birthday text starts as SystemUtil.getYear of the account's age value; modify sends
        // whatever this text holds unless it equals the pick_date prompt.
        txtBirthday.setText(SystemUtil.getYear(mUserAccount.getAge()));
        //提示询问的Strings
        sex_values = getResources().getStringArray(R.array.sex);
        //适配器
        mSexAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, sex_values);
        //设置下拉风格
        mSexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spnSex.setAdapter(mSexAdapter);
        // The numbers 1 to 3 only tag which spinner each SpinnerSelectedListener serves.
        spnSex.setOnItemSelectedListener(new SpinnerSelectedListener(1));

        //提示询问的Strings
        blood_values = ConstData.getBloodType();
        //适配器
        mBloodAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, blood_values);
        //设置下拉风格
        mBloodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spnBlood.setAdapter(mBloodAdapter);
        spnBlood.setOnItemSelectedListener(new SpinnerSelectedListener(2));

        //提示询问的Strings
        loveType_values = ConstData.getLoveType();
        //适配器
        mLoveTypeAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, loveType_values);
        //设置下拉风格
        mLoveTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        spnLove_type.setAdapter(mLoveTypeAdapter);
        spnLove_type.setOnItemSelectedListener(new SpinnerSelectedListener(3));

        //初始化显示当前值
        if (mUserAccount.isSex()) {
            spnSex.setSelection(1);
        } else {
            spnSex.setSelection(0);
        }

        // ConstData turns the stored blood and love types into spinner positions; modify later
        // sends the positions themselves, not the array strings.
        int index = ConstData.getIndexOfBloodType(mUserAccount.getBloodType());
        spnBlood.setSelection(index);
        index = ConstData.getIndexOfLoveType(mUserAccount.getLoveType());
        spnLove_type.setSelection(index);


        // The picker starts at today's date, not at the stored birthday.
        final Calendar c = Calendar.getInstance();
        bYear = c.get(Calendar.YEAR);
        bMonth = c.get(Calendar.MONTH);
        bDay = c.get(Calendar.DAY_OF_MONTH);

        // Detail fields are filled only when a UserDetail exists. The mobile number comes from
        // the account and is always filled.
        edtIntroduce_mobile_phone.setText(mUserAccount.getMobile());
        UserDetail userDetail = mUserAccount.getUserDetail();
        if (userDetail != null) {
            edtIntroduce_company.setText(userDetail.getCompany());
            edtIntroduce_school.setText(userDetail.getSchool());
            edtIntroduce_address.setText(userDetail.getAddress());
            edtIntroduce_principal_sheet.setText(userDetail.getWebSite());
        }

    }

    /**
     * Validates the nickname and then the mobile number, stopping with a toast at the first
     * failure; only when both pass and the device is online does it start the upload, and offline
     * nothing is sent.
     */
    private void modify() {
        final String shortName = edtShortname.getText().toString().trim();
        if (shortName.equals("")) {
            SystemUtil.showToast(mContext, this.getString(R.string.register_shortname_empty));
            edtShortname.setFocusable(true);
        } else {
            String Regex = "^[\u4e00-\u9fa5A-Za-z0-9-_]{2,20}$";
            Pattern pattern = Pattern.compile(Regex);
            Matcher matcher = pattern.matcher(shortName);
            if (!matcher.matches()) {
                SystemUtil.showToast(mContext, this.getString(R.string.input_check_error));
                edtShortname.setFocusable(true);
            } else {
                final String signature = edtSignature.getText().toString().trim();
                String tempBirthday = txtBirthday.getText().toString().trim();
                final String birth;
                // A birthday that was never picked still shows the pick_date prompt, which is sent
                // as an empty string rather than as the prompt text.
                if (tempBirthday.equals(this.getString(R.string.pick_date))) {
                    birth = "";
                } else {
                    birth = txtBirthday.getText().toString().trim();
                }
                final boolean sex;
                if(spnSex.getSelectedItemPosition()>0){
                    sex = true;
                }else{
                    sex = false;
                }
                final String introduce = edtIntroduce.getText().toString().trim();
                // Blood and love type go out as spinner positions, so choosing the third entry
                // sends 2.
                final int bloodType = spnBlood.getSelectedItemPosition();
                final int loveType = spnLove_type.getSelectedItemPosition();
                String strMobile = edtIntroduce_mobile_phone.getText().toString().trim();
                // The mobile number is optional: an empty field passes, and a non-empty one must
                // be 2 to 20 ASCII digits, so "12345" passes and "+12 345" fails.
                String sRegex = "^[0-9]{2,20}$";
                Pattern patternMobile = Pattern.compile(sRegex);
                matcher = patternMobile.matcher(strMobile);
                if (!strMobile.equals("")&&!matcher.matches()) {
                    SystemUtil.showToast(mContext, "请输入正确的手机号");
                    edtIntroduce_mobile_phone.setFocusable(true);
                } else {
                    final String mobile = strMobile;
                    if (SystemUtil.isConnectInternet(mContext)) {
                        // Shows the progress bar, runs the upload off the UI thread and maps its
                        // code to a toast afterwards; most form values were captured in final
                        // locals above, but the website, address, company and school fields are
                        // read inside doInBackground.
                        new AsyncTask<Void, Integer, Integer>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                pgbLoading.setVisibility(View.VISIBLE);
                            }

                            @Override
                            protected Integer doInBackground(Void... params) {
                                // retCode stays 0 when the application-wide account is null or the
                                // call throws, so those cases end in the failure toast.
                                int retCode = 0;
                                try {
                                    if (YuexinApplication.userAccount != null) {
                                        // The uid comes from the account passed to this screen
                                        // while the token comes from
                                        // YuexinApplication.userAccount, and the website field
                                        // fills the argument slot after love type.
                                        retCode = UserAccountService.modifyAllUserInfo(
                                                mUserAccount.get_uid(),
                                                shortName,
                                                sex,
                                                birth,
                                                signature, introduce,
                                                mUserAccount.getHometownid(),
                                                mUserAccount.getCityid(),
                                                bloodType,
                                                loveType,
                                                edtIntroduce_principal_sheet.getText().toString(),
                                                0,
                                                edtIntroduce_address.getText().toString(),
                                                null,
                                                edtIntroduce_company.getText().toString(),
                                                edtIntroduce_school.getText().toString(),
                                                mobile,
                                                YuexinApplication.userAccount.getToken());
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                }
                                return retCode;
                            }

                            @Override
                            protected void onPostExecute(Integer result) {
                                super.onPostExecute(result);
                                pgbLoading.setVisibility(View.GONE);
                                // 1 means success, so result code 2 goes back to the caller and
                                // the screen closes; -1 asks the user to log in, and any code
                                // other than 0, 1 or -1 shows nothing.
                                switch (result) {
                                    case 0:
                                        SystemUtil.showToast(mContext, ModifyInfoActivity.this.getString(R.string.modify_fail));
                                        break;
                                    case 1:
                                        SystemUtil.showToast(mContext, ModifyInfoActivity.this.getString(R.string.modify_success));
                                        setResult(2);
                                        ModifyInfoActivity.this.finish();
                                        break;
                                    case -1:
                                        SystemUtil.showToast(mContext, ModifyInfoActivity.this.getString(R.string.login_request));
                                        break;
                                }
                            }
                        }.execute();
                    }
                }
            }
        }
    }


    /**
     * Builds the birthday picker for DATE_DIALOG_ID from the current bYear, bMonth and bDay; any
     * other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, bYear, bMonth, bDay);
                break;
        }
        return dialog;
    }

    /**
     * Stores the picked date and rewrites the birthday text, so the next submit sends this date.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            bYear = year;
            bMonth = monthOfYear;
            bDay = dayOfMonth;
            updateTimeDisplay();
        }
    };

    private void updateTimeDisplay() {
        // Formats the date as year-month-day, shifting the zero-based month by one and padding
        // month and day to two digits; year 1990, monthOfYear 2 and day 5 give "1990-03-05".
        txtBirthday.setText(new StringBuilder().append(bYear)
                .append("-")
                .append((bMonth + 1) < 10 ? "0" + (bMonth + 1) : (bMonth + 1)).append("-")
                .append((bDay < 10) ? "0" + bDay : bDay));
    }

    /**
     * Selection listener shared by the three spinners and tagged by type; it records nothing,
     * because modify reads each spinner's position when submitting.
     */
    private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

        private int type;

        public SpinnerSelectedListener(int type) {
            this.type = type;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            switch (type) {
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
