/*
 * Shows the discussion entries for one UserActivity passed in the launching Intent, fetched page
 * by page from a server, and lets the signed-in user post a new entry. onCreate binds the widgets,
 * then init checks for a user id and wires the adapter, pull-to-refresh, a load-more footer button
 * and a shared click listener before loading the first page. loadData fetches page mIndex on a
 * background thread and merges or replaces mTalks on the UI thread. addTalk posts the text and, on
 * success, reloads from page one. mIndex and mTalks are changed only on the UI thread.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.ActivityTalk;
import com.evvitix.yuexin.model.UserActivity;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.TalkAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class StarThingTalkActivity extends Activity {
    private static final String TAG = "StarThingTalkActivity";

    /**
     * Number of entries requested per page, sent together with mIndex.
     */
    private static final int PAGESIZE = 20;

    /**
     * Used as the view id of the footer button so the shared listener can tell it apart from
     * btSubmit.
     */
    private static final int LOAD_MORE_DATA = 1024;
    private PullToRefreshListView lsvTalk;
    private EditText edtContent;
    private Button btSubmit;

    private TalkAdapter mAdapter;
    /**
     * Backing list handed to the adapter; it is changed only in onPostExecute and followed by
     * notifyDataSetChanged.
     */
    private List<ActivityTalk> mTalks = new ArrayList<ActivityTalk>();

    private Context mContext;
    private SharedPreferences mSetting;

    private Button btnLoading;
    private LinearLayout mLoadingLayout;

    private UserActivity mActivity;
    private long mUid;

    /**
     * Blocks a second submit while a post is pending; it is released when the post finishes or
     * when the text is empty.
     */
    private boolean isClicked = false;

    /**
     * 默认从服务器端取第一页的数据
     */
    private int mIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starthing_talk);
        findViews();
        init();
    }

    private void findViews() {
        lsvTalk = (PullToRefreshListView) findViewById(R.id.lsvTalk);
        edtContent = (EditText) findViewById(R.id.edtContent);
        btSubmit = (Button) findViewById(R.id.btSubmit);
    }

    private void init() {
        mContext = getApplicationContext();
        mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (YuexinApplication.userAccount != null) {
            mUid = YuexinApplication.userAccount.get_uid();
        }
        // mUid stays 0 when there is no account, so the login flow starts and none of the list
        // setup below runs.
        if (mUid == 0) {
            SystemUtil.login(this);
        } else {
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // Every request needs the activity's aid, so without this extra the screen simply
            // closes.
            if (bundle != null && bundle.containsKey("userActivity")) {
                mActivity = (UserActivity) bundle.get("userActivity");
                //添加评论
                btSubmit.setOnClickListener(listener);
                mAdapter = new TalkAdapter(mContext, mTalks, lsvTalk);
                lsvTalk.setAdapter(mAdapter);
                //下拉刷新
                lsvTalk.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        // A pull resets to page 1, and loadData(true) replaces the list instead of
                        // appending to it.
                        mIndex = 1;
                        loadData(true);
                    }
                });
                //加载更多
                btnLoading = new Button(this);
                btnLoading.setText(getString(R.string.loading_more));
                btnLoading.setId(LOAD_MORE_DATA);
                // The 50 dp height is converted to pixels for the
                // device.
                btnLoading.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, SystemUtil.dip2px(
                        mContext, 50)));
                btnLoading.setBackgroundResource(R.color.white);
                btnLoading.setOnClickListener(listener);

                mLoadingLayout = new LinearLayout(this);
                mLoadingLayout.addView(btnLoading);
                // The button is wrapped in a LinearLayout, which is the view actually added and
                // removed as the footer.
                lsvTalk.addFooterView(mLoadingLayout);
                //用子线程获取数据。
                loadData(false);
            } else {
                finish();
            }
        }
    }

    /**
     * 从网络中，异步获取评论数据
     *
     * @param isRefresh 是否刷新
     */
    private void loadData(final boolean isRefresh) {
        if (SystemUtil.isConnectInternet(mContext)) {
            new AsyncTask<Void, Integer, Integer>() {
                // The fetched page; the shown list changes on the UI thread.
                List<ActivityTalk> list = null;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The footer is hidden during a load so load-more can't be tapped twice;
                    // onPostExecute adds it back.
                    lsvTalk.removeFooterView(mLoadingLayout);
                    lsvTalk.prepareForRefresh();
                }

                @Override
                protected Integer doInBackground(Void... params) {
                    try {
                        // On an IOException or XmlPullParserException, list stays null, which
                        // onPostExecute treats as failure; the Integer result is never used.
                        list = UserAccountService.getActivityTalks(mActivity.getAid(), mIndex, PAGESIZE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    super.onPostExecute(result);
                    // Example: a load-more tap raises mIndex from 1 to 2 before the request. If it
                    // fails, list is null and mIndex drops back to 1, so the next tap asks for
                    // page 2 again. A failed refresh keeps the old entries.
                    if (list != null) {
                        if (isRefresh) {
                            mTalks.clear();
                        }
                        mTalks.addAll(list);
                    } else if (!isRefresh) {
                        mIndex--;
                    }
                    mAdapter.notifyDataSetChanged();
                    lsvTalk.addFooterView(mLoadingLayout);
                    lsvTalk.onRefreshComplete();
                }
            }.execute();
        } else {
            // Without a connection nothing is fetched and only the refresh indicator is cleared.
            lsvTalk.onRefreshComplete();
        }
    }

    /**
     * 提交评论
     */
    private void addTalk() {
        // Taps while a post is pending, or while offline, are ignored.
        if (!this.isClicked && SystemUtil.isConnectInternet(mContext)) {
            this.isClicked = true;
            final String strContent = edtContent.getText().toString().trim();
            // Input that is empty after trimming sends nothing and just releases the flag.
            if (!strContent.equals("")) {
                new AsyncTask<Void, Integer, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        boolean result = false;
                        try {
                            // result stays false on either exception, so a network or parse error
                            // shows the same failure toast as a server rejection.
                            result = UserAccountService.addActivityTalks(mActivity.getAid(), mUid, strContent);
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
                        isClicked = false;
                        if (result) {
                            SystemUtil.showToast(mContext, getString(R.string.talk_success));
                            edtContent.setText("");
                            // After a successful post the list is reloaded from the first page so
                            // the new entry appears.
                            mIndex = 1;
                            loadData(true);
                        } else {
                            SystemUtil.showToast(mContext, getString(R.string.talk_fail));
                        }
                    }
                }.execute();
            } else {
                this.isClicked = false;
            }
        }
    }

    /**
     * A single listener serves both btSubmit and the footer button, dispatching on the view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case LOAD_MORE_DATA:
                    // The page number is raised before the request; loadData lowers it again if
                    // the fetch fails.
                    mIndex++;
                    loadData(false);
                    break;
                case R.id.btSubmit:
                    addTalk();
                    break;
                default:
                    break;
            }
        }
    };
}
