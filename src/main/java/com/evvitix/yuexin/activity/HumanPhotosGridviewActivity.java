/*
 * Lists the logged-in user's photos in a grid and lets the user open one full size or upload a new
 * one. The photos arrive as a serializable extra. Without a logged-in user the login flow starts,
 * and with missing or empty photos the screen shows an error and closes. A tapped cell opens
 * HumanPhotosActivity with the whole list and the tapped position, then closes this grid. The
 * upload button starts UserPhotoUploadActivity for a result, and a RESULT_OK reply triggers
 * getPhotos, which reloads the list in the background and refreshes the grid.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Photo;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.StarHumanPhotoGridAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class HumanPhotosGridviewActivity extends Activity {
    private static final String TAG = "HumanPhotosGridviewActivity";
    /**
     * Request code for the upload screen; onActivityResult matches it to know the reply came from
     * there.
     */
    private static final int UPLOAD_PHOTO = 1024;

    private TextView mTitle;
    private TextView mBack;
    private TextView mDetail;
    private GridView mGridView;
    private Button btnUpload;
    private Context mContext;
    private AsyncTask<Void, Integer, Integer> mAsyncTask;

    private SharedPreferences mSetting;
    private StarHumanPhotoGridAdapter mAdapter;
    private List<Photo> mPhotos = new ArrayList<Photo>();
    /**
     * Stays 0 when no account is loaded, which init treats as not logged in.
     */
    private long mUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_grid);

        findViews();
        init();
    }

    private void findViews() {
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.toptitle);
        mTitle = (TextView) layout.findViewById(R.id.NavigateTitle);
        mBack = (TextView) layout.findViewById(R.id.btntop_back);
        mDetail = (TextView) layout.findViewById(R.id.btnEvent);
        mGridView = (GridView) findViewById(R.id.gdvPhotos);
        btnUpload = (Button) findViewById(R.id.btnUpload);
    }

    /**
     * The title bar is set up before the login check, so it is filled in even when the login flow
     * starts.
     */
    private void init() {
        mTitle.setText(getString(R.string.photos_list));
        mBack.setOnClickListener(listener);
        mDetail.setVisibility(View.GONE);
        btnUpload.setOnClickListener(listener);

        mContext = getApplicationContext();
        mSetting = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (YuexinApplication.userAccount != null) {
            mUid = YuexinApplication.userAccount.get_uid();
        }
        if (mUid == 0) {
            SystemUtil.login(this);
        } else {
            final Intent intent = getIntent();
            final Bundle bundle = intent.getExtras();
            if (bundle == null || !bundle.containsKey("photos")) {
                goBack();
                return;
            }
            mPhotos = (List<Photo>) bundle.getSerializable("photos");
            if (mPhotos == null || mPhotos.size() <= 0) {
                goBack();
                return;
            }

            // The adapter is built from mPhotos and the grid view; getPhotos later refills mPhotos
            // and notifies this adapter.
            mAdapter = new StarHumanPhotoGridAdapter(mContext, mPhotos, mGridView);

            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    // The bounds check ignores taps on positions outside the list.
                    if (position >= 0 && position < mPhotos.size()) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, HumanPhotosActivity.class);
                        intent.putExtra("photos", (Serializable) mPhotos);
                        intent.putExtra("position", position);
                        startActivity(intent);
                        // The grid closes after opening the viewer, so going back from the viewer
                        // skips this screen.
                        finish();
                    }
                }
            });
        }
    }

    private void goBack() {
        SystemUtil.showToast(mContext, getString(R.string.chat_error));
        finish();
    }

    /**
     * Back closes the grid; upload opens the upload screen and waits for its result.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btntop_back:
                    finish();
                    break;
                case R.id.btnUpload:
                    Intent intent = new Intent();
                    intent.setClass(mContext, UserPhotoUploadActivity.class);
                    startActivityForResult(intent, UPLOAD_PHOTO);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply reloads; any other reply leaves the grid as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPLOAD_PHOTO:
                    getPhotos();
                    break;
            }
        }
    }

    /**
     * Fetches this user's photos from UserAccountService in the background. The result is 1 only
     * when a non-empty list comes back, so an empty or null reply, an IOException or an
     * XmlPullParserException all leave the grid unchanged.
     */
    private void getPhotos() {
        mAsyncTask = new AsyncTask<Void, Integer, Integer>() {
            List<Photo> fetched;
            @Override
            protected Integer doInBackground(Void... params) {
                int result = -1;
                try {
                    List<Photo> photos = UserAccountService.getPhotos(mUid, 0, 0);
                    if (photos != null && photos.size() > 0) {
                        fetched = photos;
                        result = 1;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }

                return result;
            }

            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                switch (result) {
                    case 1:
                        // The list is refilled in place on the UI thread, keeping the same
                        // reference that was handed to the adapter.
                        mPhotos.clear();
                        mPhotos.addAll(fetched);
                        mAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        mAsyncTask.execute();
    }
}
