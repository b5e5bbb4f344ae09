/*
 * A pull-to-refresh list demo: each pull runs a task that sleeps two seconds off the UI thread,
 * then inserts one fixed line at the top and ends the refresh. mListItems backs the ArrayAdapter,
 * so adding to it and notifying changes the shown rows.
 */
package com.evvitix.yuexin.activity;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.view.PullToRefreshListView;

import java.util.Arrays;
import java.util.LinkedList;

public class PullToRefreshActivity extends ListActivity {

	private LinkedList<String> mListItems;
	/**
	 * Empty, so the list starts with no rows.
	 */
	private String[] mStrings = {};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pull_to_refresh);

		// The cast needs the layout's list view to be a PullToRefreshListView.
		PullToRefreshListView lv = (PullToRefreshListView) getListView();

		lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});

		mListItems = new LinkedList<String>();
		mListItems.addAll(Arrays.asList(mStrings));

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mListItems);
		setListAdapter(adapter);
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		// 后台处理部分
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return mStrings;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Each refresh adds another copy of the same line, so after three pulls there are
			// three identical rows.
			mListItems.addFirst("Added after refresh...");
			((ArrayAdapter<?>) getListAdapter()).notifyDataSetChanged();
			// Call onRefreshComplete when the list has been refreshed.
			((PullToRefreshListView) getListView()).onRefreshComplete();
			super.onPostExecute(result);
		}

	}
}
