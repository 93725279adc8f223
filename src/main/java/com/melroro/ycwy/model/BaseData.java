/*
 * Common envelope that the response models extend. success stays false when the key is missing.
 * Being Serializable lets subclasses be put into an Intent or Bundle.
 */
package com.melroro.ycwy.model;

import java.io.Serializable;

/**
 * Description:接口返回基类
 */
public class BaseData implements Serializable {
    private boolean success;//请求是否成功
    private String retmsg;//返回信息

    public boolean isSuccess() {
        return success;
    }

    public String getRetmsg() {
        return retmsg;
    }
}
