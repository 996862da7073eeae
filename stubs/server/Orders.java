/*
 * Stand-in server: professional translation orders (part of StubServer). An order row keeps its
 * owner "compid" (int), its state "type" (1 awaiting confirmation, 2 awaiting payment, 3 being
 * translated, 4 translated) and the names of its images; the image bytes are kept in memory and
 * served under /Editor/UploadFiles/TranslationOrder/<name>. Payment is billing: the app never pays;
 * only a test's own call to /stub/pay?id= moves an order from 2 to 3.
 */
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

public class Orders {

    static final String IMAGES = "/Editor/UploadFiles/TranslationOrder/";

    /** The keys of an OrderList row for each type: the fields of Daiqueren, Daifukuan, Daifanyi, Yifanyi. */
    static final String[][] KEYS = {
            {"id", "language", "CreateDate", "HopeDate", "imgUrl"},
            {"id", "language", "CreateDate", "imgUrl", "cost", "wordCount", "workDay"},
            {"id", "language", "CreateDate", "imgUrl", "cost", "wordCount", "CommitmentDate"},
            {"id", "language", "CreateDate", "imgUrl", "cost", "wordCount", "FinishDate"}};

    static void register() {
        StubServer.route("/app/createorder", Orders::create);
        StubServer.route("/app/orderlist", Orders::list);
        StubServer.route("/app/closeorder", Orders::close);
        StubServer.route("/app/translation", Orders::translation);
        StubServer.route("/stub/pay", Orders::pay);
        // the seeded orders' images: one solid colour each
        int shade = 0;
        for (Object o : StubServer.table("orders")) {
            for (Object name : ((JSONObject) o).getJSONArray("images")) {
                serve((String) name, "image/png", png(new Color(0x8B4513 + 0x1F2F3F * shade++)));
            }
        }
    }

    static void serve(String name, String type, byte[] bytes) {
        StubServer.route(IMAGES + name, req -> new StubServer.Raw(type, bytes));
    }

    static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static String now(long plusDays) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
    }

    /** The order with this id that belongs to the user, or null. */
    static JSONObject find(JSONObject user, String id) {
        for (Object o : StubServer.table("orders")) {
            JSONObject order = (JSONObject) o;
            if (String.valueOf(order.getIntValue("id")).equals(id) && order.getIntValue("compid") == user.getIntValue("id")) {
                return order;
            }
        }
        return null;
    }

    /** createorder (multipart): hopefinishdate, memo, language, image0..imageN, compid, rcode. */
    static Object create(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        if (user == null) {
            return StubServer.fail("请先登录");
        }
        if (req.files.isEmpty() || req.get("hopefinishdate").isEmpty()
                || !(req.get("language").equals("1") || req.get("language").equals("2"))) {
            return StubServer.fail("资料不完整");
        }
        JSONArray rows = StubServer.table("orders");
        int id = 1001;
        for (Object o : rows) {
            id = Math.max(id, ((JSONObject) o).getIntValue("id") + 1);
        }
        JSONArray images = new JSONArray();
        for (String field : req.files.keySet()) {
            String ext = req.fileNames.get(field).toLowerCase().endsWith(".png") ? ".png" : ".jpg";
            String name = id + "_" + images.size() + ext;
            serve(name, ext.equals(".png") ? "image/png" : "image/jpeg", req.files.get(field));
            images.add(name);
        }
        JSONObject order = new JSONObject(true);
        order.put("id", id);
        order.put("compid", user.getIntValue("id"));
        order.put("type", 1);
        order.put("language", req.get("language"));
        order.put("CreateDate", now(0));
        order.put("HopeDate", req.get("hopefinishdate") + "T00:00:00");
        order.put("memo", req.get("memo"));
        order.put("images", images);
        rows.add(order);
        return StubServer.reply("success", "提交成功");
    }

    /** OrderList: the user's orders of one type, newest first; pageSize "" means all. */
    static Object list(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        int type = req.getInt("type", 0);
        if (user == null || type < 1 || type > 4) {
            return StubServer.fail("请先登录");
        }
        JSONArray data = new JSONArray();
        for (Object o : StubServer.table("orders")) {
            JSONObject order = (JSONObject) o;
            if (order.getIntValue("compid") == user.getIntValue("id") && order.getIntValue("type") == type) {
                JSONObject row = new JSONObject(true);
                for (String key : KEYS[type - 1]) {
                    row.put(key, key.equals("imgUrl") ? order.getJSONArray("images").getString(0) : order.get(key));
                }
                data.add(0, row);
            }
        }
        int size = req.getInt("pageSize", 0);
        if (size > 0) {
            int from = Math.min(data.size(), (Math.max(1, req.getInt("pageIndex", 1)) - 1) * size);
            data = new JSONArray(data.subList(from, Math.min(data.size(), from + size)));
        }
        return StubServer.ok(data);
    }

    /** CloseOrder: an order not yet paid is cancelled and leaves the lists. */
    static Object close(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        JSONObject order = user == null ? null : find(user, req.get("id"));
        if (order == null) {
            return StubServer.fail("订单不存在");
        }
        if (order.getIntValue("type") > 2) {
            return StubServer.fail("订单已付款，不能取消");
        }
        StubServer.table("orders").remove(order);
        for (Object name : order.getJSONArray("images")) {
            StubServer.routes.remove((IMAGES + name).toLowerCase());
        }
        return StubServer.reply("success", "订单已取消");
    }

    /** Translation: the finished translation (HTML) of a translated order. */
    static Object translation(StubServer.Req req) {
        JSONObject user = Account.byToken(req);
        JSONObject order = user == null ? null : find(user, req.get("id"));
        if (order == null || order.getIntValue("type") != 4) {
            return StubServer.fail("译文尚未完成");
        }
        JSONObject data = new JSONObject();
        data.put("translation", order.getString("translation"));
        return StubServer.ok(data);
    }

    /** Test only (the app never calls it): the billing says the order was paid, translation starts. */
    static Object pay(StubServer.Req req) {
        for (Object o : StubServer.table("orders")) {
            JSONObject order = (JSONObject) o;
            if (String.valueOf(order.getIntValue("id")).equals(req.get("id")) && order.getIntValue("type") == 2) {
                order.put("type", 3);
                order.put("CommitmentDate", now(order.getIntValue("workDay")));
                return StubServer.reply("success", "已付款");
            }
        }
        return StubServer.fail("订单不是待付款");
    }
}
