/*
 * Shows a grid of members in one of two modes chosen by the groupID extra. With no group id, it
 * lists the users of the UserActivity passed in, fetched from UserAccountService and stored
 * through UserAccountHelper. With a group id, it lists the administrators that PlanetService
 * returns for that group. initialization loads the chosen list on a background task, then on the
 * UI thread either swaps the rows into the list the adapter was built on or shows the no-data or
 * failure panel. It runs from onCreate, from onResume while YuexinApplication.userphoto is set,
 * and on each broadcast after the first; tapping a cell opens UserInfoActivity for that member's
 * uid.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.PlanetAdministrator;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.PlanetService;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.service.YuexinBroadReceiver;
import com.evvitix.yuexin.sqldata.UserAccountHelper;
import com.evvitix.yuexin.view.StarthingsExerciseRegApdater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * activity ️  planet成员列表 
 *
 */
public class StarthingsExerciseRegistrationActivity extends Activity {
    private GridView gridView = null;
    private StarthingsExerciseRegApdater adapter;
    private final String TAG = "StarthingsExerciseRegistration";
    private UserAccountHelper mAccountHelper ,userAccountHelper;

    /**
     * Backing list for user-list mode; it is cleared and refilled in place, never replaced, so the
     * adapter built on it keeps seeing the current rows.
     */
    private List<UserAccount> userAccountlist = new ArrayList<UserAccount>();

    /**
     * Backing list for group mode, refilled in place like userAccountlist; only the list matching
     * the mode is ever filled.
     */
    private List<PlanetAdministrator> userPlanetlist = new ArrayList<PlanetAdministrator>();

    private UserActivity activity;
    /**
     * 0 selects user-list mode everywhere in this class (adapter choice, click extras and
     * loading); any other value is a planet group id.
     */
    private long groupID = 0l;
    /**
     * Read from the extras as an int and widened to long; it is passed on to UserInfoActivity only
     * in group mode.
     */
    private long state = 0l;
    private LinearLayout starthingsexercise_lyout = null;
    private TextView starthingsexercise_nodata = null; // 空白描述
    private ProgressBar starthingsexercise_Loading = null;

