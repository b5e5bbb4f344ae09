/*
 * Wraps the group operations of a SOAP backend as static methods. Each method builds a
 * named-parameter request and sends it synchronously with the inherited OUT_TIME timeout, then
 * turns the reply into a number, boolean, model object or list. Every method keeps the same order:
 * add parameters, create a SOAP 1.1 envelope in .NET mode, call with a SOAPAction made of the
 * namespace plus the operation name, then read getResponse(). Most operations go to
 * StraGroup.asmx; getPlanet(int, int), GetMyStars and AddStarGroup go to YueXinWebService.asmx.
 * List replies are walked child by child by the private parsers at the bottom, which fill Planet,
 * PlanetAdministrator and Dynamic objects with helpers inherited from WebService. No state is kept
 * between calls.
 */
package com.evvitix.yuexin.service;

import android.util.Log;

import com.evvitix.yuexin.model.Dynamic;
import com.evvitix.yuexin.model.Planet;
import com.evvitix.yuexin.model.PlanetAdministrator;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionReply;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class PlanetService extends WebService {
	/**
	 * Log tag for the Log.v traces; other methods log under ad hoc tags or print to System.out.
	 */
	private static final String TAG = "PlanetService";
	// 编辑星团信息
	public static long getEdit(long sid, String content, String name,
			String key, String x, String y, String adds, long uid,
			String cityName, String filesStr, int autype) throws IOException,
			XmlPullParserException {
		// The namespace and operation name must match the server's Edit method; the SOAPAction
		// passed to call below is that same namespace followed by the name, so the two change
		// together.
		SoapObject request = new SoapObject("http://soap.example/", "Edit");
		// The .NET side binds parameters by name, so each key keeps its exact spelling (filesStr
		// is sent as fileStr); sid picks the group being edited and is the one key that Post does
		// not send.
		request.addProperty("sid", sid);
		request.addProperty("content", content);
		request.addProperty("key", key);
		request.addProperty("name", name);
		request.addProperty("x", x);
		request.addProperty("y", y);
		request.addProperty("adds", adds);
		request.addProperty("uid", uid);
		request.addProperty("cityName", cityName);
		request.addProperty("fileStr", filesStr);
		request.addProperty("autype", autype);
		// SOAP 1.1 envelope, the version that asmx services accept together with a SOAPAction
		// header.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// A new transport is created for each call, using the timeout OUT_TIME from the base
		// class; no transport object is reused between calls.
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		// dotNet makes ksoap2 encode parameters in the namespace-qualified form that ASP.NET
		// services bind by name.
		envelope.dotNet = true;
		// Sets the same request object as the outgoing body, as the assignment above does.
		envelope.setOutputSoapObject(request);
		// Blocking network call; on Android it must run off the main thread, where network access
		// raises NetworkOnMainThreadException.
		httpTranstation.call("http://soap.example/Edit", envelope);
		// The reply text is parsed as a long, e.g. "1024" gives 1024; non-numeric text throws
		// NumberFormatException, which is unchecked and not declared.
		Long result = Long.valueOf(envelope.getResponse().toString());
		Log.i("result ", envelope.getResponse().toString());
		return result;
	}
	
	
	// 修改地址
	public static Boolean editAddres(long sid, String x, String y, String addres, long uid,
			String cityName) throws IOException,
			XmlPullParserException {
		// Sends the new location for group sid; x and y travel as strings and the address key is
		// spelled addres, as the server names it.
		SoapObject request = new SoapObject("http://soap.example/", "EditAddres");
		request.addProperty("sid", sid);
		request.addProperty("x", x);
		request.addProperty("y", y);
		request.addProperty("addres", addres);
		request.addProperty("uid", uid);
		request.addProperty("cityName", cityName);
		// Dumps every parameter on one verbose log entry, one per line.
		Log.v(TAG, "sid:" + sid + "\nx:" + x + "\ny:" + y + "\naddres:" + addres + "\nuid:" + uid + "\ncityName:" + cityName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/EditAddres", envelope);
		// The reply is parsed as an int and reduced to a flag: "1" or "7" give true, "0" or "-2"
		// give false.
		int result = Integer.valueOf(envelope.getResponse().toString());
		Log.i("result ", envelope.getResponse().toString());
		return result >0 ? true : false;
	}

	// 设置成员为管理员
	public static int getSetStarGroupUserAdmin(String strSID, long loginUID)
			throws IOException, XmlPullParserException {
		// The operation is SetStarGroupUserAdmins (plural), and the group id goes as the string
		// strSID, not as a number.
		SoapObject request = new SoapObject("http://soap.example/",
				"SetStarGroupUserAdmins");
		request.addProperty("strSID", strSID);
		request.addProperty("loginUID", loginUID);
		Log.i("sid", strSID);
		Log.i("loginUID", loginUID + "");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/SetStarGroupUserAdmins", envelope);
		// The integer reply is returned without interpretation, so callers decide which values
		// count as success.
		int result = Integer.valueOf(envelope.getResponse().toString());
		Log.i("getAddStarGroupdQuestion", "getAddStarGroupdQuestion  " + result);
		return result;
	}

	// 删除星团用户
	public static int getDeleteStarGroupUser(String sid, long uid)
			throws IOException, XmlPullParserException {
		// Deletes a member from group sid; note the uid argument is sent under the key loginUID.
		SoapObject request = new SoapObject("http://soap.example/", "DeleteStarGroupUser");
		request.addProperty("sid", sid);
		request.addProperty("loginUID", uid);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/DeleteStarGroupUser", envelope);
		// Raw integer reply, parsed from text; non-numeric text throws NumberFormatException.
		int result = Integer.valueOf(envelope.getResponse().toString());
		Log.i("devlog", "getDeleteStarGroupUser  " + result);
		return result;
	}

	// 在星团提出问题
	public static int getAddStarGroupdQuestion(long groupID, long uid,
			String centent, String uploadImageStr) throws IOException,
			XmlPullParserException {
		// Posts a question to group groupID; the text goes under the server key centent and
		// uploadImageStr carries the images as a string already prepared by the caller.
		SoapObject request = new SoapObject("http://soap.example/",
				"AddStarGroupdQuestion");
		request.addProperty("groupID", groupID);
		request.addProperty("uid", uid);
		request.addProperty("centent", centent);
		request.addProperty("uploadImageStr", uploadImageStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/AddStarGroupdQuestion", envelope);
		int result = Integer.valueOf(envelope.getResponse().toString());
		Log.i("getAddStarGroupdQuestion", "getAddStarGroupdQuestion  " + result);
		return result;
	}

	// 回复提问
	public static int getAddStarGroupQeutionReply(long qid, long uid,
			String centent) throws IOException, XmlPullParserException {
		// Same request pattern with the question id, author id and text; the int reply is returned
		// as it comes, with no logging.
		SoapObject request = new SoapObject("http://soap.example/",
				"AddStarGroupQeutionReply");
		request.addProperty("qid", qid);
		request.addProperty("uid", uid);
		request.addProperty("centent", centent);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/AddStarGroupQeutionReply", envelope);
		return Integer.valueOf(envelope.getResponse().toString());
	}

	// 发布星团
	public static long getPost(String content, String name, String key,
			String x, String y, String adds, long uid, String cityName,
			String filesStr, int autype) throws IOException,
			XmlPullParserException {
		// Creates a group with the same fields as Edit minus sid; the returned long is parsed from
		// the reply text.
		SoapObject request = new SoapObject("http://soap.example/", "Post");
		request.addProperty("content", content);
		request.addProperty("key", key);
		request.addProperty("name", name);
		request.addProperty("x", x);
		request.addProperty("y", y);
		request.addProperty("adds", adds);
		request.addProperty("uid", uid);
		request.addProperty("cityName", cityName);
		request.addProperty("fileStr", filesStr);
		request.addProperty("autype", autype);
		// Each parameter is echoed to standard output before sending, which Android routes to
		// logcat.
		System.out.println("content " + content);
		System.out.println("key " + key);
		System.out.println("name " + name);
		System.out.println("x " + x);
		System.out.println("y " + y);
		System.out.println("adds " + adds);
		System.out.println("uid " + uid);
		System.out.println("cityName " + cityName);
		System.out.println("fileStr " + filesStr);
		System.out.println("autype " + autype);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/Post", envelope);
		Long result = Long.valueOf(envelope.getResponse().toString());
		Log.i("result ", envelope.getResponse().toString());
		return result;
	}

	// 获取星团问题回复列表
	public static List<QuestionReply> getGetStarGroupQuestionReplys(long qid,
			int pageIndex, int pageSize) throws IOException,
			XmlPullParserException {
		// The list exists before any early exit, so callers get an empty list rather than null
		// when the reply is null.
		List<QuestionReply> replies = new ArrayList<QuestionReply>();
		SoapObject request = new SoapObject("http://soap.example/",
				"GetStarGroupQuestionReplys");
		// Parameters are sent in the order qid, pageIndex, pageSize; keys must match the server.
		System.out.println("qid:" + qid);
		request.addProperty("qid", qid);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation
				.call("http://soap.example/GetStarGroupQuestionReplys", envelope);
		// The cast assumes a complex reply object; a primitive reply would throw
		// ClassCastException here.
		SoapObject result = (SoapObject) envelope.getResponse();
		Log.i("getGetStarGroupQuestionReplys", "result " + result);
		if (result == null) {
			return replies;
		}
		int count = result.getPropertyCount();
		// Children are taken in server order and null ones are skipped, so the list can be shorter
		// than the property count, e.g. 5 children with one null give 4 replies.
		for (int i = 0; i < count; i++) {
			SoapObject child = (SoapObject) result.getProperty(i);

			QuestionReply questionReply = null;
			System.out.println("child:" + child);
			if (child != null) {
				// Each non-null child is parsed by the inherited praseQuestionReply and appended.
				questionReply = praseQuestionReply(child);
				replies.add(questionReply);
			}

		}
		return replies;
	}

	// 获取星团问题列表
	public static List<Question> getGetStarGroupQuestion(long groupID,
			long pageIndex, long pageSize) throws IOException,
			XmlPullParserException {
		// Empty result list, returned as is when the reply is null.
		List<Question> question = new ArrayList<Question>();
		SoapObject request = new SoapObject("http://soap.example/",
				"GetStarGroupQuestion");
		System.out.println("groupID:" + groupID);
		System.out.println("pageIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		request.addProperty("groupID", groupID);
		// pageIndex and pageSize are longs here and go out as Long properties, while most other
		// paged calls send ints.
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/GetStarGroupQuestion", envelope);
		// As with replies, a non-object reply would fail the cast with ClassCastException.
		SoapObject result = (SoapObject) envelope.getResponse();
		Log.i("getGetStarGroupQuestion", "result------ " + result);
		if (result == null) {
			return  question;
		}
		int count = result.getPropertyCount();
		// Same walk as for question replies: null children are skipped, the rest go through
		// praseQuestion in server order.
		for (int i = 0; i < count; i++) {
			SoapObject child = (SoapObject) result.getProperty(i);
			Question questions = null;
			System.out.println("child:" + child);
			if (child != null) {
				questions = praseQuestion(child);
				question.add(questions);
			}
		}
		return question;
	}

	// 获取星团动态列表
	public static List<Dynamic> getGetStarGroupDynamic(long groupID,
			long pageIndex, long pageSize) throws IOException,
			XmlPullParserException {
		// Fetches a page of the group's activity entries; the reply is handed to getDynamicList.
		SoapObject request = new SoapObject("http://soap.example/",
				"GetStarGroupDynamic");
		System.out.println("groupID:" + groupID);
		System.out.println("pageIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		request.addProperty("groupID", groupID);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/GetStarGroupDynamic", envelope);
		// A null reply passes through unchanged, and getDynamicList turns it into an empty list.
		SoapObject result = (SoapObject) envelope.getResponse();
		// The list is built once for this log message and again for the return value, both from
		// the same reply object.
		Log.i("getGetStarGroupDynamic", "getDynamicList(result) " + getDynamicList(result));
		return getDynamicList(result);
	}
	// 加入某个人(加入星团)
	public static int getInsertStarGroupUser(String uid,long InviteId,long sid) throws IOException,
			XmlPullParserException {
		SoapObject request = new SoapObject("http://soap.example/",
				"InsertStarGroupUser");
		request.addProperty("uid", uid);
		request.addProperty("InviteId", InviteId);
		request.addProperty("sid", sid);
		System.out.println("InviteId" + InviteId);
		System.out.print("sid" + sid);
		System.out.println("uid" + uid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/InsertStarGroupUser", envelope);
		System.out.println("result -------------++++++++++++++ " + envelope.getResponse().toString());
		// The reply text is parsed as an int after being printed once unparsed, so a non-numeric
		// reply is still visible in the output before NumberFormatException is thrown.
		int result = Integer.valueOf(envelope.getResponse().toString());
		System.out.println("result ------------- " + result);
		return result;
	}
	
	// 退星团
	public static int getExit(long uid, long gid) throws IOException,
			XmlPullParserException {
		// Exit and Join send upper-case UID and GID keys, unlike most other operations in this
		// class.
		SoapObject request = new SoapObject("http://soap.example/", "Exit");
		System.out.println("gid:" + gid);
		System.out.println("uid:" + uid);
		request.addProperty("UID", uid);
		request.addProperty("GID", gid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/Exit", envelope);
		// Integer reply returned directly; non-numeric text throws NumberFormatException.
		return Integer.valueOf(envelope.getResponse().toString());
	}
	
	// 进入星团
	public static int getJoin(long uid, long gid) throws IOException,
			XmlPullParserException {
		// Same request shape as Exit, but for the Join operation; the result is logged before
		// being returned.
		SoapObject request = new SoapObject("http://soap.example/", "Join");
		System.out.println("gid:" + gid);
		System.out.println("uid:" + uid);
		request.addProperty("UID", uid);
		request.addProperty("GID", gid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/Join", envelope);
		int result = Integer.valueOf(envelope.getResponse().toString());
		Log.i("getJoin", " result--- " + result); 
		return result;
	}
	
	//查询星团管理员
	public static List<PlanetAdministrator> getStarGroupUserAdmin(
			long StarGroupID) throws IOException, XmlPullParserException {
		// Administrators come back as a list of child objects, parsed by
		// getPlanetAdministratorList; a null reply gives an empty list.
		SoapObject request = new SoapObject("http://soap.example/",
				"GetStarGroupUserAdmin");
		System.out.println("StarGroupID:" + StarGroupID);
		request.addProperty("StarGroupID", StarGroupID);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/GetStarGroupUserAdmin",
				envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		return getPlanetAdministratorList(result);
	}
	
	// 根据星团ID号,获取该星团所有信息
	public static Planet getGetStarGroup(long starGroupID) throws IOException,
			XmlPullParserException {
		// The reply is a single group object, parsed by the private getPlanet(SoapObject)
		// overload; the public getPlanet(int, int) shares the name but fetches a page.
		SoapObject request = new SoapObject("http://soap.example/", "GetStarGroup");
		System.out.println("StarGroupID:" + starGroupID);
		request.addProperty("StarGroupID", starGroupID);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/GetStarGroup", envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		Log.i("result", ""  + result);
		// A null reply produces a Planet with default fields rather than null.
		return getPlanet(result);
	}
	
	// 获取所有星团列表
	public static List<Planet> GetStarGroups(int pageIndex,int pageSize,String x,String y) throws IOException,
			XmlPullParserException {
		// Paging values are ints and x and y are passed through as strings; the reply is read by
		// getList.
		SoapObject request = new SoapObject("http://soap.example/", "GetStarGroups");
		System.out.println("pageIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		System.out.println("x:" + x);
		System.out.println("y:" + y);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		request.addProperty("x", x);
		request.addProperty("y", y);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/GetStarGroups", envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		return getList(result);
	}
	

	// 搜索星团列表
	public static List<Planet> searchPlanets(int pageIndex,int pageSize,String x,String y,long cid,long pid,String key) throws IOException,
			XmlPullParserException {
		// All seven keys are sent on every call, including empty or zero filters for cid, pid and
		// key.
		SoapObject request = new SoapObject("http://soap.example/", "Search");
		System.out.println("pageIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		System.out.println("x:" + x);
		System.out.println("y:" + y);
		System.out.println("cid:" + cid);
		System.out.println("pid:" + pid);
		System.out.println("key:" + key);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		request.addProperty("x", x);
		request.addProperty("y", y);
		request.addProperty("cid", cid);
		request.addProperty("pid", pid);
		request.addProperty("key", key);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/Search", envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		Log.v(TAG, "result:" + result);
		// Each child of the search reply becomes one Planet, in reply order.
		return getList(result);
	}
	
	// 分页获取星团列表
	public static List<Planet> getPlanet(int pageIndex,int pageSize) throws IOException,
			XmlPullParserException {
		// Unlike the other paged calls, page numbers go as strings, e.g. pageIndex 2 becomes "2";
		// this call targets YueXinWebService.asmx.
		SoapObject request = new SoapObject("http://soap.example/", "getPlanet");
		System.out.println("pageIndex:" + pageIndex);
		System.out.println("pageSize:" + pageSize);
		request.addProperty("pageIndex", String.valueOf(pageIndex));
		request.addProperty("pageSize", String.valueOf(pageSize));
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/YueXinWebService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/getPlanet", envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		return getList(result);
	}

	// 获取我的星星列表
	public static List<Planet> GetMyStars(int pageIndex,int pageSize,String userId) throws IOException,
			XmlPullParserException {
		// userId is a String here; the reply is parsed with the same getList as the other group
		// lists.
		SoapObject request = new SoapObject("http://soap.example/", "GetMyStars");
		request.addProperty("pageIndex",pageIndex);
		request.addProperty("pageSize",pageSize);
		request.addProperty("userId",userId);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/YueXinWebService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/GetMyStars", envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		return getList(result);
	}
	
	// 获取星团成员列表
	public static List<PlanetAdministrator> getStarGroupUsers(long groupID) throws IOException,
			XmlPullParserException {
		// Members come back in the same shape as administrators, so the same parser fills
		// PlanetAdministrator objects.
		SoapObject request = new SoapObject("http://soap.example/", "GetStarGroupUsers");
		System.out.println("groupID:" + groupID);
		request.addProperty("groupID", groupID);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/GetStarGroupUsers", envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		Log.i("result", ""  + result);
		return getPlanetAdministratorList(result);
	}
	
	// 根据用户ID和星团ID获取星团信息
	public static Planet GetStraUsers(long uid, long gid) throws IOException,
			XmlPullParserException {
		// The reply for uid and gid is parsed as one group through getPlanet(SoapObject).
		SoapObject request = new SoapObject("http://soap.example/", "GetStraUsers");
		request.addProperty("uid", uid);
		request.addProperty("gid", gid);
		Log.v(TAG, "GetStraUsers\ngid:" + gid + "\nuid:" + uid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/GetStraUsers", envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		Log.i("devlog", "GetStraUsers result" + result);
		return getPlanet(result);
	}
	
	// 获取当前位置附近的星团列表
	public static List<Planet> getMyStarGroupList(long uid,int pageIndex,int pageSize,String x,String y) throws IOException,
			XmlPullParserException {
		// Position and paging are sent together with the user id; the reply list is read by
		// getList.
		SoapObject request = new SoapObject("http://soap.example/", "GetMyStarGroupList");
		request.addProperty("uid", uid);
		request.addProperty("pageIndex", pageIndex);
		request.addProperty("pageSize", pageSize);
		request.addProperty("x", x);
		request.addProperty("y", y);
		Log.v(TAG, "getMyStarGroupList");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/GetMyStarGroupList", envelope);
		SoapObject result = (SoapObject) envelope.getResponse();
		Log.i("result","result"  + result);
		return getList(result);
	}
	
	// 创建星团
	public static boolean AddStarGroup(String starName, int areaId,
			String declarative, String starRemark, String userId,String uploadImageStr)
			throws IOException, XmlPullParserException {
		// Creates a group on YueXinWebService.asmx; areaId is an int and userId a String, and the
		// reply is read as a boolean.
		SoapObject request = new SoapObject("http://soap.example/", "AddStarGroup");
		request.addProperty("starName", starName);
		request.addProperty("areaId", areaId);
		request.addProperty("declarative", declarative);
		request.addProperty("starRemark", starRemark);
		request.addProperty("userId", userId);
		request.addProperty("uploadImageStr", uploadImageStr);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/YueXinWebService.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/AddStarGroup", envelope);
		// The reply is read as text and handed to Boolean.parseBoolean below.
		String s = envelope.getResponse().toString();
		// parseBoolean ignores case, so "true" or "True" give true; any other text, including "1",
		// gives false.
		return Boolean.parseBoolean(s);
	}
	
	// 调用ExitSign，返回服务端的布尔结果
	public static boolean checkAddPower(long gid,long uid) throws IOException, XmlPullParserException{
		// Calls ExitSign with gid and uid; the text reply is parsed with the same boolean rule as
		// AddStarGroup.
		SoapObject request = new SoapObject("http://soap.example/", "ExitSign");
		request.addProperty("gid", gid);
		request.addProperty("uid", uid);
		Log.v(TAG, "checkAddPower\ngid:" + gid + "\nuid:" + uid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/ExitSign", envelope);
		String s = envelope.getResponse().toString();
		return Boolean.parseBoolean(s);
	}
	
	// 调用Sign，返回值大于0表示成功
	public static boolean addPower(long gid,long uid) throws IOException,
			XmlPullParserException {
		// Calls Sign with gid and uid under lower-case keys.
		SoapObject request = new SoapObject("http://soap.example/", "Sign");
		request.addProperty("gid", gid);
		request.addProperty("uid", uid);
		Log.v(TAG, "addPower\ngid:" + gid + "\nuid:" + uid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/Sign", envelope);
		String s = envelope.getResponse().toString();
		// The reply is parsed as a long and only positive values count: "12" gives true, "0" or
		// "-1" give false; non-numeric text throws NumberFormatException.
		return Long.parseLong(s) > 0 ? true:false;
	}
	
	// 调用Pass，返回服务端的整数结果
	public static int pass(long gid,long uid,long loginUid) throws IOException,
			XmlPullParserException {
		// Sends GID, UID and loginUID with this exact casing; the integer reply is returned
		// without interpretation.
		SoapObject request = new SoapObject("http://soap.example/", "Pass");
		request.addProperty("GID", gid);
		request.addProperty("UID", uid);
		request.addProperty("loginUID", loginUid);
		Log.v(TAG, "pass\nGID:" + gid + "\nUID:" + uid + "\nloginUID:" + loginUid);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
				"http://soap.example/StraGroup.asmx", OUT_TIME);
		envelope.bodyOut = request;
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		httpTranstation.call("http://soap.example/Pass", envelope);
		String s = envelope.getResponse().toString();
		return Integer.parseInt(s);
	}
	
	/**
	 * Builds one PlanetAdministrator per child of the reply, in order, so the list size equals the
	 * property count. The nested UserInfor object, when present and non-null, becomes the user
	 * account through praseUser. GID, SID, UID, Status and CreateTime are then read through the
	 * inherited property helpers.
	 */
	private static List<PlanetAdministrator> getPlanetAdministratorList(
			SoapObject result) {
		List<PlanetAdministrator> planetList = new ArrayList<PlanetAdministrator>();
		if (result == null) {
			return planetList;
		}
		int count = result.getPropertyCount();
		for (int i = 0; i < count; i++) {
			// The entry is created before the child is checked, so every index adds exactly one
			// object to the list.
			PlanetAdministrator adminplanet = new PlanetAdministrator();
			SoapObject child = (SoapObject) result.getProperty(i);
			if (child != null) {
				SoapObject childObject = (SoapObject) child
						.getProperty("UserInfor");
				if (childObject != null) {
					adminplanet.setUserAccount(praseUser(childObject));
				}
			}
			// Ids are read as longs, while status and creation time are kept as the reply's text.
			adminplanet.setGid(getPropertyValueLong(child, "GID"));
			adminplanet.setSid(getPropertyValueLong(child, "SID"));
			adminplanet.setUid(getPropertyValueLong(child, "UID"));
			adminplanet.setStatus(getPropertyValue(child, "Status"));
			adminplanet.setCreateTime(getPropertyValue(child, "CreateTime"));
			planetList.add(adminplanet);
		}
		return planetList;
	}

	/**
	 * Maps each child to a Planet through getPlanet(SoapObject); since that returns an empty
	 * Planet for a null child, every child adds one entry, e.g. three children give three Planets
	 * in reply order.
	 */
	private static List<Planet> getList(SoapObject result) {
		List<Planet> planetList = new ArrayList<Planet>();
		if (result == null) {
			return planetList;
		}
		int count = result.getPropertyCount();
		for (int i = 0; i < count; i++) {
			SoapObject child = (SoapObject) result.getProperty(i);
			planetList.add(getPlanet(child));
		}
		return planetList;
	}

	/**
	 * Copies the group's fields from one reply object by their server key names, using the
	 * inherited string, long, int and double helpers; a null object yields a default Planet.
	 */
	private static Planet getPlanet(SoapObject result) {

		Planet planet = new Planet();
		if (result == null) {
			return planet;
		}
		planet.setGid(getPropertyValueLong(result, "GID"));
		planet.setStatus(getPropertyValue(result, "Status"));
		planet.setG_aid(getPropertyValueLong(result, "G_AID"));
		planet.setStarname(getPropertyValue(result, "StarName"));
		planet.setStarlogo(getPropertyValue(result, "StarLogo"));
		planet.setDeclarative(getPropertyValue(result, "Declarative"));
		planet.setCreatetime(getPropertyValue(result, "CreateTime"));
		planet.setUserCount(getPropertyValueInt(result, "UserCount"));
		planet.setWeekSignCount(getPropertyValueInt(result, "WeekSignCount"));
		planet.setIsrecom(getPropertyValueInt(result, "IsRecom"));
		planet.setTag(getPropertyValue(result, "Tag"));
		planet.setAreaName(getPropertyValue(result, "AreaName"));
		planet.setStarremark(getPropertyValue(result, "StarRemark"));
		planet.setAddress(getPropertyValue(result, "Address"));
		planet.setAuType(getPropertyValue(result, "AuType"));
		// Both uid here and masterid further down are filled from the MasterId key.
		planet.setUid(getPropertyValueLong(result, "MasterId"));
		// hasProperty guards the lookup, so a reply without UserInfor just leaves the user account
		// unset.
		if (result.hasProperty("UserInfor")) {
			SoapObject childObject = (SoapObject) result
					.getProperty("UserInfor");
			if (childObject != null) {
				planet.setUserAccount(praseUser(childObject));
			}
		}
		planet.setMasterid(getPropertyValueLong(result, "MasterId"));
		// X and Y are read as doubles, although the requests in this class send coordinates as
		// strings.
		planet.setX(getPropertyValueDouble(result, "X"));
		planet.setY(getPropertyValueDouble(result, "Y"));
		return planet;
	}

	/**
	 * Same walk as getList, but each child goes to praseDynamic; a null reply gives an empty list.
	 */
	private static List<Dynamic> getDynamicList(SoapObject result) {
		List<Dynamic> planeDynamictList = new ArrayList<Dynamic>();
		if (result == null) {
			return planeDynamictList;
		}
		int count = result.getPropertyCount();
		for (int i = 0; i < count; i++) {
			// The cast assumes each child is a complex object; any other type throws
			// ClassCastException.
			SoapObject child = (SoapObject) result.getProperty(i);
			planeDynamictList.add(praseDynamic(child));
		}
		return planeDynamictList;
	}
}
