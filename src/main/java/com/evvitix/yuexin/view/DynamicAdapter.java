/*
 * Adapter that turns a list of Dynamic feed entries into rows of a PullToRefreshListView. For each
 * row, getView parses the entry's data as JSON and hands it to setMessageTitle, which builds the
 * title text and may load an activity or medal picture. getView then loads the poster's avatar.
 * All images go through one shared AsyncImageLoader and SystemUtil.setImage, which also receives
 * the list view. Recycled rows keep their widgets in a Holder stored as the view tag.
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
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicAdapter extends BaseAdapter {
	private List<Dynamic> listDynamics = new ArrayList<Dynamic>();
	private PullToRefreshListView lstViewPlanet;
	private LayoutInflater layoutInflater;
	private AsyncImageLoader mAsyncImageLoader;

	public DynamicAdapter(Context mContext, List<Dynamic> dynamics,
			PullToRefreshListView lstViewPlanet) {
		// The caller's list is held by reference, so changes the caller makes to it are what
		// getCount and getView read.
		this.listDynamics = dynamics;
		this.layoutInflater = LayoutInflater.from(mContext);
		this.lstViewPlanet = lstViewPlanet;
		mAsyncImageLoader = new AsyncImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return this.listDynamics.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing for a position past the end; for example, with 3 items,
		// position 3 yields null. A negative position passes both tests and still reaches get,
		// which throws.
		return this.listDynamics.size() > position
				&& this.listDynamics.size() > 0 ? this.listDynamics
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;

		// Out-of-range positions and null entries produce no row view at all.
		if (position < 0 || position >= listDynamics.size()) {
			return null;
		}

		Dynamic dynamic = listDynamics.get(position);
		if (dynamic == null) {
			return null;
		}

		// 首先判断是否为空，      
		if (convertView == null) {
			holder = new Holder();
			// No parent is passed here, so layout_ attributes on the item's root are not applied.
			convertView = layoutInflater.inflate(R.layout.dynamic_item, null);
			holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
			holder.ImgAvatar = (ImageView) convertView.findViewById(R.id.ImgAvatar);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			convertView.setTag(holder);
		} else {
			// 复用已缓存的Holder
			holder = (Holder) convertView.getTag();
		}

		try {
			// The stored data holds JSON members without the enclosing braces, so they are added
			// here. For example, "UserAvatar":"a.jpg" becomes {"UserAvatar":"a.jpg"}.
			JSONObject jsonObject = new JSONObject("{" + dynamic.getData() + "}");
			System.out.println("==========================>" + jsonObject);

			// 设置标题
			setMessageTitle(holder.txtTitle, holder.imgPhoto, mAsyncImageLoader,
					jsonObject, dynamic.getType());

			// 设置头像图片
			if (jsonObject.has("UserAvatar")) {
				String imgString = jsonObject.getString("UserAvatar");
				System.out.println("userAvatar====================>" + imgString);
				// An empty avatar name shows the default qqq picture and clears the tag, rather
				// than requesting a URL that ends in a slash.
				if (imgString == null || imgString.length() == 0) {
					holder.ImgAvatar.setImageResource(R.drawable.qqq);
					holder.ImgAvatar.setTag("");
				} else {
					String userAvatarUrl = "http://" + "img.media.example" + "/"
							+ "avatar" + "/" + imgString;

					SystemUtil.setImage(holder.ImgAvatar, userAvatarUrl,
							"images/dynamic/", mAsyncImageLoader, true,
							lstViewPlanet, null);
				}
			} else {
				holder.ImgAvatar.setImageResource(R.drawable.qqq);
				holder.ImgAvatar.setTag("");
			}
		} catch (JSONException e) {
			e.printStackTrace();

			// When parsing fails, setMessageTitle is skipped, so the title, photo and avatar are reset here.
			holder.txtTitle.setText("");
			holder.imgPhoto.setVisibility(View.GONE);
			holder.ImgAvatar.setImageResource(R.drawable.qqq);
			holder.ImgAvatar.setTag("");
		}

		return convertView;
	}

	private class Holder {
		private ImageView imgPhoto;
		private TextView txtTitle;

		private ImageView ImgAvatar;
	}

	// 设置动态标题
	private void setMessageTitle(TextView txtTitle, ImageView imageView,
			AsyncImageLoader asyncImageLoader, JSONObject jsonObject, int typeID) {
		// The picture is hidden first so a recycled row does not keep another entry's image. Only
		// cases 24, 26 and 82 pass it to SystemUtil.setImage.
		imageView.setVisibility(View.GONE);

		try {
			// 设置提示消息
			if (typeID >= 0) {
				String strTitle = "";

				// Without a UserName key the switch is skipped. The fallback below then calls
				// getString("UserName"), which throws. The catch block swallows that and clears
				// the title.
				if (jsonObject.has("UserName")) {
					// Most cases build the plain title of UserName plus the type name, the same as
					// default. Cases 24, 25, 82 and 83 add a quoted or colon-joined detail, and
					// without their extra key they leave the title empty for the fallback below.
					// Case 26 sets no title at all.
					switch (typeID) {
					case 0:// 发布约会
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 1:// 更新约会
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 2:// 删除约会
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 3:// 参加约会
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 4:// 退出约会
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 5:// 修改过约会的基本信息
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 6:// 新的回复
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 7:// 推荐约会
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 8:// 取消推荐约会
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 9:// 人气约会修改
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 10:// 开始约会
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 11:// 推送约会
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 12:// 约会被删除
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 21:// 新订单
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 22:// 订单被查看
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 23:// 订单修改
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 24:// 发布活动
					{
						if (jsonObject.has("ActivityName")) {
							strTitle = jsonObject.getString("UserName")
									+ YuexinApplication
											.getMessageTypeName(typeID) + "'"
									+ jsonObject.getString("ActivityName")
									+ "'";
						}

						if (jsonObject.has("ActivityLogo")) {
							String activeUrl = "http://"
									+ "img.media.example"
									+ "/"
									+ "userActivityLogo"
									+ "/"
									+ jsonObject
											.getString("ActivityLogo");

							// This matches when ActivityLogo is empty, because the URL then ends
							// in userActivityLogo/. The break then leaves the whole switch without
							// loading, and any title set above is kept.
							if (activeUrl.equals("")
									|| activeUrl.endsWith("/")) {
								break;
							}

							SystemUtil.setImage(imageView, activeUrl,
									"images/dynamic/", asyncImageLoader, true,
									lstViewPlanet, null);
						}
					}
						break;
					case 25:// 活动报名
					{
						if (jsonObject.has("ActivityName")) {
							strTitle = jsonObject.getString("UserName")
									+ YuexinApplication
											.getMessageTypeName(typeID) + "'"
									+ jsonObject.getString("ActivityName")
									+ "'";
						}
					}
						break;
					case 26:// 更新活动消息
					{
						if (jsonObject.has("ActivityImage")) {
							String activeUrl = "http://"
									+ "img.media.example"
									+ "/"
									+ "userActivity"
									+ "/"
									+ jsonObject
											.getString("ActivityImage");
							// Uses the same empty-name check as case 24. This case sets no title,
							// so the fallback below supplies it.
							if (activeUrl.equals("")
									|| activeUrl.endsWith("/")) {
								break;
							}

							SystemUtil.setImage(imageView, activeUrl,
									"images/dynamic/", asyncImageLoader, true,
									lstViewPlanet, null);
						}
					}
						break;
					case 28:// 关注/取消关注
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					// 切身派消息类型
					case 41:// 新建切身派
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 42:// 修改切身派
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					// 吐司消息类型
					case 61:// 创建吐司
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 62:// 点赞
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 63:// 回复
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 81:// 等级变化-升级
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 82:// 勋章变化-添加勋章
					{
						if (jsonObject.has("MedalName")) {
							strTitle = jsonObject.getString("UserName")
									+ YuexinApplication
											.getMessageTypeName(typeID) + "'"
									+ jsonObject.getString("MedalName") + "'";
						}

						if (jsonObject.has("MedalImage")) {
							String medalUrl = "http://"
									+ "img.media.example"
									+ "/"
									+ "medal"
									+ "/"
									+ jsonObject
											.getString("MedalImage");
							// An empty MedalImage gives a URL ending in medal/, so the image load
							// is skipped while any medal title already built is kept.
							if (medalUrl.equals("") || medalUrl.endsWith("/")) {
								break;
							}

							SystemUtil.setImage(imageView, medalUrl,
									"images/dynamic/", asyncImageLoader, true,
									lstViewPlanet, null);
						}
					}
						break;
					case 83:// 称号变化-添加称号
					{
						// Joins the detail with a colon instead of quotes; for example, Title Star
						// puts :Star after the type name.
						if (jsonObject.has("Title")) {
							strTitle = jsonObject.getString("UserName")
									+ YuexinApplication.getMessageTypeName(typeID)
									+ ":" + jsonObject.getString("Title");
						}
					}
						break;
					case 84:// 在线修改-修改资料
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					case 85:// 在线修改-修改头像
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					default:
						strTitle = jsonObject.getString("UserName")
								+ YuexinApplication.getMessageTypeName(typeID);
						break;
					}
				}
				// This fallback gives the plain UserName plus type-name title to case 26 and to
				// cases 24, 25, 82 and 83 when their detail key is missing.
				if (strTitle.equals("")) {
					strTitle = jsonObject.getString("UserName")
							+ YuexinApplication.getMessageTypeName(typeID);
				}

				// 设置标题提示
				txtTitle.setText(strTitle);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Clears the title so a recycled row does not show a stale one.
			txtTitle.setText("");
		}
	}
}
