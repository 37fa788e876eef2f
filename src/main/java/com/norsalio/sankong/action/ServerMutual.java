/*
 * Runs every server operation through the same pipeline. XMLHandler builds the request XML, and
 * ProtocolMgr encrypts and sends it. commonHandlerResult then cuts the encrypted payload out of
 * the SOAP body text, ProtocolMgr decrypts it, and an XMLParser method turns the reply into a
 * result. The operations differ only in their request builder, the method name sent and the parser
 * used. A null from a network or crypto step is passed along to the next stage.
 */
package com.norsalio.sankong.action;

import android.content.ContentValues;

import com.norsalio.sankong.model.AppUpdateObject;
import com.norsalio.sankong.model.UserObject;

/**
 * 
 * ServerMutual { 服务器交互类 }
 */
public class ServerMutual {

	private static final String VersionMethod = "GetAppLastVersionInfo";
	public static final String cropMethod = "deleteCrop",
			fieldMethod = "deleteField", feedbackMethod = "deleteFeedback", schemeMethod = "deleteFertilizeScheme";

	/**
	 * Takes the text after the first '=' and drops the last two characters before the final '}'.
	 * For "R{out=ABCD; }", '=' is at 5 and '}' at 12, so substring(6, 10) yields "ABCD". A null
	 * input returns null.
	 */
	public static String commonHandlerResult(String result) {
		String content = null;
		if (result != null) {
			int eqIndex = result.indexOf("=");
			int braceIndex = result.lastIndexOf("}");
			content = result.substring(eqIndex + 1, braceIndex - 2);
		}
		return content;
	}

	public static AppUpdateObject serverVersionCode() {
		// The version request carries no parameters.
		String XML = XMLHandler.updateVersion(VersionMethod);
		String encryResult = ProtocolMgr.getEncodeInfo(XML);
		// 解密后的结果
		String result = ProtocolMgr.getDecodeInfo(commonHandlerResult(encryResult));
		// 解析结果
		AppUpdateObject appUpdate = XMLParser.serverVersionCode(result);
		// 将返回的服务器地址加上相应的前缀 以便于下载服务器上的程序
		if (appUpdate != null && appUpdate.getResult().equals("true")) {
			String appUrl = ConfigObject.URL + appUpdate.getAppPath();
			appUpdate.setAppPath(appUrl);
		}
		return appUpdate;
	}

	public static String calculateResult(ContentValues values) {
		String requestXML = XMLHandler.manureScheme(values, "ManureScheme");
		String encryResult = ProtocolMgr.getEncodeInfo(requestXML);
		String decryResult = ProtocolMgr.getDecodeInfo(commonHandlerResult(encryResult));
		String fieldID = XMLParser.parserBackInfo(decryResult);
		return fieldID;
	}

	public static String addField(ContentValues values) {
		String requestXML;
		String fieldID = null;
		// Unlike most methods here, this one catches any exception in the chain and returns null.
		try {
			requestXML = XMLHandler.filed(values, "Filed");
			String encryResult = ProtocolMgr.getEncodeInfo(requestXML);
			// 解密后的结果
			String decryResult = ProtocolMgr.getDecodeInfo(commonHandlerResult(encryResult));
			// 服务器的返回值
			fieldID = XMLParser.parserBackInfo(decryResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fieldID;
	}

	public static String addCrop(ContentValues values) {
		String requestXML = XMLHandler.addPreCrop(values, "PreCrop");
		// 加密后的结果
		String encryResult = ProtocolMgr.getEncodeInfo(requestXML);
		// 解密后的结果
		String decryResult = ProtocolMgr.getDecodeInfo(commonHandlerResult(encryResult));
		// 服务器的返回值
		String state = XMLParser.parserBackInfo(decryResult);
		return state;
	}

	public static String addFeedback(ContentValues values) {
		String requestXML = XMLHandler.feedback(values, "Feedback");
		// 加密后的结果
		String encryResult = ProtocolMgr.getEncodeInfo(requestXML);
		// 解密后的结果
		String decryResult = ProtocolMgr.getDecodeInfo(commonHandlerResult(encryResult));
		// 服务器的返回值
		String state = XMLParser.parserBackInfo(decryResult);
		return state;
	}

	/**
	 * 
	 * 注册用户
	 * 
	 * @param user 用户信息
	 */
	public static String registerUser(UserObject user) {
		String XML = XMLHandler.saveOrUpdate(user, "Register");
		String encryResult = ProtocolMgr.getEncodeInfo(XML);
		// 解密后的结果
		String result = ProtocolMgr.getDecodeInfo(commonHandlerResult(encryResult));
		// The null check keeps XMLParser from receiving a failed reply, and in that case null is
		// returned.
		return result == null ? null : XMLParser.parserBackInfo(result);
	}

	/***
	 * 
	 * 登陆功能
	 * 
	 * @param uname 用户名
	 * @param upwd 密码
	 */
	public static UserObject login(String uname, String upwd) {
		String XML = XMLHandler.login(uname, upwd, "LoginOn");
		UserObject user = null;
		// Any exception during sending, decoding or parsing is caught, and null is returned
		// instead of a user.
		try {
			String encryResult = ProtocolMgr.getEncodeInfo(XML);
			// 解密后的结果
			String result = ProtocolMgr.getDecodeInfo(commonHandlerResult(encryResult));
			user = XMLParser.login(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	public static String deleteinfo(String id, String userid, String method) {
		// method is sent unchanged as the server function name. The public delete constants above
		// hold such names.
		String requestXML = XMLHandler.getDataByID(id, userid, method);
		String encryResult = ProtocolMgr.getEncodeInfo(requestXML);
		String result = ProtocolMgr.getDecodeInfo(commonHandlerResult(encryResult));
		String state = XMLParser.parserBackInfo(result);
		return state;
	}

	// 将本地数据发送至服务器
	public static String localToServer(String json, String userid) {
		String requestXML = XMLHandler.localToServer(userid, json, "LocalToServer");
		String encryResult = ProtocolMgr.getEncodeInfo(requestXML);
		String result = ProtocolMgr.getDecodeInfo(commonHandlerResult(encryResult));
		// This reply is parsed with parserServerToLocal, not the parserBackInfo used by the other
		// calls.
		String state = XMLParser.parserServerToLocal(result);
		return state;
	}

}
