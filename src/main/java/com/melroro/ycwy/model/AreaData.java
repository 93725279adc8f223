package com.melroro.ycwy.model;

/**
 * Description:地区
 */
public class AreaData extends BaseData {
}
