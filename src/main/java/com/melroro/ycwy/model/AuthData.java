/*
 * Identity verification result. status is 0 when the key is missing, which matches none of 1 to 3.
 * picUrl must be split on commas to get each image.
 */
package com.melroro.ycwy.model;

/**
 * Description:身份认证
 */
public class AuthData extends BaseData {
    private String picUrl;//图片地址,逗号分隔
    private String name;//真实姓名
    private int status;//1审核中 2成功 3失败

    public String getPicUrl() {
        return picUrl;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
