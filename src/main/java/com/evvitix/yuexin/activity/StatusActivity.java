/*
 * Builds a settings-style screen as a PreferenceActivity: it inflates the preference entries from
 * R.layout.preferences, sets R.layout.setting as the content view and wires up its title bar. The
 * back button closes the screen and the detail button is hidden. Two preference entries open other
 * screens, and opening the password screen is allowed only when YuexinControl reports a
 * connection; otherwise a toast is shown instead.
 */
package com.evvitix.yuexin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinControl;
import com.evvitix.yuexin.util.SystemUtil;

/**
 * 
 * activity ️ 用户 状态界面 
 *
 */
public class StatusActivity extends PreferenceActivity {
    private static final String TAG = "StatusActivity";

    private TextView mTitle;
    private TextView mBack;
    private TextView mDetail;

    private Context mContext;

    private YuexinControl mControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.layout.preferences);
        setContentView(R.layout.setting);

        // findViews must run before init, which sets text and listeners on the views it finds.
        findViews();
        init();
    }

    private void findViews() {
        RelativeLayout navigateLayout = (RelativeLayout) findViewById(R.id.toptitle);
        mTitle = (TextView) navigateLayout.findViewById(R.id.NavigateTitle);
        mBack = (TextView) navigateLayout.findViewById(R.id.btntop_back);
        mDetail = (TextView) navigateLayout.findViewById(R.id.btnEvent);
    }

    private void init() {
        mContext = getApplicationContext();
        mTitle.setText(getString(R.string.setting_status));
        mBack.setOnClickListener(listener);
        mDetail.setVisibility(View.GONE);
        mControl = YuexinControl.getInstance();
        // findPreference returns null when no preference has the given key, so the preferences
        // resource must define both account_modifypwd and about.
        findPreference("account_modifypwd").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        if(mControl.isConnected()){
                            Intent intent = new Intent();
                            intent.setClass(mContext, ModifyActivity.class);
                            StatusActivity.this.startActivity(intent);
                        }else{
                            SystemUtil.showToast(mContext, getString(R.string.internet_not_connectorlogin));
                        }
                        // Returning true marks the click as handled whether or not the screen was
                        // opened.
                        return true;
                    }
                });

        findPreference("about").setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference arg0) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, AboutActivity.class);
                        StatusActivity.this.startActivity(intent);
                        return true;
                    }
                });
    }

    /** 返回 */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatusActivity.this.finish();
        }
    };
}
