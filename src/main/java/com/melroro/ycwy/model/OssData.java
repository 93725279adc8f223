/*
 * Upload credentials returned by the server. The three values are used together as one set: the
 * key pair along with the security token.
 */
package com.melroro.ycwy.model;

/**
 * Description:OSS上传签名
 */
public class OssData extends BaseData {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
