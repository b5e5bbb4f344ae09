/*
 * Holds a type grid plus province and city wheels, and broadcasts a search made from the chosen
 * ids when the search button is pressed. initialization() resolves views by id and must come
 * before loadStarthingsChooseData(). That second call fills the grid from locally stored types, or
 * fetches them in the background when none are stored, and then fills the province wheel. The
 * wheel listeners and the grid click handler write into two shared three-slot arrays, with slot 0
 * for province, 1 for city and 2 for type. onClick joins the id slots with ":" into a single
 * extra.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.model.Area;
import com.evvitix.yuexin.model.Types;
import com.evvitix.yuexin.service.InitService;
import com.evvitix.yuexin.sqldata.AreaDataBaseHelper;
import com.evvitix.yuexin.sqldata.TypeHelper;
import com.evvitix.yuexin.view.wheelview.LocationWheelAdapter;
import com.evvitix.yuexin.view.wheelview.OnWheelChangedListener;
import com.evvitix.yuexin.view.wheelview.WheelView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class StarthingsChooseView extends RelativeLayout implements View.OnClickListener{
	private GridView thmemGridView = null;
	private Button butoonScan = null;
	private Context context = null;
	/**
	 * Display names of the current choices, indexed 0 province, 1 city, 2 type.
	 */
	String[] starthingsChooseView = new String[3];
	/**
	 * Ids of the current choices in the same slot order; "0" means no filter for that slot.
	 */
	String[] srarthingsId = new String[]{"0","0","0"};
	private Types[] starthingTypes = null;
	private AreaDataBaseHelper areaHelper;
	Area[] countriesCityArea;
	private WheelView wvProvince;
	private WheelView wvCity;
	/**
	 * On a province change, the city wheel is rebuilt from the child areas of the newly shown
	 * province name, and the city id is reset.
	 */
	OnWheelChangedListener wheelListener_province = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			AName = countriesCity[newValue].trim();
			city =AName;
        	diqu = "";
            // Finds the children by the parent's name through a subquery, doubling single quotes
            // to keep the name inside the SQL literal.
            List<Area> _list = areaHelper.getListAress(" and "+areaHelper.ParentID+"=(select "+areaHelper.AID+" from "+areaHelper.TableName+" where " +areaHelper.AName+"='"+AName.replace("'", "''")+"')");
            countriesDiqu=new String[_list.size()+1];
            countriesDiquArea=new Area[_list.size()+1];
            countriesDiqu[0]=" 请选择城市         ";
            for (int z = 0; z < _list.size(); z++) {
				countriesDiqu[z+1]= " "+_list.get(z).getAName();
				countriesDiquArea[z+1]=_list.get(z);
			}
			wvCity.setAdapter(new LocationWheelAdapter(countriesDiqu));
			// The placeholder name is never stored as a chosen province.
			if(!AName.equals("请选择省份")){
				starthingsChooseView[0]= AName;
			}
			// Index 0 is the placeholder with a null Area, so the province id becomes "0".
			if(countriesCityArea[newValue]==null){
				srarthingsId[0] = String.valueOf(0);
			}else{
				srarthingsId[0] = String.valueOf(countriesCityArea[newValue].getAID());
			}
			wvCity.setCurrentItem(0);
			// The city id is cleared directly, because the previous city belonged to the previous
			// province.
			srarthingsId[1] = String.valueOf(0);
			System.out.println("++++++++++++++++++++++++>wvCity getCurrentItem:"+wvCity.getCurrentItem());
		}
	};
	
	OnWheelChangedListener wheelListener_city = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Trimmed so the comparison with the placeholder text works despite the leading space
			// added when the list was built.
			String city = countriesDiqu[newValue].trim();
			diqu = city;
			if(!city.equals("请选择城市")){
				starthingsChooseView[1]= city;
			}
			if(countriesDiquArea[newValue]==null){
				srarthingsId[1] = String.valueOf(0);
			}else{
				srarthingsId[1] = String.valueOf(countriesDiquArea[newValue].getAID());
			}
		}
	};
	String city = "";
	String diqu = "";
	Area[] countriesDiquArea = null;
	String[] countriesCity = null;
	String[] countriesDiqu = null;
	String AName = null;
	View gridview = null;
	private IRefreshView iRefreshView= null;
	public StarthingsChooseView(Context context) {
		super(context);
		this.context = context;
	}
	public StarthingsChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void initialization(){
		thmemGridView = (GridView)findViewById(R.id.gvwType);
		butoonScan =(Button)findViewById(R.id.btn_search);
		butoonScan.setOnClickListener(this);
		wvProvince = (WheelView)findViewById(R.id.province);
		wvCity= (WheelView)findViewById(R.id.city);
	}
	public void loadStarthingsChooseData(){
		//加载gridView数据
		loadGridViewData();
		//加载wheel数据
		loadWheelData();
	}
	/**
	 * Province entries are built with a placeholder at index 0 and a null Area there; for example,
	 * 3 provinces give 4 wheel items.
	 */
	private void loadWheelData(){
		areaHelper = new AreaDataBaseHelper(context);
		List<Area> list = areaHelper.getListAress(" and ParentID=0");
		countriesCity= new String[list.size()+1];
		countriesCityArea = new Area[list.size()+1];
		countriesCity[0] = " 请选择省份         ";
		for (int i = 0; i < list.size();i++) {
			countriesCity[i+1] = " "+list.get(i).getAName();
			countriesCityArea[i+1]=list.get(i);
		}

		wvProvince.setAdapter(new LocationWheelAdapter(countriesCity));
		wvProvince.addChangingListener(wheelListener_province);
		wvCity.addChangingListener(wheelListener_city);
		
	}
	/**
	 * Runs off the main thread: only when the type table is empty does it download types, and it
	 * replaces the table only if the download returned any rows. It returns null when types
	 * already existed or when the download failed, in which case onPostExecute leaves the grid
	 * untouched.
	 */
	public void setTypeHelper(){
		new AsyncTask<Void, Void, List<Types>>(){
			@Override
			protected List<Types> doInBackground(Void... params) {
				List<Types> listTypeResult = null;
				TypeHelper typeHelper = new TypeHelper(context);
				if(!typeHelper.hasTypes()){
					try {
						listTypeResult = InitService.GetTypes();
						if(listTypeResult!=null&&listTypeResult.size()>0){
							typeHelper.deleteAll();
							typeHelper.insert(listTypeResult);
						}
						
					} catch (IOException e) {
						// Network and parse errors are only printed; listTypeResult stays null, so
						// no grid is built.
						e.printStackTrace();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					}
				}
				return listTypeResult;
			}
			@Override
			protected void onPostExecute(List<Types> result) {
				super.onPostExecute(result);
				if(result!=null&&result.size()>0){
					setSatrthingsGridAdpter(result);
				}
				cancel(true);
			}
			
		}.execute();
	}
	/**
	 * Stored types are used directly; an empty table defers filling the grid until the background
	 * fetch finishes.
	 */
	private void loadGridViewData(){
		List<Types> list = new ArrayList<Types>();
		TypeHelper typeHelper = new TypeHelper(context);
		list = typeHelper.getAll();
		if(list.size()==0){
			setTypeHelper();
		}else{
			setSatrthingsGridAdpter(list);
		}
		
	}
	/**
	 * Cell 0 is the "all" entry with a null type, so 2 types give 3 cells, and cell i+1 maps to
	 * list item i.
	 */
	private void setSatrthingsGridAdpter(List<Types> list){
		String[] countriesStr;
		countriesStr = new String[list.size()+1];
		starthingTypes = new Types[list.size()+1];
		countriesStr[0]="全部";
		starthingTypes[0] = null;
		
		for (int i = 0; i < list.size();i++) {
			countriesStr[i+1] = list.get(i).getName();
			starthingTypes[i+1] = list.get(i);
		}
		StarThingsGridAdapter gridAdapter = new StarThingsGridAdapter(context, countriesStr);
		thmemGridView.setAdapter(gridAdapter);
		thmemGridView.setOnItemClickListener(new GridViewOnItemClick());
	}
	/**
	 * The previously clicked cell is remembered so its selected state can be cleared. The cast
	 * assumes each grid cell is a TextView, and position 0 means all types with id "0".
	 */
	private class GridViewOnItemClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if(gridview!=null)gridview.setSelected(false);
			arg1.setSelected(true);
			gridview = arg1;
			TextView txtView = (TextView)arg1;
			String href = (String)txtView.getText();
			if(href!=null){
				starthingsChooseView[2] = href;
				if(arg2==0){
					srarthingsId[2] = String.valueOf(0);
				}else{
					srarthingsId[2] = starthingTypes[arg2].getId();
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		if(view.equals(butoonScan)){
			// The ids are joined with a trailing colon; for example, province 11, no city and type
			// 5 give "11:0:5:", and null slots are skipped.
			String commitVlues = "";
			if(iRefreshView!=null)iRefreshView.refreshView();
			for (int i = 0; i < srarthingsId.length;i++) {
				if(srarthingsId[i]!=null){
					if(i==0){
						commitVlues =srarthingsId[i]+":";
					}else{
						commitVlues = commitVlues+srarthingsId[i]+":";
					}
				}
			}
			System.out.println("+++++++++++++++++++++>commitVlues:"+commitVlues);
			Intent intent = new Intent("com.evvitix.yuexin.broadcast.search.starthing");
			intent.putExtra("searchKey", commitVlues);
			context.sendBroadcast(intent);
		}
		
	}
	public void setRefreshView(IRefreshView iRefreshView){
		this.iRefreshView = iRefreshView;
	}
	
	/**
	 * Callback run on the search click before the broadcast is sent; StartPlanteChooseView also
	 * uses it.
	 */
	public static interface IRefreshView{
		void refreshView();
	}
}
