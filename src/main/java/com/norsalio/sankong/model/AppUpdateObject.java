/*
 * Plain holder for the server's answer to an update check: a result flag, the newest version code
 * and the install package path, all as strings.
 */
package com.norsalio.sankong.model;

/**
 * 服务器返回的最新版本信息
 */
public class AppUpdateObject {

    private String result;//服务器返回的结果标志
    /**
     * A string, unlike the int from AppVersionUtil.getVerCode, so comparing the two needs a parse
     * first.
     */
    private String versionCode;//最新版本号
    private String appPath;//安装包地址

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }
}
