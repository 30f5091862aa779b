// Stand-in server (see ForumServer): the account service (api/v1/auth/..., api/v1/wechat/...). Errors are
// HTTP 400 with {"msg": ...}, as the app's BadRespVo reads them.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Account {
    /** The cookie of a password recovery's session, between the SMS check and the new password. */
    private static final String RECOVERY_COOKIE = "recovery";
    private final State state;

    Account(State state) {
        this.state = state;
    }

    Http.Reply handle(String action, Http.Request req) {
        State.Session session = state.session(req.cookies);
        switch (action) {
            case "verify/login":
                return login(req);
            case "check_wechat_binding":
                if (session == null) return Http.Reply.error(401, "请先登录");
                State.WeChat bound = state.wechatOf(null, session.uid);
                JsonObject binding = new JsonObject();
                binding.addProperty("isBind", bound != null);
                binding.addProperty("nickname", bound == null ? "" : bound.nickname);
                return success(binding);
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
            case "sms/send/recovery_password":
                if (state.findUser(req.get("mobile").trim()) == null) return Http.Reply.error(400, "该手机号未注册");
                return sendSms(req);
            case "sms/send/register":
                return sendSms(req);
            case "verify/sms":
                return verifySms(req);
            case "register":
                return register(req);
            case "verify/recovery_password":
                State.Session recovery;
                synchronized (state) {
                    recovery = state.sessions.get(req.cookies.get(RECOVERY_COOKIE));
                }
                if (recovery == null) return Http.Reply.error(400, "请先验证手机号");
                if (req.get("password").length() < 8) return Http.Reply.error(400, "密码格式不正确");
                synchronized (state) {
                    state.users.get(recovery.uid).password = req.get("password");
                }
                return success(new JsonObject());
            case "sms/send/binding_mobile":
                if (session == null) return Http.Reply.error(401, "请先登录");
                return sendSms(req, false);
            case "binding_mobile/change":
                if (session == null) return Http.Reply.error(401, "请先登录");
                return bindMobile(req, state.users.get(session.uid));
            case "sms/send/change_mobile":
                return session == null ? Http.Reply.error(401, "请先登录") : sendSms(req);
            case "verify/change_mobile2":
                if (session == null) return Http.Reply.error(401, "请先登录");
                String mobile = req.get("mobile").trim();
                String key = req.get("area_code") + mobile;
                synchronized (state) {
                    if (!session.mobileChangeAllowed || !req.get("captcha").equals(state.smsCodes.get(key))) return validationError("验证码错误");
                    if (state.findUser(mobile) != null) return validationError("该手机号已被使用");
                    state.smsCodes.remove(key);
                    state.users.get(session.uid).mobile = mobile;
                    state.users.get(session.uid).areaCode = req.getInt("area_code");
                    session.mobileChangeAllowed = false;
                }
                return success(new JsonObject());
            case "account_close":
                if (session == null) return Http.Reply.error(401, "请先登录");
                synchronized (state) {
                    // the account can no longer log in, and its sessions end
                    state.users.get(session.uid).closed = true;
                    state.sessions.values().removeIf(s -> s.uid == session.uid);
                }
                JsonObject closed = new JsonObject();
                closed.addProperty("success", true);
                return success(closed);
            case "identity":
                return identity(req);
            case "block_user":
                return session == null ? Http.Reply.error(401, "请先登录") : blockUser(req, session);
            default:
                return Http.Reply.error(404, "not found");
        }
    }

    static void setSessionCookies(Http.Reply reply, State.Session session) {
        reply.setCookies.add(State.COOKIE_PRE + "saltkey=" + session.saltkey + "; Path=/");
        reply.setCookies.add(State.COOKIE_PRE + "auth=" + session.auth + "; Path=/");
    }

    /** The success reply of a request that opens a session: its cookie in data.cookie and in Set-Cookie. */
    private static Http.Reply opened(JsonObject data, State.Session session) {
        JsonObject cookie = new JsonObject();
        cookie.addProperty("auth", session.auth);
        cookie.addProperty("saltkey", session.saltkey);
        data.add("cookie", cookie);
        Http.Reply reply = success(data);
        setSessionCookies(reply, session);
        return reply;
    }

    static Http.Reply success(com.google.gson.JsonElement data) {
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
        link(req.get("openid"), user.uid);
        State.Session session = state.login(user);
        return opened(sessionData(user, session), session);
    }

    /** The one-key login: trades the token of the device's number (see the JVerification stand-in) for its account's session. */
    private Http.Reply identity(Http.Request req) {
        String token = req.get("token");
        State.User user = null;
        synchronized (state) {
            for (State.User u : state.users.values()) {
                if (!u.closed && !u.mobile.isEmpty() && token.equals("onekey:" + u.mobile)) user = u;
            }
        }
        if (user == null) return Http.Reply.error(400, "该手机号未注册");
        State.Session session = state.login(user);
        JsonObject data = new JsonObject();
        data.addProperty("success", true);
        data.add("data", sessionData(user, session));
        Http.Reply reply = success(data);
        setSessionCookies(reply, session);
        return reply;
    }

    /** Links the WeChat identity (when one is named) to the account, in place of the account's earlier one. */
    private void link(String openid, int uid) {
        State.WeChat identity = openid.isEmpty() ? null : state.wechatOf(openid, 0);
        if (identity == null) return;
        synchronized (state) {
            State.WeChat earlier = state.wechatOf(null, uid);
            if (earlier != null) earlier.uid = 0;
            identity.uid = uid;
        }
    }

    /** api/v1/wechat/...: the login by a WeChat code, and binding, changing and unbinding the account's WeChat. */
    Http.Reply wechat(String action, Http.Request req) {
        State.Session session = state.session(req.cookies);
        JsonObject data = new JsonObject();
        if (action.equals("app_login")) {
            State.WeChat identity;
            synchronized (state) {
                identity = state.wechat.get(req.get("code"));
            }
            if (identity == null) return Http.Reply.error(400, "微信授权失败");
            State.User user = state.users.get(identity.uid);
            boolean linked = user != null && !user.closed;
            data.addProperty("isSuccess", linked);
            data.addProperty("openid", identity.openid);
            data.addProperty("unionid", identity.unionid);
            data.addProperty("nickname", identity.nickname);
            if (!linked) return success(data);
            return opened(data, state.login(user));
        }
        if (session == null) return Http.Reply.error(401, "请先登录");
        State.WeChat identity = state.wechatOf(req.get("openid"), 0);
        switch (action) {
            case "binding":
                // a WeChat already linked to an account is moved with change_binding instead
                boolean free = identity != null && (identity.uid == 0 || identity.uid == session.uid);
                if (free) link(identity.openid, session.uid);
                data.addProperty("isBinding", free);
                return success(data);
            case "change_binding":
                if (identity != null) link(identity.openid, session.uid);
                data.addProperty("isChange_binding", identity != null);
                return success(data);
            case "unbinding":
                State.WeChat bound = state.wechatOf(null, session.uid);
                synchronized (state) {
                    if (bound != null) bound.uid = 0;
                }
                data.addProperty("isUnbinding", bound != null);
                data.addProperty("uid", String.valueOf(session.uid));
                data.addProperty("member_username", state.users.get(session.uid).username);
                return success(data);
            default:
                return Http.Reply.error(404, "not found");
        }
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
        return data;
    }

    /** A new account for a verified number (its SMS code sent again), with an e-mail address still to activate. */
    private Http.Reply register(Http.Request req) {
        String key = req.get("area_code") + req.get("mobile").trim();
        State.User user = new State.User();
        synchronized (state) {
            if (!req.get("captcha").equals(state.smsCodes.get(key))) return Http.Reply.error(400, "验证码错误");
            if (req.get("username").isEmpty() || state.findUser(req.get("username")) != null) return Http.Reply.error(400, "用户名已存在");
            if (state.findUser(req.get("email")) != null) return Http.Reply.error(400, "该邮箱已被注册");
            if (req.get("password").length() < 8) return Http.Reply.error(400, "密码格式不正确");
            state.smsCodes.remove(key);
            user.uid = state.nextId();
            user.username = req.get("username");
            user.password = req.get("password");
            user.email = req.get("email");
            user.emailstatus = 0;
            user.mobile = req.get("mobile").trim();
            user.areaCode = req.getInt("area_code");
            user.regdate = System.currentTimeMillis() / 1000;
            state.users.put(user.uid, user);
            link(req.get("openid"), user.uid);
            // No e-mail goes out: the activation message is only kept in state.mails, where a real
            // forum mails it to the new address.
            state.mails.computeIfAbsent(user.email, k -> new java.util.ArrayList<>()).add("请点击链接激活您的 Email 地址");
        }
        State.Session session = state.login(user);
        return opened(sessionData(user, session), session);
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
        return success(list);
    }

    /** Records a 6-digit code for the area code and number (tests read it) once the captcha ticket is given. */
    private Http.Reply sendSms(Http.Request req) {
        return sendSms(req, true);
    }

    /** A logged-in user's SMS (phone binding) comes without a captcha ticket. */
    private Http.Reply sendSms(Http.Request req, boolean needsTicket) {
        if ((needsTicket && req.get("ticket").isEmpty()) || req.get("mobile").trim().isEmpty()) return Http.Reply.error(400, "参数错误");
        // No text message goes out: the code is only kept in state.smsCodes, where a real SMS
        // service sends it to the number.
        String code = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
        synchronized (state) {
            state.smsCodes.put(req.get("area_code") + req.get("mobile").trim(), code);
        }
        JsonObject data = new JsonObject();
        data.addProperty("isSuccess", true);
        return success(data);
    }

    /** Binds the number whose SMS code is given to an account that has none. */
    private Http.Reply bindMobile(Http.Request req, State.User user) {
        String mobile = req.get("mobile").trim();
        String key = req.get("area_code") + mobile;
        synchronized (state) {
            if (!req.get("captcha").equals(state.smsCodes.get(key))) return Http.Reply.error(400, "验证码错误");
            if (state.findUser(mobile) != null) return Http.Reply.error(400, "该手机号已被使用");
            state.smsCodes.remove(key);
            user.mobile = mobile;
            user.areaCode = req.getInt("area_code");
        }
        JsonObject data = new JsonObject();
        data.addProperty("isBind", true);
        data.addProperty("mobile", mobile);
        return success(data);
    }

    /** A 400 with the error body the app's ErrorVo reads (code 400, errors.message). */
    private static Http.Reply validationError(String message) {
        JsonObject errors = new JsonObject();
        errors.addProperty("message", message);
        errors.addProperty("status", 400);
        errors.addProperty("statusCode", 400);
        JsonObject body = new JsonObject();
        body.addProperty("code", 400);
        body.addProperty("msg", message);
        body.add("errors", errors);
        Http.Reply reply = Http.Reply.json(body);
        reply.status = 400;
        return reply;
    }

    /** Checks an SMS code; for type recovery_password a matching code opens a recovery session for the number's account (its cookie in data and Set-Cookie). */
    private Http.Reply verifySms(Http.Request req) {
        String key = req.get("area_code") + req.get("mobile").trim();
        JsonObject data = new JsonObject();
        State.User user;
        synchronized (state) {
            if (!req.get("captcha").equals(state.smsCodes.get(key))) {
                data.addProperty("isSuccess", false);
                data.addProperty("message", "验证码错误");
                JsonObject body = new JsonObject();
                body.addProperty("code", 200);
                body.addProperty("msg", "验证码错误");
                body.add("data", data);
                return Http.Reply.json(body);
            }
            user = state.findUser(req.get("mobile").trim());
            // a registration sends the code again with the account; a recovery uses it up here
            if (user != null || "recovery_password".equals(req.get("type"))) state.smsCodes.remove(key);
        }
        data.addProperty("isSuccess", true);
        data.addProperty("isExist", user != null);
        if (user == null || !"recovery_password".equals(req.get("type"))) return success(data);
        // the account server's own cookie, which the forum does not read: the app stays a guest until it logs in
        State.Session session = state.login(user);
        JsonObject cookie = new JsonObject();
        cookie.addProperty(RECOVERY_COOKIE, session.auth);
        data.add("cookie", cookie);
        Http.Reply reply = success(data);
        reply.setCookies.add(RECOVERY_COOKIE + "=" + session.auth + "; Path=/");
        return reply;
    }
}
