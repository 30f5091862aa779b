// Stand-in server (see ForumServer): the account service (api/v1/auth/..., api/v1/wechat/...). Errors are
// HTTP 400 with {"msg": ...}, as the app's BadRespVo reads them.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Account {
    private final State state;

    Account(State state) {
        this.state = state;
    }

    Http.Reply handle(String action, Http.Request req) {
        State.Session session = state.session(req.cookies);
        switch (action) {
            case "verify/login":
                return login(req);
            case "check_mobile_binding":
                if (session == null) return Http.Reply.error(401, "请先登录");
                JsonObject data = new JsonObject();
                data.addProperty("isBind", !state.users.get(session.uid).mobile.isEmpty());
                return success(data);
            case "verify/change_mobile1":
                if (session == null) return Http.Reply.error(401, "请先登录");
                if (req.method.equals("GET")) {
                    JsonObject phone = new JsonObject();
                    phone.addProperty("mobile", state.users.get(session.uid).mobile);
                    return success(phone);
                }
                session.mobileChangeAllowed = state.users.get(session.uid).password.equals(req.get("password"));
                return session.mobileChangeAllowed ? success(new JsonObject()) : Http.Reply.error(400, "密码错误");
            case "block_user":
                return session == null ? Http.Reply.error(401, "请先登录") : blockUser(req, session);
            default:
                return Http.Reply.error(404, "not found");
        }
    }

    static Http.Reply success(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("msg", "success");
        body.add("data", data);
        return Http.Reply.json(body);
    }

    /** Log in by user name, e-mail or mobile number (with its area code) and password. */
    private Http.Reply login(Http.Request req) {
        State.User user = state.findUser(req.get("mobile_email").trim());
        if (user != null && !req.get("area_code").isEmpty() && user.mobile.equals(req.get("mobile_email").trim()) && user.areaCode != req.getInt("area_code")) {
            user = null;
        }
        if (user == null || !user.password.equals(req.get("password"))) {
            return Http.Reply.error(400, "账号或密码错误");
        }
        State.Session session = state.login(user);
        Http.Reply reply = success(sessionData(user, session));
        reply.setCookies.add(State.COOKIE_PRE + "saltkey=" + session.saltkey + "; Path=/");
        reply.setCookies.add(State.COOKIE_PRE + "auth=" + session.auth + "; Path=/");
        return reply;
    }

    static JsonObject sessionData(State.User user, State.Session session) {
        JsonObject data = new JsonObject();
        data.addProperty("uid", user.uid);
        data.addProperty("member_uid", String.valueOf(user.uid));
        data.addProperty("member_username", user.username);
        data.addProperty("member_email", user.email);
        data.addProperty("member_avatar", Forum.avatar(user.uid));
        data.addProperty("groupid", user.groupid);
        data.addProperty("phone", user.mobile);
        data.addProperty("auth", session.auth);
        data.addProperty("saltkey", session.saltkey);
        data.addProperty("cookiepre", State.COOKIE_PRE);
        data.addProperty("uploadhash", session.formhash);
        JsonObject cookie = new JsonObject();
        cookie.addProperty("auth", session.auth);
        cookie.addProperty("saltkey", session.saltkey);
        data.add("cookie", cookie);
        return data;
    }

    /** GET: the users one has shielded; POST: shield blocked_uid; DELETE: unshield it. */
    private Http.Reply blockUser(Http.Request req, State.Session session) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            java.util.List<Integer> blocked = state.blocks.computeIfAbsent(session.uid, k -> new java.util.ArrayList<>());
            int uid = req.getInt("blocked_uid");
            if (req.method.equals("POST") || req.method.equals("DELETE")) {
                if (!state.users.containsKey(uid) || uid == session.uid) return Http.Reply.error(400, "用户不存在");
                blocked.remove(Integer.valueOf(uid));
                if (req.method.equals("POST")) blocked.add(uid);
                return success(new JsonObject());
            }
            for (int id : blocked) {
                JsonObject item = new JsonObject();
                item.addProperty("id", String.valueOf(id));
                item.addProperty("uid", String.valueOf(session.uid));
                item.addProperty("blocked_uid", String.valueOf(id));
                item.addProperty("dateline", "");
                list.add(item);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("msg", "success");
        body.add("data", list);
        return Http.Reply.json(body);
    }
}
