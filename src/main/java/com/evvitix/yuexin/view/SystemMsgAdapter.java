/*
 * Turns either a list of system messages or a list of dynamics into rows for a pull-to-refresh
 * list; the constructor picks the mode once, by whether msgs is null. getView finds the row's
 * Dynamic, parses its data field as JSON and hands it to setMessageTitle, which builds the title
 * for the message type and may show a photo and an action button. A button's MyClickListener runs
 * one network request on an AsyncTask and reports the numeric result as a toast. The adapter's one
 * AsyncImageLoader and the list view go to SystemUtil.setImage for every avatar and row image.
 */
package com.evvitix.yuexin.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.YuexinApplication;
import com.evvitix.yuexin.activity.UserInfoActivity;
import com.evvitix.yuexin.model.Dynamic;
import com.evvitix.yuexin.model.SystemMsg;
import com.evvitix.yuexin.service.PlanetService;
import com.evvitix.yuexin.service.UserAccountService;
import com.evvitix.yuexin.util.AsyncImageLoader;
import com.evvitix.yuexin.util.SystemUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 系统消息列表适配器
 */
public class SystemMsgAdapter extends BaseAdapter {
  private static final String TAG = "SystemMsgAdapter";

  /**
   * Only one of these two lists backs the adapter, as chosen by isSysMsg; the other keeps the
   * empty list it starts with.
   */
  private List<SystemMsg> msgs = new ArrayList<SystemMsg>();
  private List<Dynamic> listDynamics = new ArrayList<Dynamic>();
  private LayoutInflater layoutInflater;
  private AsyncImageLoader mAsyncImageLoader;
  /**
   * Passed to every SystemUtil.setImage call, for both the avatar and the row image.
   */
  private PullToRefreshListView lstViewPlanet;
  private Context mContext;
  /**
   * Set once in the constructor and never changed, so getCount and getView always read the same
   * list.
   */
  private boolean isSysMsg = true;
  // 是否显示操作按钮
  private boolean shouldShowButton = true;

  /**
   * A non-null msgs wins even when listdDynamic is also given. The chosen list is stored by
   * reference, not copied, so the caller's later changes to it are what getCount and getView see.
   */
  public SystemMsgAdapter(Context context, List<SystemMsg> msgs, List<Dynamic> listdDynamic,
      PullToRefreshListView lstView) {
    if (msgs != null) {
      isSysMsg = true;
      this.msgs = msgs;
    } else {
      isSysMsg = false;
      this.listDynamics = listdDynamic;
    }
    layoutInflater = LayoutInflater.from(context);
    lstViewPlanet = lstView;
    // One loader per adapter, shared by every row's avatar and image loads.
    mAsyncImageLoader = new AsyncImageLoader(context);
    mContext = context;
  }

  @Override
  public int getCount() {
    return isSysMsg ? msgs.size() : listDynamics.size();
  }

  /**
   * Read only inside setMessageTitle while a row is bound, so rows already on screen change only
   * when they are bound again.
   */
  public void setShouldShowButton(boolean shouldShowButton) {
    this.shouldShowButton = shouldShowButton;
  }

  @Override
  public Object getItem(int arg0) {
    return null;
  }

  @Override
  public long getItemId(int arg0) {
    return 0;
  }

