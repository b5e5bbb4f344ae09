/*
 * Wraps the activity operations of the YueXin SOAP services as static calls. Every method follows
 * the same four steps: build a SoapObject that names the operation and adds its arguments, wrap it
 * in a SOAP 1.1 envelope in .NET mode, send it through a MyAndroidHttpTransport with the OUT_TIME
 * timeout, then read envelope.getResponse(). The list methods walk the children of the response
 * and pass each one to praseUserActivity or praseActivityLogo. The other methods read a single
 * value or children at fixed positions. The calls share no state, so they can run in any order.
 * Each one blocks on the network and throws IOException or XmlPullParserException when transport
 * or parsing fails.
 */
package com.evvitix.yuexin.service;

import android.util.Log;

import com.evvitix.yuexin.model.ActivityInfo;
import com.evvitix.yuexin.model.ActivityLogo;
import com.evvitix.yuexin.model.UserActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用户活动静态类
 */
public class UserActivityService extends WebService {
    /**
     * Tag for the Log.v and Log.d calls in this class; System.out output and the "D" log lines do
     * not carry it.
     */
    private static final String TAG = "UserActivityService";

    /**
     * 获取活动信息
     *
     * @param x
     * @param y
     * @param state
     * @param pid       省级ID
     * @param cid       城市ID
     * @param type      活动类型
     * @param pageIndex
     * @param pageSize
     * @return
     * @throws java.io.IOException
     * @throws org.xmlpull.v1.XmlPullParserException
     */
    public static List<UserActivity> getActivity(String x, String y, int state, int pageIndex,
                                                 int pageSize, long pid, long cid, int type)
            throws IOException, XmlPullParserException {
        // 第一步:设置要调用的方法名称
        SoapObject request = new SoapObject("http://service.example/", "getActivity");
        // Each addProperty becomes a child element named by its first argument, so these names
        // must match what the server operation reads. The order sent here (x, y, state, pid, cid,
        // type, pageIndex, pageSize) differs from the order of this method's parameters.
        request.addProperty("x", x);
        request.addProperty("y", y);
        request.addProperty("state", state);
        request.addProperty("pid", pid);
        request.addProperty("cid", cid);
        request.addProperty("type", type);

        request.addProperty("pageIndex", pageIndex);
        request.addProperty("pageSize", pageSize);

        Log.v(TAG, "getActivity===========>");
        Log.v(TAG, "x:" + x);
        Log.v(TAG, "y:" + y);
        Log.v(TAG, "state:" + state);
        Log.v(TAG, "pid:" + pid);
        Log.v(TAG, "cid:" + cid);
        Log.v(TAG, "type:" + type);
        Log.v(TAG, "pageIndex:" + pageIndex);
        Log.v(TAG, "pageSize:" + pageSize);

        // 第二步:设置SoapEnvelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // 第三步:设置HttpTransportSE对象
        MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport("http://service.example/YueXinWebService.asmx", OUT_TIME);

        // The request must be attached to the envelope before call(), because call() serializes
        // the envelope's outgoing body into the HTTP request.
        envelope.bodyOut = request;
        // 按.NET服务的格式编码
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 第四步:使用HttpTransportSE对象call方法调用用webService
        httpTranstation.call("http://service.example/getActivity", envelope);

        // getResponse returns the result element of the SOAP body, with one child per activity. If
        // the service sends a plain value, the cast throws ClassCastException.
        SoapObject result = (SoapObject) envelope.getResponse();
        int count = result.getPropertyCount();
        Log.d("D", " 活动返回的条数:" + count);
        Log.v(TAG, result.toString());
        List<UserActivity> actives = new ArrayList<UserActivity>();
        // Children are read by index from 0 to count-1, so the list keeps the server's order. When
        // count is 0 the loop is skipped and an empty list comes back. A child that is not a
        // structure makes the cast throw.
        for (int i = 0; i < count; i++) {
            SoapObject so = (SoapObject) result.getProperty(i);
            actives.add(praseUserActivity(so));
        }
        Log.v(TAG, actives.toString());
        return actives;
    }

