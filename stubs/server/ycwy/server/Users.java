// Stand-in for the backend's account, profile, verification, settings and notice paths (user/*, userCenter/info,
// userInfo/*, authentication/*, settings/remind, notice/*), and for its SMS gateway (codes go to the log).
package ycwy.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static ycwy.server.YcwyServer.Fail;
import static ycwy.server.YcwyServer.Req;
import static ycwy.server.YcwyServer.i;
import static ycwy.server.YcwyServer.o;
import static ycwy.server.YcwyServer.ok;
import static ycwy.server.YcwyServer.pick;
import static ycwy.server.YcwyServer.s;

class Users {
    final YcwyServer s;

    Users(YcwyServer s) {
        this.s = s;
        s.apis.put("user/sendSmsCode", this::sendSms);
        s.apis.put("user/register", this::register);
        s.apis.put("user/login", this::login);
        s.apis.put("user/forgetPassword", r -> {
            JsonObject u = byPhone(phone(r), true);
            s.checkSms(phone(r), "2", r.need("code", "请输入验证码"), true);
            u.addProperty("password", r.need("password", "请输入新密码"));
            u.remove("token");
            return ok("修改密码成功", null);
        });
        s.apis.put("user/validateCode", r -> {
            s.checkSms(phone(r), r.need("type", "缺少验证码类型"), r.need("code", "请输入验证码"), false);
            return ok("验证成功", null);
        });
        s.apis.put("user/changePhone", r -> {
            JsonObject u = r.user();
            String oldPhone = r.p("oldPhone"), newPhone = r.need("newPhone", "请输入新手机号");
            if (!oldPhone.equals(s(u, "phone"))) {
                throw new Fail("原手机号不正确");
            }
            if (byPhone(newPhone, false) != null) {
                throw new Fail("该手机号已注册");
            }
            s.checkSms(oldPhone, "3", r.p("oldPhoneCode"), false);
            s.checkSms(newPhone, "3", r.p("newPhoneCode"), true);
            s.smsCodes.remove(oldPhone + "/3");
            u.addProperty("phone", newPhone);
            return ok("更换手机号成功", null);
        });
        s.apis.put("user/changePassword", r -> {
            JsonObject u = r.user();
            if (!r.p("oldPwd").equals(s(u, "password"))) {
                throw new Fail("原密码错误");
            }
            u.addProperty("password", r.need("newsPwd", "请输入新密码"));
            return ok("修改密码成功", null);
        });
        s.apis.put("user/logout", r -> {
            r.user().remove("token");
            return ok("注销成功", null);
        });
        s.apis.put("user/unReadMsgCount", r -> {
            String uid = r.user().get("id").getAsString();
            return ok(o("unReadNoticeCount", s.all("notice", "userId", uid, "read", "0").size(),
                    "unreadAboutMeCount", s.all("aboutMe", "userId", uid, "read", "0").size()));
        });
        s.apis.put("userCenter/info", r -> {
            String id = r.p("userId").isEmpty() ? r.uid() : r.p("userId");
            JsonObject u = s.find("user", "id", id);
            //自己的会话已失效时 extra 为空
            if (u == null || r.user == null && id.equals(r.hid)) {
                return ok(null);
            }
            return ok(s.userView(u, u == r.user));
        });
        s.apis.put("userInfo/saveUserInfo", r -> {
            JsonObject u = r.user();
            u.addProperty("nickName", r.need("nickName", "请输入昵称"));
            for (String k : new String[]{"sex", "birthday", "headPicUrl", "havePetTime"}) {
                if (r.p.containsKey(k)) {
                    u.addProperty(k, r.p(k));
                }
            }
            return ok("保存成功", null);
        });
        s.apis.put("authentication/info", r -> {
            JsonObject a = s.find("auth", "userId", s(r.user(), "id"));
            return ok(a == null ? null : pick(a, "name", "picUrl", "status"));
        });
        s.apis.put("authentication/add", r -> {
            String uid = s(r.user(), "id");
            String name = r.need("name", "请输入真实姓名"), pic = r.need("picUrl", "请上传证书照片");
            if (pic.split(",").length > 2) {
                throw new Fail("最多上传两张证书照片");
            }
            JsonObject a = s.find("auth", "userId", uid);
            if (a != null && i(a, "status") == 1) {
                throw new Fail("认证审核中，请耐心等待");
            }
            if (a != null && i(a, "status") == 2) {
                throw new Fail("您已通过认证");
            }
            if (a == null) {
                a = s.add("auth", o("userId", uid));
            }
            a.addProperty("name", name);
            a.addProperty("picUrl", pic);
            a.addProperty("status", 1);
            return ok("提交成功", null);
        });
        s.apis.put("settings/remind", r -> {
            JsonObject u = r.user();
            u.addProperty("knowledgeRemind", "1".equals(r.p("knowledgeRemind")) ? 1 : 0);
            u.addProperty("questionRemind", "1".equals(r.p("questionRemind")) ? 1 : 0);
            return ok("设置成功", null);
        });
        s.apis.put("notice/list", r -> {
            Map<Integer, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject n : s.all("notice", "userId", s(r.user(), "id"))) {
                last.putIfAbsent(i(n, "msgType"), notice(n));
            }
            return ok(new ArrayList<>(last.values()));
        });
        s.apis.put("notice/details/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : s.all("notice", "userId", s(r.user(), "id"), "msgType", r.need("msgType", "缺少消息类型"))) {
                n.addProperty("read", 1);
                out.add(notice(n));
            }
            return ok(out);
        });
    }

    static JsonObject notice(JsonObject n) {
        return pick(n, "id", "msgType", "createDate", "content", "contentType", "contentId", "reqUrl", "remarks");
    }

    static String phone(Req r) {
        String p = r.need("phone", "请输入手机号");
        if (!p.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
        return p;
    }

    JsonObject byPhone(String phone, boolean must) {
        JsonObject u = s.find("user", "phone", phone);
        if (u == null && must) {
            throw new Fail("该手机号未注册");
        }
        return u;
    }

    JsonObject sendSms(Req r) {
        String phone = phone(r), type = r.p("type");
        if (type.equals("1") && byPhone(phone, false) != null) {
            throw new Fail("该手机号已注册");
        }
        if (type.equals("2")) {
            byPhone(phone, true);
        }
        if (!type.matches("[123]")) {
            throw new Fail("验证码类型错误");
        }
        s.smsCode(phone, type);
        return ok("验证码已发送", null);
    }

    JsonObject register(Req r) {
        String phone = phone(r);
        if (byPhone(phone, false) != null) {
            throw new Fail("该手机号已注册");
        }
        String password = r.need("password", "请输入密码");
        s.checkSms(phone, "1", r.need("code", "请输入验证码"), true);
        JsonObject u = s.add("user", o("phone", phone, "password", password, "nickName", "宠友" + phone.substring(7),
                "headPicUrl", "", "authType", 0, "sex", "", "integral", i(s.seed, "registerIntegral"),
                "invitationCode", Long.toString(s.seq * 7919L, 36).toUpperCase(), "knowledgeRemind", 1, "questionRemind", 1));
        s.notice(s(u, "id"), 2, 11, "", "欢迎来到宠友，完成专业认证后即可回答问题", null);
        return ok("注册成功", null);
    }

    JsonObject login(Req r) {
        JsonObject u = byPhone(phone(r), true);
        if (!r.need("password", "请输入密码").equals(s(u, "password"))) {
            throw new Fail("密码错误");
        }
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        JsonObject v = s.userView(u, true);
        v.add("token", u.get("token"));
        return ok("登录成功", v);
    }

    /** Reviews a verification request: authType 1-4 passes it with that badge, 0 refuses it. */
    void review(String userId, int authType) {
        JsonObject a = s.find("auth", "userId", userId);
        a.addProperty("status", authType > 0 ? 2 : 3);
        s.find("user", "id", userId).addProperty("authType", authType);
        s.notice(userId, 2, 11, "", authType > 0 ? "恭喜，您的专业认证已通过" : "很遗憾，您的专业认证未通过，请重新提交", null);
    }
}