    private YuexinBroadReceiver mBroadReceiver;
    /**
     * Counts broadcasts received, so MyRefeshInterface can skip the first one.
     */
    int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starthings_exercise_registration);

        mAccountHelper = new UserAccountHelper(getApplicationContext());
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if(bundle.containsKey("userActivity")){
                activity = (UserActivity) bundle.get("userActivity");
            }
            if(bundle.containsKey("groupID")){
                this.groupID = bundle.getLong("groupID");
            }
            if(bundle.containsKey("state")){
                this.state = bundle.getInt("state");
            }
        }

        gridView = (GridView)findViewById(R.id.registration_gridView);
        userAccountHelper = new UserAccountHelper(this);

        starthingsexercise_lyout =  (LinearLayout) findViewById(R.id.starthingsexercise_lyout);
        starthingsexercise_nodata = (TextView) findViewById(R.id.starthingsexercise_nodata);
        starthingsexercise_Loading = (ProgressBar) findViewById(R.id.starthingsexercise_Loading);

        initialization();
        // The adapter must be built on the same list object that initialization fills, so this
        // mode test has to agree with the one in doInBackground.
        if(groupID == 0l){
            adapter = new StarthingsExerciseRegApdater(StarthingsExerciseRegistrationActivity.this,userAccountlist);
        }else{
            adapter = new StarthingsExerciseRegApdater(StarthingsExerciseRegistrationActivity.this,userPlanetlist,"Planet");
        }

        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new GridViewOnItemClick());

        regBroadReceiver();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // userphoto is a shared flag and only user-list mode clears it, so in group mode every
        // resume reloads for as long as the flag stays set.
        if(YuexinApplication.userphoto){
            initialization();
            if(groupID == 0l){
                YuexinApplication.userphoto = false;
            }
        }
    }
    private class GridViewOnItemClick implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setSelected(true);

            Intent intent = new Intent();
            // position indexes the list for the current mode, which is the same list the adapter
            // shows.
            if(groupID == 0l){
                intent.putExtra("userId", userAccountlist.get(position).get_uid());
            }else{
                intent.putExtra("userId", userPlanetlist.get(position).getUserAccount().get_uid());
                intent.putExtra("state", state);
            }
            intent.setClass(StarthingsExerciseRegistrationActivity.this, UserInfoActivity.class);
            startActivityForResult(intent, 1);
        }
    }
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregisterReceiver throws for a receiver that was never registered.
     */
    private void regBroadReceiver() {
        mBroadReceiver = new YuexinBroadReceiver( new MyRefeshInterface());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evvitix.yuexin.broadcast.receiver");
        registerReceiver(mBroadReceiver, filter);
    }

    // ----通知刷新接口实现接口
    private class MyRefeshInterface implements YuexinBroadReceiver.YuexinReceiverInterface {
        public void refresh(Intent intent) {
            // Example: the first broadcast only moves index from 0 to 1, and the second and later
            // broadcasts each reload.
            if (index != 0) {
                initialization();
            }
            index++;
        }
    }

    /**
     * Each call starts a new task; if calls overlap, each task clears and refills the list when it
     * finishes, so the last task to finish decides what is shown.
     */
    public void initialization(){
        new AsyncTask<Void, Integer, Boolean>(){
            // Row count of the fetched list, which decides between redrawing the grid and showing
            // the no-data panel.
            int size = 0;
            // The fetched rows, put into the shown list on the UI thread.
            List<UserAccount> fetchedUsers;
            List<PlanetAdministrator> fetchedAdmins;
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean result = false;
                try {
                    if(groupID == 0l){
                        List<UserAccount> resultMsgBoards = null;
                        // 本地没有数据,再从服务器上获取数据更新本地数据库
                        if (resultMsgBoards == null || resultMsgBoards.size()==0) {
                            // resultMsgBoards starts as null, so this branch always runs: every
                            // load fetches from the server and then stores the rows under the
                            // activity's aid.
                            resultMsgBoards = UserAccountService
                                    .getActivityUserList(activity.getAid());
                            userAccountHelper.insert(resultMsgBoards, activity.getAid());
                        }

                        fetchedUsers = resultMsgBoards;
                        size = resultMsgBoards.size();
                    }else{
                        List<PlanetAdministrator> resultPlanetAdmins = PlanetService.getStarGroupUsers(groupID);
                        fetchedAdmins = resultPlanetAdmins;
                        size = resultPlanetAdmins.size();
                    }

                    // Reached only when neither fetch threw; only IOException and
                    // XmlPullParserException are caught below.
                    result = true;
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
                // On IOException or XmlPullParserException the result stays false and the panel
                // reports that loading failed.
                if(result){
                    // fetchedUsers is set only in user-list mode, so a non-null value picks that
                    // list; otherwise the administrators list is refilled.
                    if (fetchedUsers != null) {
                        userAccountlist.removeAll(userAccountlist);
                        userAccountlist.addAll(fetchedUsers);
                    } else {
                        userPlanetlist.removeAll(userPlanetlist);
                        userPlanetlist.addAll(fetchedAdmins);
                    }
                    // Example: a fetch returning 0 rows shows the panel with 暂时没有数据 and hides the
                    // spinner, while a fetch of 3 rows hides the panel and redraws the grid.
                    if (size != 0) {
                        starthingsexercise_lyout.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                    } else {
                        starthingsexercise_lyout.setVisibility(View.VISIBLE);
                        starthingsexercise_nodata.setText("暂时没有数据");
                        starthingsexercise_Loading
                                .setVisibility(View.GONE);
                    }
                } else {
                    starthingsexercise_lyout.setVisibility(View.VISIBLE);
                    starthingsexercise_nodata.setText("加载失败");
                    starthingsexercise_Loading
                            .setVisibility(View.GONE);
                }
            }
        }.execute();


    }
    protected void onDestroy() {
        // Undoes the registration made in regBroadReceiver.
        this.unregisterReceiver(mBroadReceiver);
        finish();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
        }
    }
}