    /**
     * 获取我的活动信息
     *
     * @param pid       省级ID
     * @param cid       城市ID
     * @param type      活动类型
     * @param pageIndex
     * @param pageSize
     * @param userId
     * @return
     * @throws java.io.IOException
     * @throws org.xmlpull.v1.XmlPullParserException
     */
    public static List<UserActivity> getMyActivity(int pageIndex, int pageSize, String userId,
                                                   long pid, long cid, int type) throws IOException,
            XmlPullParserException {
        // 第一步:设置要调用的方法名称
        SoapObject request = new SoapObject("http://service.example/", "getMyActivity");
        // The order sent is pageIndex, pageSize, userId, pid, cid, type; this matches neither
        // getActivity nor this method's parameter list. Only the element names must agree with the
        // server.
        request.addProperty("pageIndex", pageIndex);
        request.addProperty("pageSize", pageSize);
        request.addProperty("userId", userId);
        request.addProperty("pid", pid);
        request.addProperty("cid", cid);
        request.addProperty("type", type);

        Log.v(TAG, "getMyActivity===========>");
        Log.v(TAG, "userId:" + userId);
        Log.v(TAG, "pid:" + pid);
        Log.v(TAG, "cid:" + cid);
        Log.v(TAG, "type:" + type);
        Log.v(TAG, "pageIndex:" + pageIndex);
        Log.v(TAG, "pageSize:" + pageSize);

        // 第二步:设置SoapEnvelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // 第三步:设置HttpTransportSE对象
        MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport("http://service.example/YueXinWebService.asmx", OUT_TIME);

        envelope.bodyOut = request;
        // 按.NET服务的格式编码
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 第四步:使用HttpTransportSE对象call方法调用用webService
        httpTranstation.call("http://service.example/getMyActivity", envelope);

        // The reply is parsed the same way as in getActivity: one UserActivity per child, built by
        // praseUserActivity, in server order.
        SoapObject result = (SoapObject) envelope.getResponse();
        int count = result.getPropertyCount();
        List<UserActivity> actives = new ArrayList<UserActivity>();
        for (int i = 0; i < count; i++) {
            SoapObject so = (SoapObject) result.getProperty(i);
            actives.add(praseUserActivity(so));
        }
        Log.v(TAG, actives.toString());
        return actives;
    }

    /**
     * 我的发起的活动
     *
     * @param pageIndex
     * @param pageSize
     * @param userId
     * @return
     * @throws java.io.IOException
     * @throws org.xmlpull.v1.XmlPullParserException
     */
    public static List<UserActivity> getMyReleaseActivity(int pageIndex, int pageSize,
                                                          String userId) throws IOException,
            XmlPullParserException {
        // 第一步:设置要调用的方法名称
        SoapObject request = new SoapObject("http://service.example/", "getMyReleaseActivity");
        // Unlike getMyActivity, no region or type filter is sent here, only paging and the user
        // id.
        request.addProperty("pageIndex", pageIndex);
        request.addProperty("pageSize", pageSize);
        request.addProperty("userId", userId);

        Log.v(TAG, "getMyReleaseActivity===========>");
        Log.v(TAG, "userId:" + userId);
        Log.v(TAG, "pageIndex:" + pageIndex);
        Log.v(TAG, "pageSize:" + pageSize);

        // 第二步:设置SoapEnvelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // 第三步:设置HttpTransportSE对象
        MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport("http://service.example/YueXinWebService.asmx", OUT_TIME);

        envelope.bodyOut = request;
        // 按.NET服务的格式编码
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 第四步:使用HttpTransportSE对象call方法调用用webService
        httpTranstation.call("http://service.example/getMyReleaseActivity", envelope);

        // A reply with zero children yields an empty list; the cast fails if the reply is a plain
        // value.
        SoapObject result = (SoapObject) envelope.getResponse();
        int count = result.getPropertyCount();
        List<UserActivity> actives = new ArrayList<UserActivity>();
        for (int i = 0; i < count; i++) {
            SoapObject so = (SoapObject) result.getProperty(i);
            actives.add(praseUserActivity(so));
        }
        Log.v(TAG, actives.toString());
        return actives;
    }

