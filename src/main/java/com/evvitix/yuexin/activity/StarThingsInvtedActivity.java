/*
 * Lists the user's friends with a check box on each row and sends an invitation for the checked
 * friends to the group whose id comes in the intent. onCreate reads groupID and UID, adds a header
 * with a select-all box, builds the adapter over mReplies and adpter (row index to checked state),
 * then Setting(0) loads the first page in the background. Selection is tracked twice: in adpter
 * for display and in the comma-separated id string that is sent to the server. Select-all toggles
 * on the parity of index, and row taps add or remove a single id. Submit calls Setting(1), which
 * starts the invite task and closes the screen.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.StartPlanetManagerSettingAdpter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * 邀请好友
 * 
 */
public class StarThingsInvtedActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "StarThingsInvtedActivity";

    private TextView txtNavigateTitle, btnEvent;
    private Button  btntop_back,btSubmit;
    private ListView listview = null;
    private TextView settingstate;
    private StartPlanetManagerSettingAdpter startPlanetManagerSettingAdpter = null;
    private List<UserAccount> mReplies = new ArrayList<UserAccount>();
    Button btnLoading = null;
    private CheckBox chcekboxAll;// 全选多选框
    private LinearLayout mLoadingLayout;
    Map<Integer, Boolean> adpter;
    long pageIndex, pageSize, UID;
    int settingtype;
    private long groupId = 0;//星球ID
    String plantetype = null;//星球类型
    String id = new String();//用户ID
    int index=0;//全选和全不选
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startplanetmanagersetting);
        
        // Both extras are required, because getExtras() returns null when the intent carries none
        // and the chained call then throws.
        groupId = this.getIntent().getExtras().getLong("groupID");// 当前星球GroupId
        UID = this.getIntent().getExtras().getLong("UID");//用户ID

        adpter=new HashMap<Integer, Boolean>();
        // The first request asks for page 1 with 10 rows.
        pageIndex = 1;
        pageSize = 10;
        listview = (ListView) findViewById(R.id.starplanet_listview);
        //listview_head
        View view_head = LayoutInflater.from(this).inflate(R.layout.startplanetmanagersetting_head, null);
        chcekboxAll = (CheckBox) view_head.findViewById(R.id.startplanetmanagersetting_all);
        chcekboxAll.setOnClickListener(this);
        settingstate = (TextView) view_head.findViewById(R.id.settingstate);
        // The header takes list position 0, so row positions in the click listener are one higher
        // than mReplies indices.
        listview.addHeaderView(view_head);//头添加完成
        
        listview.setOnItemClickListener(new listOnItemClickListener());//listview点击事件
        
        findViews();//Navi findview
        btSubmit = (Button) findViewById(R.id.btSubmit);
        btSubmit.setOnClickListener(this);
        btSubmit.setVisibility(View.VISIBLE);
        //listview查询好友
        View planetview = findViewById(R.id.planet_listView);
        planetview.setVisibility(View.VISIBLE);
        // init needs btSubmit and the title view already found, and it must create the adapter
        // before Setting(0) and the two adapter calls below use it.
        init();
        Setting(0);
        // Setting the adapter after starting the load still works, because the task's
        // onPostExecute runs later on the UI thread.
        listview.setAdapter(startPlanetManagerSettingAdpter);
        startPlanetManagerSettingAdpter.setSettingType(0);//初始化
    }

    private void init() {
        txtNavigateTitle.setText("邀请好友");
        btSubmit.setText("邀请好友");
        // The adapter is given mReplies and adpter; later code updates both in place and then
        // calls notifyDataSetChanged.
        startPlanetManagerSettingAdpter = new StartPlanetManagerSettingAdpter(this, mReplies, adpter);
    }

    private void findViews() {
        txtNavigateTitle = (TextView) findViewById(R.id.NavigateTitle);
        btntop_back = (Button) findViewById(R.id.btntop_back);
        btnEvent = (TextView) findViewById(R.id.btnEvent);

        txtNavigateTitle.setOnClickListener(this);
        btntop_back.setOnClickListener(this);
        btnEvent.setOnClickListener(this);

        txtNavigateTitle.setText(this.getString(R.string.rome_planet));

        btntop_back.setBackgroundResource(R.drawable.back_selector);
        btnEvent.setVisibility(View.GONE);
    }

    /**
     * Type 0 loads a page of friends, type 1 sends the invitation and closes the screen, and any
     * other value does nothing.
     */
    public void Setting(int type)
    {
       if(type==0)
       {
	        new getGetStarGroupGetFriends(UID, pageIndex, pageSize).execute();
       }
       else if(type==1)
       {
	        new getInsertUser().execute();
	        // The activity finishes without waiting for the result, which the task reports later
	        // with a toast.
	        this.finish();
       }
    }
    
  

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


 
    
    //button点击事件 
    @Override
    public void onClick(View v) {
        // Clicks alternate on index parity: the first click (index 0) selects all, the second
        // (index 1) clears all, and so on.
        if (v.equals(chcekboxAll)) {
            // 全选和全不选
            if(index%2==0)
            {
            chcekbox(true);
            chcekboxAll.setChecked(true);
            settingstate.setText("全不选");
            // The ids are gathered after every row is marked checked, so id then holds every
            // loaded friend.
            collectSelectedUids();
            }
            else
            {
            chcekbox(false);
            chcekboxAll.setChecked(false);
            settingstate.setText("全选");
            // Clearing sets id to null rather than empty; the row click handler checks for null
            // before removing or appending.
            id=null;
            }
            index++;
        } else if (v.equals(btSubmit)) {
           Setting(1);
        } else if(v.equals(btntop_back))
        {
          this.finish();
        }
    }
    
    /**
     * 全选和全不选
     * @param result
     */
    public void chcekbox(Boolean result)
    {
        // A fresh map of every index to result replaces the contents of adpter, so the same map
        // object passed to the adapter is kept.
        Map<Integer,Boolean> listadpter=new HashMap<Integer,Boolean>();
        for (int i = 0; i < mReplies.size(); i++) {
            listadpter.put(i, result);
        }
        adpter.clear();
        adpter.putAll(listadpter);
        startPlanetManagerSettingAdpter.notifyDataSetChanged();   
    }
    
    
    
    /**
     * 把所有好友ID拼成一个字符串
     */
    public void collectSelectedUids()
    {
        // Each id is wrapped in commas before the check so that a partial match is not treated as
        // present. For example, with id "3,112" and viewid "12", ",3,112," does not contain
        // ",12,", so id becomes "3,112,12".
        for(int i=0;i<mReplies.size();i++)
        {
            UserAccount account=mReplies.get(i);
            if(account!=null)
            {
                // Null accounts are skipped and add nothing to id.
                String viewid=String.valueOf(account.get_uid());
                if (id != null && id.length() > 0) {
                    if (!("," + id + ",").contains("," + viewid + ",")) {
                        id = id + "," + viewid;
                    }
                } else {
                    id = viewid;
                }
            }
        }
    }
    
    /**
     * 查询好友集合
     * 
     */
    private class getGetStarGroupGetFriends extends AsyncTask<Object, Void, List<UserAccount>> {
      
        /**
         * These fields hold the values given at construction, so onPostExecute checks the page
         * that was actually requested.
         */
        long uid;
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
                // pageIndex and pageSize are narrowed to int for the service call; the fixed 1 and
                // the application's X and Y are passed unchanged.
                return UserAccountService.getFriends(uid, 1, (int) pageIndex, (int) pageSize, YuexinApplication.X,YuexinApplication.Y);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
            // An I/O or parse failure returns null, which onPostExecute reports with the failure
            // toast.
            return null;
        }

        @Override
        protected void onPostExecute(List<UserAccount> listmReplies) {
            super.onPostExecute(listmReplies);
            // The shown rows change on the UI thread.
            if (listmReplies != null) {
                // Page 1 replaces the list and any later page is appended.
                if (pageIndex == 1)
                    mReplies.removeAll(mReplies);
                mReplies.addAll(listmReplies);
                // After any successful load, every row, old and new, is marked unchecked.
                Map<Integer,Boolean> listadpter=new HashMap<Integer,Boolean>();
                for (int i = 0; i < mReplies.size(); i++) {
                    listadpter.put(i, false);
                }
                adpter.clear();
                adpter.putAll(listadpter);
            } else {
                Toast.makeText(StarThingsInvtedActivity.this, "加载好友失败", Toast.LENGTH_SHORT).show();
            }
            // The list is refreshed in both branches, including after a failure.
            startPlanetManagerSettingAdpter.notifyDataSetChanged();
            cancel(true);
        }
    }

    
    /**
     * 邀请好友
     * 
     */
    private class getInsertUser extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Any exception leaves result false, so the failure toast is shown.
            boolean result = false;
            try {
                // id is sent as it is; it may be null or empty when nothing is selected.
                result = UserAccountService.getInviteMyFriend(groupId, UID, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            String settingUser = null;
            if (result) {
                settingUser = "邀请好友成功";
            } else {
                settingUser = "邀请好友失败";
            }
            Toast.makeText(StarThingsInvtedActivity.this,settingUser, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * listview item点击事件
     * 
     */
    class listOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View mView, int postion, long rowId) {
            // postion减1以跳过header
            StartPlanetManagerSettingAdpter.Holder holder = (StartPlanetManagerSettingAdpter.Holder) mView.getTag();// 得到隐藏控件
            // Rows whose view has no holder tag, or whose check box is hidden, ignore clicks.
            if (holder != null && holder.check.getVisibility() != View.GONE) {
                if (holder.check.isChecked()) {
                    // Subtracting 1 turns a list position into an mReplies index, so the first
                    // friend at position 1 maps to index 0.
                    adpter.remove(postion-1);
                    adpter.put(postion-1, false);
                    if (id != null) {
                        String uncheckedId = String.valueOf(mReplies.get(postion-1).get_uid());
                        // For id "5,7,9" and uncheckedId "7", ",5,7,9," becomes ",5,9,", and
                        // trimming gives "5,9". If "7" was the only id, the result is "," with
                        // length 1, so id becomes "".
                        String ids = ("," + id + ",").replace("," + uncheckedId + ",", ",");
                        id = ids.length() > 1 ? ids.substring(1, ids.length() - 1) : "";
                    }
                    holder.check.setChecked(false);
                } else {
                    adpter.remove(postion-1);
                    adpter.put(postion-1, true);
                    // The row view's id is taken as the friend's id and added with the same
                    // duplicate check as collectSelectedUids.
                    String viewid=String.valueOf(mView.getId());
                    // A null id, left by clearing select-all, and an empty one both restart the
                    // list with this single id.
                    if (id != null && id.length() > 0) {
                        if (!("," + id + ",").contains("," + viewid + ",")) {
                            id = id + "," + viewid;
                        }
                    } else {
                        id = viewid;
                    }
                    
                    // The check box is set to match the entry just put into adpter.
                    holder.check.setChecked(true);
                }
            }
        }

    }

    // 下拉刷新
    class listOnRefreshListener implements PullToRefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            // The page resets to 1, so the refreshed results replace the list instead of being
            // appended.
            pageIndex = 1;
            new getGetStarGroupGetFriends(UID, pageIndex, pageSize).execute();
        }
    }

}
