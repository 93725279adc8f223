/*
 * Menu entry with the same fields as AdData plus its own name.
 */
package com.melroro.ycwy.model;

/**
 * Description:菜单
 * 图标 img、名称 name，跳转字段同广告(contentType/contentId/reqUrl)。
 */
public class MenuData extends AdData {
    private String name;

    public String getName() {
        return name;
    }
}
