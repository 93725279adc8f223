// Stand-in for the backend's question, answer, comment, praise, report, collection, "about me", share and
// knowledge paths (question/*, praise*, report, collect*, userCenter/*List, aboutMe/*, share/*, knowledge/*).
package ycwy.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static ycwy.server.YcwyServer.Fail;
import static ycwy.server.YcwyServer.Req;
import static ycwy.server.YcwyServer.i;
import static ycwy.server.YcwyServer.o;
import static ycwy.server.YcwyServer.ok;
import static ycwy.server.YcwyServer.page;
import static ycwy.server.YcwyServer.pick;
import static ycwy.server.YcwyServer.s;

class Questions {
    final YcwyServer s;

    Questions(YcwyServer s) {
        this.s = s;
        s.apis.put("question/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject q : s.all("question")) {
                if (s(q, "title").contains(r.p("title"))) {
                    out.add(view(q, r));
                }
            }
            if (r.p("isIndex").equals("1")) {//首页推荐：回答多的在前
                out.sort(Comparator.comparingInt(q -> -i(q, "commentNum")));
            }
            return page(r, out);
        });
        s.apis.put("question/info", r -> {
            JsonObject q = question(r.p("questionId"));
            JsonObject v = view(q, r);
            v.add("petList", YcwyServer.GSON.toJsonTree(s.pets(s(q, "userId"))));
            v.addProperty("collectionId", collectionId(r, "1", s(q, "id")));
            return ok(v);
        });
        s.apis.put("question/reply/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : s.all("answer", "questionId", question(r.p("questionId")).get("id").getAsString(), "parentId", "")) {
                JsonObject v = reply(a);
                List<JsonObject> children = s.all("answer", "parentId", s(a, "id"));
                v.addProperty("praiseNum", s.all("praise", "type", "1", "contentId", s(a, "id")).size());
                v.addProperty("commentNum", children.size());
                List<JsonObject> cv = new ArrayList<>();
                for (int k = children.size() - 1; k >= 0; k--) {
                    cv.add(reply(children.get(k)));
                }
                v.add("children", YcwyServer.GSON.toJsonTree(cv));
                out.add(v);
            }
            return page(r, out);
        });
        s.apis.put("question/reply", this::replyTo);
        s.apis.put("question/reply/delete", r -> {
            JsonObject a = s.find("answer", "id", r.p("replyId"));
            if (a == null) {
                throw new Fail("该回答不存在");
            }
            if (!s(a, "userId").equals(s(r.user(), "id"))) {
                throw new Fail("只能删除自己的回答");
            }
            removeReply(a);
            return ok("删除成功", null);
        });
        s.apis.put("question/delete", r -> {
            JsonObject q = question(r.p("questionId"));
            if (!s(q, "userId").equals(s(r.user(), "id"))) {
                throw new Fail("只能删除自己的问题");
            }
            for (JsonObject a : s.all("answer", "questionId", s(q, "id"))) {
                removeReply(a);
            }
            s.t("collect").removeAll(s.all("collect", "type", "1", "contentId", s(q, "id")));
            s.t("aboutMe").removeAll(s.all("aboutMe", "contentId", s(q, "id")));
            s.t("question").remove(q);
            return ok("删除成功", null);
        });
        s.apis.put("question/publish", r -> {
            String uid = s(r.user(), "id");
            String title = r.need("title", "请输入问题标题"), content = r.need("content", "请输入问题描述");
            if (r.p("keyWord").split(",").length > 5) {
                throw new Fail("最多选择5个标签");
            }
            JsonObject q = s.add("question", o("userId", uid, "title", title, "content", content, "keyWord", r.p("keyWord")));
            for (JsonObject u : s.t("user")) {
                if (!s(u, "id").equals(uid) && i(u, "questionRemind") == 1) {
                    s.notice(s(u, "id"), 4, 4, s(q, "id"), "新问题推荐：" + title, null);
                }
            }
            return ok("发布问题成功", null);
        });
        s.apis.put("question/titleAutoCompleteList", r -> {
            List<String> out = new ArrayList<>();
            String key = r.p("title");
            for (JsonObject q : s.all("question")) {
                if (!key.isEmpty() && s(q, "title").contains(key) && !out.contains(s(q, "title")) && out.size() < 10) {
                    out.add(s(q, "title"));
                }
            }
            return ok(out);
        });
        s.apis.put("question/tagList", r -> {
            //标签：种子标签和问题里用过的标签，标题里出现的在前，其余按使用次数
            Map<String, Integer> use = new LinkedHashMap<>();
            for (JsonObject t : s.t("tag")) {
                use.put(s(t, "name"), 0);
            }
            for (JsonObject q : s.t("question")) {
                for (String k : s(q, "keyWord").split(",")) {
                    if (!k.isEmpty()) {
                        use.merge(k, 1, Integer::sum);
                    }
                }
            }
            String title = r.p("title");
            List<String> out = new ArrayList<>(use.keySet());
            out.sort(Comparator.comparingInt(k -> (title.contains(k) ? -1000 : 0) - use.get(k)));
            return ok(out.subList(0, Math.min(10, out.size())));
        });
        s.apis.put("report", r -> {
            String uid = s(r.user(), "id"), type = r.p("reportType"), id = r.p("reportTargetId");
            String table = type.equals("1") ? "question" : type.equals("2") ? "answer" : type.equals("3") ? "user" : "";
            if (table.isEmpty() || s.find(table, "id", id) == null) {
                throw new Fail("举报对象不存在");
            }
            String reason = r.need("reportContent", "请选择举报原因");
            if (!s.all("report", "userId", uid, "reportType", type, "reportTargetId", id).isEmpty()) {
                throw new Fail("您已经举报过了");
            }
            s.add("report", o("userId", uid, "reportType", type, "reportTargetId", id, "reportContent", reason));
            return ok("举报成功", null);
        });
        s.apis.put("praise", r -> {
            String uid = s(r.user(), "id");
            JsonObject a = s.find("answer", "id", r.p("contentId"));
            if (!r.p("type").equals("1") || a == null) {
                throw new Fail("该回答不存在");
            }
            if (!s.all("praise", "userId", uid, "type", "1", "contentId", s(a, "id")).isEmpty()) {
                throw new Fail("您已经赞过了");
            }
            s.add("praise", o("userId", uid, "type", "1", "contentId", s(a, "id")));
            aboutMe(s(a, "userId"), 1, s(a, "questionId"), uid);
            return ok("点赞成功", null);
        });
        s.apis.put("praise/contentList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject p : s.all("praise", "userId", s(r.user(), "id"), "type", r.p("type"))) {
                out.add(pick(p, "contentId"));
            }
            return ok(out);
        });
        s.apis.put("collect", r -> {
            String uid = s(r.user(), "id"), type = r.p("type"), id = r.p("contentId");
            if (type.equals("1")) {
                question(id);
            } else if (!type.equals("2") || s.find("knowledge", "id", id) == null) {
                throw new Fail("该知识不存在");
            }
            if (collectionId(r, type, id) != null) {
                throw new Fail("您已经收藏过了");
            }
            s.add("collect", o("userId", uid, "type", type, "contentId", id));
            return ok("收藏成功", null);
        });
        s.apis.put("collect/cancel", r -> {
            JsonObject c = s.find("collect", "id", r.p("collectionId"));
            if (c == null || !s(c, "userId").equals(s(r.user(), "id"))) {
                throw new Fail("该收藏不存在");
            }
            s.t("collect").remove(c);
            return ok("取消收藏成功", null);
        });
        s.apis.put("userCenter/questionList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject q : s.all("question", "userId", userId(r))) {
                out.add(view(q, r));
            }
            return page(r, out);
        });
        s.apis.put("userCenter/answerList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : s.all("answer", "userId", userId(r), "parentId", "")) {
                JsonObject v = view(s.find("question", "id", s(a, "questionId")), r);
                v.add("answerId", a.get("id"));
                out.add(v);
            }
            return page(r, out);
        });
        s.apis.put("userCenter/collectionList", r -> {
            List<JsonObject> out = new ArrayList<>();
            String type = r.p("type");
            for (JsonObject c : s.all("collect", "userId", s(r.user(), "id"), "type", type)) {
                JsonObject v;
                if (type.equals("1")) {
                    v = view(s.find("question", "id", s(c, "contentId")), r);
                    v.add("questionId", v.get("id"));
                } else {
                    v = pick(s.find("knowledge", "id", s(c, "contentId")), "picUrl", "title", "createDate", "summary");
                    v.add("knowledgeId", c.get("contentId"));
                }
                v.add("id", c.get("id"));
                out.add(v);
            }
            return page(r, out);
        });
        s.apis.put("aboutMe/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : s.all("aboutMe", "userId", s(r.user(), "id"))) {
                m.addProperty("read", 1);
                JsonObject q = s.find("question", "id", s(m, "contentId"));
                JsonObject from = s.find("user", "id", s(m, "fromUserId")), asker = s.find("user", "id", s(q, "userId"));
                out.add(o("contentId", m.get("contentId"), "contentType", m.get("contentType"), "contentTitle", q.get("title"),
                        "keyWord", q.get("keyWord"), "createDate", m.get("createDate"),
                        "fromNickName", from.get("nickName"), "fromUserHeaderPicUrl", from.get("headPicUrl"), "fromUserAuthType", from.get("authType"),
                        "questionNickName", asker.get("nickName"), "questionHeadPicUrl", asker.get("headPicUrl"), "questionUserAuthType", asker.get("authType")));
            }
            return page(r, out);
        });
        s.apis.put("share/shareSuccess", r -> {
            JsonObject u = r.user();
            String type = r.p("type"), id = r.p("contentId");
            String[] tables = type.equals("1") ? new String[]{"question", "answer"} : type.equals("2") ? new String[]{"knowledge"} : type.equals("3") ? new String[]{"goods"} : new String[0];
            boolean found = false;
            for (String t : tables) {
                found |= s.find(t, "id", id) != null;
            }
            if (!found) {
                throw new Fail("分享的内容不存在");
            }
            //每个内容第一次分享得积分
            if (s.all("share", "userId", s(u, "id"), "type", type, "contentId", id).isEmpty()) {
                u.addProperty("integral", i(u, "integral") + i(s.seed, "shareIntegral"));
            }
            s.add("share", o("userId", s(u, "id"), "type", type, "contentId", id));
            return ok("分享成功", null);
        });
        s.apis.put("knowledge/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject k : s.t("knowledge")) {
                if (s(k, "title").contains(r.p("title"))) {
                    out.add(pick(k, "id", "picUrl", "title", "createDate", "summary"));
                }
            }
            out.sort((a, b) -> s(b, "createDate").compareTo(s(a, "createDate")));
            return page(r, out);
        });
        s.apis.put("knowledge/info", r -> {
            JsonObject k = s.find("knowledge", "id", r.p("knowledgeId"));
            if (k == null) {
                throw new Fail("该知识不存在");
            }
            JsonObject v = k.deepCopy();
            v.addProperty("collectionId", collectionId(r, "2", s(k, "id")));
            return ok(v);
        });
    }

    JsonObject replyTo(Req r) {
        JsonObject u = r.user();
        JsonObject q = question(r.p("questionId"));
        String content = r.need("content", "请输入内容"), parentId = r.p("parentId"), uid = s(u, "id");
        JsonObject a;
        if (parentId.isEmpty()) {
            if (i(u, "authType") == 0) {
                throw new Fail("通过专业认证后才能回答问题");
            }
            a = s.add("answer", o("questionId", s(q, "id"), "userId", uid, "parentId", "", "content", content, "targetUserId", s(q, "userId")));
            u.addProperty("integral", i(u, "integral") + i(s.seed, "answerIntegral"));
            aboutMe(s(q, "userId"), 3, s(q, "id"), uid);
            return ok("回答成功", reply(a));
        }
        JsonObject parent = s.find("answer", "id", parentId);
        if (parent == null || !s(parent, "questionId").equals(s(q, "id")) || !s(parent, "parentId").isEmpty()) {
            throw new Fail("该回答不存在");
        }
        String target = r.p("targetUserId").isEmpty() ? s(parent, "userId") : r.p("targetUserId");
        if (s.find("user", "id", target) == null) {
            throw new Fail("回复的用户不存在");
        }
        a = s.add("answer", o("questionId", s(q, "id"), "userId", uid, "parentId", parentId, "content", content,
                "targetUserId", target, "type", r.p("type").equals("0") ? 0 : 1));
        aboutMe(target, 2, s(q, "id"), uid);
        return ok("评论成功", reply(a));
    }

    /** An answer or comment as AnswerData reads it, its author and target looked up. */
    JsonObject reply(JsonObject a) {
        JsonObject v = pick(a, "id", "questionId", "parentId", "type", "content", "createDate", "targetUserId");
        JsonObject u = s.find("user", "id", s(a, "userId")), t = s.find("user", "id", s(a, "targetUserId"));
        v.add("replyUserId", a.get("userId"));
        v.add("replyNickName", u.get("nickName"));
        v.add("replyHeaderPic", u.get("headPicUrl"));
        v.add("authType", u.get("authType"));
        v.add("targetNickName", t == null ? null : t.get("nickName"));
        return v;
    }

    void removeReply(JsonObject a) {
        for (JsonObject c : s.all("answer", "parentId", s(a, "id"))) {
            s.t("answer").remove(c);
        }
        s.t("praise").removeAll(s.all("praise", "type", "1", "contentId", s(a, "id")));
        s.t("answer").remove(a);
    }

    /** A question as QuestionData reads it: its asker looked up, commentNum = its answers. */
    JsonObject view(JsonObject q, Req r) {
        JsonObject v = pick(q, "id", "userId", "title", "content", "keyWord", "createDate");
        JsonObject u = s.find("user", "id", s(q, "userId"));
        v.add("nickName", u.get("nickName"));
        v.add("headPicUrl", u.get("headPicUrl"));
        v.add("authType", u.get("authType"));
        v.addProperty("commentNum", s.all("answer", "questionId", s(q, "id"), "parentId", "").size());
        return v;
    }

    JsonObject question(String id) {
        JsonObject q = s.find("question", "id", id);
        if (q == null) {
            throw new Fail("该问答不存在");
        }
        return q;
    }

    String collectionId(Req r, String type, String id) {
        List<JsonObject> c = s.all("collect", "userId", r.uid(), "type", type, "contentId", id);
        return c.isEmpty() ? null : s(c.get(0), "id");
    }

    /** The userId param, or the logged-in user when it is empty. */
    static String userId(Req r) {
        return r.p("userId").isEmpty() ? s(r.user(), "id") : r.p("userId");
    }

    /** Tells a user that someone praised (1), commented on (2) or answered (3) on his question. */
    void aboutMe(String userId, int type, String questionId, String fromUserId) {
        if (!userId.equals(fromUserId)) {
            s.add("aboutMe", o("userId", userId, "contentType", type, "contentId", questionId, "fromUserId", fromUserId, "read", 0));
        }
    }
}
