/*
 * Carries one SystemMsgData in the field named extra, stored as given.
 */
package com.melroro.ycwy.model;

public class GsonSysMsgData extends BaseData {
    private SystemMsgData extra;

    public SystemMsgData getExtra() {
        return extra;
    }

    public void setExtra(SystemMsgData extra) {
        this.extra = extra;
    }
}
