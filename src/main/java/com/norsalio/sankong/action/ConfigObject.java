/*
 * Static configuration for the app: the web-service method name, namespace and endpoints, plus
 * storage paths built from the external storage root.
 */
package com.norsalio.sankong.action;

import android.os.Environment;

public class ConfigObject {

	public static String METHODNAME = "CommonService";
	public static String NAMESPACE =  "http://SKTcpServer.vendor.example/";
	public static String WEBSERVICEURL = "http://data.vendor.example:8756/SKTcpServer/MobilseServerPort?wsdl";	
	public static String URL = "http://data.vendor.example:60080/";
	
	//sd卡内创建文件夹路径
	public static final String SDCard_Dir = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static final String SanKong_Dir = SDCard_Dir + "/SanKong/";
	public static final String DB_Dir = SanKong_Dir + "database/";
	public static final String APPURL = SDCard_Dir + "/SanKong/app/JNTravel.apk";

}
