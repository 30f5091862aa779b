// Stand-in server (see ForumServer): the forum's mobile API (api/mobile/index.php?module=...), each reply
// computed from the request and the state, in the Variables/Message envelope the app reads.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Forum {
    private final State state;

    Forum(State state) {
        this.state = state;
    }

    Http.Reply handle(Http.Request req) {
        State.Session session = state.session(req.cookies);
        // a formhash that is sent must be the session's
        if (!req.get("formhash").isEmpty() && (session == null || !req.get("formhash").equals(session.formhash))) {
            return message(session, "submit_invalid", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
        }
        switch (req.get("module")) {
            case "profile":
                return profile(req, session);
            case "myfavforum":
                return myFavForum(session);
            case "favforum":
                return favForum(req, session);
            case "forumdisplay":
                return forumDisplay(req, session);
            case "viewthread":
                return viewThread(req, session);
            case "myfavthread":
                return myFavThread(req, session);
            case "favthread":
                return favThread(req, session);
            case "mythread":
            case "mypost":
                return myPosts(req, session);
            case "myprofile":
                return myProfile(req, session);
            case "resendemail":
                return resendEmail(session);
            case "login":
                return login(req);
            case "newthread":
                return newThread(req, session);
            case "forumguide":
                return drafts(session);
            case "search":
                return searchResult(req, session);
            case "sendreply":
                return sendReply(req, session);
            case "forumupload":
                return upload(req, session);
            case "editpost":
                return editPost(req, session);
            case "mypm":
                return "spacecp".equals(req.get("mod")) ? sendPm(req, session) : pms(req, session);
            case "message":
                return notices(req, session);
            case "friend":
                return friend(req, session);
            case "forummisc":
                return "votepoll".equals(req.get("action")) ? votePoll(req, session) : report(req, session);
            case "doing":
                return "spacecp".equals(req.get("mod")) ? doingChange(req, session) : doings(req, session);
            default:
                return message(session, "undefined_action", "未定义操作");
        }
    }

    /** The envelope: Variables (with the session's fields) and, when given, Message. */
    JsonObject envelope(State.Session session) {
        JsonObject variables = new JsonObject();
        variables.addProperty("cookiepre", State.COOKIE_PRE);
        State.User user = session == null ? null : state.users.get(session.uid);
        variables.addProperty("auth", session == null ? "" : session.auth);
        variables.addProperty("saltkey", session == null ? "" : session.saltkey);
        variables.addProperty("member_uid", user == null ? "0" : String.valueOf(user.uid));
        variables.addProperty("member_username", user == null ? "" : user.username);
        variables.addProperty("member_avatar", user == null ? "" : avatar(user.uid));
        variables.addProperty("groupid", user == null ? "7" : user.groupid);
        variables.addProperty("formhash", session == null ? "" : session.formhash);
        JsonObject root = new JsonObject();
        root.addProperty("Version", "4");
        root.addProperty("Charset", "UTF-8");
        root.add("Variables", variables);
        return root;
    }

    Http.Reply message(State.Session session, String messageval, String messagestr) {
        return Http.Reply.json(withMessage(envelope(session), messageval, messagestr));
    }

    static JsonObject withMessage(JsonObject root, String messageval, String messagestr) {
        JsonObject message = new JsonObject();
        message.addProperty("messageval", messageval);
        message.addProperty("messagestr", messagestr);
        root.add("Message", message);
        return root;
    }

    private Http.Reply needLogin(State.Session session) {
        return message(session, "to_login", "请先登录后才能继续浏览");
    }

    /** The items of a 1-based page. */
    static <T> List<T> page(List<T> all, int page, int perPage) {
        return all.subList(Math.min(all.size(), (page - 1) * perPage), Math.min(all.size(), page * perPage));
    }

    static String avatar(int uid) {
        return "/uc_server/avatar.php?uid=" + uid + "&size=middle";
    }

    /** The profile fields that myprofile saves and the profile sends (empty when unset). */
    private static final String[] PROFILE_FIELDS = {"bio", "birthday", "birthmonth", "birthyear", "bloodtype", "company", "education", "gender",
            "graduateschool", "interest", "mobile", "occupation", "qq"};

    private Http.Reply profile(Http.Request req, State.Session session) {
        State.User user = req.getInt("uid") > 0 ? state.users.get(req.getInt("uid")) : session == null ? null : state.users.get(session.uid);
        if (user == null) return session == null ? needLogin(null) : message(session, "space_does_not_exist", "抱歉，您指定的用户空间不存在");
        JsonObject root = envelope(session);
        JsonObject space = new JsonObject();
        space.addProperty("uid", String.valueOf(user.uid));
        space.addProperty("username", user.username);
        space.addProperty("email", user.email);
        space.addProperty("emailstatus", String.valueOf(user.emailstatus));
        space.addProperty("groupid", user.groupid);
        space.addProperty("regdate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(user.regdate * 1000)));
        int threads = 0;
        for (State.Thread t : state.threads.values()) if (t.authorid == user.uid && t.displayorder >= 0) threads++;
        int posts = 0;
        for (State.Post p : state.posts) if (p.authorid == user.uid) posts++;
        space.addProperty("threads", threads);
        space.addProperty("posts", posts);
        int follower = 0;
        for (List<Integer> followed : state.follows.values()) if (followed.contains(user.uid)) follower++;
        space.addProperty("follower", follower);
        space.addProperty("following", state.follows.getOrDefault(user.uid, new ArrayList<>()).size());
        space.addProperty("friends", state.friends.getOrDefault(user.uid, new java.util.LinkedHashMap<>()).size());
        for (String field : PROFILE_FIELDS) space.addProperty(field, user.profile.getOrDefault(field, ""));
        JsonObject group = new JsonObject();
        group.addProperty("grouptitle", user.grouptitle);
        space.add("group", group);
        root.getAsJsonObject("Variables").add("space", space);
        return Http.Reply.json(root);
    }

    private Http.Reply myFavForum(State.Session session) {
        if (session == null) return needLogin(null);
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (State.Fav fav : state.favs) {
                if (fav.uid != session.uid || !fav.idtype.equals("fid")) continue;
                State.Forum forum = state.forums.get(fav.id);
                JsonObject item = new JsonObject();
                item.addProperty("favid", fav.favid);
                item.addProperty("fid", Integer.parseInt(fav.id));
                item.addProperty("name", forum == null ? "" : forum.name);
                item.addProperty("title", forum == null ? "" : forum.name);
                item.addProperty("dateline", fav.dateline);
                int threads = 0, posts = 0;
                for (State.Thread t : state.threads.values()) {
                    if (!t.fid.equals(fav.id) || t.displayorder < 0) continue;
                    threads++;
                    posts += state.postsOf(t.tid).size();
                }
                item.addProperty("threads", String.valueOf(threads));
                item.addProperty("posts", String.valueOf(posts));
                list.add(item);
            }
        }
        JsonObject root = envelope(session);
        root.getAsJsonObject("Variables").add("list", list);
        root.getAsJsonObject("Variables").addProperty("count", list.size());
        return Http.Reply.json(root);
    }

    private Http.Reply favForum(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        synchronized (state) {
            if ("delete".equals(req.get("op"))) {
                List<String> ids = req.getIndexed("favorite");
                boolean removed = state.favs.removeIf(f -> f.uid == session.uid && ids.contains(String.valueOf(f.favid)));
                return removed ? message(session, "favorite_delete_succeed", "操作成功")
                        : message(session, "favorite_does_not_exist", "您要删除的收藏不存在");
            }
            String fid = req.get("id");
            if (!state.forums.containsKey(fid)) return message(session, "favorite_cannot_favorite", "抱歉，您指定的信息无法收藏");
            if (state.findFav(session.uid, "fid", fid) != null) return message(session, "favorite_repeat", "抱歉，您已收藏，请勿重复收藏");
            State.Fav fav = new State.Fav();
            fav.favid = state.nextId();
            fav.uid = session.uid;
            fav.idtype = "fid";
            fav.id = fid;
            fav.dateline = System.currentTimeMillis() / 1000;
            state.favs.add(fav);
        }
        return message(session, "favorite_do_success", "信息收藏成功");
    }

    JsonObject threadJson(State.Thread t) {
        State.User author = state.users.get(t.authorid);
        State.Forum forum = state.forums.get(t.fid);
        JsonObject item = new JsonObject();
        item.addProperty("tid", String.valueOf(t.tid));
        item.addProperty("fid", t.fid);
        item.addProperty("author", author == null ? "" : author.username);
        item.addProperty("authorid", String.valueOf(t.authorid));
        item.addProperty("subject", t.subject);
        item.addProperty("dateline", String.valueOf(t.dateline));
        item.addProperty("dbdateline", String.valueOf(t.dateline));
        item.addProperty("lastpost", String.valueOf(lastPost(t)));
        item.addProperty("dblastpost", String.valueOf(lastPost(t)));
        item.addProperty("views", String.valueOf(t.views));
        item.addProperty("replies", String.valueOf(Math.max(0, state.postsOf(t.tid).size() - 1)));
        item.addProperty("typeid", String.valueOf(t.typeid));
        item.addProperty("typeName", forum == null || !forum.types.containsKey(String.valueOf(t.typeid)) ? "" : forum.types.get(String.valueOf(t.typeid)));
        item.addProperty("displayorder", String.valueOf(t.displayorder));
        item.addProperty("digest", String.valueOf(t.digest));
        item.addProperty("special", String.valueOf(t.special));
        item.addProperty("highlight", "");
        // no stamp (icon_stamp0..8), and no review time: the thread is public
        item.addProperty("stamp", "-1");
        item.addProperty("showtime", "");
        return item;
    }

    /** A thread as the forum's lists give it: dateline and lastpost as display dates (the numbers in dbdateline, dblastpost). */
    private JsonObject listed(State.Thread t) {
        JsonObject item = threadJson(t);
        item.addProperty("dateline", date(t.dateline));
        item.addProperty("lastpost", date(lastPost(t)));
        return item;
    }

    static String date(long seconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(seconds * 1000));
    }

    private long lastPost(State.Thread t) {
        long last = t.dateline;
        for (State.Post p : state.postsOf(t.tid)) last = Math.max(last, p.dateline);
        return last;
    }

    private Http.Reply forumDisplay(Http.Request req, State.Session session) {
        State.Forum forum = state.forums.get(req.get("fid"));
        if (forum == null) return message(session, "forum_nonexistence", "抱歉，指定的版块不存在");
        int perPage = req.getInt("tpp") > 0 ? req.getInt("tpp") : 20;
        int page = Math.max(1, req.getInt("page"));
        List<State.Thread> list = new ArrayList<>();
        synchronized (state) {
            for (State.Thread t : state.threads.values()) {
                if (!t.fid.equals(forum.fid) || t.displayorder < 0) continue;
                if ("typeid".equals(req.get("filter")) && req.getInt("typeid") != 0 && t.typeid != req.getInt("typeid")) continue;
                if ("digest".equals(req.get("filter")) && t.digest == 0) continue;
                list.add(t);
            }
        }
        Comparator<State.Thread> order;
        switch (req.get("orderby")) {
            case "views":
                order = Comparator.comparingInt((State.Thread t) -> t.views).reversed();
                break;
            case "replies":
            case "heats":
                order = Comparator.comparingInt((State.Thread t) -> state.postsOf(t.tid).size()).reversed();
                break;
            case "dateline":
                order = Comparator.comparingLong((State.Thread t) -> t.dateline).reversed();
                break;
            default:
                order = Comparator.comparingLong(this::lastPost).reversed();
        }
        // sticky threads first unless hidden
        Comparator<State.Thread> sticky = Comparator.comparingInt((State.Thread t) -> t.displayorder).reversed();
        list.sort("1".equals(req.get("hidesticky")) ? order : sticky.thenComparing(order));
        if ("1".equals(req.get("hidesticky"))) list.removeIf(t -> t.displayorder > 0);
        JsonArray threads = new JsonArray();
        for (State.Thread t : page(list, page, perPage)) threads.add(listed(t));
        JsonObject root = envelope(session);
        JsonObject variables = root.getAsJsonObject("Variables");
        JsonObject forumJson = new JsonObject();
        forumJson.addProperty("fid", forum.fid);
        forumJson.addProperty("name", forum.name);
        forumJson.addProperty("threads", String.valueOf(list.size()));
        variables.add("forum", forumJson);
        variables.add("forum_threadlist", threads);
        JsonObject types = new JsonObject();
        for (java.util.Map.Entry<String, String> e : forum.types.entrySet()) types.addProperty(e.getKey(), e.getValue());
        JsonObject threadTypes = new JsonObject();
        threadTypes.add("types", types);
        variables.add("threadtypes", threadTypes);
        variables.addProperty("tpp", String.valueOf(perPage));
        variables.addProperty("page", String.valueOf(page));
        return Http.Reply.json(root);
    }

    private Http.Reply viewThread(Http.Request req, State.Session session) {
        State.Thread thread = state.threads.get(req.getInt("tid"));
        if (thread == null || thread.displayorder < 0) return message(session, "thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核");
        int perPage = req.getInt("ppp") > 0 ? req.getInt("ppp") : 10;
        int page = Math.max(1, req.getInt("page"));
        List<State.Post> all = state.postsOf(thread.tid);
        synchronized (state) {
            if (page == 1) thread.views++;
        }
        JsonArray postlist = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            State.Post p = all.get(i);
            State.User author = state.users.get(p.authorid);
            JsonObject post = new JsonObject();
            post.addProperty("pid", String.valueOf(p.pid));
            post.addProperty("tid", String.valueOf(p.tid));
            post.addProperty("first", p.first ? "1" : "0");
            post.addProperty("author", author == null ? "" : author.username);
            post.addProperty("authorid", String.valueOf(p.authorid));
            post.addProperty("dateline", date(p.dateline));
            post.addProperty("dbdateline", String.valueOf(p.dateline));
            post.addProperty("message", html(p.message));
            post.addProperty("number", String.valueOf(i + 1));
            post.addProperty("position", String.valueOf(i + 1));
            JsonObject attachments = new JsonObject();
            JsonArray imagelist = new JsonArray(), attachlist = new JsonArray();
            for (int aid : p.attachments) {
                State.Attachment a = state.attachments.get(aid);
                JsonObject item = new JsonObject();
                item.addProperty("aid", String.valueOf(aid));
                item.addProperty("filename", a.filename);
                item.addProperty("url", "data/attachment/forum/");
                item.addProperty("attachment", a.stored());
                item.addProperty("isimage", a.isimage ? "1" : "0");
                attachments.add(String.valueOf(aid), item);
                (a.isimage ? imagelist : attachlist).add(String.valueOf(aid));
            }
            post.add("attachments", attachments);
            post.add("imagelist", imagelist);
            post.add("attachlist", attachlist);
            postlist.add(post);
        }
        JsonObject root = envelope(session);
        JsonObject variables = root.getAsJsonObject("Variables");
        JsonObject threadJson = threadJson(thread);
        threadJson.addProperty("replies", String.valueOf(all.size() - 1));
        threadJson.addProperty("subjectenc", Http.encode(thread.subject));
        // here the type is the link to the forum's threads of that type, as the forum's page shows it
        State.Forum forum = state.forums.get(thread.fid);
        String type = forum == null ? null : forum.types.get(String.valueOf(thread.typeid));
        if (type == null) threadJson.remove("typeName");
        else threadJson.addProperty("typeName", "<a href=\"forum.php?mod=forumdisplay&fid=" + thread.fid + "&filter=typeid&typeid=" + thread.typeid + "\">" + type + "</a>");
        variables.add("thread", threadJson);
        variables.add("postlist", postlist);
        if (thread.poll != null) variables.add("special_poll", pollJson(thread.poll, session));
        variables.addProperty("ppp", String.valueOf(perPage));
        return Http.Reply.json(root);
    }

    private Http.Reply myFavThread(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        JsonArray list = new JsonArray();
        JsonObject root = envelope(session);
        synchronized (state) {
            for (State.Fav fav : state.favs) {
                State.Thread t = fav.idtype.equals("tid") ? state.threads.get(Integer.parseInt(fav.id)) : null;
                if (fav.uid != session.uid || t == null) continue;
                JsonObject item = threadJson(t);
                item.addProperty("favid", String.valueOf(fav.favid));
                item.addProperty("id", fav.id);
                item.addProperty("idtype", "tid");
                item.addProperty("title", t.subject);
                item.addProperty("uid", String.valueOf(session.uid));
                item.addProperty("spaceuid", "0");
                item.addProperty("description", "");
                item.addProperty("icon", "");
                item.addProperty("url", "");
                item.addProperty("dateline", t.dateline);
                list.add(item);
                // with id=: the favourite of that thread, if any
                if (fav.id.equals(req.get("id"))) root.getAsJsonObject("Variables").add("fav", item);
            }
        }
        root.getAsJsonObject("Variables").add("list", list);
        root.getAsJsonObject("Variables").addProperty("count", list.size());
        return Http.Reply.json(root);
    }

    private Http.Reply favThread(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        State.Fav fav;
        synchronized (state) {
            if ("delete".equals(req.get("op"))) {
                boolean removed = state.favs.removeIf(f -> f.uid == session.uid && String.valueOf(f.favid).equals(req.get("favid")));
                return removed ? message(session, "do_success", "操作成功") : message(session, "favorite_does_not_exist", "您要删除的收藏不存在");
            }
            State.Thread t = state.threads.get(req.getInt("id"));
            if (t == null || t.displayorder < 0) return message(session, "favorite_cannot_favorite", "抱歉，您指定的信息无法收藏");
            if (state.findFav(session.uid, "tid", req.get("id")) != null) return message(session, "favorite_repeat", "抱歉，您已收藏，请勿重复收藏");
            fav = new State.Fav();
            fav.favid = state.nextId();
            fav.uid = session.uid;
            fav.idtype = "tid";
            fav.id = req.get("id");
            state.favs.add(fav);
        }
        JsonObject root = withMessage(envelope(session), "favorite_do_success", "信息收藏成功");
        JsonObject favJson = new JsonObject();
        favJson.addProperty("favid", String.valueOf(fav.favid));
        root.getAsJsonObject("Variables").add("fav", favJson);
        return Http.Reply.json(root);
    }

    /** mythread: one's threads; mypost: the threads one replied in, with those replies; both with the counts (posts: threads included). */
    private Http.Reply myPosts(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        boolean replies = req.get("module").equals("mypost");
        int threads = 0;
        int posts = 0;
        List<JsonObject> data = new ArrayList<>();
        synchronized (state) {
            for (State.Thread t : state.threads.values()) {
                if (t.displayorder < 0) continue;
                if (t.authorid == session.uid) threads++;
                JsonArray mine = new JsonArray();
                for (State.Post p : state.postsOf(t.tid)) {
                    if (p.authorid != session.uid) continue;
                    posts++;
                    if (p.first) continue;
                    JsonObject post = new JsonObject();
                    post.addProperty("pid", String.valueOf(p.pid));
                    post.addProperty("message", p.message);
                    post.addProperty("dateline", String.valueOf(p.dateline));
                    mine.add(post);
                }
                if (replies ? mine.size() > 0 : t.authorid == session.uid) {
                    JsonObject item = listed(t);
                    if (replies) item.add("posts", mine);
                    data.add(item);
                }
            }
        }
        int perPage = Math.max(1, req.getInt("perpage"));
        int page = Math.max(1, req.getInt("page"));
        JsonArray pageData = new JsonArray();
        for (JsonObject item : page(data, page, perPage)) pageData.add(item);
        JsonObject root = envelope(session);
        JsonObject count = new JsonObject();
        count.addProperty("threads", threads);
        count.addProperty("posts", posts);
        root.getAsJsonObject("Variables").add("count", count);
        root.getAsJsonObject("Variables").add("data", pageData);
        return Http.Reply.json(root);
    }

    private Http.Reply myProfile(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        State.User user = state.users.get(session.uid);
        if ("update".equals(req.get("op"))) {
            synchronized (state) {
                for (String field : PROFILE_FIELDS) if (req.params.containsKey(field)) user.profile.put(field, req.get(field));
            }
            return message(session, "update_date_success", "资料更新成功");
        }
        if (!"true".equals(req.get("passwordsubmit"))) return message(session, "undefined_action", "未定义操作");
        // the password form: the current password confirms a new password or a new e-mail address
        if (!user.password.equals(req.get("oldpassword"))) return message(session, "profile_passwd_wrong", "原密码不正确，您不能修改密码或 Email 或安全提问");
        if (!req.get("newpassword").equals(req.get("newpassword2"))) return message(session, "profile_passwd_notmatch", "两次输入的密码不一致，请检查后重试");
        synchronized (state) {
            if (!req.get("newpassword").isEmpty()) user.password = req.get("newpassword");
            if (!req.get("emailnew").isEmpty() && !req.get("emailnew").equalsIgnoreCase(user.email)) {
                // The verification mail is only kept in state.mails under the new address and is
                // never sent, whereas the forum itself e-mails it. user.email keeps its old value
                // here.
                state.mails.computeIfAbsent(req.get("emailnew"), k -> new ArrayList<>()).add("请点击链接激活您的新 Email 地址");
                Http.Reply reply = message(session, "profile_email_verify", "验证邮件已发送到 " + req.get("emailnew"));
                reply.setCookies.add(State.COOKIE_PRE + "newemail=" + Http.encode(user.uid + "\t" + req.get("emailnew")) + "; Path=/");
                return reply;
            }
        }
        return message(session, "profile_email_verify", "资料更新成功");
    }

    /** The activation mail again, to the address waiting for it. */
    private Http.Reply resendEmail(State.Session session) {
        if (session == null) return needLogin(null);
        State.User user = state.users.get(session.uid);
        if (user.emailstatus == 1) return message(session, "email_activated", "您的 Email 已激活");
        synchronized (state) {
            // As in myprofile, the activation mail is only appended to state.mails for the
            // address, where the forum would send it by e-mail.
            state.mails.computeIfAbsent(user.email, k -> new ArrayList<>()).add("请点击链接激活您的 Email 地址");
        }
        return message(session, "send_activate_mail_succeed", "激活邮件已发送到 " + user.email);
    }

    /** The forum's own login form (user name, e-mail or mobile number). */
    private Http.Reply login(Http.Request req) {
        State.User user = state.findUser(req.get("username").trim());
        if (user == null || !user.password.equals(req.get("password"))) return message(null, "login_invalid", "登录失败，用户名或密码错误");
        State.Session session = state.login(user);
        Http.Reply reply = message(session, "login_succeed", "欢迎您回来，" + user.username);
        Account.setSessionCookies(reply, session);
        return reply;
    }

    /** view=me (or a uid's), we (one's own and friends'), all; newest first, each with its comments in thread order. */
    private Http.Reply doings(Http.Request req, State.Session session) {
        if (session == null && !"all".equals(req.get("view"))) return needLogin(null);
        int uid = req.getInt("uid") > 0 ? req.getInt("uid") : session == null ? 0 : session.uid;
        JsonArray dolist = new JsonArray();
        synchronized (state) {
            List<State.Doing> list = new ArrayList<>();
            for (State.Doing d : state.doings) {
                if (req.get("view").equals("me") && d.uid != uid) continue;
                if (req.get("view").equals("we") && d.uid != uid && !state.isFriend(uid, d.uid)) continue;
                list.add(0, d);
            }
            int perPage = req.getInt("perpage") > 0 ? req.getInt("perpage") : 20;
            int page = Math.max(1, req.getInt("page"));
            for (State.Doing d : page(list, page, perPage)) {
                JsonObject item = new JsonObject();
                item.addProperty("doid", String.valueOf(d.doid));
                item.addProperty("uid", String.valueOf(d.uid));
                item.addProperty("username", state.users.get(d.uid).username);
                item.addProperty("message", d.message);
                item.addProperty("dateline", String.valueOf(d.dateline));
                item.addProperty("replynum", String.valueOf(d.comments.size()));
                item.addProperty("from", "");
                item.addProperty("ip", "");
                item.addProperty("port", "");
                item.addProperty("status", "0");
                JsonArray clist = new JsonArray();
                addComments(d, 0, clist);
                item.add("clist", clist);
                dolist.add(item);
            }
        }
        JsonObject root = envelope(session);
        root.getAsJsonObject("Variables").add("dolist", dolist);
        return Http.Reply.json(root);
    }

    private void addComments(State.Doing d, int upid, JsonArray clist) {
        for (State.DoingComment c : d.comments) {
            if (c.upid != upid) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(c.id));
            item.addProperty("upid", String.valueOf(c.upid));
            item.addProperty("doid", String.valueOf(d.doid));
            item.addProperty("uid", String.valueOf(c.uid));
            item.addProperty("username", state.users.get(c.uid).username);
            item.addProperty("dateline", String.valueOf(c.dateline));
            item.addProperty("message", c.message);
            item.addProperty("grade", String.valueOf(c.grade));
            item.addProperty("layer", String.valueOf(c.grade));
            clist.add(item);
            addComments(d, c.id, clist);
        }
    }

    private Http.Reply doingChange(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        if (req.get("message").trim().isEmpty() && !"delete".equals(req.get("op"))) return message(session, "should_write_that", "至少应该写一点东西");
        synchronized (state) {
            State.Doing doing = null;
            for (State.Doing d : state.doings) if (d.doid == req.getInt("doid")) doing = d;
            if ("comment".equals(req.get("op")) || "delete".equals(req.get("op"))) {
                if (doing == null) return message(session, "docomment_error", "抱歉，您指定的记录不存在");
                State.DoingComment parent = null;
                for (State.DoingComment c : doing.comments) if (c.id == req.getInt("id")) parent = c;
                if ("delete".equals(req.get("op"))) {
                    if (parent == null ? doing.uid != session.uid : parent.uid != session.uid) return message(session, "no_privilege_doing_del", "您无权删除该条记录");
                    if (parent == null) state.doings.remove(doing);
                    else removeComment(doing, parent.id);
                    return message(session, "do_success", "操作成功");
                }
                State.DoingComment comment = new State.DoingComment();
                comment.id = state.nextId();
                comment.upid = parent == null ? 0 : parent.id;
                comment.grade = parent == null ? 1 : Math.min(3, parent.grade + 1);
                comment.uid = session.uid;
                comment.message = req.get("message");
                comment.dateline = System.currentTimeMillis() / 1000;
                doing.comments.add(comment);
                return message(session, "do_success", "操作成功");
            }
            State.Doing d = new State.Doing();
            d.doid = state.nextId();
            d.uid = session.uid;
            d.message = req.get("message");
            d.dateline = System.currentTimeMillis() / 1000;
            state.doings.add(d);
        }
        // a new doing is answered without a Message
        return Http.Reply.json(envelope(session));
    }

    private static void removeComment(State.Doing doing, int id) {
        doing.comments.removeIf(c -> c.id == id);
        for (State.DoingComment c : new ArrayList<>(doing.comments)) if (c.upid == id) removeComment(doing, c.id);
    }

    private JsonObject pollJson(State.Poll poll, State.Session session) {
        JsonObject json = new JsonObject();
        int[] votes = new int[poll.options.size() + 1];
        int total = 0;
        synchronized (state) {
            for (List<Integer> chosen : poll.votes.values()) {
                for (int id : chosen) votes[id]++;
                total += chosen.size();
            }
            json.addProperty("allowvote", session != null && !poll.votes.containsKey(session.uid) ? "1" : "0");
            json.addProperty("voterscount", String.valueOf(poll.votes.size()));
        }
        json.addProperty("maxchoices", poll.maxchoices);
        json.addProperty("expirations", poll.expiration);
        String[] colors = {"E92725", "F27B21", "F2A61F", "5AAF4A", "42C4F5", "0099CC", "3365AE", "2A3591", "592D8E", "DB3191"};
        JsonObject options = new JsonObject();
        for (int id = 1; id <= poll.options.size(); id++) {
            JsonObject option = new JsonObject();
            option.addProperty("polloptionid", String.valueOf(id));
            option.addProperty("polloption", poll.options.get(id - 1));
            option.addProperty("votes", String.valueOf(votes[id]));
            option.addProperty("percent", String.format(java.util.Locale.US, "%.2f", total == 0 ? 0.0 : votes[id] * 100.0 / total));
            option.addProperty("color", colors[(id - 1) % colors.length]);
            options.add(String.valueOf(id), option);
        }
        json.add("polloptions", options);
        return json;
    }

    /** Answered as the forum answers inajax requests: XML with the message in CDATA. */
    private Http.Reply votePoll(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        State.Thread thread = state.threads.get(req.getInt("tid"));
        String error = null;
        synchronized (state) {
            List<Integer> chosen = new ArrayList<>();
            for (String answer : req.getIndexed("pollanswers")) chosen.add(Integer.parseInt(answer));
            if (thread == null || thread.poll == null) error = "抱歉，指定的主题不存在或已被删除或正在被审核";
            else if (thread.poll.votes.containsKey(session.uid)) error = "您已经投过票，谢谢您的参与";
            else if (thread.poll.expiration * 1000 < System.currentTimeMillis()) error = "该投票已经关闭或者过期，不能投票";
            else if (chosen.isEmpty() || chosen.size() > thread.poll.maxchoices) error = "您所选择的投票选项数目不正确";
            else if (chosen.stream().anyMatch(id -> id < 1 || id > thread.poll.options.size())) error = "您所选择的投票选项不存在";
            else thread.poll.votes.put(session.uid, chosen);
        }
        if (error != null) return message(session, "thread_poll_invalid", error);
        Http.Reply reply = new Http.Reply();
        reply.type = "text/xml; charset=utf-8";
        reply.body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><root><![CDATA[感谢您的参与，现在将转入投票结果页]]></root>";
        return reply;
    }

    private Http.Reply report(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        if (!"report".equals(req.get("mod")) || req.get("report_select").isEmpty()) return message(session, "report_parameters_invalid", "请选择举报理由");
        State.Report report = new State.Report();
        report.uid = session.uid;
        report.pid = req.getInt("rid");
        report.reason = req.get("report_select");
        report.message = req.get("message");
        synchronized (state) {
            state.reports.add(report);
        }
        return message(session, "report_succeed", "举报成功，感谢您的参与");
    }

    /** The stored BBCode as the HTML the app shows: quotes, colours and line breaks; other tags dropped. */
    static String html(String bbcode) {
        return bbcode.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("[quote]", "<blockquote>").replace("[/quote]", "</blockquote>")
                .replaceAll("\\[color=([#0-9a-zA-Z]+)]", "<font color=\"$1\">").replace("[/color]", "</font>")
                .replaceAll("\\[/?(size|url|b|i|u)(=[^]]*)?]", "")
                .replace("\n", "<br />");
    }

    private Http.Reply sendReply(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        State.Thread thread = state.threads.get(req.getInt("tid"));
        if (thread == null || thread.displayorder < 0) return message(session, "thread_nonexistence", "抱歉，指定的主题不存在或已被删除或正在被审核");
        if (req.get("message").trim().isEmpty()) return message(session, "post_sm_isnull", "抱歉，您尚未输入标题或内容");
        State.Post post = new State.Post();
        synchronized (state) {
            post.pid = state.nextId();
            post.tid = thread.tid;
            post.authorid = session.uid;
            // a reply to a floor carries that floor's quote before the text
            post.message = (req.get("reppid").isEmpty() ? "" : req.get("noticetrimstr") + "\n") + req.get("message");
            post.dateline = System.currentTimeMillis() / 1000;
            post.attachments = attachmentsOf(req, session);
            state.posts.add(post);
            if (thread.authorid != session.uid) {
                State.User user = state.users.get(session.uid);
                state.notify(thread.authorid, "post", session.uid, user.username + " 回复了您的帖子 <a href=\"forum.php?mod=redirect&goto=findpost&ptid="
                        + thread.tid + "&pid=" + post.pid + "\">" + thread.subject + "</a>");
            }
        }
        JsonObject root = withMessage(envelope(session), "post_reply_succeed", "回复发布成功");
        root.getAsJsonObject("Variables").addProperty("tid", String.valueOf(thread.tid));
        root.getAsJsonObject("Variables").addProperty("pid", String.valueOf(post.pid));
        return Http.Reply.json(root);
    }

    /** The uploaded attachments of the session's user that the form names as attachnew[aid][...]. */
    private List<Integer> attachmentsOf(Http.Request req, State.Session session) {
        List<Integer> aids = new ArrayList<>();
        for (String key : req.params.keySet()) {
            if (!key.startsWith("attachnew[")) continue;
            int aid = Integer.parseInt(key.substring("attachnew[".length(), key.indexOf(']')));
            State.Attachment a = state.attachments.get(aid);
            if (a != null && a.uid == session.uid && !aids.contains(aid)) aids.add(aid);
        }
        return aids;
    }

    private Http.Reply upload(Http.Request req, State.Session session) {
        if (session == null || !req.get("hash").equals(session.formhash)) return message(session, "upload_error", "上传失败");
        byte[] data = req.files.get("Filedata");
        if (data == null || data.length == 0) return message(session, "upload_error", "上传失败");
        State.Attachment a = new State.Attachment();
        a.aid = state.nextId();
        a.uid = session.uid;
        a.filename = req.get("Filename").isEmpty() ? req.get("Filedata.filename") : req.get("Filename");
        a.data = data;
        a.isimage = "image".equals(req.get("type"));
        synchronized (state) {
            state.attachments.put(a.aid, a);
        }
        JsonObject root = withMessage(envelope(session), "upload_succeed", "upload_succeed");
        JsonObject attachment = new JsonObject();
        attachment.addProperty("aid", String.valueOf(a.aid));
        root.getAsJsonObject("Variables").add("attachment", attachment);
        return Http.Reply.json(root);
    }

    /** An attachment's file, at the url viewthread gives. */
    Http.Reply attachmentFile(int aid) {
        State.Attachment a = state.attachments.get(aid);
        if (a == null) return Http.Reply.error(404, "not found");
        Http.Reply reply = new Http.Reply();
        reply.type = a.isimage ? "image/jpeg" : "application/octet-stream";
        reply.bytes = a.data;
        return reply;
    }

    /** The avatar page: the upload widget's parameters (appid, input, agent) for the session's user. */
    Http.Reply avatarPage(Http.Request req) {
        State.Session session = state.session(req.cookies);
        if (session == null) return Http.Reply.html("<p>请先登录</p>");
        String input = state.token(16);
        synchronized (state) {
            state.avatarInputs.put(input, session.uid);
        }
        return Http.Reply.html("<input type=\"hidden\" name=\"input_agent\" value=\"" + session.saltkey + "\"/>"
                + "<embed src=\"/uc_server/images/camera.swf?inajax=1&appid=1&input=" + input + "&agent=" + session.saltkey + "&avatartype=virtual\"/>");
    }

    /** uc_server: a=uploadavatar keeps the picture (Filedata) for the input; a=rectavatar sets the cropped PNG (avatar1, hex) as the avatar. */
    Http.Reply avatarUpload(Http.Request req) {
        String input = req.get("input");
        synchronized (state) {
            Integer uid = state.avatarInputs.get(input);
            if (uid == null) return Http.Reply.html("-1");
            if ("uploadavatar".equals(req.get("a"))) {
                byte[] data = req.files.get("Filedata");
                if (data == null || data.length == 0) return Http.Reply.html("-2");
                state.avatarUploads.put(input, data);
                return Http.Reply.html("/uc_server/data/tmp/upload" + uid + ".png");
            }
            String hex = req.get("avatar1");
            if (!"rectavatar".equals(req.get("a")) || !state.avatarUploads.containsKey(input) || hex.isEmpty() || hex.length() % 2 != 0) {
                return Http.Reply.html("<?xml version=\"1.0\" ?><root><face success=\"0\"/></root>");
            }
            byte[] png = new byte[hex.length() / 2];
            for (int i = 0; i < png.length; i++) png[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            state.users.get(uid).avatar = png;
            state.avatarUploads.remove(input);
            state.avatarInputs.remove(input);
        }
        return Http.Reply.html("<?xml version=\"1.0\" ?><root><face success=\"1\"/></root>");
    }

    /** A user's avatar, once one is set. */
    Http.Reply avatarFile(int uid) {
        State.User user = state.users.get(uid);
        if (user == null || user.avatar == null) return Http.Reply.error(404, "not found");
        Http.Reply reply = new Http.Reply();
        reply.type = "image/png";
        reply.bytes = user.avatar;
        return reply;
    }

    /** Without editsubmit: the post as stored; with it: replace the post's text (the author's own post only). */
    private Http.Reply editPost(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        State.Post post = null;
        synchronized (state) {
            for (State.Post p : state.postsOf(req.getInt("tid"))) if (String.valueOf(p.pid).equals(req.get("pid")) || (req.get("pid").isEmpty() && p.first)) post = p;
            if (post == null) return message(session, "post_nonexistence", "抱歉，指定的帖子不存在");
            if (post.authorid != session.uid) return message(session, "post_edit_nopermission", "您无权编辑此帖子");
            if (!"yes".equals(req.get("editsubmit"))) {
                JsonObject root = envelope(session);
                JsonObject info = new JsonObject();
                info.addProperty("tid", String.valueOf(post.tid));
                info.addProperty("pid", String.valueOf(post.pid));
                info.addProperty("first", post.first ? "1" : "0");
                info.addProperty("subject", post.first ? state.threads.get(post.tid).subject : "");
                info.addProperty("message", post.message);
                root.getAsJsonObject("Variables").add("postinfo", info);
                return Http.Reply.json(root);
            }
            if (req.get("message").trim().isEmpty()) return message(session, "post_sm_isnull", "抱歉，您尚未输入标题或内容");
            post.message = req.get("message");
            if (post.first && !req.get("subject").isEmpty()) state.threads.get(post.tid).subject = req.get("subject");
            if (post.first && req.getInt("typeid") > 0) state.threads.get(post.tid).typeid = req.getInt("typeid");
            for (int aid : attachmentsOf(req, session)) if (!post.attachments.contains(aid)) post.attachments.add(aid);
            // a poll's edit carries its options
            State.Poll poll = post.first ? state.threads.get(post.tid).poll : null;
            if (poll != null && !req.getIndexed("polloption").isEmpty()) {
                poll.options.clear();
                poll.options.addAll(req.getIndexed("polloption"));
            }
        }
        return message(session, "post_edit_succeed", "帖子编辑成功");
    }

    /** forum.php: the edit page of one's post (its text in the reply textarea), and deleteattach of one's unused uploads. */
    Http.Reply forumPage(Http.Request req) {
        State.Session session = state.session(req.cookies);
        if (session == null) return Http.Reply.html("<p>请先登录</p>");
        synchronized (state) {
            if ("deleteattach".equals(req.get("action"))) {
                int count = 0;
                for (String aid : req.getIndexed("aids")) {
                    State.Attachment a = state.attachments.get(Integer.parseInt(aid));
                    if (a != null && a.uid == session.uid && state.posts.stream().noneMatch(p -> p.attachments.contains(a.aid))) {
                        state.attachments.remove(a.aid);
                        count++;
                    }
                }
                return Http.Reply.html("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><![CDATA[" + count + "]]></root>");
            }
            for (State.Post p : state.postsOf(req.getInt("tid"))) {
                if (String.valueOf(p.pid).equals(req.get("pid")) && p.authorid == session.uid) {
                    return Http.Reply.html("<form id=\"postform\"><textarea name=\"message\" id=\"e_textarea\" fwin=\"reply\">" + p.message + "</textarea></form>");
                }
            }
        }
        return Http.Reply.html("<p>抱歉，指定的帖子不存在</p>");
    }

    private JsonObject pmJson(State.Pm pm, int me) {
        int other = pm.fromuid == me ? pm.touid : pm.fromuid;
        JsonObject item = new JsonObject();
        item.addProperty("pmid", String.valueOf(pm.pmid));
        item.addProperty("plid", String.valueOf(pm.plid));
        item.addProperty("message", pm.message);
        item.addProperty("dateline", String.valueOf(pm.dateline));
        item.addProperty("msgTime", String.valueOf(pm.dateline));
        item.addProperty("msgfromid", String.valueOf(pm.fromuid));
        item.addProperty("msgfrom", state.users.get(pm.fromuid).username);
        item.addProperty("authorid", String.valueOf(pm.fromuid));
        item.addProperty("author", state.users.get(pm.fromuid).username);
        item.addProperty("touid", String.valueOf(other));
        item.addProperty("tousername", state.users.get(other).username);
        item.addProperty("msgtitle", state.users.get(other).username);
        return item;
    }

    /** Without subop: one's conversations, newest first, with the unread count; subop=view: the messages with touid, a page (the last by default), oldest first. */
    private Http.Reply pms(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        JsonArray list = new JsonArray();
        JsonObject root = envelope(session);
        JsonObject variables = root.getAsJsonObject("Variables");
        synchronized (state) {
            if ("view".equals(req.get("subop"))) {
                int other = req.getInt("touid");
                List<State.Pm> talk = new ArrayList<>();
                for (State.Pm pm : state.pms) {
                    if ((pm.fromuid == session.uid && pm.touid == other) || (pm.fromuid == other && pm.touid == session.uid)) talk.add(pm);
                }
                int perPage = req.getInt("perpage") > 0 ? req.getInt("perpage") : 10;
                int last = Math.max(1, (talk.size() + perPage - 1) / perPage);
                int page = req.get("page").isEmpty() ? last : Math.min(last, Math.max(1, req.getInt("page")));
                for (State.Pm pm : page(talk, page, perPage)) {
                    if (pm.touid == session.uid) pm.isnew = false;
                    JsonObject item = pmJson(pm, session.uid);
                    item.addProperty("msgDirection", pm.fromuid == session.uid ? 1 : 0);
                    list.add(item);
                }
                variables.addProperty("page", page);
                variables.addProperty("perpage", perPage);
                variables.addProperty("count", talk.size());
            } else {
                java.util.Map<Integer, State.Pm> latest = new java.util.LinkedHashMap<>();
                java.util.Map<Integer, Integer> unread = new java.util.HashMap<>();
                for (State.Pm pm : state.pms) {
                    if (pm.fromuid != session.uid && pm.touid != session.uid) continue;
                    int other = pm.fromuid == session.uid ? pm.touid : pm.fromuid;
                    latest.remove(other);
                    latest.put(other, pm);
                    if (pm.touid == session.uid && pm.isnew) unread.merge(other, 1, Integer::sum);
                }
                List<Integer> others = new ArrayList<>(latest.keySet());
                java.util.Collections.reverse(others);
                for (int other : others) {
                    State.Pm last = latest.get(other);
                    JsonObject item = pmJson(last, session.uid);
                    // the list gives the last message's summary as text
                    item.addProperty("message", last.message.replaceAll("<[^>]*>", " ").trim());
                    item.addProperty("chatNumber", String.valueOf(unread.getOrDefault(other, 0)));
                    list.add(item);
                }
                variables.addProperty("count", list.size());
            }
        }
        variables.add("list", list);
        return Http.Reply.json(root);
    }

    private Http.Reply sendPm(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        if (req.get("message").trim().isEmpty()) return message(session, "unable_to_send_air_news", "不能发送空消息");
        synchronized (state) {
            int to = req.getInt("touid");
            for (State.Pm pm : state.pms) {
                if (String.valueOf(pm.pmid).equals(req.get("pmid"))) to = pm.fromuid == session.uid ? pm.touid : pm.fromuid;
            }
            if (!state.users.containsKey(to) || to == session.uid) return message(session, "message_can_not_send", "抱歉，您不能给该用户发送短消息");
            State.Pm pm = new State.Pm();
            pm.pmid = state.nextId();
            pm.plid = Math.min(session.uid, to) * 100000 + Math.max(session.uid, to);
            pm.fromuid = session.uid;
            pm.touid = to;
            pm.message = req.get("message");
            // uploaded pictures named as attachnew[aid][...] are shown in the message, as HTML images
            for (int aid : attachmentsOf(req, session)) pm.message += "<br /><img src=\"data/attachment/forum/" + aid + "\" />";
            pm.dateline = System.currentTimeMillis() / 1000;
            state.pms.add(pm);
        }
        return message(session, "do_success", "操作成功");
    }

    /** do=notice&view=mypost|system|manage: one's notices of that kind, newest first; reading them marks them read. */
    private Http.Reply notices(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        String type = req.get("view").equals("mypost") ? "post" : req.get("view");
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (int i = state.notices.size() - 1; i >= 0; i--) {
                State.Notice n = state.notices.get(i);
                if (n.uid != session.uid || !n.type.equals(type)) continue;
                JsonObject item = new JsonObject();
                item.addProperty("id", String.valueOf(n.id));
                item.addProperty("uid", String.valueOf(n.uid));
                item.addProperty("type", n.type);
                item.addProperty("note", n.note);
                item.addProperty("authorid", String.valueOf(n.authorid));
                item.addProperty("author", n.authorid == 0 ? "" : state.users.get(n.authorid).username);
                item.addProperty("dateline", String.valueOf(n.dateline));
                item.addProperty("new", n.isnew ? "1" : "0");
                item.addProperty("from_id", "0");
                item.addProperty("from_idtype", "");
                list.add(item);
                n.isnew = false;
            }
        }
        JsonObject root = envelope(session);
        root.getAsJsonObject("Variables").add("list", list);
        root.getAsJsonObject("Variables").addProperty("count", list.size());
        return Http.Reply.json(root);
    }

    private Http.Reply friend(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        JsonObject root = envelope(session);
        JsonObject variables = root.getAsJsonObject("Variables");
        synchronized (state) {
            if ("space".equals(req.get("mod")) && "request".equals(req.get("view"))) {
                JsonArray list = new JsonArray();
                for (int i = state.requests.size() - 1; i >= 0; i--) {
                    State.FriendRequest r = state.requests.get(i);
                    if (r.fuid != session.uid) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("fuid", String.valueOf(r.uid));
                    item.addProperty("fusername", state.users.get(r.uid).username);
                    item.addProperty("dateline", r.dateline);
                    item.addProperty("type", r.type);
                    item.addProperty("note", r.note);
                    list.add(item);
                }
                variables.add("list", list);
                return Http.Reply.json(root);
            }
            if ("space".equals(req.get("mod"))) {
                // the friends by group
                List<String> names = state.groupsOf(session.uid);
                JsonArray list = new JsonArray();
                for (int gid = 0; gid < names.size(); gid++) {
                    JsonArray friends = new JsonArray();
                    for (java.util.Map.Entry<Integer, State.Friend> e : state.friends.getOrDefault(session.uid, new java.util.LinkedHashMap<>()).entrySet()) {
                        if (e.getValue().gid != gid) continue;
                        JsonObject f = new JsonObject();
                        f.addProperty("uid", String.valueOf(e.getKey()));
                        f.addProperty("username", state.users.get(e.getKey()).username);
                        f.addProperty("note", e.getValue().note);
                        f.addProperty("gid", String.valueOf(gid));
                        f.addProperty("groupname", names.get(gid));
                        friends.add(f);
                    }
                    JsonObject group = new JsonObject();
                    group.addProperty("gid", String.valueOf(gid));
                    group.addProperty("groupname", names.get(gid));
                    group.add("friends", friends);
                    list.add(group);
                }
                variables.add("list", list);
                return Http.Reply.json(root);
            }
            if ("follow".equals(req.get("ac"))) return follow(req, session);
            if ("search".equals(req.get("ac"))) {
                JsonArray list = new JsonArray();
                for (State.User u : state.users.values()) {
                    if (req.get("username").isEmpty() || !u.username.toLowerCase().contains(req.get("username").toLowerCase())) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("uid", String.valueOf(u.uid));
                    item.addProperty("username", u.username);
                    item.addProperty("groupid", u.groupid);
                    item.addProperty("friends", state.isFriend(session.uid, u.uid) ? "1" : "0");
                    list.add(item);
                }
                variables.add("list", list);
                return Http.Reply.json(root);
            }
            int uid = req.getInt("uid");
            if ("friendgroup".equals(req.get("opt"))) {
                JsonArray groups = new JsonArray();
                for (String name : state.groupsOf(session.uid)) groups.add(name);
                variables.add("groups", groups);
                return Http.Reply.json(root);
            }
            if (!state.users.containsKey(uid) || uid == session.uid) return message(session, "friend_self_error", "抱歉，您不能加自己为好友");
            State.FriendRequest theirs = null;
            State.FriendRequest mine = null;
            for (State.FriendRequest r : state.requests) {
                if (r.uid == uid && r.fuid == session.uid && r.type != 1) theirs = r;
                if (r.uid == session.uid && r.fuid == uid && r.type != 1) mine = r;
            }
            switch (req.get("op")) {
                case "add":
                    if (state.isFriend(session.uid, uid)) return message(session, "you_have_friends", "你们已成为好友");
                    if (theirs != null) {
                        // agreeing to their request: friends both ways, each in the group chosen
                        theirs.type = 1;
                        state.befriend(session.uid, uid, req.getInt("gid"), "");
                        state.befriend(uid, session.uid, theirs.gid, theirs.note);
                        state.notify(uid, "friend", session.uid, state.users.get(session.uid).username + " 和您成为了好友");
                        return message(session, "friends_add", "您和 " + state.users.get(uid).username + " 成为了好友");
                    }
                    if (mine == null) {
                        mine = new State.FriendRequest();
                        mine.uid = session.uid;
                        mine.fuid = uid;
                        state.requests.add(mine);
                    }
                    mine.gid = req.getInt("gid");
                    mine.note = req.get("note");
                    mine.dateline = System.currentTimeMillis() / 1000;
                    mine.type = 0;
                    return message(session, "request_has_been_sent", "好友请求已发送，请等待对方验证");
                case "ignore":
                    if (state.isFriend(session.uid, uid)) {
                        state.friends.get(session.uid).remove(uid);
                        state.friends.getOrDefault(uid, new java.util.LinkedHashMap<>()).remove(session.uid);
                        return message(session, "do_success", "操作成功");
                    }
                    if (theirs == null) return message(session, "friend_request_nonexistence", "好友请求不存在");
                    // confirm=1 keeps it for later (ignored); otherwise it is rejected
                    theirs.type = "1".equals(req.get("confirm")) ? 2 : 3;
                    return message(session, "do_success", "操作成功");
                case "editnote":
                case "changegroup":
                    if (!state.isFriend(session.uid, uid)) return message(session, "specified_user_is_not_your_friend", "指定的用户不是您的好友");
                    // the note, or the group (group=gid), of one's friend
                    State.Friend friend = state.friends.get(session.uid).get(uid);
                    if (req.get("op").equals("editnote")) friend.note = req.get("note");
                    else friend.gid = req.getInt("group");
                    return message(session, "do_success", "操作成功");
                default:
                    return message(session, "undefined_action", "未定义操作");
            }
        }
    }

    /** op=add or del: follow or unfollow fuid (hash: the session's formhash). */
    private Http.Reply follow(Http.Request req, State.Session session) {
        int fuid = req.getInt("fuid");
        if (!req.get("hash").equals(session.formhash)) return message(session, "submit_invalid", "抱歉，您的请求来路不正确或表单验证串不符，无法提交");
        if (!state.users.containsKey(fuid) || fuid == session.uid) return message(session, "follow_not_follow_self", "不能收听自己");
        List<Integer> followed = state.follows.computeIfAbsent(session.uid, k -> new ArrayList<>());
        if ("del".equals(req.get("op"))) {
            followed.remove(Integer.valueOf(fuid));
            return message(session, "follow_cancel_succeed", "取消收听成功");
        }
        if (followed.contains(fuid)) return message(session, "follow_followed_ta", "您已经收听了TA");
        followed.add(fuid);
        return message(session, "follow_add_succeed", "收听成功");
    }

    /** A thread (save=1: a draft, kept out of the lists) with its first post; special=1 with polloption[...]: a poll. */
    private Http.Reply newThread(Http.Request req, State.Session session) {
        if (session == null) return needLogin(null);
        State.Forum forum = state.forums.get(req.get("fid"));
        if (forum == null) return message(session, "forum_nonexistence", "抱歉，指定的版块不存在");
        if (req.get("subject").trim().isEmpty() || req.get("message").trim().isEmpty()) return message(session, "post_sm_isnull", "抱歉，您尚未输入标题或内容");
        State.Thread thread = new State.Thread();
        synchronized (state) {
            thread.tid = state.nextId();
            thread.fid = forum.fid;
            thread.authorid = session.uid;
            thread.subject = req.get("subject");
            thread.dateline = System.currentTimeMillis() / 1000;
            thread.typeid = req.getInt("typeid");
            thread.displayorder = "1".equals(req.get("save")) ? -4 : 0;
            if ("1".equals(req.get("special"))) {
                thread.special = 1;
                thread.poll = new State.Poll();
                thread.poll.options.addAll(req.getIndexed("polloption"));
                thread.poll.maxchoices = Math.max(1, req.getInt("maxchoices"));
                thread.poll.expiration = thread.dateline + Math.max(1, req.getInt("expiration")) * 86400L;
            }
            State.Post post = new State.Post();
            post.pid = state.nextId();
            post.tid = thread.tid;
            post.authorid = session.uid;
            post.message = req.get("message");
            post.dateline = thread.dateline;
            post.first = true;
            post.attachments = attachmentsOf(req, session);
            state.threads.put(thread.tid, thread);
            state.posts.add(post);
        }
        JsonObject root = withMessage(envelope(session), "post_newthread_succeed", "非常感谢，您的主题已发布");
        root.getAsJsonObject("Variables").addProperty("tid", String.valueOf(thread.tid));
        return Http.Reply.json(root);
    }

    /** One's drafts (forumguide filter=save), newest first, with their text and poll options. */
    private Http.Reply drafts(State.Session session) {
        if (session == null) return needLogin(null);
        JsonArray list = new JsonArray();
        List<JsonObject> drafts = new ArrayList<>();
        synchronized (state) {
            for (State.Thread t : state.threads.values()) {
                if (t.authorid != session.uid || t.displayorder != -4) continue;
                JsonObject item = threadJson(t);
                State.Post first = state.postsOf(t.tid).get(0);
                State.Forum forum = state.forums.get(t.fid);
                item.addProperty("pid", String.valueOf(first.pid));
                item.addProperty("message", first.message);
                item.addProperty("fname", forum.name);
                item.addProperty("rawdateline", String.valueOf(t.dateline));
                item.addProperty("lastposter", state.users.get(t.authorid).username);
                item.addProperty("lastposterenc", state.users.get(t.authorid).username);
                JsonArray options = new JsonArray();
                if (t.poll != null) {
                    for (int i = 0; i < t.poll.options.size(); i++) {
                        JsonObject option = new JsonObject();
                        option.addProperty("polloptionid", String.valueOf(i + 1));
                        option.addProperty("polloption", t.poll.options.get(i));
                        options.add(option);
                    }
                }
                item.add("options", options);
                drafts.add(0, item);
            }
        }
        for (JsonObject item : drafts) list.add(item);
        JsonObject root = envelope(session);
        root.getAsJsonObject("Variables").add("threadlist", list);
        return Http.Reply.json(root);
    }

    /** search.php: finds the threads whose subject or posts hold srchtxt (srchfilter digest, srchfid[0], srchfrom seconds back, before=1 for older) and redirects to the result by searchid. */
    Http.Reply search(Http.Request req) {
        State.Session session = state.session(req.cookies);
        String text = req.get("srchtxt").trim().toLowerCase();
        if (text.isEmpty()) return message(session, "search_invalid", "请输入搜索关键字");
        long now = System.currentTimeMillis() / 1000;
        long from = req.getInt("srchfrom");
        String fid = req.getIndexed("srchfid").isEmpty() ? "all" : req.getIndexed("srchfid").get(0);
        List<Integer> found = new ArrayList<>();
        int id;
        synchronized (state) {
            for (State.Thread t : state.threads.values()) {
                if (t.displayorder < 0) continue;
                if ("digest".equals(req.get("srchfilter")) && t.digest == 0) continue;
                if (!fid.isEmpty() && !"all".equals(fid) && !fid.equals(t.fid)) continue;
                if (from > 0 && ("1".equals(req.get("before")) ? t.dateline > now - from : t.dateline < now - from)) continue;
                boolean match = t.subject.toLowerCase().contains(text);
                for (State.Post p : state.postsOf(t.tid)) match |= p.message.toLowerCase().contains(text);
                if (match) found.add(t.tid);
            }
            found.sort(Comparator.comparingLong((Integer tid) -> lastPost(state.threads.get(tid))).reversed());
            id = state.nextId();
            state.searches.put(id, found);
        }
        return Http.Reply.redirect("search.php?mod=forum&searchid=" + id + "&orderby=lastpost&ascdesc=desc&searchsubmit=yes");
    }

    /** module=search&searchid=: a page (60 a page) of a search's threads; page is read as its leading digits. */
    private Http.Reply searchResult(Http.Request req, State.Session session) {
        List<Integer> found = state.searches.get(req.getInt("searchid"));
        if (found == null) return message(session, "search_id_invalid", "指定的搜索不存在或已过期");
        java.util.regex.Matcher digits = java.util.regex.Pattern.compile("^\\d+").matcher(req.get("page"));
        int page = Math.max(1, digits.find() ? Integer.parseInt(digits.group()) : 1);
        JsonArray list = new JsonArray();
        for (int tid : page(found, page, 60)) {
            State.Thread t = state.threads.get(tid);
            JsonObject item = listed(t);
            item.addProperty("forumname", state.forums.get(t.fid).name);
            item.addProperty("message", state.postsOf(t.tid).get(0).message);
            list.add(item);
        }
        JsonObject root = envelope(session);
        root.getAsJsonObject("Variables").add("threadlist", list);
        root.getAsJsonObject("Variables").addProperty("count", found.size());
        return Http.Reply.json(root);
    }
}
