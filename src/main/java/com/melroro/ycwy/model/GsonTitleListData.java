/*
 * A plain list of strings in extra, which starts empty when the key is absent.
 */
package com.melroro.ycwy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:标题/标签列表
 */
public class GsonTitleListData extends BaseData {
    private List<String> extra = new ArrayList<>();

    public List<String> getExtra() {
        return extra;
    }
}
