/*
 * Shows one planet topic question with its paged replies, and lets the signed-in user post a new
 * reply. onCreate reads the question from the launching intent, builds a header view for it and a
 * load-more footer, then starts a background fetch of page 1. Each fetch task reads the shared
 * pageIndex when it runs and merges its page into the questions list on the UI thread. Page 1
 * replaces the list and later pages append to it. Pull-to-refresh and a successful reply reset
 * pageIndex to 1, the footer button advances it, and a failed fetch steps it back.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionReply;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.PlanetService;
import com.evvitix.yuexin.util.SystemUtil;
import com.evvitix.yuexin.view.PullToRefreshListView;
import com.evvitix.yuexin.view.StarPlanetSubjecReplytApdater;
import com.evvitix.yuexin.view.WaterFallImageLoaderTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class StarPlanetSubjectReplyActivity extends Activity implements View.OnClickListener{

	

	private static final String TAG = "StarPlanetSubjectReplyActivity";
	/**
	 * Replies requested per page; a page shorter than this marks the end of the data.
	 */
	private final static int PAGESIZE = 10;

	private PullToRefreshListView listview = null;
	private StarPlanetSubjecReplytApdater starPlanetSubjectApdater = null;
	/**
	 * Backing list handed to the adapter; it is changed only in the fetch task's onPostExecute on
	 * the UI thread, followed by notifyDataSetChanged.
	 */
	private List<QuestionReply> questions = new ArrayList<QuestionReply>();
	Button btnLoading = null;
	private Question question=null;
	long qid;
	private long myUid=0;
	private RelativeLayout mLoadingLayout;
	private LinearLayout mLoading;

	/**
	 * 1-based page the next fetch asks for; the fetch task reads it in the background, so it must
	 * be set before the task is executed.
	 */
	int pageIndex;

	private View convertView = null;
	
	//头部
	private ImageView subjectReplyImageViwe;
	private TextView subjectReplyTitle;
	private TextView subjectReplyTime;
	private TextView subjectReplyContext;
	private ImageView imgPhoto;

	  /**导航栏**/
 	private TextView txtNavigateTitle;
 	private TextView btnEvent;
 	private ProgressBar pgbLoading;
 	private Button btntop_back;
	
	private EditText edtContent;
	private Button btSubmit;
	
	/**
	 * Set once a fetched page holds fewer than PAGESIZE replies, after which the load-more button
	 * only shows a no-data toast. Cleared whenever a new fetch task is constructed.
	 */
	boolean endData=false;

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starplanetsubjectreply);
		pageIndex=1;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without a question there is nothing to show, so the activity closes before inflating
		// anything.
		if(bundle==null || !bundle.containsKey("question")){
			finish();
			return;
		}else{
			question = (Question) bundle.get("question");
		}
		if(question!=null){
			qid=question.getTID();
		}
		if(YuexinApplication.userAccount!=null){
			myUid=YuexinApplication.userAccount.get_uid();
		}
		// A missing account leaves myUid at 0 and closes the screen, since replies are posted
		// under this id.
		if(myUid==0){
			finish();
			return;
		}
		
		
		txtNavigateTitle=(TextView)findViewById(R.id.NavigateTitle);
		btntop_back=(Button)findViewById(R.id.btntop_back);
		btntop_back.setBackgroundResource(R.drawable.back_selector);
		btntop_back.setOnClickListener(this);
		pgbLoading=(ProgressBar)findViewById(R.id.pgbLoading);
		txtNavigateTitle.setText("星球话题");
		pgbLoading.setVisibility(View.GONE);
		edtContent=(EditText)findViewById(R.id.edtContent);
		btSubmit=(Button)findViewById(R.id.btSubmit);
		btSubmit.setOnClickListener(this);
		
		LayoutInflater l = LayoutInflater.from(this);
		convertView = l.inflate(
				R.layout.starplanetsubjectreplone_head_item,
				null);
		subjectReplyImageViwe=(ImageView)convertView.findViewById(R.id.subjectr_photo);
		subjectReplyTitle=(TextView)convertView.findViewById(R.id.subjectr_title);
		subjectReplyTime=(TextView)convertView.findViewById(R.id.subjectr_time);
		subjectReplyContext=(TextView)convertView.findViewById(R.id.subjectr_content);
		imgPhoto=(ImageView)convertView.findViewById(R.id.imgPicture);
		
		// The picture is optional and loads asynchronously into the header; the image view is made
		// visible at once.
		if(bundle.containsKey("picUrl")){
			WaterFallImageLoaderTask img=new WaterFallImageLoaderTask(getApplicationContext(), imgPhoto, bundle.getString("picUrl"), 3);
			img.execute();
			imgPhoto.setVisibility(View.VISIBLE);
		}
		init();
		
	}

	private void init() {

		listview = (PullToRefreshListView) findViewById(R.id.starplanet_listview);   
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		listview.addHeaderView(convertView);
		starPlanetSubjectApdater =new StarPlanetSubjecReplytApdater(this, questions,question);
		listview.setAdapter(starPlanetSubjectApdater);
		new getGetStarGroupQuestion(qid).execute();
		listview.setOnRefreshListener(new listOnRefreshListener());
		listview.setOnItemClickListener(new listOnItemClickListener());
		
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLoadingLayout = (RelativeLayout) inflater.inflate(
				R.layout.load_more, null);
		btnLoading = (Button) mLoadingLayout
				.findViewById(R.id.bt_load_more);
		mLoading = (LinearLayout) mLoadingLayout
				.findViewById(R.id.layout_loading);
		btnLoading.setText(getString(R.string.loading_more));
		btnLoading.setOnClickListener(this);
		listview.addFooterView(mLoadingLayout);
		setData();
	}
	
	public void setData(){
		UserAccount userAccount=question.getUserAccount();
		// Header views are filled only when the question carries an author; otherwise the header
		// stays empty.
		if(userAccount!=null){
			subjectReplyTitle.setText(userAccount.getDiminutive());
			subjectReplyContext.setText(Html.fromHtml(question.getContent()));
			// Keeps characters 5 to 9 and 11 to 15 of the ask time, joined by a space; an ask time
			// shorter than 16 characters throws here.
			String time=question.getAskTime().substring(5, 10)+" "+question.getAskTime().substring(11, 16);
			subjectReplyTime.setText(time);
			
			// The default picture is set first, so it stays when the avatar is empty or still
			// loading.
			subjectReplyImageViwe.setImageResource(R.drawable.qqq);
			subjectReplyImageViwe.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(userAccount.get_avatar()!=null && userAccount.get_avatar().length()>0){
				WaterFallImageLoaderTask img=new WaterFallImageLoaderTask(this, subjectReplyImageViwe, userAccount.get_avatar(), 0);
				img.execute();
			}
			
		}
	}
	

	public void addSubjectReply(){
		if(myUid==0){
			SystemUtil.login(StarPlanetSubjectReplyActivity.this);
		}else if(edtContent.getText()==null || edtContent.getText().toString().equals("")){
			Toast.makeText(this, "回复话题不能为空", Toast.LENGTH_SHORT).show();
		}else{
			new getAddStarGroupQeutionReply().execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	
	private class getGetStarGroupQuestion extends AsyncTask<Object,Void,List<QuestionReply>>{
		
		long qid;
		// The fetched page, applied to the shown list on the UI thread.
		List<QuestionReply> fetched;
		int fetchedPage;
		boolean failed;
		/**
		 * Resetting endData here, on the UI thread, lets a refresh or a reload after a reply
		 * re-enable load-more before the new page's size is known.
		 */
		public getGetStarGroupQuestion(long qid) {
			this.qid=qid;
			endData=false;
		}

		@Override
		protected List<QuestionReply> doInBackground(Object... params) {
			try {
				// pageIndex is read now, not at construction, and kept in fetchedPage so
				// onPostExecute knows whether to replace or append.
				List<QuestionReply> listmquestion= PlanetService.getGetStarGroupQuestionReplys(qid,pageIndex,PAGESIZE);
				if(listmquestion.size()<PAGESIZE){
					endData=true;
				}
				fetched = listmquestion;
				fetchedPage = pageIndex;
			} catch (IOException e) {
				e.printStackTrace();
				failed = true;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				failed = true;
			} 
			// The returned list is ignored; onPostExecute works from fetched and failed instead.
			return questions;
		}
		@Override
		protected void onPostExecute(List<QuestionReply> retult) {
			super.onPostExecute(retult);
			if (fetched != null) {
				// Example: a refresh after three full pages gives fetchedPage 1, so the 30 shown
				// replies are dropped and replaced by the new first page.
				if(fetchedPage==1){
					questions.removeAll(questions);
				}
				questions.addAll(fetched);
			} else if (failed) {
				// Undoes the increment made by the load-more click, so the same page is requested
				// next time; pageIndex never goes below 1.
				if (pageIndex > 1) {
					pageIndex = pageIndex - 1;
				}
				Toast.makeText(StarPlanetSubjectReplyActivity.this,
						getString(R.string.internet_not_connect), Toast.LENGTH_SHORT).show();
			}
			starPlanetSubjectApdater.notifyDataSetChanged();
			listview.onRefreshComplete();
			// The footer switches back from spinner to button on every outcome.
			mLoading.setVisibility(View.GONE);
			btnLoading.setVisibility(View.VISIBLE);
			this.cancel(true);
		}
	}

	
	private class getAddStarGroupQeutionReply extends AsyncTask<Void,Void,Long>{
		@Override
		protected Long doInBackground(Void... params) {
			long result=0;
			try {
				// Any exception leaves result at 0, which onPostExecute reports as failure.
				result=PlanetService.getAddStarGroupQeutionReply(qid, myUid, edtContent.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(Long result) {
			// A positive result means the reply was stored; the list reloads from page 1 so the
			// new reply appears, and the input is cleared.
			if(result > 0){
				pageIndex = 1;
				new getGetStarGroupQuestion(qid).execute();
				edtContent.setText("");
				Toast.makeText(StarPlanetSubjectReplyActivity.this, "回复话题成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(StarPlanetSubjectReplyActivity.this, "回复话题失败", Toast.LENGTH_SHORT).show();
			}
			
			pgbLoading.setVisibility(View.GONE);
				super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pgbLoading.setVisibility(View.VISIBLE);
		}
	}
	
	class listOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}
	}

	class listOnRefreshListener implements PullToRefreshListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			pageIndex = 1;
			new getGetStarGroupQuestion(qid).execute();
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(btSubmit)){
			addSubjectReply();
		}else if(v.equals(btntop_back)){
			finish();
		}else if(v.equals(btnLoading)){
			if (SystemUtil.isConnectInternet(StarPlanetSubjectReplyActivity.this)) {
				if (endData) {
					Toast.makeText(StarPlanetSubjectReplyActivity.this,
							getString(R.string.no_data), Toast.LENGTH_SHORT).show();
					return;
				}
				// Load-more runs only once the list holds something; with an empty list the click
				// does nothing.
				if (questions.size() > 0) {
					mLoading.setVisibility(View.VISIBLE);
					btnLoading.setVisibility(View.GONE);
					// Example: after page 2 the click asks for page 3; if that fetch fails,
					// onPostExecute moves pageIndex back to 2.
					pageIndex = pageIndex+1;
					new getGetStarGroupQuestion(qid).execute();
				}
			} else {
				Toast.makeText(StarPlanetSubjectReplyActivity.this,
						getString(R.string.internet_not_connect), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
