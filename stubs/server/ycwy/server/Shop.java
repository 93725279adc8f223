// Stand-in for the backend's points-mall and pet paths (shop/*, petInfo/*): goods and breeds from seed.json,
// stock and points kept in memory, an exchange takes the points and lowers the stock.
package ycwy.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static ycwy.server.YcwyServer.Fail;
import static ycwy.server.YcwyServer.Req;
import static ycwy.server.YcwyServer.i;
import static ycwy.server.YcwyServer.o;
import static ycwy.server.YcwyServer.ok;
import static ycwy.server.YcwyServer.page;
import static ycwy.server.YcwyServer.pick;
import static ycwy.server.YcwyServer.s;

class Shop {
    final YcwyServer s;

    Shop(YcwyServer s) {
        this.s = s;
        s.apis.put("shop/integralGoods", r -> {
            List<JsonObject> out = new ArrayList<>();
            String type = r.p("goodsType");
            int from = r.i("integralStart", 0), to = r.i("integralEnd", Integer.MAX_VALUE);
            for (JsonObject g : s.t("goods")) {
                if ((type.isEmpty() || type.equals("0") || type.equals(s(g, "goodsType"))) && i(g, "integral") >= from && i(g, "integral") <= to) {
                    out.add(view(g, r));
                }
            }
            if (r.p("integral").equals("1") || r.p("integral").equals("2")) {
                int sign = r.p("integral").equals("1") ? 1 : -1;
                out.sort((a, b) -> sign * Integer.compare(i(a, "integral"), i(b, "integral")));
            } else if (r.p("sales").equals("1")) {
                out.sort((a, b) -> i(b, "exchangeNum") - i(a, "exchangeNum"));
            }
            return page(r, out);
        });
        s.apis.put("shop/getGoodsInfo", r -> ok(view(goods(r.p("id")), r)));
        s.apis.put("shop/exchangeGoods", this::exchange);
        s.apis.put("shop/exchangeGoodsList", r -> {
            List<JsonObject> out = new ArrayList<>();
            String st = r.p("status");
            for (JsonObject e : s.all("order", "userId", s(r.user(), "id"))) {
                int k = i(e, "status");
                if (st.isEmpty() || st.equals("1") && k <= 1 || st.equals("2") && (k == 2 || k == 3)) {
                    out.add(pick(e, "exchangeNo", "status", "coverPicUrl", "name", "integral", "exchangeNum", "totalIntegral", "goodsId"));
                }
            }
            return page(r, out);
        });
        s.apis.put("petInfo/queryPetBreeds", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject b : s.all("breed", "parentId", "")) {
                out.add(0, pick(b, "id", "name"));
            }
            return ok(out);
        });
        s.apis.put("petInfo/queryPetBreedsByParentId", r -> {
            //按首字母分组
            Map<String, List<JsonObject>> groups = new TreeMap<>();
            for (JsonObject b : s.all("breed", "parentId", r.need("id", "请选择种类"))) {
                if (s(b, "name").contains(r.p("name"))) {
                    groups.computeIfAbsent(s(b, "sign"), k -> new ArrayList<>()).add(0, pick(b, "id", "name"));
                }
            }
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> e : groups.entrySet()) {
                out.add(o("sign", e.getKey(), "record", e.getValue()));
            }
            return ok(out);
        });
        s.apis.put("petInfo/queryPetInfo", r -> {
            for (JsonObject p : s.pets(s(r.user(), "id"))) {
                if (s(p, "id").equals(r.p("id"))) {
                    return ok(p);
                }
            }
            throw new Fail("该宠物不存在");
        });
        s.apis.put("petInfo/addPet", r -> {
            JsonObject p = o("userId", s(r.user(), "id"));
            pet(p, r);
            s.add("pet", p);
            return ok("添加成功", null);
        });
        s.apis.put("petInfo/updatePet", r -> {
            JsonObject p = s.find("pet", "id", r.p("id"));
            if (p == null || !s(p, "userId").equals(s(r.user(), "id"))) {
                throw new Fail("该宠物不存在");
            }
            pet(p.deepCopy(), r);
            pet(p, r);
            return ok("修改成功", null);
        });
    }

    void pet(JsonObject p, Req r) {
        p.addProperty("name", r.need("nickName", "请输入宠物昵称"));
        JsonObject b = s.find("breed", "id", r.p("breedId"));
        if (b == null || s(b, "parentId").isEmpty()) {
            throw new Fail("请选择宠物品种");
        }
        if (!r.p("birthday").isEmpty() && !r.p("birthday").matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new Fail("生日格式错误");
        }
        p.addProperty("breedId", s(b, "id"));
        p.addProperty("sex", r.p("sex").equals("2") ? 2 : 1);
        p.addProperty("headPicUrl", r.p("headPicUrl"));
        p.addProperty("birthday", r.p("birthday"));
    }

    JsonObject exchange(Req r) {
        JsonObject u = r.user(), g = goods(r.p("id"));
        int num = r.i("exchangeNum", 1), stock = i(g, "stock"), cost = num * i(g, "integral");
        if (num < 1) {
            throw new Fail("兑换数量错误");
        }
        if (stock < num) {
            throw new Fail(stock == 0 ? "该商品已兑完" : "库存不足");
        }
        boolean coupon = i(g, "goodsType") == 2;
        if (!coupon) {
            r.need("consignee", "请填写收货人");
            if (!r.p("phone").matches("1\\d{10}")) {
                throw new Fail("请填写正确的手机号");
            }
            r.need("address", "请填写收货地址");
        }
        if (i(u, "integral") < cost) {
            throw new Fail("积分不足");
        }
        u.addProperty("integral", i(u, "integral") - cost);
        g.addProperty("stock", stock - num);
        g.addProperty("exchangeNum", i(g, "exchangeNum") + num);
        JsonObject e = s.add("order", o("userId", s(u, "id"), "goodsId", s(g, "id"), "name", s(g, "name"), "coverPicUrl", s(g, "coverPicUrl"),
                "integral", i(g, "integral"), "exchangeNum", num, "totalIntegral", cost, "status", coupon ? 2 : 1,
                "consignee", r.p("consignee"), "phone", r.p("phone"), "area", r.p("remark"), "postcode", r.p("addressCode"), "address", r.p("address")));
        e.addProperty("exchangeNo", "DH" + s(e, "createDate").replaceAll("\\D", "") + s(e, "id"));
        return ok("兑换成功", null);
    }

    /** Goods as GoodsData reads them: status from the stock, the user's points alongside. */
    JsonObject view(JsonObject g, Req r) {
        JsonObject v = g.deepCopy();
        int stock = i(g, "stock");
        v.remove("stock");
        v.addProperty("status", stock <= 0 ? 3 : stock <= 5 ? 2 : 1);
        v.addProperty("userIntegral", r.user == null ? 0 : i(r.user, "integral"));
        return v;
    }

    JsonObject goods(String id) {
        JsonObject g = s.find("goods", "id", id);
        if (g == null) {
            throw new Fail("该商品不存在");
        }
        return g;
    }
}
