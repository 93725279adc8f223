package com.melroro.ycwy.model;

/**
 * Description:菜单
 */
public class MenuData extends BaseData {
}
