/*
 * Builds the plain-text XML requests sent to the server. Each request is a root element holding a
 * function element that names the server method, then a params list of positional param elements.
 * Values are escaped and placed by position only, so the server reads them in order. Changing the
 * order or number of fields in any builder changes what the server receives.
 */
package com.norsalio.sankong.action;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.norsalio.sankong.model.UserObject;

/**
 * 
 * 拼接XML数据
 * 
 */
public class XMLHandler {

	/**
	 * FOOTER closes the last param as well as params and root. Every builder with parameters
	 * therefore opens each param and leaves the final one to FOOTER. updateVersion has no params
	 * and writes its own closing tags.
	 */
	private static final String HEADER = "<root><function>",
			FOOTER = "</param></params></root>";

	/**
	 * '&' is replaced first so that the '&' inside "&lt;" is not escaped again, turning "a<b&c"
	 * into "a&lt;b&amp;c". String.valueOf turns null into the text "null", so a missing value is
	 * sent as that word, not as an empty element.
	 */
	private static String escape(Object value) {
		return String.valueOf(value).replace("&", "&amp;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * 
	 * 保存或更新用户
	 * 
	 */
	public static String saveOrUpdate(UserObject user, String method) {
		// The parameter order is name, phone, pwd, email, address and then id. The int id becomes
		// text through String.valueOf.
		String XML = HEADER + method + "</function><params><param>"
				+ escape(user.getName()) + "</param><param>" + escape(user.getPhone())
				+ "</param><param>" + escape(user.getPwd()) + "</param><param>"
				+ escape(user.getEmail()) + "</param><param>" + escape(user.getAddress())
				+ "</param><param>" + escape(user.getId()) + FOOTER;
		// Only the method name is logged, not the user data.
		Log.v("Log.v", "添加用户：" + method);
		return XML;

	}

	public static String login(String uname, String upwd, String method) {
		String XML = HEADER + method + "</function><params><param>"
				+ escape(uname) + "</param><param>" + escape(upwd) + FOOTER;
		return XML;

	}

	// 添加田地

	public static String filed(ContentValues values, String method) {
		// getAsString returns null for a missing key, which escape sends as "null". size is the
		// last parameter and is closed by FOOTER.
		String XML = HEADER + method + "</function><params><param>"
				+

				escape(values.getAsString("field_id")) + "</param><param>"
				+ escape(values.getAsString("name")) + "</param><param>"
				+ escape(values.getAsString("rice_id")) + "</param><param>"
				+ escape(values.getAsString("plant_manner_id")) + "</param><param>"
				+ escape(values.getAsString("date")) + "</param><param>"
				+ escape(values.getAsString("state")) + "</param><param>"
				+ escape(values.getAsString("uid")) + "</param><param>"
				+ escape(values.getAsString("size")) + FOOTER;
		return XML;

	}

	// 添加前作农作物

	public static String addPreCrop(ContentValues values, String method) {
		// Nine positional parameters, from id first to uid last.
		String XML = HEADER + method + "</function><params><param>"
				+ escape(values.getAsString("id")) + "</param><param>"
				+ escape(values.getAsString("crop_id")) + "</param><param>"
				+ escape(values.getAsString("field_id")) + "</param><param>"
				+ escape(values.getAsString("back_field")) + "</param><param>"
				+ escape(values.getAsString("back_amount")) + "</param><param>"
				+ escape(values.getAsString("fertilize")) + "</param><param>"
				+ escape(values.getAsString("fertilize_amount")) + "</param><param>"
				+ escape(values.getAsString("state")) + "</param><param>"
				+ escape(values.getAsString("uid")) + FOOTER;
		return XML;
	}

	public static String manureScheme(ContentValues values, String method) {
		// The user id comes from the "userID" key here, not "uid" as in filed and addPreCrop.
		String XML = HEADER + method + "</function><params><param>"
				+ escape(values.getAsString("id")) + "</param><param>"
				+ escape(values.getAsString("field_id")) + "</param><param>"
				+ escape(values.getAsString("jf")) + "</param><param>"
				+ escape(values.getAsString("mf")) + "</param><param>"
				+ escape(values.getAsString("bnf")) + "</param><param>"
				+ escape(values.getAsString("sf")) + "</param><param>"
				+ escape(values.getAsString("lf")) + "</param><param>"
				+ escape(values.getAsString("state")) + "</param><param>"
				+ escape(values.getAsString("userID")) + FOOTER;
		return XML;
	}

	public static String feedback(ContentValues values, String method) {
		// Twelve positional parameters, ending with date, state and userID.
		String XML = HEADER + method + "</function><params><param>"
				+ escape(values.getAsString("id")) + "</param><param>"
				+ escape(values.getAsString("field_name")) + "</param><param>"
				+ escape(values.getAsString("output")) + "</param><param>"
				+ escape(values.getAsString("cost")) + "</param><param>"
				+ escape(values.getAsString("spare")) + "</param><param>"
				+ escape(values.getAsString("pesticide_number")) + "</param><param>"
				+ escape(values.getAsString("pesticide_reduce")) + "</param><param>"
				+ escape(values.getAsString("lodging")) + "</param><param>"
				+ escape(values.getAsString("lodging_reduce")) + "</param><param>"
				+ escape(values.getAsString("date")) + "</param><param>"
				+ escape(values.getAsString("state")) +

				"</param><param>" + escape(values.getAsString("userID")) + FOOTER;
		return XML;
	}

	// 获取肥料
	public static String getManureNameByType(String[] type, String method) {

		// The types are joined into one parameter with commas before escaping, so {"a","b"}
		// becomes <param>a,b</param>. A type that itself contains a comma cannot be told apart
		// from two types.
		String XML = HEADER + method + "</function><params><param>"
				+ escape(TextUtils.join(",", type)) + FOOTER;
		return XML;
	}

	/**
	 * 
	 * 更新版本
	 */
	public static String updateVersion(String method) {
		// Has no param, so it closes params and root itself instead of using FOOTER.
		String XML = HEADER + method + "</function><params>"
				+ "</params></root>";
		return XML;
	}

	/**
	 * 
	 * 删除服务器数据
	 */
	public static String getDataByID(String id, String userid, String method) {
		// The record id comes first and the user id second.
		String XML = HEADER + method + "</function><params><param>"
				+ escape(id) + "</param><param>" + escape(userid) + FOOTER;
		return XML;
	}

	/**
	 * 
	 * 本地数据传送至服务器
	 */
	public static String localToServer(String userid, String json, String method) {
		// The user id is the first parameter, and the whole JSON text is escaped into the second.
		String XML = HEADER + method + "</function><params><param>"
				+ escape(userid) + "</param><param>" + escape(json) + FOOTER;
		return XML;
	}
}
