/*
 * Shows an expandable list whose groups are the strings from YuexinApplication.getHumanType().
 * Group 0 gets two fixed children up front, and every other group starts empty and is filled on
 * first expand from UserAccountService.getRecentAccounts. groupData and childData are parallel
 * lists indexed by group position, and ExAdapter reads both to draw rows. A child click in group 0
 * opens ContactsActivity. A child click in any other group opens ChatActivity with the account at
 * the same index in mUserAccounts.
 */
package com.evvitix.yuexin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.UserAccount;
import com.evvitix.yuexin.service.UserAccountService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class ManageContactActivity extends Activity {
	private static final String TAG = "ManageContactActivity";
	private static final String G_TEXT = "g_text";
	private static final String C_TEXT1 = "c_text1";
	private static final String C_TEXT2 = "c_text2";
	private static final String C_ACCOUNT = "account";
	
	/**
	 * One map per group, holding its title under G_TEXT; the list index is the group position
	 * passed to every adapter method.
	 */
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	/**
	 * Parallel to groupData: entry i is the child list of group i, each child a map with C_TEXT1
	 * and C_TEXT2. It must hold exactly one entry per group, because getChildrenCount and
	 * getChildView index it directly.
	 */
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	
    private Context mContext;
	
	private TextView mTitle;
	private TextView mBack;
	private TextView mDetail;
	private ExAdapter adapter;
	private ExpandableListView exList;

	/**
	 * Accounts fetched once and shared by every non-zero group; child positions in those groups
	 * are indices into this list, which onChildClick relies on.
	 */
	private List<UserAccount> mUserAccounts = new ArrayList<UserAccount>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_contact);
		findViews();
		init();
	}
	
	private void findViews() {
		RelativeLayout toptitle = (RelativeLayout)this.findViewById(R.id.toptitle);
		mTitle = (TextView)toptitle.findViewById(R.id.NavigateTitle);
		mBack = (TextView)toptitle.findViewById(R.id.btntop_back);
		mDetail = (TextView)toptitle.findViewById(R.id.btnEvent);
	}
	
	private void init() {
		mContext = getApplicationContext();
		     
		mDetail.setVisibility(View.GONE);
		mTitle.setText(getString(R.string.txtStarhuman));
		mBack.setOnClickListener(listener);
		
		List<String> values = YuexinApplication.getHumanType();
		int len = values.size();
		for (int i=0;i<len;i++)
        {
			Map<String, String> curGroupMap = new HashMap<String, String>();
            groupData.add(curGroupMap);
            curGroupMap.put(G_TEXT, values.get(i));
           
            
            // Only the first group has fixed children; their positions 0 and 1 are later sent to
            // ContactsActivity as the "type" extra.
            if(i == 0){
	            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
	            Map<String,String> curChildMap = new HashMap<String, String>();
	            children.add(curChildMap);
	            curChildMap.put(C_TEXT1, "\ufffd\ufffd\u02ff");
	            curChildMap.put(C_TEXT2, "\ufffd\u04b5\u0137\ufffd\u02ff");
	            
	            Map<String,String> curChildMap2 = new HashMap<String, String>();
	            children.add(curChildMap2);
	            curChildMap2.put(C_TEXT1, "\ufffd\ufffd\u05e2");
	            curChildMap2.put(C_TEXT2, "\ufffd\u04b5\u0139\ufffd\u05e2");
	            childData.add(children);
            }else{
            	// An empty placeholder keeps childData aligned with groupData; onGroupExpand uses
            	// an empty list as its signal to load.
            	childData.add(new ArrayList<Map<String, String>>());
            }
        }
		//加载数据
		adapter = new ExAdapter();
		exList = (ExpandableListView)findViewById(R.id.list);
		exList.setAdapter(adapter);
		// The default indicator is removed because getGroupView swaps its own arrow image on
		// expand state.
		exList.setGroupIndicator(null);
		exList.setDivider(null);
		exList.setOnGroupExpandListener(new OnGroupExpandListener(){
			
			@Override
			public void onGroupExpand(int groupPosition) {
				// Group 0 already has its static children, so there is nothing to load.
				if(groupPosition < 1)
					return;
				
				//组数据为空
				if(childData.get(groupPosition).size() == 0){
					System.out.println("set child data");
					// The fetch is skipped when earlier results are cached. If it throws, the list
					// stays empty, no children are added, and the next expand tries again.
					if(mUserAccounts.size() == 0){
						try {
							// Needs YuexinApplication.userAccount to be set, since its uid is read
							// here.
							mUserAccounts = UserAccountService.getRecentAccounts(YuexinApplication.userAccount.get_uid(), 0, 0, YuexinApplication.X, YuexinApplication.Y);
							System.out.println("recent list:" + mUserAccounts);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						}
					}
		            
		            // With no accounts, the group is left empty and the adapter is not notified.
		            if(mUserAccounts.size() > 0){
		            	int len = mUserAccounts.size();
		            	List<Map<String, String>> children = new ArrayList<Map<String, String>>();
		            	for(int i=0;i<len;i++){
		            		Map<String,String> curChildMap = new HashMap<String, String>();
				            children.add(curChildMap);
				            UserAccount u = mUserAccounts.get(i);
				            // A map is added even for a null account, so child position i still
				            // matches mUserAccounts index i.
				            if(u != null){
				            	curChildMap.put(C_TEXT1, u.getUsername());
				            	curChildMap.put(C_TEXT2, u.getRealname());
				            }
		            	}
		            	// Replacing the placeholder list and notifying the adapter makes the
		            	// expanded group redraw with its new rows.
		            	childData.set(groupPosition, children);
		            	adapter.notifyDataSetChanged();
		            }	
				} 
			}
		});
		
		exList.setOnChildClickListener(new OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// For group 0 the child position itself is the payload. Index 0 sends type 0 and
				// index 1 sends type 1.
				if(groupPosition == 0){
					Intent intent = new Intent();
					intent.setClass(mContext,ContactsActivity.class);
					intent.putExtra("type", childPosition);
					startActivity(intent);
				}else{
					// Bounds check against the cached accounts. For example, with 3 accounts only
					// positions 0 to 2 open a chat.
					if(childPosition < mUserAccounts.size()){
						UserAccount u = mUserAccounts.get(childPosition);
						Intent intent = new Intent();
						intent.setClass(mContext, ChatActivity.class);
						intent.putExtra("user", u);
						startActivity(intent);
					}
				}
				// Returning false reports the click as not consumed.
				return false;
			}
			
		});
	}
	
	/**
	 * The back button in the title bar closes the screen.
	 */
	OnClickListener listener = new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	//listview适配器
	class ExAdapter extends BaseExpandableListAdapter{
		/**
		 * Obtained once in the constructor and reused to inflate both group and child rows.
		 */
		LayoutInflater inflater; 
		
		public ExAdapter(){ 
		 inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		} 
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			Holder holder; 
			// A recycled view already carries its Holder in its tag, so lookups happen only on
			// first inflation.
			if (convertView == null){ 
				holder = new Holder(); 
				convertView = inflater.inflate(R.layout.member_listview, null);
			    holder.txtTitle = (TextView)convertView.findViewById(R.id.content_001);
			    holder.imageView = (ImageView)convertView.findViewById(R.id.tubiao);
				convertView.setTag(holder); 
				} 
				else
				{ 
					holder = (Holder)convertView.getTag(); 
				}
				// getGroup returns the G_TEXT title of that position.
				holder.txtTitle.setText(getGroup(groupPosition).toString());
				if(isExpanded)
					holder.imageView.setBackgroundResource(R.drawable.btn_browser2);
				else
					holder.imageView.setBackgroundResource(R.drawable.btn_browser);
				return convertView; 
		}
		
		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions; hasStableIds returns true alongside this.
			return groupPosition;
		}
		
		@Override
		public Object getGroup(int groupPosition) {
			return groupData.get(groupPosition).get(G_TEXT).toString();
		}
		
		@Override
		public int getGroupCount() {
			return groupData.size();
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			HolderChild holder; 
			if (convertView == null){ 
				holder = new HolderChild(); 
				convertView = inflater.inflate(R.layout.member_childitem, null);
				
			    holder.txtTitle = (TextView)convertView.findViewById(R.id.child_text);
				holder.txtDetail = (TextView)convertView.findViewById(R.id.child_text2);
		        convertView.setTag(holder); 
				} 
				else
				{ 
					holder = (HolderChild)convertView.getTag(); 
				}
			
				// Both lines of a child row come from the same childData map: C_TEXT1 on top and
				// C_TEXT2 below.
				holder.txtTitle.setText(childData.get(groupPosition).get(childPosition).get(C_TEXT1).toString());
				holder.txtDetail.setText(childData.get(groupPosition).get(childPosition).get(C_TEXT2).toString());
				return convertView; 
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childData.get(groupPosition).get(childPosition).get(C_TEXT1).toString();
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {
			return childData.get(groupPosition).size();
		}
		
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		private class Holder{
			public TextView txtTitle;
			public ImageView imageView;
		}
		private class HolderChild{
			public TextView txtTitle;
			public TextView txtDetail;
		}
	}
}
