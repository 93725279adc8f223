package com.melroro.ycwy.model;

/**
 * Description:OSS上传签名
 */
public class OssData extends BaseData {
}
