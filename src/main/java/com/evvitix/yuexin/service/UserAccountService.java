/*
 * Wraps the app's remote user, friend, question, photo, medal and activity operations as static
 * SOAP calls. Each public method builds a SoapObject named after the remote operation, adds its
 * arguments as named properties, and puts it in a SOAP 1.1 envelope in .NET mode. It then sends
 * the envelope through MyAndroidHttpTransport to the shop service, or for four methods the
 * activity service, and reads the reply with envelope.getResponse(). Scalar replies are turned
 * from text into a boolean, int or long. Single users go to praseUser, and list replies are walked
 * child by child, each child handed to a prase* parser inherited from WebService. No state is
 * shared: every call creates its own request, envelope and transport, so the methods can be called
 * in any order.
 */
package com.evvitix.yuexin.service;

import android.util.Log;

import com.evvitix.yuexin.model.ActivityImage;
import com.evvitix.yuexin.model.ActivityTalk;
import com.evvitix.yuexin.model.Dynamic;
import com.evvitix.yuexin.model.Medal;
import com.evvitix.yuexin.model.Photo;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionReply;
import com.evvitix.yuexin.model.StageDetails;
import com.evvitix.yuexin.model.SystemMsg;
import com.evvitix.yuexin.model.UVRecord;
import com.evvitix.yuexin.model.UserAccount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 与用户相关的web service
 * 
 */
public class UserAccountService extends WebService {
	/**
	 * Sends InviteMyFriend to the activity endpoint with the activity id, the sender id and the
	 * invited ids, all under the exact keys the remote operation expects. toUserIDs is passed
	 * through as a single string property, unchanged. The boolean result comes only from the text
	 * of the reply value.
	 */
	public static boolean getInviteMyFriend(long aid, long sendUid, String toUserIDs)
			throws IOException, XmlPullParserException {
		System.out.println("进入了webSerivce");
		String methodName = "InviteMyFriend";
		// The first argument is the XML namespace and the second the operation name; the request
		// element is written under both, so they must match the remote operation's declaration.
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("aid", aid);
		request.addProperty("sendUid", sendUid);
		request.addProperty("toUserIDs", toUserIDs);

		Log.i("aid ", aid + " ");
		Log.i("sendUid ", sendUid + "");
		// toUserIDs must not be null, because toString() is called on it here before any request
		// is built into an envelope or sent.
		Log.i("toUserIDs ", toUserIDs.toString());

		// VER11 makes ksoap2 write a SOAP 1.1 envelope, the version whose SOAPAction header is
		// filled from the first argument of call below.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// The transport is bound to one endpoint; OUT_TIME is not declared in this class and
		// reaches it through WebService.
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ActivityService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		// dotNet switches ksoap2 to the .NET-compatible encoding used by .asmx services. It has to
		// be set before call, because the request is serialized inside call.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// The SOAPAction is namespace plus operation name, the same name used for the request
		// element, so changing methodName keeps both in step. call writes the envelope, waits for
		// the reply and fills the envelope's incoming body, so getResponse is only meaningful
		// after this returns.
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		// getResponse returns the first value in the reply body, and a server fault surfaces there
		// as ksoap2's SoapFault, an IOException. Boolean.valueOf is true only for "true" in any
		// letter case, so a reply of "True" gives true while "1", "yes" or empty text give false.
		boolean result = Boolean.valueOf(envelope.getResponse().toString());
		System.out.println("result:" + result);
		return result;
	}

