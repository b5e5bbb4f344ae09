/*
 * Binds a list of Dynamic entries to ListView rows. Each row shows a shortened time, an avatar and
 * one line of text built from the entry's JSON data. getView reuses rows through a Holder stored
 * as the view tag and resets the avatar before any new load starts. It parses the entry's data
 * once, starts an asynchronous avatar load when a non-empty UserAvatar is present, and hands the
 * parsed object to setMessageTitle, which picks a sentence pattern by the entry's type.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.model.Dynamic;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StarPlanetTrendsApdater extends BaseAdapter{
	private LayoutInflater layoutInflater;
	private List<Dynamic> listDynamic = null;
	private Context mContext;
	public StarPlanetTrendsApdater(Context context,List<Dynamic> infos) {
		this.layoutInflater = LayoutInflater.from(context);
		this.listDynamic = infos;
		this.mContext = context;
	}
	@Override
	public int getCount() {
		return listDynamic.size();
	}

	@Override
	public Object getItem(int position) {
		return listDynamic.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so rows have no stable ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
        if(convertView==null){
        	holder = new Holder();
        	convertView = layoutInflater.inflate(R.layout.starplanet_trends_item,null);
        	holder.txtTitle=(TextView)convertView.findViewById(R.id.txtTitle);
        	// INVISIBLE hides the title but keeps its space in the row layout.
        	holder.txtTitle.setVisibility(View.INVISIBLE);
        	holder.txtTime=(TextView)convertView.findViewById(R.id.txtTime);
        	holder.txtContent=(TextView)convertView.findViewById(R.id.txtContent);
        	holder.imgAvatar=(ImageView)convertView.findViewById(R.id.imgAvatar);
        	convertView.setTag(holder);
        }else{
        	// A recycled row brings its Holder back through the tag, so findViewById runs only
        	// once per inflated row.
        	holder = (Holder)convertView.getTag();
        }
        // Assumes a fixed-width "yyyy-MM-dd HH:mm..." layout: characters 5 to 9 give "MM-dd" and
        // 11 to 15 give "HH:mm", joined with a space. A string shorter than 16 characters throws
        // here, outside the try block below.
        String strTime = listDynamic.get(position).getCreateTime().substring(5,10)+" "+listDynamic.get(position).getCreateTime().substring(11,16);
        int type = listDynamic.get(position).getType();
        holder.txtTime.setText(strTime);
        // Placeholder and empty tag are set before parsing and loading, so a recycled row does
        // not show the previous item's avatar.
        holder.imgAvatar.setImageResource(R.drawable.qqq);
        holder.imgAvatar.setTag("");
        try {
        	// getData holds the members of a JSON object without the braces, so the braces are
        	// added here. If parsing fails, the row shows the placeholder avatar and empty
        	// content.
        	JSONObject jsonObject = new JSONObject("{"+listDynamic.get(position).getData()+"}");
        	if(jsonObject.has("UserAvatar"))
        	{
        		String strUserAvatar = jsonObject.getString("UserAvatar");
        		// A missing, null or empty avatar string skips the load, so the placeholder set
        		// above stays visible.
        		if(strUserAvatar != null && strUserAvatar.length() != 0)
        			new WaterFallImageLoaderTask(mContext,holder.imgAvatar, strUserAvatar,0).execute();
        	}
        	// The text line goes into txtContent, even though the parameter in setMessageTitle is
        	// named txtTitle.
        	setMessageTitle(holder.txtContent, jsonObject, type);
        }catch (Exception e) {
        	holder.txtContent.setText("");
        	e.printStackTrace();
        }
		return convertView;
	}
	/**
	 * Caches the row's child views so each rebind only sets values.
	 */
	private class Holder{
		private TextView txtTitle;
		private TextView txtTime;
		private TextView txtContent;
		private ImageView imgAvatar;
	}
	/**
	 * Builds the row text from UserName plus the label that YuexinApplication.getMessageTypeName
	 * returns for the type. Cases 1 to 7 use that label as a format pattern filled with the user
	 * name and group name. Cases 0, 22, 28, 83 and 88 append ":" and one field. Cases 24, 25 and
	 * 82 append a field in single quotes. All other types, including the default, use the name
	 * plus the label.
	 */
	private void setMessageTitle(TextView txtTitle,JSONObject jsonObject,int type){
		try {
			// For a negative type the view is not touched, so a recycled row keeps the text it
			// showed before.
			if (type>=0) {
				String txtContent = "";
				if(jsonObject.has("UserName")){
					switch (type) {
					case 0:
						if(jsonObject.has("StarGroupName"))
							txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type)+":"+jsonObject.getString("StarGroupName");
						break;
					case 1:
						// Both StarGroupID and StarGroupName must be present, though only the name
						// is used in the text.
						if(jsonObject.has("StarGroupID") && jsonObject.has("StarGroupName")){
							txtContent = String.format(YuexinApplication.getMessageTypeName(type), jsonObject.getString("UserName"),jsonObject.getString("StarGroupName"));
						}
						break;
					case 2:
						if(jsonObject.has("StarGroupID") && jsonObject.has("StarGroupName")){
							txtContent = String.format(YuexinApplication.getMessageTypeName(type), jsonObject.getString("UserName"),jsonObject.getString("StarGroupName"));
						}
						break;
					case 3:
						if(jsonObject.has("StarGroupID") && jsonObject.has("StarGroupName")){
							txtContent = String.format(YuexinApplication.getMessageTypeName(type), jsonObject.getString("UserName"),jsonObject.getString("StarGroupName"));
						}
						break;
					case 4:
						if(jsonObject.has("StarGroupID") && jsonObject.has("StarGroupName")){
							txtContent = String.format(YuexinApplication.getMessageTypeName(type), jsonObject.getString("UserName"),jsonObject.getString("StarGroupName"));
						}
						break;
					case 5:
						if(jsonObject.has("StarGroupID") && jsonObject.has("StarGroupName")){
							txtContent = String.format(YuexinApplication.getMessageTypeName(type), jsonObject.getString("UserName"),jsonObject.getString("StarGroupName"));
						}
						break;
					case 6:
						if(jsonObject.has("StarGroupID") && jsonObject.has("StarGroupName")){
							txtContent = String.format(YuexinApplication.getMessageTypeName(type), jsonObject.getString("UserName"),jsonObject.getString("StarGroupName"));
						}
						break;
					case 7:
						if(jsonObject.has("StarGroupID") && jsonObject.has("StarGroupName")){
							txtContent = String.format(YuexinApplication.getMessageTypeName(type), jsonObject.getString("UserName"),jsonObject.getString("StarGroupName"));
						}
						break;
					case 8:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 9:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 10:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 11:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 12:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 21:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 22:
						if(jsonObject.has("ActivityName"))
							txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type)+":"+jsonObject.getString("ActivityName");
						break;
					case 23:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 24:
						if(jsonObject.has("ActivityName"))
							txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type)+"'"+jsonObject.getString("ActivityName")+"'";
						break;
					case 25:
						if(jsonObject.has("ActivityName"))
							txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type)+"'"+jsonObject.getString("ActivityName")+"'";
						break;
					case 28:
						if(jsonObject.has("ActivityName"))
							txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type)+":"+jsonObject.getString("ActivityName");
						break;
					case 41:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 42:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 61:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 62:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 63:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 81:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 82:
						if(jsonObject.has("MedalName"))
							txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type)+"'"+jsonObject.getString("MedalName")+"'";
						break;
					case 83:
						if(jsonObject.has("Title"))
							txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type)+":"+jsonObject.getString("Title");
						break;
					case 84:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 85:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					case 88:
						if(jsonObject.has("Title"))
							txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type)+":"+jsonObject.getString("Title");
						break;
					default:
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
						break;
					}
				}
				// Reached when UserName is absent or a case's required extra key was missing. With
				// a UserName, the text falls back to name plus label. Without one, the message
				// field is used. If neither key exists, the text is set to empty.
				if(txtContent.equals(""))
				{
					if(jsonObject.has("UserName")){
						txtContent = jsonObject.getString("UserName")+YuexinApplication.getMessageTypeName(type);
					}else if(jsonObject.has("message")){
						txtContent = jsonObject.getString("message");
					}
				}
				txtTitle.setText(txtContent);
			}
		} catch (JSONException e) {
			// On a JSONException the view keeps its previous text, because setText is skipped.
			e.printStackTrace();
		}
	}
}
