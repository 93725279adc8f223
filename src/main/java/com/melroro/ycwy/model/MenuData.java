package com.melroro.ycwy.model;

/**
 * Description:菜单
 * 图标 img、名称 title，跳转字段同广告(contentType/contentId/reqUrl)。
 */
public class MenuData extends AdData {
}
