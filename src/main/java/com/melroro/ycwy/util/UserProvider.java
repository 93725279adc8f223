/*
 * Stores and looks up chat-user profiles by user id in a local table through the model's static
 * query methods, keeping one row per id.
 */
package com.melroro.ycwy.util;

import com.melroro.ycwy.model.MyEaseUser;

import java.util.List;

/**
 * 环信用户资料(昵称、头像)的本地存取
 */
public class UserProvider {

    // 同一userId只保留一条
    public static void saveUser(MyEaseUser user) {
        // Deleting first makes save replace any earlier row for this id.
        MyEaseUser.deleteAll(MyEaseUser.class, "user_id = ?", user.getUserId());
        user.save();
    }

    public static MyEaseUser getUser(String userId) {
        List<MyEaseUser> users = MyEaseUser.find(MyEaseUser.class, "user_id = ?", userId);
        // Returns null when no row matches.
        return users.isEmpty() ? null : users.get(0);
    }
}
