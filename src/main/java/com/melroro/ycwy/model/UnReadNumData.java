/*
 * Holds two int unread counters, each reading 0 until set. GsonUnReadNumData wraps one of these in
 * its extra field.
 */
package com.melroro.ycwy.model;

public class UnReadNumData extends BaseData {
    private int unReadNoticeCount;
    /**
     * This field uses a lower-case r, unlike the field above, and its accessor names follow that
     * spelling.
     */
    private int unreadAboutMeCount;

    public int getUnReadNoticeCount() {
        return unReadNoticeCount;
    }

    public void setUnReadNoticeCount(int unReadNoticeCount) {
        this.unReadNoticeCount = unReadNoticeCount;
    }

    public int getUnreadAboutMeCount() {
        return unreadAboutMeCount;
    }

    public void setUnreadAboutMeCount(int unreadAboutMeCount) {
        this.unreadAboutMeCount = unreadAboutMeCount;
    }
}