    /**
     * 注册活动
     *
     * @param actId
     * @param userid
     * @return
     * @throws java.io.IOException
     * @throws org.xmlpull.v1.XmlPullParserException
     */
    public static boolean registrationActivity(String actId, String userid) throws IOException,
            XmlPullParserException {
        System.out.println("进入了webSerivce");
        // 第一步:设置要调用的方法名称
        SoapObject request = new SoapObject("http://service.example/", "registrationActivity");
        // The user id goes out under the lower-case name userid, while the other operations use
        // userId. Each name must match the parameter of its own server operation.
        request.addProperty("actId", actId);
        request.addProperty("userid", userid);

        // 第二步:设置SoapEnvelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // 第三步:设置HttpTransportSE对象
        MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport("http://service.example/YueXinWebService.asmx", OUT_TIME);

        envelope.bodyOut = request;
        // 按.NET服务的格式编码
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 第四步:使用HttpTransportSE对象call方法调用用webService
        httpTranstation.call("http://service.example/registrationActivity", envelope);

        // The reply is cast to SoapObject and printed, so a plain-value reply throws
        // ClassCastException here.
        SoapObject result = (SoapObject) envelope.getResponse();
        System.out.println("result:" + result);
        return false;
    }

    /**
     * 添加用户活动
     *
     * @param title
     * @param beginTime
     * @param endTime
     * @param limit
     * @param minNum
     * @param maxNum
     * @param address
     * @param remark
     * @param themeType
     * @param content
     * @param userId
     * @param x
     * @param y
     * @return
     * @throws java.io.IOException
     * @throws org.xmlpull.v1.XmlPullParserException
     */
    public static UserActivity addUserActivity(String title, String beginTime, String endTime,
                                               int limit, int minNum, int maxNum, String address, String remark,
                                               String themeType, String content, String userId, String x, String y,
                                               String uploadImageStr, String cityName) throws IOException, XmlPullParserException {

        System.out.println("进入了addUserActivity");
        // 第一步:设置要调用的方法名称
        SoapObject request = new SoapObject("http://service.example/", "addUserActivity");
        System.out.println("title " + title);
        System.out.println("beginTime " + beginTime);
        System.out.println("endTime " + endTime);
        System.out.println("limit " + limit);
        System.out.println("minNum " + minNum);
        System.out.println("maxNum " + maxNum);
        System.out.println("address " + address);
        System.out.println("remark " + remark);
        System.out.println("themeType " + themeType);
        System.out.println("content " + content);
        System.out.println("userId " + userId);
        System.out.println("cityName " + cityName);
        System.out.println("x " +  x);
        System.out.println("y " + y);
        System.out.println("uploadImageStr " + uploadImageStr);
        // All fifteen parameters are sent under their own Java names. limit, minNum and maxNum go
        // as integers and the rest as strings. beginTime and endTime are passed through as text
        // without parsing.
        request.addProperty("title", title);
        request.addProperty("beginTime", beginTime);
        request.addProperty("endTime", endTime);
        request.addProperty("limit", limit);
        request.addProperty("minNum", minNum);
        request.addProperty("maxNum", maxNum);

        request.addProperty("address", address);
        request.addProperty("remark", remark);
        request.addProperty("themeType", themeType);
        request.addProperty("content", content);
        request.addProperty("userId", userId);
        request.addProperty("x", x);
        request.addProperty("y", y);
        request.addProperty("uploadImageStr", uploadImageStr);
        request.addProperty("cityName", cityName);

        // 第二步:设置SoapEnvelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // 第三步:设置HttpTransportSE对象
        MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport("http://service.example/YueXinWebService.asmx", OUT_TIME);

        envelope.bodyOut = request;
        // 按.NET服务的格式编码
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 第四步:使用HttpTransportSE对象call方法调用用webService
        Log.d("D", "请求之前");
        // The SOAPAction header and the operation name in the request body both name
        // addUserActivity; both use the same namespace prefix.
        httpTranstation.call("http://service.example/addUserActivity", envelope);
        SoapObject result = null;
        // The raw reply is kept as Object because the server can send an empty value here rather
        // than an activity structure.
        Object obj = envelope.getResponse();
        Log.d("D", String.valueOf(obj));
        // A null reply, or one whose text is "", makes the method return null, so callers must
        // check for null. For example, an empty primitive gives null. A structure is cast and
        // parsed into a UserActivity, and a non-empty primitive throws ClassCastException at the
        // cast.
        if (obj != null&&!obj.toString().equals("")) {
            result = (SoapObject) obj;
        } else {
            return null;
        }
        return praseUserActivity(result);
    }