	/**
	 * Sends IsInterest to the activity endpoint. The Java parameter mUid travels under the key
	 * "uid", so renaming the parameter is harmless but renaming the key is not. The reply text is
	 * read as a boolean the same way as in getInviteMyFriend.
	 */
	public static boolean getIsInteresttrationActivity(long aid, long mUid)
			throws IOException, XmlPullParserException {
		System.out.println("进入了webSerivce");
		String methodName = "IsInterest";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("aid", aid);
		request.addProperty("uid", mUid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ActivityService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		boolean result = Boolean.valueOf(envelope.getResponse().toString());
		System.out.println("result:" + result);
		return result;
	}

	/**
	 * Sends ActivityInterest to the activity endpoint, with actId under "aid" and userid under
	 * "uid". Unlike the two methods above, the reply is parsed with Long.valueOf. A reply of "17"
	 * returns 17, while text such as "true" or an empty reply throws NumberFormatException out of
	 * this method.
	 */
	public static long getActivityInterest(long actId, long userid)
			throws IOException, XmlPullParserException {
		System.out.println("进入了webSerivce");
		String methodName = "ActivityInterest";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("aid", actId);
		request.addProperty("uid", userid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ActivityService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		// Long.valueOf boxes the value and it is auto-unboxed into the primitive result.
		long result = Long.valueOf(envelope.getResponse().toString());
		System.out.println("result---:" + result);
		return result;
	}

	/**
	 * 获取用户信息列表
	 * 
	 * @param x
	 * @param y
	 * @param userType
	 * @param pageIndex
	 * @param pageSize
	 * @param aid
	 * @param cid
	 * @param pid
	 * @param sex
	 * @param ageA
	 * @param ageB
	 * @param hangye
	 * @param keyword
	 * @param orderby
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static List<UserAccount> getUserAccount(String x, String y,
			int userType, int pageIndex, int pageSize, long aid, long cid,
			long pid, int sex, int ageA, int ageB, long hangye, String keyword,
			int orderby) throws IOException, XmlPullParserException {
		// Calls getUserList on the shop endpoint with location, paging and filter values. The
		// coordinate keys here are the uppercase "X" and "Y", while every other method sends
		// lowercase "x" and "y". Keys must match the remote parameter names exactly, so the case
		// cannot be unified.
		String methodName = "getUserList";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("X", x);
		request.addProperty("Y", y);
		System.out.println("y:" + y);
		request.addProperty("userType", userType);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		request.addProperty("aid", aid);
		request.addProperty("cid", cid);
		request.addProperty("pid", pid);
		request.addProperty("sex", sex);
		request.addProperty("ageA", ageA);
		request.addProperty("ageB", ageB);
		request.addProperty("hangye", hangye);
		request.addProperty("keyword", keyword);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		// The list operation answers with a complex element whose direct children are the
		// individual users, which is why the response is cast to SoapObject rather than read as
		// text.
		SoapObject result = (SoapObject) envelope.getResponse();
		// getPropertyCount is the number of direct children. With three users in the page, count
		// is 3 and the loop visits indices 0, 1 and 2.
		int count = result.getPropertyCount();
		System.out.println("result:" + result);
		System.out.println("个数：" + count);
		List<UserAccount> users = new ArrayList<UserAccount>();
		for (int i = 0; i < count; i++) {
			// The cast assumes every child is itself a complex element carrying one user's fields.
			SoapObject child = (SoapObject) result.getProperty(i);
			System.out.println("child:" + child);
			// A null child is skipped, so the returned list can be shorter than count. Users keep
			// the order the server sent them in.
			if (child != null) {
				UserAccount user = praseUser(child);
				users.add(user);
			}
		}
		return users;
	}

	/**
	 * 获取用户的好友或通讯录好友
	 * 
	 * @param uid
	 * @param type
	 * @param pageIndex
	 * @param pageSize
	 * @param x
	 * @param y
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static List<UserAccount> getFriends(long uid, int type,
			int pageIndex, int pageSize, String x, String y)
			throws IOException, XmlPullParserException {
		// Calls getFriendsOrContacts with the user id, a type selector, paging and coordinates.
		// Unlike getUserAccount, the response is checked for null. A reply without a value leaves
		// count at 0, the loop never runs, and the caller gets an empty list rather than an
		// exception.
		String methodName = "getFriendsOrContacts";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("type", type);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		request.addProperty("x", x);
		request.addProperty("y", y);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		int count = 0;
		// Only when a result exists is its child count read. This guard is what keeps
		// result.getProperty in the loop from being reached on a null result.
		if (result != null) {
			count = result.getPropertyCount();
		}
		System.out.println("result:" + result);
		System.out.println("\ufffd\ufffd\ufffd\u0475\ufffd\ufffd\ufffd\ufffd\ufffd:"
				+ count);
		List<UserAccount> users = new ArrayList<UserAccount>();
		for (int i = 0; i < count; i++) {
			SoapObject child = (SoapObject) result.getProperty(i);
			System.out.println("child:" + child);
			if (child != null) {
				UserAccount user = praseUser(child);
				users.add(user);
			}
		}
		return users;
	}

	/**
	 * 获取求助的回复
	 * 
	 * @param aid
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static List<QuestionReply> getQuestionReplies(long aid)
			throws IOException, XmlPullParserException {
		// Calls getQuestionReplies with only the question's aid. Each child of the reply is handed
		// to praseQuestionReply. The response is used without a null check before its child count
		// is read.
		String methodName = "getQuestionReplies";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("aid", aid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		System.out.println("getQuestionReplies aid:" + aid);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		int count = result.getPropertyCount();
		System.out.println("result:" + result);
		System.out.println("条数:" + count);
		// The list is filled in server order. Null children are left out, so its size is at most
		// the reported child count.
		List<QuestionReply> replys = new ArrayList<QuestionReply>();
		for (int i = 0; i < count; i++) {
			SoapObject child = (SoapObject) result.getProperty(i);
			System.out.println("child:" + child);
			if (child != null) {
				QuestionReply reply = praseQuestionReply(child);
				replys.add(reply);
			}
		}
		System.out.println("replies:" + replys);
		return replys;
	}

	/**
	 * 获取最近联系的用户
	 * 
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @param x
	 * @param y
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static List<UserAccount> getRecentAccounts(long uid, int pageIndex,
			int pageSize, String x, String y) throws IOException,
			XmlPullParserException {
		// Calls getRecentAccounts with paging and coordinates. Parsing is handed to
		// getUserAccounts, so a null reply yields an empty list here as well.
		String methodName = "getRecentAccounts";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		request.addProperty("x", x);
		request.addProperty("y", y);
		System.out.println("getRecentAccounts");
		System.out.println("uid:" + uid);
		System.out.println("pageIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		System.out.println("x:" + x);
		System.out.println("y:" + y);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		// The cast passes null through when the reply carries no value, and getUserAccounts turns
		// that into an empty list.
		SoapObject result = (SoapObject) envelope.getResponse();
		return getUserAccounts(result);
	}

	/**
	 * 根据年龄、在线时间、坐标、性别、空闲时间搜索用户
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @param sex
	 * @param ageA
	 * @param ageB
	 * @param lastLoginMins
	 * @param nickName
	 * @param x
	 * @param y
	 * @param freeTime
	 * @param myUid
	 *            请求者的uid
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static List<UserAccount> getUserAccountByAround(int pageIndex,
			int pageSize, int sex, int ageA, int ageB, int lastLoginMins,
			String nickName, String x, String y, String freeTime, long myUid)
			throws IOException, XmlPullParserException {
		// Calls YuexinSearch, the nearby-user search, with paging, sex, an age range,
		// lastLoginMins, nickName, coordinates, freeTime and the caller's own id. The caller's id
		// is sent under the key "myUID" in that exact case. The numeric filters go out as typed
		// ints, while nickName, the coordinates and freeTime go out as strings.
		String methodName = "YuexinSearch";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		request.addProperty("sex", sex);
		request.addProperty("ageA", ageA);
		request.addProperty("ageB", ageB);
		request.addProperty("lastLoginMins", lastLoginMins);
		request.addProperty("nickName", nickName);
		request.addProperty("x", x);
		request.addProperty("y", y);
		request.addProperty("freeTime", freeTime);
		request.addProperty("myUID", myUid);
		System.out.println("getUserAccountByAround");
		System.out.println("pageIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		System.out.println("sex:" + sex);
		System.out.println("ageA:" + ageA);
		System.out.println("ageB:" + ageB);
		System.out.println("lastLoginMins:" + lastLoginMins);
		System.out.println("nickName:" + nickName);
		System.out.println("x:" + x);
		System.out.println("y:" + y);
		System.out.println("freeTime:" + freeTime);
		System.out.println("myUID:" + myUid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		// Parsing is shared with getRecentAccounts through getUserAccounts, so any change to how
		// users are read from a list applies to both searches.
		SoapObject result = (SoapObject) envelope.getResponse();
		return getUserAccounts(result);
	}

	/**
	 * Turns a list-shaped reply into UserAccount objects, calling praseUser once per non-null
	 * child. A null result returns the freshly created empty list. Callers therefore always get a
	 * new, modifiable ArrayList and never null; a reply with zero children also gives an empty
	 * list.
	 */
	private static List<UserAccount> getUserAccounts(SoapObject result) {
		List<UserAccount> users = new ArrayList<UserAccount>();
		if (result != null) {
			int count = result.getPropertyCount();
			System.out.println("result:" + result);
			System.out.println("条数:" + count);
			for (int i = 0; i < count; i++) {
				SoapObject child = (SoapObject) result.getProperty(i);
				System.out.println("child:" + child);
				if (child != null) {
					UserAccount user = praseUser(child);
					users.add(user);
				}
			}
			return users;
		} else {
			return users;
		}
	}

	/**
	 * 用户求助查看
	 * 
	 * @param uid
	 *            用户ID
	 * @param groupdID
	 *            分组ID
	 * @param pageIndex
	 *            页索引
	 * @param pageSize
	 *            页长度
	 * @param x
	 *            经度
	 * @param y
	 *            维度
	 * @param state
	 *            状态
	 * @param key
	 *            关键字
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static List<Question> getQuestions(long uid, long groupdID,
			int pageIndex, int pageSize, String x, String y, int state,
			String key) throws IOException, XmlPullParserException {
		// Calls getQuestions with user, group, paging, coordinates, state and keyword. The group
		// key is spelled "groupdID" to match the remote parameter, while addQuestion sends its
		// group as "groupid". Null-safe like getUserAccounts, but each child goes to
		// praseQuestion.
		String methodName = "getQuestions";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("groupdID", groupdID);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		request.addProperty("x", x);
		request.addProperty("y", y);
		request.addProperty("state", state);
		request.addProperty("key", key);
		System.out.println("uid:" + uid);
		System.out.println("groupdID:" + groupdID);
		System.out.println("state:" + state);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		List<Question> questions = new ArrayList<Question>();
		if (result != null) {
			int count = result.getPropertyCount();
			System.out.println("result:" + result);
			System.out.println("条数:" + count);
			for (int i = 0; i < count; i++) {
				SoapObject child = (SoapObject) result.getProperty(i);
				System.out.println("child:" + child);
				if (child != null) {
					Question question = praseQuestion(child);
					questions.add(question);
				}
			}
			return questions;
		} else {
			return questions;
		}
	}

	/**
	 * 根据uid获得用户
	 * 
	 * @param uid
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static UserAccount getUserByID(long uid) throws IOException,
			XmlPullParserException {
		// Calls getUserAccountByID and hands the whole response, not a child of it, to praseUser,
		// because this operation returns one user element. What a null reply (for instance an
		// unknown id) turns into is decided inside praseUser.
		String methodName = "getUserAccountByID";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		SoapObject result = null;
		result = (SoapObject) envelope.getResponse();
		System.out.println("result:" + result);
		return praseUser(result);
	}

	/**
	 * 根据用户名获得用户
	 * 
	 * @param username
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static UserAccount getUserByName(String username)
			throws IOException, XmlPullParserException {
		// Same single-user pattern as getUserByID, but the user is looked up by the "username"
		// key. The reply element is passed directly to praseUser.
		String methodName = "getUserAccountByName";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("username", username);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		SoapObject result = null;
		result = (SoapObject) envelope.getResponse();
		System.out.println("result:" + result);
		return praseUser(result);
	}

	/**
	 * 登录
	 * 
	 * @param username
	 * @param password
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static UserAccount login(String username, String password,
			String x, String y) throws IOException, XmlPullParserException {
		// Calls userLogin with the credentials under "userName" and "userPwd" plus the current
		// coordinates as strings. The reply is one user element parsed by praseUser, so login
		// yields the same UserAccount shape as getUserByID.
		String methodName = "userLogin";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("userName", username);
		request.addProperty("userPwd", password);
		request.addProperty("x", x);
		request.addProperty("y", y);
		System.out.println("login");
		System.out.println("userName:" + username);
		// Only the label is printed for the password, so its value does not reach standard output.
		System.out.println("userPwd:");
		System.out.println("x:" + x);
		System.out.println("y:" + y);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		// getResponse only reads the reply already parsed by call. Calling it twice, here and on
		// the next line, makes no second network request.
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		SoapObject result = (SoapObject) envelope.getResponse();
		System.out.println("result:" + result);
		return praseUser(result);
	}

	/**
	 * 点赞
	 * 
	 * @param uid
	 *            用户ID
	 * @param fid
	 *            被点赞人ID
	 * @param attentionType
	 *            被点赞类型
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static boolean focus(long uid, long fid, int attentionType)
			throws IOException, XmlPullParserException {
		// Calls focus with the acting user, the target user and an attentionType code, and returns
		// the reply text read as a boolean. Anything other than "true" in some letter case, such
		// as "1", returns false.
		String methodName = "focus";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("fid", fid);
		request.addProperty("attentionType", attentionType);
		System.out.println("uid:" + uid);
		System.out.println("fid:" + fid);
		System.out.println("attentionType:" + attentionType);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("response:" + envelope.getResponse().toString());
		return Boolean.valueOf(envelope.getResponse().toString());
	}
	
	/**
	 * 点赞是否点过
	 * 
	 * @param uid
	 *            用户ID
	 * @param fid
	 *            被点赞人ID
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	
	public static boolean checkIsFocused(long uid, long fid)
			throws IOException, XmlPullParserException {
		// Calls checkIsFocused for the pair (uid, fid). The boolean comes from the reply text
		// exactly as in focus.
		String methodName = "checkIsFocused";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("fid", fid);
		System.out.println("uid:" + uid);
		System.out.println("fid:" + fid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("response:" + envelope.getResponse().toString());
		return Boolean.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 更新密码
	 * 
	 * @param userName
	 * @param agoPassword
	 * @param password
	 * @param token
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int updatePassword(String userName, String agoPassword,
			String password, String token) throws IOException,
			XmlPullParserException {
		// Calls UpdatePwd with the user name, old password, new password and token, and returns
		// the reply as an int status code whose meanings are set by the remote side. A reply of
		// "1" returns 1, while non-numeric text throws NumberFormatException. The three secret
		// values are logged by label only.
		String methodName = "UpdatePwd";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("userName", userName);
		request.addProperty("agoPassword", agoPassword);
		request.addProperty("password", password);
		request.addProperty("token", token);
		System.out.println("password:");
		System.out.println("agoPassword:");
		System.out.println("userName:" + userName);
		System.out.println("token:");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("response:" + envelope.getResponse().toString());
		return Integer.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 获得照片列表
	 * 
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static List<Photo> getPhotos(long uid, int pageIndex, int pageSize)
			throws IOException, XmlPullParserException {
		// Calls getPhotos for one page of a user's album. Each child element of the reply is
		// handed to prasePhoto, and null children are skipped.
		String methodName = "getPhotos";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		System.out.println("getPhotos");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		int count = result.getPropertyCount();
		System.out.println("result:" + result);
		System.out.println("条数:" + count);
		List<Photo> photos = new ArrayList<Photo>();
		for (int i = 0; i < count; i++) {
			SoapObject child = (SoapObject) result.getProperty(i);
			System.out.println("child:" + child);
			if (child != null) {
				Photo photo = prasePhoto(child);
				photos.add(photo);
			}
		}
		return photos;
	}

	/**
	 * 获取用户系统消息
	 * 
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static List<SystemMsg> getSystemMsgs(long uid, int pageIndex,
			int pageSize) throws IOException, XmlPullParserException {
		// Calls getSystemMsgs for one page of a user's messages. Each child is parsed with
		// praseSystemMsg, and the result keeps server order.
		String methodName = "getSystemMsgs";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		System.out.println("getSystemMsgs");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		int count = result.getPropertyCount();
		System.out.println("result:" + result);
		List<SystemMsg> friendMsgs = new ArrayList<SystemMsg>();
		for (int i = 0; i < count; i++) {
			SoapObject child = (SoapObject) result.getProperty(i);
			System.out.println("child:" + child);
			if (child != null) {
				SystemMsg friendMsg = praseSystemMsg(child);
				friendMsgs.add(friendMsg);
			}
		}
		return friendMsgs;
	}

	/**
	 * 回复留言
	 * 
	 * @param uid
	 * @param rid
	 * @param content
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int getReplyContentResult(long uid, long rid, String content,
			String uploadImageStr) throws IOException, XmlPullParserException {
		// Calls getReplyContentResult to post a reply under rid, with text and an image string.
		// The image travels inside the SOAP body as an ordinary string property. The int result
		// comes from Integer.valueOf on the reply text.
		String methodName = "getReplyContentResult";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("rid", rid);
		request.addProperty("content", content);
		request.addProperty("uploadImageStr", uploadImageStr);
		System.out.println("getReplyContentResult");
		System.out.println("uid:" + uid);
		System.out.println("rid:" + rid);
		System.out.println("content" + content);
		System.out.println("uploadImageStr" + uploadImageStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Integer.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 回复求助
	 * 
	 * @param uid
	 * @param qid
	 * @param content
	 * @param x
	 * @param y
	 * @param adds
	 * @param uploadImageStr
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int getReplyQuestionResult(long uid, long qid,
			String content, String x, String y, String adds,
			String uploadImageStr) throws IOException, XmlPullParserException {
		// Calls getReplyQuestionResult to answer question qid, sending the content, coordinates,
		// the adds string and an image string. The int result is parsed as in
		// getReplyContentResult, so non-numeric reply text throws NumberFormatException.
		String methodName = "getReplyQuestionResult";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("qid", qid);
		request.addProperty("content", content);
		request.addProperty("x", x);
		request.addProperty("y", y);
		request.addProperty("adds", adds);
		request.addProperty("uploadImageStr", uploadImageStr);
		System.out.println("getReplyQuestionResult");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Integer.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 用户求助
	 * 
	 * @param uid
	 * @param groupid
	 * @param content
	 * @param x
	 * @param y
	 * @param adds
	 * @param uploadImageStr
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int addQuestion(long uid, long groupid, String content,
			String x, String y, String adds, String uploadImageStr)
			throws IOException, XmlPullParserException {
		// Calls addQuestion to post a new question. The group is sent under the key "groupid", not
		// the "groupdID" key used by getQuestions. The int status comes from the reply text.
		String methodName = "addQuestion";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("groupid", groupid);
		request.addProperty("content", content);
		request.addProperty("x", x);
		request.addProperty("y", y);
		request.addProperty("adds", adds);
		request.addProperty("uploadImageStr", uploadImageStr);
		System.out.println("addQuestion");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Integer.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 注册
	 * 
	 * @param name
	 * @param email
	 * @param password
	 * @param x
	 * @param y
	 * @param nick
	 * @param sex
	 * @param avatar
	 * @param age
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int register(String name, String email, String password,
			String x, String y, String nick, String sex, String avatar,
			String age) throws IOException, XmlPullParserException {
		// Calls register with every profile field as a string, including sex and age, which other
		// methods send as boolean or int. The caller must format those values as text the remote
		// side accepts.
		String methodName = "register";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("name", name);
		request.addProperty("email", email);
		request.addProperty("password", password);
		request.addProperty("x", x);
		request.addProperty("y", y);
		request.addProperty("nick", nick);
		request.addProperty("sex", sex);
		request.addProperty("avatar", avatar);
		request.addProperty("age", age);
		// The token is a literal in this method rather than a parameter, so every registration
		// sends the same value no matter who calls.
		request.addProperty("token", "YOUR_REGISTER_TOKEN");
		System.out.println("register");
		System.out.println("name:" + name);
		System.out.println("email:" + email);
		System.out.println("password:");
		System.out.println("x:" + x);
		System.out.println("y:" + y);
		System.out.println("nick:" + nick);
		System.out.println("sex:" + sex);
		System.out.println("avatar:" + avatar);
		System.out.println("age:" + age);
		System.out.println("token:");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		// The int reply is the registration status code; non-numeric reply text throws
		// NumberFormatException.
		return Integer.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 添加相片
	 * 
	 * @param uid
	 * @param photoname
	 * @param uploadImageStr
	 * @param token
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int addPhoto(long uid, String photoname, String uploadImageStr, String token)
			throws IOException, XmlPullParserException {
		// Calls addPhoto with the owner, a photo name, the image string and a token. The status
		// comes back as an int from the reply text.
		String methodName = "addPhoto";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("photoname", photoname);
		request.addProperty("uploadImageStr", uploadImageStr);
		request.addProperty("token", token);
		System.out.println("uid:" + uid);
		System.out.println("photoname:" + photoname);
		System.out.println("uploadImageStr:" + uploadImageStr);
		System.out.println("token:");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("response:" + envelope.getResponse().toString());
		return Integer.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 获取该用户的悠值记录
	 */
	public static List<UVRecord> getUVRecords(long uid, int pageIndex,
			int pageSize, int type) throws IOException, XmlPullParserException {
		// Calls getUVRecord (singular on the remote side) with paging and a type selector. The
		// reply is null-checked, and each non-null child becomes a UVRecord through praseUVRecord.
		String methodName = "getUVRecord";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		request.addProperty("type", type);
		System.out.println("getUVRecords");
		System.out.println("uid:" + uid);
		System.out.println("pageIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		System.out.println("type:" + type);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		// The response is printed before it is cast. Both reads see the same value already parsed
		// by call.
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		List<UVRecord> records = new ArrayList<UVRecord>();
		SoapObject result = (SoapObject) envelope.getResponse();
		if (result != null) {
			int count = result.getPropertyCount();
			for (int i = 0; i < count; i++) {
				SoapObject child = (SoapObject) result.getProperty(i);
				System.out.println("child:" + child);
				if (child != null) {
					UVRecord record = praseUVRecord(child);
					records.add(record);
				}
			}
			return records;
		} else {
			return records;
		}
	}

	/**
	 * 获取留言
	 */
	public static List<Dynamic> getDynamics(long uid, int pageIndex,
			int pageSize) throws IOException, XmlPullParserException {
		// Calls getMyMessage for one page of a user's entries. Each child becomes a Dynamic
		// through praseDynamic, and a null reply gives an empty list.
		String methodName = "getMyMessage";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		System.out.println("getUVRecords");
		System.out.println("uid:" + uid);
		System.out.println("pageIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		List<Dynamic> dynamics = new ArrayList<Dynamic>();
		SoapObject result = (SoapObject) envelope.getResponse();
		if (result != null) {
			int count = result.getPropertyCount();
			for (int i = 0; i < count; i++) {
				SoapObject child = (SoapObject) result.getProperty(i);
				System.out.println("child:" + child);
				if (child != null) {
					Dynamic dynamic = praseDynamic(child);
					dynamics.add(dynamic);
				}
			}
			return dynamics;
		} else {
			return dynamics;
		}
	}

	/**
	 * 我的好友讨论
	 * 
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static List<Dynamic> getMyFriendDynamics(long uid, int pageIndex,
			int pageSize) throws IOException, XmlPullParserException {
		// Calls getMyFriendMessage and parses the reply with the same praseDynamic as getDynamics,
		// so a change to that parser affects both lists. A null reply returns an empty list.
		String methodName = "getMyFriendMessage";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		System.out.println("getUVRecords");
		System.out.println("uid:" + uid);
		System.out.println("pageIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		List<Dynamic> dynamics = new ArrayList<Dynamic>();
		SoapObject result = (SoapObject) envelope.getResponse();
		if (result != null) {
			int count = result.getPropertyCount();
			for (int i = 0; i < count; i++) {
				SoapObject child = (SoapObject) result.getProperty(i);
				System.out.println("child:" + child);
				if (child != null) {
					Dynamic dynamic = praseDynamic(child);
					dynamics.add(dynamic);
				}
			}
			return dynamics;
		} else {
			return dynamics;
		}
	}

	/**
	 * 获取一个用户的勋章或全部勋章表
	 * 
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @param isAll
	 *            如果为真，为全部勋章，否则为用户的勋章
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static List<Medal> getAllMedal(long uid, int pageIndex,
			int pageSize, boolean isAll) throws IOException,
			XmlPullParserException {
		// Calls GetAllMedal with the isAll flag sent as a typed boolean under the key "IsAll"
		// (capital I). Which medal set comes back is decided remotely from that flag. Each child
		// goes to praseMedal.
		String methodName = "GetAllMedal";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		request.addProperty("IsAll", isAll);
		System.out.println("getAllMedal");
		System.out.println("uid:" + uid);
		System.out.println("pageIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		System.out.println("isAll:" + isAll);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		List<Medal> medals = new ArrayList<Medal>();
		SoapObject result = (SoapObject) envelope.getResponse();
		if (result != null) {
			int count = result.getPropertyCount();
			for (int i = 0; i < count; i++) {
				SoapObject child = (SoapObject) result.getProperty(i);
				System.out.println("child:" + child);
				if (child != null) {
					Medal medal = praseMedal(child);
					medals.add(medal);
				}
			}
			return medals;
		} else {
			return medals;
		}
	}

	/**
	 * 获取一个活动的留言
	 * 
	 * @param aid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static List<ActivityTalk> getActivityTalks(long aid, int pageIndex,
			int pageSize) throws IOException, XmlPullParserException {
		// Calls getActivityTalks for one page of an activity's messages. Each non-null child is
		// parsed by praseActivityTalk, and a null reply yields an empty list.
		String methodName = "getActivityTalks";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("aid", aid);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		System.out.println("getActivityTalks");
		System.out.println("aid:" + aid);
		System.out.println("pageIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		List<ActivityTalk> list = new ArrayList<ActivityTalk>();
		SoapObject result = (SoapObject) envelope.getResponse();
		if (result != null) {
			int count = result.getPropertyCount();
			for (int i = 0; i < count; i++) {
				SoapObject child = (SoapObject) result.getProperty(i);
				System.out.println("child:" + child);
				if (child != null) {
					ActivityTalk talk = praseActivityTalk(child);
					list.add(talk);
				}
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * 添加一个留言
	 * 
	 * @param aid
	 * @param uid
	 * @param content
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static Boolean addActivityTalks(long aid, long uid, String content)
			throws IOException, XmlPullParserException {
		// Calls addActivityTalk (singular remote name) with activity, user and text. The declared
		// return type is the boxed Boolean, but Boolean.valueOf(String) returns TRUE or FALSE and
		// never null, so unboxing the result cannot fail.
		String methodName = "addActivityTalk";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("aid", aid);
		request.addProperty("uid", uid);
		request.addProperty("content", content);
		System.out.println("addActivityTalks");
		System.out.println("aid:" + aid);
		System.out.println("uid:" + uid);
		System.out.println("content:" + content);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Boolean.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 查看自己的开始事项
	 * 
	 * @param uid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */

	public static List<StageDetails> getOwnerStageDetailsByPage(long uid,
			int pageIndex, int pageSize) throws IOException,
			XmlPullParserException {
		// Calls getOwnerStageDetailsByPage for one page of the user's own stage entries. Each
		// child goes to praseStageDetails. The response's child count is read without a null
		// check.
		String methodName = "getOwnerStageDetailsByPage";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		System.out.println("uid:" + uid);
		System.out.println("pageIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		int count = result.getPropertyCount();
		System.out.println("result:" + result);
		System.out.println("\ufffd\ufffd\u0328\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"
				+ count);
		List<StageDetails> stageDetails = new ArrayList<StageDetails>();
		for (int i = 0; i < count; i++) {
			SoapObject child = (SoapObject) result.getProperty(i);
			System.out.println("child:" + child);
			if (child != null) {
				StageDetails curStageDetail = praseStageDetails(child);
				stageDetails.add(curStageDetail);
			}
		}
		System.out.println("stageDetails:" + stageDetails);
		return stageDetails;
	}

	/**
	 * 用户删除自己的活动照片
	 * 
	 * @param id
	 *            删除照片id
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int delStarthingsPhoto(long id) throws IOException,
			XmlPullParserException {
		// Calls DeletePhotoById on the activity endpoint, while delUserPhoto deletes album photos
		// through the shop endpoint. Only the photo id is sent, with no user id or token, and the
		// reply is read as an int status.
		String methodName = "DeletePhotoById";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("id", id);
		System.out.println("id:" + id);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ActivityService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		return Integer.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 删除用户相册中的照片
	 * 
	 * @param uid
	 * @param pid
	 *            相册中照片的id
	 * @param token
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int delUserPhoto(long uid, long pid, String token)
			throws IOException, XmlPullParserException {
		// Calls DelUserPhoto with the owner id, the album photo id and a token. The int status is
		// parsed from the reply text, so non-numeric text throws NumberFormatException.
		String methodName = "DelUserPhoto";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("pid", pid);
		request.addProperty("token", token);
		System.out.println("uid:" + uid);
		System.out.println("pid:" + pid);
		System.out.println("token:");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		return Integer.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 得到活动照片列表
	 * 
	 * @param aid
	 * @param pageIndex
	 * @param pageSize
	 * @return
	 */
	public static List<ActivityImage> getActivityImages(long aid,
			int pageIndex, int pageSize) throws IOException,
			XmlPullParserException {
		// Calls getActivityPhotos. The page index goes under the key "pIndex", unlike the
		// "pageIndex" key used by every other paged call, and the remote operation depends on that
		// exact name. Each child is parsed with praseActivityImage.
		String methodName = "getActivityPhotos";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("aid", aid);
		request.addProperty("pIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		System.out.println("aid:" + aid);
		System.out.println("pIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		int count = result.getPropertyCount();
		System.out.println("result:" + result);

		List<ActivityImage> images = new ArrayList<ActivityImage>();
		for (int i = 0; i < count; i++) {
			SoapObject child = (SoapObject) result.getProperty(i);
			System.out.println("child:" + child);
			if (child != null) {
				ActivityImage image = praseActivityImage(child);
				images.add(image);
			}
		}
		System.out.println("images:" + images);
		return images;
	}

	/**
	 * 得到参加这个活动的所有人用户信息列表
	 * 
	 * @param aid
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static List<UserAccount> getActivityUserList(long aid)
			throws IOException, XmlPullParserException {
		// Calls getActivityUserList with only the activity id, so there are no paging arguments
		// and the whole participant list comes back in one reply. Each child is parsed by
		// praseUser.
		String methodName = "getActivityUserList";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("aid", aid);
		System.out.println("aid:" + aid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		int count = result.getPropertyCount();
		System.out.println("result:" + result);

		List<UserAccount> userAccounts = new ArrayList<UserAccount>();
		for (int i = 0; i < count; i++) {
			SoapObject child = (SoapObject) result.getProperty(i);
			System.out.println("child:" + child);
			if (child != null) {
				UserAccount user = praseUser(child);
				userAccounts.add(user);
			}
		}
		System.out.println("userAccounts:" + userAccounts);
		return userAccounts;
	}

	/**
	 * 加入活动
	 * 
	 * @param aid
	 * @param uid
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static long joinActivity(long aid, long uid) throws IOException,
			XmlPullParserException {
		// Calls joinActivity and returns the reply parsed with Long.valueOf. A reply of "0"
		// returns 0, while text such as "false" throws NumberFormatException.
		String methodName = "joinActivity";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("aid", aid);
		request.addProperty("uid", uid);
		System.out.println("joinActivity");
		System.out.println("aid:" + aid);
		System.out.println("uid:" + uid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Long.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 修改活动状态
	 * 
	 * @param aid
	 * @param uid
	 * @param state
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static Boolean modifyActivityState(long aid, long uid, String state)
			throws IOException, XmlPullParserException {

		// Calls modifyActivityState with the new state passed as a string, exactly as the caller
		// formats it. The result is the boxed Boolean from Boolean.valueOf, which is never null.
		String methodName = "modifyActivityState";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("aid", aid);
		request.addProperty("uid", uid);
		request.addProperty("state", state);
		System.out.println("modifyActivityState");
		System.out.println("aid:" + aid);
		System.out.println("uid:" + uid);
		System.out.println("state:" + state);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Boolean.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 用户未读消息
	 * 
	 * @param uid
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int getNotReadSysMsgsCount(long uid) throws IOException,
			XmlPullParserException {

		// Calls getNotReadSystemMegCount, whose name must stay spelled as the remote side declares
		// it. The reply text is the count, so "5" returns 5.
		String methodName = "getNotReadSystemMegCount";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		System.out.println("getNotReadSysMsgsCount");
		System.out.println("uid:" + uid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);

		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Integer.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 修改用户详细信息
	 * 
	 * @param uid
	 * @param nick
	 * @param sex
	 * @param birthday
	 * @param qianming
	 * @param jieshao
	 * @param hometownAreaID
	 * @param nowAreaID
	 * @param blood
	 * @param loveType
	 * @param token
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int modifyAllUserInfo(long uid, String nick, boolean sex,
			String birthday, String qianming, String jieshao,
			long hometownAreaID, long nowAreaID, int blood, int loveType,
			String Website, int Business, String Address, String AlwaysPlace,
			String Company, String School, String mobile, String token)
			throws IOException, XmlPullParserException {
		// Calls ManageAllInfor with eighteen properties. ksoap2 writes them in the order they are
		// added, and the mixed-case keys such as "Website", "Business" and "AlwaysPlace" must
		// match the remote parameters exactly. sex is sent as a typed boolean here, unlike
		// register. The int status comes from the reply text.
		String methodName = "ManageAllInfor";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("nick", nick);
		request.addProperty("sex", sex);
		request.addProperty("birthday", birthday);
		request.addProperty("qianming", qianming);
		request.addProperty("jieshao", jieshao);
		request.addProperty("hometownAreaID", hometownAreaID);
		request.addProperty("nowAreaID", nowAreaID);
		request.addProperty("blood", blood);
		request.addProperty("loveType", loveType);
		request.addProperty("Website", Website);
		request.addProperty("Business", Business);
		request.addProperty("Address", Address);
		request.addProperty("AlwaysPlace", AlwaysPlace);
		request.addProperty("Company", Company);
		request.addProperty("School", School);
		request.addProperty("mobile", mobile);
		request.addProperty("token", token);
		System.out.println("modifyUserInfo");
		System.out.println("uid:" + uid);
		System.out.println("nick:" + nick);
		System.out.println("sex:" + sex);
		System.out.println("birthday:" + birthday);
		System.out.println("qianming:" + qianming);
		System.out.println("jieshao:" + jieshao);
		System.out.println("hometownAreaID:" + hometownAreaID);
		System.out.println("nowAreaID:" + nowAreaID);
		System.out.println("blood:" + blood);
		System.out.println("loveType:" + loveType);
		System.out.println("Website:" + Website);
		System.out.println("Business:" + Business);
		System.out.println("AlwaysPlace:" + AlwaysPlace);
		System.out.println("Address:" + Address);
		System.out.println("Company:" + Company);
		System.out.println("School:" + School);
		System.out.println("mobile:" + mobile);
		System.out.println("token:");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Integer.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 修改用户部分信息
	 * 
	 * @param uid
	 * @param nick
	 * @param sex
	 * @param birthday
	 * @param qianming
	 * @param jieshao
	 * @param hometownAreaID
	 * @param nowAreaID
	 * @param blood
	 * @param loveType
	 * @param token
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int modifyUserInfo(long uid, String nick, boolean sex,
			String birthday, String qianming, String jieshao,
			long hometownAreaID, long nowAreaID, int blood, int loveType,
			String token) throws IOException, XmlPullParserException {
		// Calls ManageInfor with the first ten profile fields of ManageAllInfor plus the token,
		// leaving out the contact and work fields. The keys and types match the shared fields of
		// modifyAllUserInfo.
		String methodName = "ManageInfor";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("nick", nick);
		request.addProperty("sex", sex);
		request.addProperty("birthday", birthday);
		request.addProperty("qianming", qianming);
		request.addProperty("jieshao", jieshao);
		request.addProperty("hometownAreaID", hometownAreaID);
		request.addProperty("nowAreaID", nowAreaID);
		request.addProperty("blood", blood);
		request.addProperty("loveType", loveType);
		request.addProperty("token", token);
		System.out.println("modifyUserInfo");
		System.out.println("uid:" + uid);
		System.out.println("nick:" + nick);
		System.out.println("sex:" + sex);
		System.out.println("birthday:" + birthday);
		System.out.println("qianming:" + qianming);
		System.out.println("jieshao:" + jieshao);
		System.out.println("hometownAreaID:" + hometownAreaID);
		System.out.println("nowAreaID:" + nowAreaID);
		System.out.println("blood:" + blood);
		System.out.println("loveType:" + loveType);
		System.out.println("token:");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Integer.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 根据aname添加相片
	 * 
	 * @param uid
	 * @param photoname
	 * @param uploadImageStr
	 * @param aname
	 * @param token
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int addPhotoByAName(long uid, String photoname,
			String uploadImageStr, String aname, String token)
			throws IOException, XmlPullParserException {
		// Calls addPhotoByAName, which is addPhoto plus an "aname" property. The int status is
		// parsed from the reply text.
		String methodName = "addPhotoByAName";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("photoname", photoname);
		request.addProperty("uploadImageStr", uploadImageStr);
		request.addProperty("aname", aname);
		request.addProperty("token", token);
		System.out.println("addPhotoByAName");
		System.out.println("uid:" + uid);
		System.out.println("photoname:" + photoname);
		System.out.println("uploadImageStr:" + uploadImageStr);
		System.out.println("aname:" + aname);
		System.out.println("token:");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Integer.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 用户头像修改
	 * 
	 * @param uid
	 * @param fileStr
	 * @param token
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static boolean updateUserAv(long uid, String fileStr, String token)
			throws IOException, XmlPullParserException {
		// Calls UpdateUserAv with the user, a file string and a token. The success flag is the
		// reply text read by Boolean.valueOf, so only "true" in some letter case counts as
		// success.
		String methodName = "UpdateUserAv";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("fileStr", fileStr);
		request.addProperty("token", token);
		System.out.println("updateUserAv");
		System.out.println("uid:" + uid);
		System.out.println("fileStr:" + fileStr);
		System.out.println("token:");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Boolean.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 是否按过加入活动
	 * 
	 * @param aid
	 * @param uid
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int isJoined(long aid, long uid) throws IOException,
			XmlPullParserException {
		// Calls isJoined, whose reply is parsed as an int rather than a boolean. The remote side
		// must answer with numeric text; "true" would throw NumberFormatException.
		String methodName = "isJoined";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("aid", aid);
		request.addProperty("uid", uid);
		System.out.println("isJoined");
		System.out.println("aid:" + aid);
		System.out.println("uid:" + uid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Integer.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 更新空闲时间
	 * 
	 * @param uid
	 * @param freeTime
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static boolean updateFreeTime(long uid, String freeTime)
			throws IOException, XmlPullParserException {
		// Calls UpdateFreeTime with the user id and the freeTime string passed through unchanged,
		// and returns the reply read as a boolean.
		String methodName = "UpdateFreeTime";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("freeTime", freeTime);
		System.out.println("updateFreeTime");
		System.out.println("uid:" + uid);
		System.out.println("freeTime:" + freeTime);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Boolean.valueOf(envelope.getResponse().toString());
	}

	/**
	 * 添加通讯录
	 * 
	 * @param uid
	 * @param typeID
	 * @param contactorID
	 * @param token
	 * @return
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static int addContactRecord(long uid, int typeID, long contactorID,
			String token) throws IOException, XmlPullParserException {
		// Calls AddContactRecord with the owner, an int typeID, the contact's id and a token. The
		// int status comes from Integer.valueOf on the reply text.
		String methodName = "AddContactRecord";
		SoapObject request = new SoapObject("http://soap.service.example/", methodName);
		request.addProperty("uid", uid);
		request.addProperty("typeID", typeID);
		request.addProperty("contactorID", contactorID);
		request.addProperty("token", token);
		System.out.println("addContactRecord");
		System.out.println("uid:" + uid);
		System.out.println("typeID:" + typeID);
		System.out.println("contactorID:" + contactorID);
		System.out.println("token:");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.service.example/ShopService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.service.example/" + methodName, envelope);
		System.out.println("envelope.getResponse:" + envelope.getResponse());
		return Integer.valueOf(envelope.getResponse().toString());
	}
}
