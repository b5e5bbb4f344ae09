/*
 * Shows a paged list of planet groups, loaded online through PlanetService or from the local
 * PlanetHelper cache, with pull-to-refresh to reload and a footer button for the next page.
 * Background tasks call loadData, which posts the rows to the UI thread through showRows; the
 * task's onPostExecute then notifies the adapter. A broadcast carrying search filters triggers a
 * fresh online reload with those filters. While the screen is visible, a location listener writes
 * the coordinates to application-wide fields and preferences, and loadData sends those coordinates
 * with each search. Paging state (starPlanetIndex, endData, listPlanets) is shared between the UI
 * thread and the background tasks.
 */
package com.evvitix.yuexin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Planet;
import com.evvitix.yuexin.service.PlanetService;
import com.evvitix.yuexin.service.YuexinBroadReceiver;
import com.evvitix.yuexin.sqldata.PlanetHelper;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.NoticeDialog;
import com.evvitix.yuexin.view.PlanetAdapter;
import com.evvitix.yuexin.view.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class StarPlanetActivity extends OptionMenuActivity implements View.OnClickListener {

    private static final String TAG = "StarPlanetActivity";

    /**
     * Rows requested per page; a page shorter than this marks the end of the data, e.g. 7 rows of
     * 10 sets endData.
     */
    private static final int PAGESIZE = 10;
    private TextView NavigateTitle;
    private Button btnSlide;
    private Button btnEvent;
    private Button btnLoading;
    private PullToRefreshListView lstPlanet;
    /**
     * 1-based page number sent to searchPlanets; GetDataTask resets it to 1, load-more raises it
     * before fetching, and a failed fetch lowers it again so the same page is retried.
     */
    private int starPlanetIndex = 1;
    /**
     * Backing list shared with the adapter; it is replaced only on the UI thread, through showRows
     * or onActivityResult.
     */
    private List<Planet> listPlanets = new ArrayList<Planet>();
    private PlanetAdapter planetAdapter;
    private PlanetHelper planetHelper;
    /**
     * Set when a page comes back shorter than PAGESIZE; the load-more button then shows a toast
     * instead of fetching, until GetDataTask or onActivityResult clears it.
     */
    private boolean endData = false;
    private RelativeLayout mLoadingLayout;
    private NoticeDialog mNoticeDialog;
    private YuexinApplication mApplication;
    private SharedPreferences mSettings;
    private LocationListener mLocationListener = null;
    /**
     * Search filters sent with every online fetch; they stay 0, 0 and "" until a search broadcast
     * carries all three extras, and then persist for later refreshes and pages.
     */
    private long cid = 0;
    private long pid = 0;
    private String key = "";
    private YuexinBroadReceiver mBroadReceiver;
    private LinearLayout mLoading;

    /**
     * The null check keeps the receiver from being registered twice; onDestroy unregisters it.
     */
    private void bindBroadReceiver() {
        if (mBroadReceiver == null) {
            mBroadReceiver = new YuexinBroadReceiver(new MyInterface());
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.evvitix.yuexin.broadcast.search.planet");
            this.registerReceiver(mBroadReceiver, filter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.planet);
        // findViews must run before init, which wires listeners onto the views it finds.
        findViews();
        init();
        bindBroadReceiver();
    }

    void findViews() {
        NavigateTitle = (TextView) findViewById(R.id.NavigateTitle);
        btnEvent = (Button) findViewById(R.id.btnEvent);
        lstPlanet = (PullToRefreshListView) findViewById(R.id.lstPlanet);
        NavigateTitle.setText(getString(R.string.info_planet));
        btnSlide = (Button) findViewById(R.id.btntop_back);
    }

    void init() {
        mApplication = (YuexinApplication) this.getApplication();
        // The map manager lives on the application object, so it is created once and then reused;
        // onResume starts it and onPause stops it.
        if (mApplication.mBMapMan == null) {
            mApplication.mBMapMan = new BMapManager(getApplication());
            mApplication.mBMapMan.init(mApplication.mStrKey, new YuexinApplication.MyGeneralListener());
        }
        mApplication.mBMapMan.start();
        // 获得实例对象
        mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The introduction dialog appears only when the usage count is zero.
        if (YuexinApplication.getUsedCount() == 0) {
            showNoticeDialog();
        }
        // Coordinates are stored as strings both in static fields, which loadData reads, and in
        // preferences, then announced by broadcast; the listener only receives updates between
        // onResume and onPause.
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    String lon = String.valueOf(location.getLongitude());
                    String lat = String.valueOf(location.getLatitude());
                    YuexinApplication.X = lon;
                    YuexinApplication.Y = lat;
                    System.out.println("x:" + YuexinApplication.X + "\n" + "y:" + YuexinApplication.Y);
                    mSettings.edit().putString("longitude", lon).putString("latitude", lat).commit();
                    Intent intent = new Intent("com.evvitix.yuexin.broadcast.location");
                    sendBroadcast(intent);
                }
            }
        };
        btnSlide.setVisibility(View.GONE);
        planetHelper = new PlanetHelper(this);
        planetAdapter = new PlanetAdapter(this, listPlanets, lstPlanet);
        lstPlanet.setAdapter(planetAdapter);

        // The footer is inflated without a parent and holds the load-more button and a loading
        // layout, which LoadMoreDateAsyncTask swaps while it runs.
        mLoadingLayout = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.load_more, null);
        btnLoading = (Button) mLoadingLayout.findViewById(R.id.bt_load_more);
        mLoading = (LinearLayout) mLoadingLayout.findViewById(R.id.layout_loading);
        btnLoading.setText(this.getString(R.string.loading_more));
        btnLoading.setOnClickListener(this);
        lstPlanet.addFooterView(mLoadingLayout);

        btnEvent.setOnClickListener(this);
        // Offline, a pull only ends the animation. The onRefresh flag is set either way, but
        // loadData reads it only on the cache path, so it stays set until a later cache load
        // empties that result and clears it.
        lstPlanet.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (SystemUtil.isConnectInternet(StarPlanetActivity.this)) {
                    new GetDataTask().execute(true);
                } else {
                    lstPlanet.onRefreshComplete();
                }
                onRefresh = true;
            }
        });
        lstPlanet.setOnItemClickListener(new LstItemListener());

        // Load-more stays disabled until the first GetDataTask finishes, so page 2 cannot be
        // requested before page 1 has reset the index.
        btnLoading.setClickable(false);
        // 第一次加载联网数据
        new GetDataTask().execute(new Boolean[]{true});
    }

    boolean onRefresh = false;

    /**
     * Loads one page on the calling thread and mirrors the rows into the local cache; listPlanets
     * gets them on the UI thread (showRows). Offline, the cached rows replace the list and endData
     * is left unchanged. Online, getMoreData true appends and false replaces.
     */
    private void loadData(boolean getMoreData, boolean getOnlineData) {
        List<Planet> list = null;
        if (!SystemUtil.isConnectInternet(this)) {
            list = planetHelper.getAll();
            showRows(list);
        } else {
            try {
                list = new ArrayList<Planet>();
                // Online loads fetch the current page with the stored coordinates and filters;
                // otherwise the cached rows are used.
                if (getOnlineData) {
                    // getMoreData： 下拉刷新（false），上拉加载更多（true）; getOnlineData: 联网加载数据（true）， 从本地加载(false)
                    list = PlanetService.searchPlanets(starPlanetIndex, PAGESIZE, YuexinApplication.X,
                            YuexinApplication.Y, cid, pid, key);
                } else {
                    list = planetHelper.getAll();
                    // On the cache path, an append or a pull-refresh discards the cached rows, so
                    // the shown list stays as it is and endData becomes true because 0 < 10.
                    if (onRefresh || getMoreData) {
                        list.clear();
                        onRefresh = false;
                    }

                }
                if (list.size() < PAGESIZE) {
                    endData = true;
                }
                List<Planet> rows = new ArrayList<Planet>();
                // An append keeps the shown rows ahead of the new page: 10 shown plus 4 fetched
                // gives 14 rows, and endData is set because 4 < 10.
                if (getMoreData) {
                    rows.addAll(listPlanets);
                }
                rows.addAll(list);
                showRows(rows);

                // 数据库操作，缓存数据
                if (!getMoreData && rows.size() > 0) {
                    planetHelper.deleteAll();
                }
                // The old cache is deleted only when a replacing load produced rows, so an empty
                // result keeps the previous cache. This inserts the whole list, not just the new
                // page.
                planetHelper.insert(rows);
            } catch (IOException e) {
                e.printStackTrace();
                if (getMoreData) {
                    starPlanetIndex--;
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                if (getMoreData) {
                    starPlanetIndex--;
                }
            }
        }
    }

    /**
     * The rows a load produced replace the shown ones on the UI thread, before the task's
     * onPostExecute.
     */
    private void showRows(final List<Planet> rows) {
        // loadData runs on a background thread, so the swap is posted to the UI thread, where the
        // adapter reads the list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listPlanets.clear();
                listPlanets.addAll(rows);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sends the search broadcast for whichever receiver handles the search screen.
            case R.id.btntop_back:
                Intent intent = new Intent("com.evvitix.yuexin.broadcast.search");
                sendBroadcast(intent);
                break;
            // The add-planet screen opens only when online; offline it shows a toast instead.
            case R.id.btnEvent:
                if (SystemUtil.isConnectInternet(StarPlanetActivity.this)) {
                    intent = new Intent();
                    intent.setClass(StarPlanetActivity.this, StarPlanetAddActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(StarPlanetActivity.this, getString(R.string.internet_not_connect), Toast.LENGTH_LONG)
                            .show();
                }

                break;
            // Load-more first checks the connection, then endData, and only then starts a fetch.
            case R.id.bt_load_more:
                if (SystemUtil.isConnectInternet(StarPlanetActivity.this)) {

                    if (endData) {
                        Toast.makeText(StarPlanetActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    } else {
                        new LoadMoreDateAsyncTask().execute();
                    }
                } else {
                    Toast.makeText(StarPlanetActivity.this, getString(R.string.internet_not_connect), Toast.LENGTH_SHORT)
                            .show();
                }
            default:
                break;
        }
    }


    /**
     * A result with extras restarts paging: the index goes to 0 and LoadMoreDateAsyncTask raises
     * it to 1, so page 1 is fetched and appended to the now-empty list.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            Bundle b = data != null ? data.getExtras() : null;
            if (b != null) {
                starPlanetIndex = 0;
                endData = false;
                if (listPlanets.size() != 0) {
                    listPlanets.clear();
                }
                new LoadMoreDateAsyncTask().execute();
                planetAdapter.notifyDataSetChanged();
                lstPlanet.onRefreshComplete();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the next page in append mode and shows the loading layout in place of the button
     * while it runs.
     */
    private class LoadMoreDateAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 去掉加载更多按钮，显示加载状态
            btnLoading.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The index is raised before loading; loadData lowers it again if the fetch throws.
            starPlanetIndex++;
            loadData(true,true);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            planetAdapter.notifyDataSetChanged();
            btnLoading.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            super.onPostExecute(result);
        }
    }

    /**
     * Reloads the first page in replace mode; its optional argument picks an online fetch (true)
     * or the cache (false or absent).
     */
    private class GetDataTask extends AsyncTask<Boolean, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 要准备刷新了(开启动画)
            lstPlanet.prepareForRefresh();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            // Resetting here means the next load-more after a refresh requests page 2.
            starPlanetIndex = 1;
            endData = false;
            // With no argument, as in the onResume call, the load reads the cache.
            boolean getOnlineData = false;
            if (params.length >= 1) {
                getOnlineData = params[0];
            }
            loadData(false, getOnlineData);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // 刷新完成(关闭动画)
            lstPlanet.onRefreshComplete();
            // Enables the load-more button that init disabled before the first load.
            btnLoading.setClickable(true);
            super.onPostExecute(result);
        }

    }

    /**
     * Passes the clicked row view's id, not its position or row id, as the groupid extra.
     */
    class LstItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.putExtra("groupid", view.getId());
            intent.setClass(StarPlanetActivity.this, StarPlanetsItemMainActivity.class);
            startActivity(intent);
        }

    }

    private class MyInterface implements YuexinBroadReceiver.YuexinReceiverInterface {

        @Override
        public void refresh(Intent intent) {
            if (intent != null) {
                // Every search-planet broadcast triggers an online first-page reload; the filters
                // change only when all three extras are present, otherwise the previous ones are
                // reused.
                if (intent.getAction().equals("com.evvitix.yuexin.broadcast.search.planet")) {
                    Bundle b = intent.getExtras();
                    if (b != null && b.containsKey("key") && b.containsKey("pid") && b.containsKey("cid")) {
                        key = b.getString("key");
                        cid = b.getLong("cid");
                        pid = b.getLong("pid");
                        new GetDataTask().execute(true);
                    } else {
                        new GetDataTask().execute(true);
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        // Location updates run only while the screen is visible, paired with their removal in
        // onPause.
        mApplication.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
        mApplication.mBMapMan.start();
        // 是否需要刷新
        if (SystemUtil.shouldRefresh(lstPlanet.getLastRefreshTime())) {
            new GetDataTask().execute();
        }
        super.onResume();

    }

    @Override
    protected void onPause() {
        mApplication.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
        mApplication.mBMapMan.stop();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered by bindBroadReceiver in onCreate.
        super.onDestroy();
        if (mBroadReceiver != null) {
            this.unregisterReceiver(mBroadReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps Back from
        // closing this screen through the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showNoticeDialog() {
        // 构造对话框
        if (mNoticeDialog == null) {
            mNoticeDialog = new NoticeDialog(this,
                    " 1. \u521b\u5efa\u6709\u5730\u7406\u4f4d\u7f6e\u7684\u7fa4\uff0c\u9080\u8bf7\u597d\u53cb\u4e00\u8d77\u7a7f\u8d8a<br/>2. \u52a0\u5165\u4f60\u611f\u5174\u8da3\u7684\u7fa4<br/>3. \u89c4\u5219\uff1a\u661f\u7403\u7fa4\u4e03\u5929\u5185\u970020%\u7684\u6210\u5458\u4e3a\u661f\u7403\u52a0\u80fd\u91cf\uff0c\u4e0d\u7136\u661f\u7403\u4f1a\u6d88\u5931",
                    "星球功能介绍");
            mNoticeDialog.setCanceledOnTouchOutside(false);
        }
        mNoticeDialog.show();
    }
}
