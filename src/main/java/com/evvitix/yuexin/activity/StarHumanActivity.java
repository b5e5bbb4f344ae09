/*
 * Shows another user's profile, passed in as the "user" extra, and lets the signed-in user open a
 * chat with them or follow and unfollow them. onCreate binds the views, then runs init. init stops
 * early when there is no signed-in uid or no profile; otherwise it fills in the text and images,
 * starts the avatar load and checks the follow state in the background. That check sets mType,
 * which the follow button later sends to the service and flips on success. One shared listener
 * handles every clickable view, and onDestroy cancels whichever background task was started last.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 影人资料<p>
 */
public class StarHumanActivity extends Activity {
    /** 日志标志 */
    private static final String TAG = "StarHumanActivity";

    /** 返回按钮 */
    private TextView mBack;

    /** 顶部聊天按钮 */
    private TextView mDetail;

    /** 页面标题 */
    private TextView mTitle;

    /** 用户账户信息 */
    private UserAccount mUserAccount;

    /** 用户名 */
    private TextView txtUsername;

    /** 姓名 */
    private TextView txtName;

    /** 签名 */
    private TextView txtSignature;

    /** 编号 */
    private TextView txtNumber;

    /** U币 */
    private TextView txtU;

    /** V币 */
    private TextView txtV;

    /** 邮箱 */
    private TextView txtEmail;

    /** 年龄 */
    private TextView txtConstellation;

    /** 个人简介 */
    private TextView txtIntroduce;

    /** 头像 */
    private ImageView imgAvatar;

    /** 性别 */
    private ImageView imgSex;

    /** 聊天 */
    private Button btChat;

    /** 关注 */
    private Button btFocus;

    /** 活动 */
    private Button btActive;

    /**
     * Loads the avatar off the UI thread; it is created in init and used only for that one load.
     */
    private AsyncImageLoader mAsyncImageLoader;

    /**
     * Ignores further taps on the follow button until the running follow request reports back in
     * onPostExecute.
     */
    private boolean mIsClicked;

    private Context mContext;

    private SharedPreferences mSetting;

    /**
     * Holds the most recently started task, either the first follow check or the latest follow
     * request, so onDestroy can cancel it.
     */
    private AsyncTask<Void, Integer, Boolean> mAsyncTask;

    /**
     * Id of the signed-in user, read from the application-wide account; it stays 0 when no account
     * is set, and init then closes the screen.
     */
    private long mUid;

