/*
 * System message list. extra starts empty when the key is absent, and this class carries no total
 * count.
 */
package com.melroro.ycwy.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:系统消息列表
 */
public class GsonSysMsgListData extends BaseData {
    private List<SystemMsgData> extra = new ArrayList<>();

    public List<SystemMsgData> getExtra() {
        return extra;
    }
}