  /**
   * Finds the Dynamic for the position, reuses or inflates the row, then fills the title, row
   * image and button through setMessageTitle, and the avatar and its click from the same JSON.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Dynamic dy = null;
    if (isSysMsg) {
      // Positions outside the active list return no view.
      if (position < 0 || position >= msgs.size()) {
        return null;
      }
      SystemMsg msg = msgs.get(position);
      // A null message is replaced by an empty SystemMsg so that its getDynamic can still be
      // called.
      if (msg == null) {
        msg = new SystemMsg();
      }
      dy = msg.getDynamic();
    } else {
      if (position < 0 || position >= listDynamics.size()) {
        return null;
      }
      dy = listDynamics.get(position);
    }
    // A null entry or a message without a dynamic shows as an empty row: its data fails to parse.
    if (dy == null) {
      dy = new Dynamic();
    }
    Holder holder;
    // View-holder reuse: a fresh row looks up its four views once and keeps them in its tag; a
    // recycled row reads them back from the tag.
    if (convertView == null) {
      holder = new Holder();
      convertView = layoutInflater.inflate(R.layout.dynamic_item, null);
      holder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
      holder.ImgAvatar = (ImageView) convertView.findViewById(R.id.ImgAvatar);
      holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
      holder.btnSubmit = (Button) convertView.findViewById(R.id.btnSubmit);
      convertView.setTag(holder);
    } else {
      holder = (Holder) convertView.getTag();
    }
    // A reused row keeps no earlier row's avatar click; only a valid UserID below sets one.
    holder.ImgAvatar.setOnClickListener(null);
    JSONObject json;
    try {
      // getData() holds the members of a JSON object without the outer braces, so they are added
      // here. For example, "UserName":"a","UserID":5 parses as {"UserName":"a","UserID":5}. If
      // parsing fails, the catch below clears the title, hides the photo and the button and puts
      // back the default avatar.
      json = new JSONObject("{" + dy.getData() + "}");
      System.out.println("==========================>" + json);
      setMessageTitle(holder.txtTitle, holder.imgPhoto, mAsyncImageLoader, json, dy.getType(),
          holder.btnSubmit);
      // A missing or empty UserAvatar puts back the default drawable and clears the tag, so a
      // recycled row shows no earlier row's avatar.
      if(json.has("UserAvatar")){
        String userAvatar = json.getString("UserAvatar");
        System.out.println("userAvatar====================>" + userAvatar);
        if (userAvatar != null && userAvatar.length() != 0) {
          // The avatar file name is appended to a fixed base path; "images/user/" is the folder
          // argument passed to SystemUtil.setImage.
          String imgUrl = "http://img.photo-cdn.example/avatar/" + userAvatar;
          SystemUtil.setImage(holder.ImgAvatar, imgUrl, "images/user/", mAsyncImageLoader, true,
              lstViewPlanet, null);
        } else {
          holder.ImgAvatar.setImageResource(R.drawable.qqq);
          holder.ImgAvatar.setTag("");
        }
      } else {
        holder.ImgAvatar.setImageResource(R.drawable.qqq);
        holder.ImgAvatar.setTag("");
      }

      if (json.has("UserID")) {
        // Read as a long and kept final so the listener can capture it. A UserID that is not a
        // number makes getLong throw, which ends in the catch below.
        final long strUid = json.getLong("UserID");
        holder.ImgAvatar.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent intent = new Intent();
            // Opens UserInfoActivity with the user id as a long extra named "userId".
            intent.setClass(mContext, UserInfoActivity.class);
            intent.putExtra("userId", strUid);
            mContext.startActivity(intent);
          }
        });
      }
    } catch (JSONException e) {
      e.printStackTrace();

      holder.txtTitle.setText("");
      holder.imgPhoto.setVisibility(View.GONE);
      holder.btnSubmit.setVisibility(View.GONE);
      holder.ImgAvatar.setImageResource(R.drawable.qqq);
      holder.ImgAvatar.setTag("");
    }
    return convertView;
  }

  /**
   * Builds the row title from the JSON for the given type and, for some types, loads the row image
   * or shows an action button. Every branch except the default needs certain keys; when they are
   * missing, the title stays empty and the fallback after the switch fills it.
   */
  private void setMessageTitle(TextView txtTitle, ImageView imageView,
      AsyncImageLoader mAsyncImageLoader, JSONObject json, int typeID, Button btn) {
    // 默认不显示
    imageView.setVisibility(View.GONE);
    // Both start hidden on every bind, so a recycled row never shows a button or image left over
    // from another message type.
    btn.setVisibility(View.GONE);
    try {
      // Negative types return with image and button hidden and the title text left as it was.
      if (typeID < 0) {
        return;
      }
      String strTitle = "";
      // The whole switch runs only when UserName is present; otherwise only the message fallback
      // at the end can set a title.
      if (json.has("UserName")) {
        switch (typeID) {

          // Type 0 joins the parts directly. Its button carries the message's UserID as uid and
          // StarGroupID as gid, so the click approves that other user, not the logged-in one.
          case 0:
            if (json.has("StarGroupName")) {
              strTitle =
                  json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID) + ":"
                      + json.getString("StarGroupName");
              if (shouldShowButton) {
                if (json.has("StarGroupID")) {
                  btn.setVisibility(View.VISIBLE);
                  btn.setText("批准加入");
                  btn.setOnClickListener(new MyClickListener(0, json.getLong("UserID"), json
                      .getLong("StarGroupID")));
                }
              }
            }
            break;
          // Types 1 to 7 fill the template from getMessageTypeName with two arguments, always
          // UserName first and StarGroupName second.
          case 1:
            if (json.has("StarGroupID") && json.has("StarGroupName")) {
              strTitle =
                  String.format(YuexinApplication.getMessageTypeName(typeID),
                      json.getString("UserName"), json.getString("StarGroupName"));
            }
            break;
          case 2:
            if (json.has("StarGroupID") && json.has("StarGroupName")) {
              strTitle =
                  String.format(YuexinApplication.getMessageTypeName(typeID),
                      json.getString("UserName"), json.getString("StarGroupName"));
              // Unlike type 0, the button here carries the logged-in user's id, so the click joins
              // the current user to the group in StarGroupID.
              if (shouldShowButton && YuexinApplication.userAccount != null) {
                btn.setVisibility(View.VISIBLE);
                btn.setText("加入");
                btn.setOnClickListener(new MyClickListener(typeID, YuexinApplication.userAccount
                    .get_uid(), json.getLong("StarGroupID")));
              }
            }
            break;
          case 3:
            if (json.has("StarGroupID") && json.has("StarGroupName")) {
              strTitle =
                  String.format(YuexinApplication.getMessageTypeName(typeID),
                      json.getString("UserName"), json.getString("StarGroupName"));
            }
            break;
          case 4:
            if (json.has("StarGroupID") && json.has("StarGroupName")) {
              strTitle =
                  String.format(YuexinApplication.getMessageTypeName(typeID),
                      json.getString("UserName"), json.getString("StarGroupName"));
            }
            break;
          case 5:
            if (json.has("StarGroupID") && json.has("StarGroupName")) {
              strTitle =
                  String.format(YuexinApplication.getMessageTypeName(typeID),
                      json.getString("UserName"), json.getString("StarGroupName"));
            }
            break;
          case 6:
            if (json.has("StarGroupID") && json.has("StarGroupName")) {
              strTitle =
                  String.format(YuexinApplication.getMessageTypeName(typeID),
                      json.getString("UserName"), json.getString("StarGroupName"));
            }
            break;
          case 7:
            if (json.has("StarGroupID") && json.has("StarGroupName")) {
              strTitle =
                  String.format(YuexinApplication.getMessageTypeName(typeID),
                      json.getString("UserName"), json.getString("StarGroupName"));
            }
            break;
          // Types 8 to 10 append the type name straight after the user name, with no other data.
          case 8:
            strTitle = json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID);
            break;
          case 9:
            strTitle = json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID);
            break;
          case 10:
            strTitle = json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID);
            break;
          case 11:
            // Types 11 and 12 format the template with the medal name as their only argument.
            if (json.has("MedalName")) {
              strTitle =
                  String.format(YuexinApplication.getMessageTypeName(typeID),
                      json.getString("MedalName"));
            }
            break;
          case 12:
            if (json.has("MedalName")) {
              strTitle =
                  String.format(YuexinApplication.getMessageTypeName(typeID),
                      json.getString("MedalName"));
            }
            break;
          case 21:// 收到活动报名邀请
            // The button passes ActivityID in the gid slot of MyClickListener; case 21 in onClick
            // reads it as the activity id.
            if (json.has("ActivityName") && json.has("ActivityID")) {
              strTitle =
                  String.format(YuexinApplication.getMessageTypeName(typeID),
                      json.getString("UserName"), json.getString("ActivityName"));

              if (shouldShowButton && YuexinApplication.userAccount != null) {
                btn.setVisibility(View.VISIBLE);
                btn.setText("加入");
                btn.setOnClickListener(new MyClickListener(typeID,
                    YuexinApplication.userAccount.get_uid(), json.getLong("ActivityID")));
              }
            }
            break;
          case 22:// 批准加入
            if (json.has("ActivityName") && json.has("ActivityID")) {
              strTitle =
                  String.format(YuexinApplication.getMessageTypeName(typeID),
                      json.getString("UserName"), json.getString("ActivityName"));
            }
            break;
          case 23:// 活动取消(系统消息)
            if (json.has("ActivityName") && json.has("ActivityID")) {
              strTitle =
                  String.format(YuexinApplication.getMessageTypeName(typeID),
                      json.getString("ActivityName"));
            }
            break;
          case 24:// 参加活动
            if (json.has("ActivityName")) {
              // The activity name is wrapped in apostrophes: UserName "a" and ActivityName "b"
              // give a, then the type name, then 'b'.
              strTitle =
                  json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID) + "'"
                      + json.getString("ActivityName") + "'";
            }
            if (json.has("ActivityLogo")) {
              String imgUrl =
                  "http://img.photo-cdn.example/userActivityLogo/" + json.getString("ActivityLogo");
              // An empty ActivityLogo leaves a URL ending in "/", so no load is started and the
              // image stays hidden.
              if (!imgUrl.equals("") && !imgUrl.endsWith("/")) {
                SystemUtil.setImage(imageView, imgUrl, "images/activity/logo/", mAsyncImageLoader,
                    true, lstViewPlanet, null);
              }
            }
            break;
          case 25:// 退出活动
            if (json.has("ActivityName")) {
              strTitle =
                  json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID) + "'"
                      + json.getString("ActivityName") + "'";
            }
            break;
          case 26:// 上传了活动照片
            // Type 26 sets no title, so the fallback below builds UserName plus the type name.
            if (json.has("ActivityImage")) {
              String imgUrl =
                  "http://img.photo-cdn.example/userActivity/" + json.getString("ActivityImage");
              if (!imgUrl.equals("") && !imgUrl.endsWith("/")) {
                SystemUtil.setImage(imageView, imgUrl, "images/activity/image/", mAsyncImageLoader,
                    true, lstViewPlanet, null);
              }
            }
            break;
          case 28:// 发起成员投票（发起活动）
            if (json.has("ActivityName")) {
              strTitle =
                  json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID) + ":"
                      + json.getString("ActivityName");
            }
            break;
          case 41:
            // Types 41, 42, 61 to 63, 81, 84 and 85 all build the title the same way: user name
            // followed by the type name.
            strTitle = json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID);
            break;

          case 42:
            strTitle = json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID);
            break;
          case 61:// 新任星系天使
            strTitle = json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID);
            break;
          case 62:// 取消星系天使
            strTitle = json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID);
            break;
          case 63:// 被撤下星系天使
            strTitle = json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID);
            break;
          case 81: // 关注了你
            strTitle = json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID);
            break;
          case 82: // 奖励了你一个勋章
            // Only MedalImage is checked; the title also reads MedalName, so a message with an
            // image but no name throws and the catch skips setText.
            if (json.has("MedalImage")) {
              strTitle =
                  String.format(YuexinApplication.getMessageTypeName(typeID),
                      json.getString("MedalName"));
              String imgUrl = "http://img.photo-cdn.example/medal/" + json.getString("MedalImage");
              if (!imgUrl.equals("") && !imgUrl.endsWith("/")) {
                SystemUtil.setImage(imageView, imgUrl, "images/medal/", mAsyncImageLoader, true,
                    lstViewPlanet, null);
              }
            }
            break;
          case 83: // XX在星球论坛回复了你的帖子
            if (json.has("Title")) {
              strTitle =
                  json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID) + ":"
                      + json.getString("Title");
            }
            break;
          case 84: // XX在活动回复了你
            strTitle = json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID);
            break;
          case 85:// XX赞了你
            strTitle = json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID);
            break;

          case 86:// XX在小组中@了你
            // Type 86 formats the template with UserName as the only argument.
            strTitle =
                String.format(YuexinApplication.getMessageTypeName(typeID),
                    json.getString("UserName"));
            break;

          case 88:// XX新发布的帖子，（带标题）
            if (json.has("Title")) {
              strTitle =
                  json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID) + ":"
                      + json.getString("Title");
            }
            break;
          default:
            // Any type not listed, such as 27, gets user name followed by the type name.
            strTitle = json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID);
            break;
        }
      }
      // Catches the branches whose keys were missing. For example, type 1 without StarGroupName
      // ends here and shows UserName plus the type's template text as is.
      if (strTitle.equals("")) {
        if (json.has("UserName")) {
          strTitle = json.getString("UserName") + YuexinApplication.getMessageTypeName(typeID);
        } else {
          // Without UserName, the raw "message" field is used; with neither key, the title is set
          // to the empty string.
          if (json.has("message")) {
            strTitle = json.getString("message");
          }
        }
      }
      txtTitle.setText(strTitle);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs the request for a row's action button. The type picks it: 0 approves user uid into group
   * gid, 2 joins user uid to group gid, 21 signs user uid up for activity gid. Any other type does
   * nothing.
   */
  private class MyClickListener implements View.OnClickListener {
    private int type = 0;
    private long uid;
    private long gid;

    public MyClickListener(int type, long uid, long gid) {
      this.type = type;
      this.uid = uid;
      this.gid = gid;
    }

    @Override
    public void onClick(View v) {
      switch (type) {
        case 0: // 批准入星球
          // Approval also needs a logged-in account, because the approver's id is read from it
          // inside the background task. Without a connection the click does nothing and shows no
          // message.
          if (uid > 0 && gid > 0 && (YuexinApplication.userAccount != null)) {
            if (SystemUtil.isConnectInternet(mContext)) {
              new AsyncTask<Void, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                  // Starts at 0 so an IOException or XmlPullParserException reports the approval
                  // failure toast.
                  int state = 0;
                  try {
                    // 审核加入星球
                    state = PlanetService.pass(gid, uid, YuexinApplication.userAccount.get_uid());
                  } catch (IOException e) {
                    e.printStackTrace();
                  } catch (XmlPullParserException e) {
                    e.printStackTrace();
                  }
                  return state;
                }

                @Override
                protected void onPostExecute(Integer state) {
                  super.onPostExecute(state);
                  // onPostExecute runs on the UI thread, so the toast can be shown here; states
                  // other than 1, -1 and 0 show nothing.
                  switch (state) {
                    case 1:
                      SystemUtil.showToast(mContext, "批准成功");
                      break;
                    case -1:
                      SystemUtil.showToast(mContext, "数据错误");
                      break;
                    case 0:
                      SystemUtil.showToast(mContext, "批准失败");
                      break;
                    default:
                      break;
                  }
                }
              }.execute();
            }
          }
          break;
        case 21: // 报名活动
          if (uid > 0 && gid > 0) {
            if (SystemUtil.isConnectInternet(mContext)) {
              new AsyncTask<Void, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                  int result = 0;
                  try {
                    // The service result is cast from long to int before it reaches onPostExecute.
                    result = (int) UserAccountService.joinActivity(gid, uid);
                  } catch (IOException e) {
                    e.printStackTrace();
                  } catch (XmlPullParserException e) {
                    e.printStackTrace();
                  }
                  return result;
                }

                @Override
                protected void onPostExecute(Integer result) {
                  super.onPostExecute(result);

                  // Any positive result counts as success and -1 means already signed up;
                  // everything else, including the 0 left by an exception, shows the failure
                  // toast.
                  if (result > 0) {
                    SystemUtil.showToast(mContext, "加入成功");
                  } else if (result == -1) {
                    SystemUtil.showToast(mContext, "您已经报名了");
                  } else {
                    SystemUtil.showToast(mContext, "加入失败");
                  }
                }
              }.execute();
            }
          }
          break;
        case 2: // 受邀入星球
          // No account check here: the uid was read from the logged-in account when the button was
          // bound.
          if (uid > 0 && gid > 0) {
            if (SystemUtil.isConnectInternet(mContext)) {
              new AsyncTask<Void, Integer, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                  int state = 0;
                  try {
                    // 受邀请加入星球
                    state = PlanetService.getJoin(uid, gid);
                  } catch (IOException e) {
                    e.printStackTrace();
                  } catch (XmlPullParserException e) {
                    e.printStackTrace();
                  }
                  return state;
                }

                @Override
                protected void onPostExecute(Integer state) {
                  super.onPostExecute(state);
                  // 1 is success, -2 already a member, -1 the group cannot take members now, and 0
                  // failure, including the 0 left by an exception; other states show nothing.
                  switch (state) {
                    case 1:
                      SystemUtil.showToast(mContext, "加入成功");
                      break;
                    case -2:
                      SystemUtil.showToast(mContext, "您已经是该星球成员了");
                      break;
                    case -1:
                      SystemUtil.showToast(mContext, "该星球暂时不能添加成员");
                      break;
                    case 0:
                      SystemUtil.showToast(mContext, "加入失败");
                      break;
                    default:
                      break;
                  }
                }
              }.execute();
            }
          }
          break;
        default:
          break;
      }
    }
  }

  /**
   * Stored as the row view's tag so a recycled row skips the findViewById lookups.
   */
  private class Holder {
    ImageView imgPhoto;
    ImageView ImgAvatar;
    TextView txtTitle;
    Button btnSubmit;
  }
}