    /**
     * Follow mode sent to UserAccountService.focus: 1 once the check reports the user as followed
     * (the button offers cancel), 2 otherwise (the button offers add); it starts at 2 until the
     * check finishes.
     */
    private int mType = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.human_detail);
        // Views must be bound before init, because init sets listeners and text on them right
        // away.
        findViews();
        init();
    }

    private void findViews() {
        // The title, back and top-right buttons sit inside the toptitle bar, so they are looked up
        // inside that layout.
        RelativeLayout relativeLayoutTop = (RelativeLayout) findViewById(R.id.toptitle);
        mTitle = (TextView) relativeLayoutTop.findViewById(R.id.NavigateTitle);
        mBack = (TextView) relativeLayoutTop.findViewById(R.id.btntop_back);
        mDetail = (TextView) relativeLayoutTop.findViewById(R.id.btnEvent);
        txtUsername = (TextView) findViewById(R.id.txtUsername);
        txtName = (TextView) findViewById(R.id.txtName);
        txtSignature = (TextView) findViewById(R.id.txtSignature);
        txtNumber = (TextView) findViewById(R.id.txtNumber);
        txtU = (TextView) findViewById(R.id.txtU);
        txtV = (TextView) findViewById(R.id.txtV);
        txtEmail = (TextView) findViewById(R.id.txtEmail);
        txtIntroduce = (TextView) findViewById(R.id.txtIntroduce);
        txtConstellation = (TextView) findViewById(R.id.txtConstellation);
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        imgSex = (ImageView) findViewById(R.id.imgSex);
        btChat = (Button) findViewById(R.id.btChat);
        btFocus = (Button) findViewById(R.id.btFocus);
        btActive = (Button) findViewById(R.id.btActive);
    }

    private void init() {
        mContext = getApplicationContext();
        mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The uid is read only when the global account exists; otherwise mUid keeps its default of
        // 0.
        if (YuexinApplication.userAccount != null) {
            mUid = YuexinApplication.userAccount.get_uid();
        }
        if (mUid == 0) {
            // Returning after finish stops the rest of the setup from running on a screen that is
            // closing.
            finish();
            return;
        }

        mBack.setOnClickListener(listener);
        mDetail.setOnClickListener(listener);
        mDetail.setText(R.string.chat);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // A missing extras bundle and a bundle without the "user" key are handled the same way:
        // the chat error toast is shown and the screen closes.
        if (bundle == null || !bundle.containsKey("user")) {
            goBack();
            return;
        }

        mUserAccount = (UserAccount) bundle.get("user");
        if (mUserAccount == null) {
            goBack();
            return;
        }
        System.out.println("mUserAccount:" + mUserAccount);
        txtUsername.setText(mUserAccount.getUsername());
        txtName.setText(mUserAccount.getRealname());
        txtSignature.setText(mUserAccount.get_sign());
        // Concatenating with an empty string turns the numeric values into text for setText.
        txtNumber.setText("" + mUserAccount.get_uid());
        txtU.setText("" + mUserAccount.get_score());
        txtV.setText("" + mUserAccount.get_wealth());
        txtEmail.setText(mUserAccount.getEmail());
        txtIntroduce.setText(mUserAccount.getIntroduction());
        // Despite the field name, this shows the age that SystemUtil.countAge works out from the
        // stored value.
        txtConstellation.setText("" + (SystemUtil.countAge(mUserAccount.getAge())));
        mTitle.setText(String.format(getString(R.string.user_detail), mUserAccount.getUsername()));

        btChat.setOnClickListener(listener);
        btFocus.setOnClickListener(listener);
        btActive.setOnClickListener(listener);

        if (mUserAccount.isSex()) {
            imgSex.setBackgroundResource(R.drawable.sex1);
        } else {
            imgSex.setBackgroundResource(R.drawable.sex0);
        }

        mAsyncImageLoader = new AsyncImageLoader(mContext);
        String imageUrl = "http://img.profilepics.example/avatar/" + mUserAccount.get_avatar();
        System.out.println("imageUrl:" + imageUrl);
        // When the avatar name is null or empty, no load happens; the placeholder is shown and the
        // tag is set empty.
        if (mUserAccount.get_avatar() != null && !mUserAccount.get_avatar().equals("")) {
            imgAvatar.setTag(imageUrl);
            // The last path segment of the URL is passed as the second argument; for an avatar
            // named "a.png" that is "a.png". A drawable returned at once is shown directly;
            // otherwise the placeholder stays until the callback sets the loaded image.
            Drawable cachedImage = mAsyncImageLoader.loadDrawable(imageUrl,
                    imageUrl.substring(imageUrl.lastIndexOf("/") + 1), new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            imgAvatar.setImageDrawable(imageDrawable);
                        }
                    }, null);
            if (cachedImage == null) {
                imgAvatar.setImageResource(R.drawable.qqq);
            } else {
                imgAvatar.setImageDrawable(cachedImage);
            }
        } else {
            imgAvatar.setImageResource(R.drawable.qqq);
            imgAvatar.setTag("");
        }

        // Asks the service in the background whether the signed-in user already follows this
        // profile; an IO or parse error is logged and treated as not followed.
        mAsyncTask = new AsyncTask<Void, Integer, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;
                try {
                    result = UserAccountService.checkIsFocused(mUid, mUserAccount.get_uid());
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
                // The result sets both the button label and mType, so the next tap sends the
                // opposite action.
                if (result) {
                    btFocus.setText(getString(R.string.focus_cancle));
                    mType = 1;
                } else {
                    btFocus.setText(getString(R.string.focus_add));
                    mType = 2;
                }
            }
        };
        mAsyncTask.execute();
    }

    /**
     * Used when the profile cannot be read: it shows the chat error toast and then closes the
     * screen.
     */
    private void goBack() {
        SystemUtil.showToast(mContext, getString(R.string.chat_error));
        finish();
    }

    /**
     * One listener serves the back button, the top chat button, the chat button and the follow
     * button, telling them apart by view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.btntop_back:
                    finish();
                    break;
                // The top button and btChat do the same thing: they open ChatActivity with the
                // shown profile as the "user" extra.
                case R.id.btnEvent:
                    // 聊天
                    intent = new Intent();
                    intent.setClass(StarHumanActivity.this.mContext, ChatActivity.class);
                    intent.putExtra("user", mUserAccount);
                    startActivity(intent);
                    break;
                case R.id.btChat:
                    // 聊天
                    intent = new Intent();
                    intent.setClass(StarHumanActivity.this.mContext, ChatActivity.class);
                    intent.putExtra("user", mUserAccount);
                    startActivity(intent);
                    break;
                case R.id.btFocus:
                    // 关注
                    if (!mIsClicked) {
                        mIsClicked = true;
                        mAsyncTask = new AsyncTask<Void, Integer, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                boolean result = false;
                                try {
                                    // With mType 1, a successful call switches the button to add
                                    // and sets mType to 2; with mType 2 it does the reverse.
                                    result = UserAccountService.focus(mUid, mUserAccount.get_uid(), mType);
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
                                // On failure the label and mType stay as they were, so another tap
                                // repeats the same action.
                                if (result) {
                                    if (mType == 1) {
                                        btFocus.setText(getString(R.string.focus_add));
                                        mType = 2;
                                    } else {
                                        btFocus.setText(getString(R.string.focus_cancle));
                                        mType = 1;
                                    }
                                }
                                // The flag is cleared whether or not the request succeeded, so the
                                // button works again.
                                mIsClicked = false;
                            }
                        };
                        mAsyncTask.execute();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the task held in mAsyncTask is cancelled; the null check covers the case where init
        // returned early before creating any task.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
        }
    }
}
