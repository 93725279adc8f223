/*
 * One breed. header is the only field with a setter, so the index letter can be assigned after
 * parsing.
 */
package com.melroro.ycwy.model;

/**
 * Description:宠物品种
 */
public class BrandData extends BaseData {
    private String id;
    private String name;
    private String header;//索引字母

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
