/*
 * Handles network I/O for the app. CommonService sends one SOAP 1.1 request with a single string
 * parameter to the configured endpoint and returns the response body as text. getEncodeInfo
 * encrypts an XML request with CrytoTools before sending it that way, and getDecodeInfo decrypts a
 * reply. downApp downloads a file to local storage while updating an ongoing notification with its
 * progress. Each method catches its own exceptions and reports failure as null or false.
 */
package com.norsalio.sankong.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.norsalio.sankong.activity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ProtocolMgr {

	// 调用webService的方法

	public static String CommonService(String paramString) {
		// Stays null when the call throws or the envelope carries no response.
		String response = null;
		String NAMESPACE = ConfigObject.NAMESPACE;

		SoapObject rpc = new SoapObject(NAMESPACE, ConfigObject.METHODNAME);

		rpc.addProperty("paramString", paramString);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = false; // 注意这处要设置成false
		envelope.bodyOut = rpc;
		envelope.setOutputSoapObject(rpc);

		envelope.encodingStyle = "UTF-8";
		HttpTransportSE hts = new HttpTransportSE(ConfigObject.WEBSERVICEURL);
		hts.debug = true;
		// The SOAP action is the namespace directly followed by the method name, with no separator
		// added.
		String soapAction = NAMESPACE + ConfigObject.METHODNAME; // 注意这处要写对，后面要用
		try {
			hts.call(soapAction, envelope);

			if (envelope.getResponse() != null) {
				// responseDump is filled because debug was switched on above.
				System.out.println("dump>>" + hts.responseDump);
				// bodyIn's text form is what ServerMutual.commonHandlerResult later cuts the
				// payload out of.
				response = envelope.bodyIn.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * 下载应用更新包
	 * 
	 * */

	public static Boolean downApp(String httpUrl, String localUrl, Context context) {
		// An existing file is deleted first so the download starts from an empty file.
		File file = new File(localUrl);
		if (file.exists()) {
			if (file.delete()) {
				file.getParentFile().mkdirs();
			}
		} else {
			file.getParentFile().mkdir();
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification();
		notif.tickerText = "SanKong更新";
		notif.icon = R.drawable.notify_icon;
		notif.flags = Notification.FLAG_ONGOING_EVENT;
		notif.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		notif.contentView.setImageViewResource(R.id.notify_icon, R.drawable.sz_icon);
		notif.contentView.setTextViewText(R.id.notif_tv, "JNTravel安装文件下载进度：0%");
		PendingIntent pendingintent = PendingIntent.getActivity(context, 0, new Intent(),
				Intent.FLAG_ACTIVITY_NEW_TASK);

		notif.contentIntent = pendingintent;

		// The same notification id 0 is used for every progress update and for the final cancel.
		manager.notify(0, notif);

		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(httpUrl).openConnection();
			connection.setConnectTimeout(5000);
			connection.setDoInput(true);
			connection.connect();
			int totlaLength = connection.getContentLength();
			InputStream inputStream = connection.getInputStream();
			FileOutputStream output = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			int updatedLength = 0;
			int updateProgress;
			int lastProgress = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, len);
				updatedLength += len;
				// Progress is the percentage of bytes received. For a 200000-byte file, after
				// 51200 bytes it is 51200*100/200000 = 25. The notification refreshes only when
				// progress has moved more than 4 points, so at most about 20 updates are posted.
				updateProgress = (updatedLength * 100) / totlaLength;
				if (updateProgress - lastProgress > 4) {
					notif.contentView.setTextViewText(R.id.notif_tv, "JNTravel安装文件下载进度：" + updateProgress + "%");
					notif.contentView.setProgressBar(R.id.notify_progress, 100, updateProgress, false);
					manager.notify(0, notif);
					lastProgress = updateProgress;
				}

			}
			output.flush();
			inputStream.close();
			output.close();
			manager.cancel(0);

		} catch (Exception e) {
			e.printStackTrace();
			Log.v("", "下载文件异常------------------------------------------------");
			// The ongoing notification is cancelled on failure as well, so it never stays stuck on
			// screen.
			manager.cancel(0);
			return false;
		}
		return true;
	}

	// 获取加密后的信息

	public static String getEncodeInfo(String strXML) {
		// Stays null if encryption or the request fails. Otherwise it holds the raw response text,
		// which is still encrypted.
		String strResult = null;
		try {
			CrytoTools tools = new CrytoTools();
			String strEncrypt = tools.encode(strXML);

			Log.v("Log.v", "加密的XML：" + strEncrypt);
			// 服务器返回信息
			strResult = CommonService(strEncrypt);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return strResult;
	}

	// 获取解密后的信息

	public static String getDecodeInfo(String strXML) {
		// Stays null when decoding throws.
		String strResult = null;
		try {
			CrytoTools tools = new CrytoTools();
			// 解码数据
			strResult = tools.decode(strXML);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}
}
