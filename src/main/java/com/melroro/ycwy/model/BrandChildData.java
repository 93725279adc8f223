/*
 * One letter group of breeds. record has no initializer, so it is null when the key is absent.
 */
package com.melroro.ycwy.model;

import java.util.List;

/**
 * Description:宠物品种(按字母分组)
 */
public class BrandChildData extends BaseData {
    private String sign;//索引字母
    private List<BrandData> record;

    public String getSign() {
        return sign;
    }

    public List<BrandData> getRecord() {
        return record;
    }
}
