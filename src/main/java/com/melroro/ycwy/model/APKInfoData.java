/*
 * Version check result filled by Gson by field name. code stays 0 when the response omits it, the
 * same value getVersionCode returns when the package lookup fails.
 */
package com.melroro.ycwy.model;

/**
 * Description:版本信息
 */
public class APKInfoData extends BaseData {
    private int code;//版本号
    private String version;//版本名称
    private String summary;//更新说明
    private String downloadUrl;//下载地址

    public int getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public String getSummary() {
        return summary;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