    /**
     * 发布活动图片
     * @param aid
     * @param uid
     * @param strFile
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static boolean postActivityImage(long aid,long uid,String name,String strFile) throws IOException, XmlPullParserException {
        // This operation goes to ActivityService.asmx rather than YueXinWebService.asmx, while the
        // namespace and SOAPAction prefix stay the same.
        SoapObject request = new SoapObject("http://service.example/", "postActivityImage");
        request.addProperty("aid", aid);
        request.addProperty("uid", uid);
        request.addProperty("name", name);
        // The Java parameter strFile is sent under the element name fileStr.
        request.addProperty("fileStr", strFile);
        System.out.println("aid:"+aid);
        System.out.println("uid:"+uid);
        System.out.println("name:"+name);
        System.out.println("strFile:"+strFile);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // 第三步:设置HttpTransportSE对象
        MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
                "http://service.example/ActivityService.asmx", OUT_TIME);

        envelope.bodyOut = request;
        // 按.NET服务的格式编码
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 第四步:使用HttpTransportSE对象call方法调用用webService
        httpTranstation.call("http://service.example/postActivityImage",
                envelope);
        // getResponse is read twice and returns the same parsed body each time. If it is null,
        // toString throws NullPointerException before any value is returned.
        Log.d(TAG,envelope.getResponse().toString());
        // Boolean.valueOf(String) gives true only for the text "true" in any letter case. So
        // "True" returns true, while "1", "false" or "ok" return false.
        return Boolean.valueOf(envelope.getResponse().toString());
    }

    /**
     * 获取活动优惠券
     * @param activityID
     * @return 返回结果的前两项，为空时是空字符串
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static String[] getDiscountContent(long activityID) throws IOException, XmlPullParserException {
        // The operation name is capitalized (GetDiscountContent), and the call goes to
        // ActivityService.asmx.
        SoapObject request = new SoapObject("http://service.example/", "GetDiscountContent");
        request.addProperty("activityID", activityID);
        System.out.println("getDiscountContent");
        System.out.println("activityID:"+activityID);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // 第三步:设置HttpTransportSE对象
        MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
                "http://service.example/ActivityService.asmx", OUT_TIME);

        envelope.bodyOut = request;
        // 按.NET服务的格式编码
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 第四步:使用HttpTransportSE对象call方法调用用webService
        httpTranstation.call("http://service.example/GetDiscountContent",
                envelope);
        Log.d(TAG,envelope.getResponse().toString());
        SoapObject result= (SoapObject) envelope.getResponse();
        String[] strings=new String[2];
        // Only children 0 and 1 are read. A child that is null is replaced with "", so neither
        // slot of the returned array is null. For example, a reply with children A and null yields
        // {text of A, ""}.
        if(result.getProperty(0)!=null){
            strings[0]=result.getProperty(0).toString();
        }else {
            strings[0]="";
        }

        if(result.getProperty(1)!=null){
            strings[1]=result.getProperty(1).toString();
        }else {
            strings[1]="";
        }
        return strings;
    }

    /**
     * 活动优惠券使用
     * @param activityID
     * @param payPassword
     * @return
     * @throws IOException
     * @throws XmlPullParserException
     */
    public static int checkOut(long activityID,String payPassword,int nums) throws IOException, XmlPullParserException {
        // The three arguments are the activity id, the pay password as plain text, and a count
        // under the name nums.
        SoapObject request = new SoapObject("http://service.example/", "CheckOut");
        request.addProperty("activityID", activityID);
        request.addProperty("payPassword", payPassword);
        request.addProperty("nums", nums);
        System.out.println("checkOut");
        System.out.println("activityID:"+activityID);
        // The password is masked in console output, while the other arguments are printed in full.
        System.out.println("payPassword:***");
        System.out.println("nums:"+nums);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // 第三步:设置HttpTransportSE对象
        MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
                "http://service.example/ActivityService.asmx", OUT_TIME);

