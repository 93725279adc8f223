/*
 * Launch image info. updateDate uses the zero-padded yyyy-MM-dd HH:mm:ss format, so two values
 * compare in time order as plain strings.
 */
package com.melroro.ycwy.model;

/**
 * Description:启动图
 */
public class ImageData extends BaseData {
    private String picUrl;
    private String updateDate;//yyyy-MM-dd HH:mm:ss

    public String getPicUrl() {
        return picUrl;
    }

    public String getUpdateDate() {
        return updateDate;
    }
}
