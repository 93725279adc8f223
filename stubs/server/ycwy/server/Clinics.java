// Stand-in for the backend's clinic, vaccination booking, booklet, rating and QR-code paths (reservation/*,
// code/scanCode). A visit is recorded when a vaccine-staff user (authType 1) scans the booking's QR code
// (code/scanCode with code = caseNum), or by YcwyServer.recordVisit(caseNum).
package ycwy.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static ycwy.server.YcwyServer.Fail;
import static ycwy.server.YcwyServer.GSON;
import static ycwy.server.YcwyServer.Req;
import static ycwy.server.YcwyServer.d;
import static ycwy.server.YcwyServer.i;
import static ycwy.server.YcwyServer.o;
import static ycwy.server.YcwyServer.ok;
import static ycwy.server.YcwyServer.page;
import static ycwy.server.YcwyServer.pick;
import static ycwy.server.YcwyServer.s;

class Clinics {
    final YcwyServer s;

    Clinics(YcwyServer s) {
        this.s = s;
        s.apis.put("reservation/findOrgnization", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : s.t("clinic")) {
                if (s(c, "orgnizationName").contains(r.p("orgnizationName"))) {
                    out.add(clinic(c, r));
                }
            }
            out.sort((a, b) -> Double.compare(d(a, "orgnizationDistance"), d(b, "orgnizationDistance")));
            return page(r, out);
        });
        s.apis.put("reservation/getOrgnization", r -> ok(clinic(clinic(r.p("orgnizationId")), r)));
        s.apis.put("reservation/goReservation", r -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject c : s.t("clinic")) {
                all.add(clinic(c, r));
            }
            all.sort((a, b) -> Double.compare(d(a, "orgnizationDistance"), d(b, "orgnizationDistance")));
            JsonObject v = pick(all.get(0), "orgnizationId", "orgnizationName");
            if (r.user != null) {
                v.add("phone", r.user.get("phone"));
            }
            return ok(v);
        });
        s.apis.put("reservation/findProfession", r -> ok(s.t("profession")));
        s.apis.put("reservation/saveReservation", this::save);
        s.apis.put("reservation/getReservation", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : s.all("booking", "userId", s(r.user(), "id"))) {
                out.add(view(b, r));
            }
            return ok(out);
        });
        s.apis.put("reservation/getReservationInfo", r -> {
            List<JsonObject> out = new ArrayList<>();
            out.add(view(booking(r, r.p("caseId")), r));
            return ok(out);
        });
        s.apis.put("reservation/cancelReservation", r -> {
            JsonObject b = booking(r, r.p("caseId"));
            if (i(b, "caseStatus") != 0) {
                throw new Fail("已开始接种的预约不能取消");
            }
            s.t("record").removeAll(s.all("record", "caseId", s(b, "id")));
            s.t("booking").remove(b);
            return ok("取消预约成功", null);
        });
        s.apis.put("reservation/getEvaluate", r -> {
            record(r, r.p("caseDetailId"));
            List<JsonObject> e = s.all("evaluate", "caseDetailId", r.p("caseDetailId"));
            if (e.isEmpty()) {
                throw new Fail("还没有评价");
            }
            return ok(score(e.get(0)));
        });
        s.apis.put("reservation/saveEvaluate", r -> {
            JsonObject rec = record(r, r.p("caseDetailId"));
            if (s(rec, "visitTime").isEmpty()) {
                throw new Fail("接种后才能评价");
            }
            if (!s.all("evaluate", "caseDetailId", s(rec, "id")).isEmpty()) {
                throw new Fail("您已经评价过了");
            }
            JsonObject e = o("userId", s(r.user, "id"), "caseDetailId", s(rec, "id"),
                    "orgnizationId", s(s.find("booking", "id", s(rec, "caseId")), "orgnizationId"), "contentEvaluate", r.p("contentEvaluate"));
            for (String k : new String[]{"woundTreatmentEvaluate", "serviceEvaluate", "specializedSkillEvaluate"}) {
                int v = r.i(k, 0);
                if (v < 1 || v > 5) {
                    throw new Fail("请为每一项打分");
                }
                e.addProperty(k, v);
            }
            return ok("评价成功", score(s.add("evaluate", e)));
        });
        s.apis.put("reservation/cardStatus", r -> {
            List<JsonObject> b = s.all("booking", "userId", s(r.user(), "id"));
            if (b.isEmpty()) {
                return ok(o("cardStatus", 0));
            }
            JsonObject v = view(b.get(0), r), next = null;
            for (JsonElement e : v.getAsJsonArray("record")) {
                if (next == null && s(e.getAsJsonObject(), "visitTime").isEmpty()) {
                    next = e.getAsJsonObject();
                }
            }
            return ok(o("cardStatus", i(v, "caseStatus") == 4 ? 2 : 1, "caseId", v.get("caseId"), "caseStatus", v.get("caseStatus"),
                    "orgnizationName", v.get("orgnizationName"), "caseDate", v.get("caseDate"),
                    "nextNum", next == null ? null : next.get("num"), "nextTime", next == null ? null : next.get("suggestTime")));
        });
        s.apis.put("reservation/closeRemind", r -> {
            JsonObject rec = s.find("record", "id", r.p("caseDetailId"));//接种消息的contentId: 某一针，或整个预约
            booking(r, rec == null ? r.p("caseDetailId") : s(rec, "caseId")).addProperty("remind", 0);
            return ok("取消预约提醒成功", null);
        });
        s.apis.put("code/scanCode", r -> {
            JsonObject u = r.user();
            JsonObject b = s.find("booking", "caseNum", r.need("code", "无效的二维码"));
            if (b == null) {
                throw new Fail("无效的二维码");
            }
            if (i(u, "authType") == 1) {//接种人员扫码即登记一次接种
                visit(b);
                return ok("已登记接种", view(b, r));
            }
            if (!s(b, "userId").equals(s(u, "id"))) {
                throw new Fail("这不是您的预约");
            }
            return ok(view(b, r));
        });
    }

    JsonObject save(Req r) {
        JsonObject u = r.user();
        String name = r.need("name", "请输入姓名"), phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号");
        }
        JsonObject c = clinic(r.need("orgnizationId", "请选择门诊"));
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.need("caseDate", "请选择预约时间"));
        } catch (ParseException e) {
            throw new Fail("请选择预约时间");
        }
        if (date.getTime() < System.currentTimeMillis() - 86400000L) {
            throw new Fail("预约时间已过");
        }
        //年龄、职业可不填
        Integer age = r.p("age").isEmpty() ? null : r.i("age", -1);
        if (age != null && (age < 0 || age > 150)) {
            throw new Fail("请输入正确的年龄");
        }
        if (!r.p("profession").isEmpty() && s.find("profession", "id", r.p("profession")) == null) {
            throw new Fail("请选择职业");
        }
        JsonObject b = s.add("booking", o("userId", s(u, "id"), "name", name, "phone", phone, "sex", r.p("sex").equals("1") ? 1 : 0,
                "age", age, "profession", r.p("profession"), "orgnizationId", s(c, "orgnizationId"), "caseDate", r.p("caseDate"),
                "caseStatus", 0, "remind", 1));
        b.addProperty("caseNum", "YC" + new SimpleDateFormat("yyyyMMdd").format(date) + s(b, "id"));
        //按接种程序生成每一针的建议日期
        Calendar cal = Calendar.getInstance();
        int n = 0;
        for (JsonElement day : s.seed.getAsJsonArray("vaccineSchedule")) {
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_MONTH, day.getAsInt());
            s.add("record", o("caseId", s(b, "id"), "num", ++n, "suggestTime", new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime()),
                    "visitTime", "", "goodsInfo", ""));
        }
        s.notice(s(u, "id"), 3, 2, s(b, "id"), "您已成功预约" + s(c, "orgnizationName") + "，时间 " + r.p("caseDate") + "，请按时接种", null);
        return ok("预约成功", view(b, r));
    }

    /** Records the next dose of a booking as given today; reminds of the dose after it. */
    void visit(JsonObject b) {
        List<JsonObject> recs = s.all("record", "caseId", s(b, "id"));
        JsonObject next = null;
        for (int k = recs.size() - 1; k >= 0; k--) {
            if (s(recs.get(k), "visitTime").isEmpty()) {
                if (next == null) {
                    recs.get(k).addProperty("visitTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    recs.get(k).addProperty("goodsInfo", s(s.seed, "vaccineName"));
                    next = recs.get(k);
                } else {
                    if (i(b, "remind") == 1) {
                        s.notice(s(b, "userId"), 3, 2, s(b, "id"), "第" + i(recs.get(k), "num") + "针接种提醒：请于"
                                + s(recs.get(k), "suggestTime") + "到" + s(clinic(s(b, "orgnizationId")), "orgnizationName") + "接种", null)
                                .addProperty("remarks", "" + Math.min(3, i(recs.get(k), "num") - 1));
                    }
                    b.addProperty("caseStatus", 1);
                    return;
                }
            }
        }
        if (next == null) {
            throw new Fail("该预约已全部接种");
        }
        b.addProperty("caseStatus", 4);
    }

    /** A booking as VaccinationData reads it: its clinic and its record rows (myIsEvaluate computed). */
    JsonObject view(JsonObject b, Req r) {
        JsonObject v = pick(b, "caseNum", "caseDate", "caseStatus", "name", "sex", "age", "phone", "orgnizationId");
        v.add("caseId", b.get("id"));
        JsonObject c = clinic(s(b, "orgnizationId"));
        for (String k : new String[]{"orgnizationPicurl", "orgnizationName", "orgnizationIsExclusive", "orgnizationIsAllDay", "orgnizationAddress"}) {
            v.add(k, c.get(k));
        }
        List<JsonObject> recs = s.all("record", "caseId", s(b, "id")), out = new ArrayList<>();
        for (int k = recs.size() - 1; k >= 0; k--) {
            JsonObject rv = pick(recs.get(k), "num", "suggestTime", "visitTime", "goodsInfo");
            rv.add("caseDetailId", recs.get(k).get("id"));
            rv.addProperty("myIsEvaluate", s.all("evaluate", "caseDetailId", s(recs.get(k), "id")).isEmpty() ? 0 : 1);
            out.add(rv);
        }
        v.add("record", GSON.toJsonTree(out));
        return v;
    }

    /** A clinic as ClinicData reads it: distance in km from lat/lon, rating averaged from its evaluations. */
    JsonObject clinic(JsonObject c, Req r) {
        JsonObject v = c.deepCopy();
        double lat = Math.toRadians(d(c, "orgnizationLat")), lon = Math.toRadians(d(c, "orgnizationLon"));
        double lat0 = Math.toRadians(r.d("lat")), lon0 = Math.toRadians(r.d("lon"));
        double km = 6371 * 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((lat - lat0) / 2), 2)
                + Math.cos(lat) * Math.cos(lat0) * Math.pow(Math.sin((lon - lon0) / 2), 2)));
        v.addProperty("orgnizationDistance", String.format("%.3f", km));
        double sum = 0;
        List<JsonObject> es = s.all("evaluate", "orgnizationId", s(c, "orgnizationId"));
        for (JsonObject e : es) {
            sum += (i(e, "woundTreatmentEvaluate") + i(e, "serviceEvaluate") + i(e, "specializedSkillEvaluate")) / 3.0;
        }
        v.addProperty("orgnizationEvaluate", es.isEmpty() ? 0 : Math.round(sum / es.size() * 10) / 10.0);
        return v;
    }

    JsonObject clinic(String id) {
        JsonObject c = s.find("clinic", "orgnizationId", id);
        if (c == null) {
            throw new Fail("该门诊不存在");
        }
        return c;
    }

    JsonObject booking(Req r, String caseId) {
        JsonObject b = s.find("booking", "id", caseId);
        if (b == null || !s(b, "userId").equals(s(r.user(), "id"))) {
            throw new Fail("该预约不存在");
        }
        return b;
    }

    /** A record row of one of the user's bookings. */
    JsonObject record(Req r, String caseDetailId) {
        JsonObject rec = s.find("record", "id", caseDetailId);
        if (rec == null) {
            throw new Fail("该接种记录不存在");
        }
        booking(r, s(rec, "caseId"));
        return rec;
    }

    static JsonObject score(JsonObject e) {
        return pick(e, "woundTreatmentEvaluate", "serviceEvaluate", "specializedSkillEvaluate", "contentEvaluate");
    }
}
