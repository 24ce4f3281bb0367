/*
 * Serializable holder for the server's latest-version reply: version code, update message,
 * download URL and package file name, all kept as strings.
 */
package com.ts.zlzs.data;

import java.io.Serializable;

/**
 * 服务器返回的最新版本信息（版本号、更新说明、下载地址、安装包名）
 */
public class AppVersion implements Serializable {
    /**
     * The version code is a String, so comparing it with the installed version needs explicit
     * parsing by the caller.
     */
    private String version_code;
    private String version_msg;
    private String download_url;
    private String apk_name;

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public String getVersion_msg() {
        return version_msg;
    }

    public void setVersion_msg(String version_msg) {
        this.version_msg = version_msg;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getApk_name() {
        return apk_name;
    }

    public void setApk_name(String apk_name) {
        this.apk_name = apk_name;
    }
}
