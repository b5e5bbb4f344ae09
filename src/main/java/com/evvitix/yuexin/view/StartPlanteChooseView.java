/*
 * Shows a keyword box plus a province spinner and a city spinner filled from the local area
 * database, and broadcasts a planet search when the scan button is pressed. initialization() must
 * run before loadStarthingsChooseData(), because it finds the spinners by child position. Choosing
 * a province queries that province's child areas, rebuilds the city spinner and stores the
 * province id in pid. Choosing a city stores its id in cid. A click first calls the optional
 * IRefreshView and then sends the keyword, pid and cid as intent extras.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.evvitix.yuexin.model.Area;
import com.evvitix.yuexin.sqldata.AreaDataBaseHelper;

import java.util.List;

public class StartPlanteChooseView extends RelativeLayout implements View.OnClickListener{
	
	private static final String TAG = "StartPlanteChooseView";
	private EditText keywords = null;
	private Spinner spinnerProvince = null;
	private Spinner spinnerCity = null;
	private Button butoonScan = null;
	private Context context = null;
	/**
	 * 0 stands for "no province chosen", and cid uses 0 the same way; both are sent as-is in the
	 * broadcast.
	 */
	private long pid = 0;
	private long cid = 0;
	String city = "";
	String diqu = "";
	Area[] countriesDiquArea = null;
	Area[] countriesCityArea;
	String[] countriesCity = null;
	String[] countriesDiqu = null;
	String AName = null;
	private StarthingsChooseView.IRefreshView iRefreshView= null;
	private AreaDataBaseHelper areaHelper;
	public StartPlanteChooseView(Context context) {
		super(context);
		this.context = context;
	}
	public StartPlanteChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	public void initialization(){
		// Views are fetched by child index (2, 3, 5, and the first child of 6), so reordering the
		// layout's children breaks these casts.
		spinnerProvince = (Spinner)this.getChildAt(2);
		spinnerCity = (Spinner)this.getChildAt(3);
		keywords = (EditText)this.getChildAt(5);
		LinearLayout linearLayoutLeft = (LinearLayout)this.getChildAt(6);
		butoonScan =(Button)linearLayoutLeft.getChildAt(0);
		butoonScan.setOnClickListener(this);
	}
	public void loadStarthingsChooseData(){
		//加载省份下拉框数据
		loadSpinnerData();
	}
	private void loadSpinnerData(){
		areaHelper = new AreaDataBaseHelper(context);
		// Top-level areas are those whose ParentID is 0; the fragment starts with "and" because it
		// is a condition passed to the helper's query.
		List<Area> list = areaHelper.getListAress(" and ParentID=0");
		// Both arrays are one longer than the result so that index 0 holds the placeholder; for
		// example, 3 provinces give 4 entries, with list item i at index i+1, and
		// countriesCityArea[0] stays null.
		countriesCity= new String[list.size()+1];
		countriesCityArea = new Area[list.size()+1];
		countriesCity[0] = " 请选择省份         ";
		for (int i = 0; i < list.size();i++) {
			countriesCity[i+1] = " "+list.get(i).getAName();
			countriesCityArea[i+1]=list.get(i);
		}
		ArrayAdapter<String> aa = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,countriesCity);  
		spinnerProvince.setAdapter(aa);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		spinnerProvince.setSelection(0);   
		// The listener gets type 1 so its callback takes the province branch.
		spinnerProvince.setOnItemSelectedListener(new spinnerOnItemSelectedListener(1));
	}
	@Override
	public void onClick(View v) {
		Log.v(TAG, "onClick");
		if(v.equals(butoonScan)){
			Log.v(TAG, "butoonScan onClick");
			if(iRefreshView!=null){
				Log.v(TAG, "iRefreshView");
				iRefreshView.refreshView();
			}
			// key is the trimmed keyword, and pid/cid are 0 when the placeholder is selected.
			Intent intent = new Intent("com.evvitix.yuexin.broadcast.search.planet");
			intent.putExtra("key", keywords.getText().toString().trim());
			intent.putExtra("pid", pid);
			intent.putExtra("cid", cid);
			context.sendBroadcast(intent);
		}
	}
	public void setRefreshView(StarthingsChooseView.IRefreshView iRefreshView){
		this.iRefreshView = iRefreshView;
	}
	/**
	 * Type 1 handles the province spinner; any other type handles the city spinner.
	 */
	private class spinnerOnItemSelectedListener  implements 
	android.widget.AdapterView.OnItemSelectedListener{
		private int type = 1;
		public spinnerOnItemSelectedListener(int type){
			this.type = type;
		}
		
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if(type==1){
				// The name is trimmed to drop the leading space added when the list was built, so
				// it matches the stored name.
				AName = countriesCity[arg2].trim();
				city =AName;
				diqu = "";
				// The subquery looks up the AID of the area with this exact name and lists its
				// children; single quotes are doubled so the name stays inside the SQL literal.
				List<Area> _list = areaHelper.getListAress
						(" and "+areaHelper.ParentID+"=(select "+areaHelper.AID+" from "+areaHelper.TableName+" where " +areaHelper.AName+"='"+AName.replace("'", "''")+"')");

				countriesDiqu=new String[_list.size()+1];
				countriesDiquArea=new Area[_list.size()+1];
				countriesDiqu[0]=" 请选择城市         ";
				for (int z = 0; z <_list.size(); z++) {
					countriesDiqu[z+1]= " "+_list.get(z).getAName();
					countriesDiquArea[z+1]=_list.get(z);
				}
				ArrayAdapter<String> aa = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,countriesDiqu);
				spinnerCity.setAdapter(aa);
				aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
				spinnerCity.setSelection(0);
				spinnerCity.setOnItemSelectedListener(new spinnerOnItemSelectedListener(2));
				AName.equals("请选择省份");
				// Position 0 is the placeholder, whose Area slot is null, so the province filter
				// falls back to 0.
				if(countriesCityArea[arg2]==null){
					pid = 0;
				}else{
					pid =countriesCityArea[arg2].getAID();
				}
			}else{
				// Unlike the province name, this entry keeps its leading space.
				String city = countriesDiqu[arg2];
				diqu = city;
				city.equals("请选择城市");
				// The null placeholder at index 0 maps the city filter to 0.
				if(countriesDiquArea[arg2]==null){
					cid = 0;
				}else{
					cid = countriesDiquArea[arg2].getAID();
				}
			}
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