        envelope.bodyOut = request;
        // 按.NET服务的格式编码
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 第四步:使用HttpTransportSE对象call方法调用用webService
        httpTranstation.call("http://service.example/CheckOut",
                envelope);
        Log.d(TAG,envelope.getResponse().toString());
        // Integer.valueOf parses the reply text as a decimal int, so "3" gives 3. Any non-numeric
        // reply such as "" or "true" throws NumberFormatException. The boxed Integer is unboxed to
        // the int return value.
        return Integer.valueOf(envelope.getResponse().toString());
    }

    /**
     * Sends areaName and count to GetHotActivityListByAreaId on ActivityService.asmx and parses
     * each child of the reply into a UserActivity. The length of the list is whatever the server
     * returns, not necessarily count.
     */
    public static List<UserActivity> getHotActivityListByCity(String areaName,int count) throws IOException, XmlPullParserException {
        SoapObject request = new SoapObject("http://service.example/", "GetHotActivityListByAreaId");
        request.addProperty("areaName",areaName);
        request.addProperty("count",count);
        System.out.println("getHotActivityListByCity");
        System.out.println("areaName:"+areaName);
        System.out.println("count:"+count);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // 第三步:设置HttpTransportSE对象
        MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
                "http://service.example/ActivityService.asmx", OUT_TIME);

        envelope.bodyOut = request;
        // 按.NET服务的格式编码
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 第四步:使用HttpTransportSE对象call方法调用用webService
        httpTranstation.call("http://service.example/GetHotActivityListByAreaId",
                envelope);
        // A plain-value reply fails this cast; an empty structure gives an empty list.
        SoapObject result = (SoapObject) envelope.getResponse();
        Log.v(TAG, result.toString());
        int length = result.getPropertyCount();
        List<UserActivity> actives = new ArrayList<UserActivity>();
        for (int i = 0; i < length; i++) {
            SoapObject so = (SoapObject) result.getProperty(i);
            actives.add(praseUserActivity(so));
        }
        return actives;
    }

    /**
	 * 活动信息
	 * @param aid
	 * @return
     * @throws java.io.IOException
     * @throws org.xmlpull.v1.XmlPullParserException
	 */
    public static ActivityInfo getActivityInfo(long aid) throws IOException, XmlPullParserException {
        // GetActivityInfo takes the activity id as its only argument and is served by
        // YueXinWebService.asmx.
        SoapObject request = new SoapObject("http://service.example/", "GetActivityInfo");
        request.addProperty("aid",aid);
        System.out.println("getActivityInfo");
        System.out.println("aid:"+aid);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // 第三步:设置HttpTransportSE对象
        MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
                "http://service.example/YueXinWebService.asmx", OUT_TIME);

        envelope.bodyOut = request;
        // 按.NET服务的格式编码
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 第四步:使用HttpTransportSE对象call方法调用用webService
        httpTranstation.call("http://service.example/GetActivityInfo",
                envelope);
        SoapObject result = (SoapObject) envelope.getResponse();
        Log.v(TAG, result.toString());
        /*[0]:活动名称
        [1]:活动标题
        [2]:活动开始-结束时间
        [3]: 图片
        [4]:活动地址
        [5]:活动人气人数
        [6]:费用
        [7]:发起人昵称
        [8]:发起人联系电话
        [9]:已经报名人数
        [10]:关注人数
        [11]:参与条件
        [12]:历史图片
        [13]:店名
        [14]:口令红包
        [15]:报名条件
        [16]:活动内容*/
        ActivityInfo info= new ActivityInfo();
        // The AID comes from the argument, not from the reply. Every other field is read by fixed
        // position, so the reply must hold at least 17 children in the order listed above. Any
        // shift on the server side puts values into the wrong setters without an error.
        info.setAID(aid);
        // Each value is stored as its text form through toString, including the counts at 5, 9 and
        // 10 and the value at 6. Callers must parse any numbers themselves. A null child throws
        // NullPointerException here.
        info.setActivityName(result.getProperty(0).toString());
        info.setTitle(result.getProperty(1).toString());
        info.setTime(result.getProperty(2).toString());
        info.setLogo(result.getProperty(3).toString());
        info.setAddress(result.getProperty(4).toString());
        info.setCount(result.getProperty(5).toString());
        info.setKaixiao(result.getProperty(6).toString());
        info.setSponsorName(result.getProperty(7).toString());
        info.setPhoneNumber(result.getProperty(8).toString());
        info.setJoinCount(result.getProperty(9).toString());
        info.setInterestCount(result.getProperty(10).toString());
        info.setJoinRequirement(result.getProperty(11).toString());
        // Position 12 goes to setImages, while position 3 goes to setLogo above; the two picture
        // fields are kept separate.
        info.setImages(result.getProperty(12).toString());
        info.setShopName(result.getProperty(13).toString());
        info.setPrivateCode(result.getProperty(14).toString());
        info.setBaoMingTiaoJian(result.getProperty(15).toString());
        info.setContent(result.getProperty(16).toString());
        Log.v(TAG, info.toString());
        return info;
    }

    /**
     * 获取快照图片列表
     * @return
     * @throws IOException
     */
    public static List<ActivityLogo> getQuickActivityLogos() throws IOException, XmlPullParserException {
        // GetQuickPic takes no arguments, so the request carries only the operation name.
        SoapObject request = new SoapObject("http://service.example/", "GetQuickPic");
        System.out.println("getQuickActivityLogos");
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // 第三步:设置HttpTransportSE对象
        MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
                "http://service.example/YueXinWebService.asmx", OUT_TIME);

        envelope.bodyOut = request;
        // 按.NET服务的格式编码
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 第四步:使用HttpTransportSE对象call方法调用用webService
        httpTranstation.call("http://service.example/GetQuickPic",
                envelope);
        SoapObject result = (SoapObject) envelope.getResponse();
        Log.v(TAG, result.toString());
        int length = result.getPropertyCount();
        List<ActivityLogo> activityLogos = new ArrayList<ActivityLogo>();
        // Each child is parsed by praseActivityLogo rather than praseUserActivity, because this
        // reply lists pictures, not activities.
        for (int i = 0; i < length; i++) {
            SoapObject so = (SoapObject) result.getProperty(i);
            activityLogos.add(praseActivityLogo(so));
        }
        return activityLogos;
    }

    /**
     * 附近活动
     *
     * @param pageIndex
     * @param pageSize
     * @param uid
     * @param x
     * @param y
     * @return
     * @throws java.io.IOException
     * @throws org.xmlpull.v1.XmlPullParserException
     */
    public static List<UserActivity> getXingYue(int pageIndex, int pageSize, long uid, String x,
                                                String y) throws IOException, XmlPullParserException {
        // GetXingYue is served by ActivityService.asmx. The user id is sent as a long and the
        // coordinates as strings, in the same x and y form that getActivity uses.
        SoapObject request = new SoapObject("http://service.example/", "GetXingYue");
        request.addProperty("pageIndex", pageIndex);
        request.addProperty("pageSize", pageSize);
        request.addProperty("uid", uid);
        request.addProperty("x",x);
        request.addProperty("y",y);

        Log.v(TAG, "getXingYue===========>");
        Log.v(TAG, "uid:" + uid);
        Log.v(TAG, "pageIndex:" + pageIndex);
        Log.v(TAG, "pageSize:" + pageSize);
        Log.v(TAG, "x:" + x);
        Log.v(TAG, "y:" + y);

        // 第二步:设置SoapEnvelope
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // 第三步:设置HttpTransportSE对象
        MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport(
                "http://service.example/ActivityService.asmx", OUT_TIME);

        envelope.bodyOut = request;
        // 按.NET服务的格式编码
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);

        // 第四步:使用HttpTransportSE对象call方法调用用webService
        httpTranstation.call("http://service.example/GetXingYue", envelope);

        // The reply is parsed like the other activity lists: each child becomes one UserActivity
        // in server order, and no children gives an empty list.
        SoapObject result = (SoapObject) envelope.getResponse();
        Log.v(TAG, result.toString());
        int count = result.getPropertyCount();
        List<UserActivity> actives = new ArrayList<UserActivity>();
        for (int i = 0; i < count; i++) {
            SoapObject so = (SoapObject) result.getProperty(i);
            actives.add(praseUserActivity(so));
        }
        Log.v(TAG, actives.toString());
        return actives;
    }
}
