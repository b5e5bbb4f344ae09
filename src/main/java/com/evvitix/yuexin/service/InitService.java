/*
 * Calls the getTypes SOAP operation on the YueXin web service and turns the reply into a list of
 * Types. GetTypes builds and sends the request. It then passes the response structure to getList,
 * which reads TypeID and TypeName from each child.
 */
package com.evvitix.yuexin.service;

import android.util.Log;

import com.evvitix.yuexin.model.Types;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class InitService extends WebService {
	/**
	 * 获取活动类型
	 *
	 * @return
	 * @throws java.io.IOException
	 * @throws org.xmlpull.v1.XmlPullParserException
	 *
	 */
	public static List<Types> GetTypes() throws IOException, XmlPullParserException {
		// 第一步:设置要调用的方法名称
		SoapObject request = new SoapObject("http://service.example/", "getTypes");

		// 第二步:设置SoapEnvelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// 第三步:设置HttpTransportSE对象
		MyAndroidHttpTransport httpTranstation = new MyAndroidHttpTransport("http://service.example/YueXinWebService.asmx",OUT_TIME);

		envelope.bodyOut = request;
		// 按.NET服务的格式编码
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// 第四步:使用HttpTransportSE对象call方法调用用webService
		httpTranstation.call("http://service.example/getTypes", envelope);

		// The reply is cast to SoapObject, so a plain value in place of a structure makes this
		// throw ClassCastException.
		SoapObject result = (SoapObject) envelope.getResponse();

		Log.i(" result -------", result.toString());
		return getList(result);
	}

	private static List<Types> getList(SoapObject result) {

		int count = result.getPropertyCount();
		System.out.println("\ufffd\ufffd\ufffd\u2f2f\ufffd\u03f4\ufffd\u0421:" + count);

		List<Types> typeList = new ArrayList<Types>();

		// Each child of the result is one type record, read in server order; a reply with no
		// children gives an empty list.
		for (int i = 0; i < count; i++) {
			Types type = new Types();

			// The cast is needed because getPropertyValue reads named fields from a structure, not
			// from a primitive.
			SoapObject so = (SoapObject) result.getProperty(i);
			type.setId(getPropertyValue(so, "TypeID"));
			type.setName(getPropertyValue(so, "TypeName"));
			typeList.add(type);
		}
		return typeList;
	}

}
