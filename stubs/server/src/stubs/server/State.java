// Stand-in server (see ForumServer): the forum's state in memory, seeded from forum-seed.json (users, threads,
// replies) and the app's assets/HomeData.json (the forum directory).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {
    static final String COOKIE_PRE = "jcsA_d25e_";

    static final class User {
        int uid;
        String username;
        String password;
        String email = "";
        int emailstatus = 1;
        String mobile = "";
        int areaCode = 86;
        String groupid = "10";
        String grouptitle = "新手上路";
        long regdate = 1577836800L;
        boolean closed;
        /** The profile fields saved with myprofile (gender, birthyear, qq, bio, ...). */
        Map<String, String> profile = new LinkedHashMap<>();
        /** The avatar (PNG) set with the uc_server steps; null until then. */
        transient byte[] avatar;
    }

    static final class Session {
        String auth;
        String saltkey;
        String formhash;
        int uid;
        /** Set once the current password is confirmed for a phone change (change_mobile1). */
        boolean mobileChangeAllowed;
    }

    static final class Forum {
        String fid;
        String name;
        String desc;
        Map<String, String> types = new LinkedHashMap<>();
    }

    static final class Thread {
        int tid;
        String fid;
        int authorid;
        String subject;
        long dateline;
        int views;
        int typeid;
        int displayorder;
        int digest;
        int special;
        Poll poll;
    }

    /** A poll thread's options (ids are 1, 2, ...), and each voter's chosen option ids. */
    static final class Poll {
        int maxchoices = 1;
        long expiration;
        List<String> options = new ArrayList<>();
        final Map<Integer, List<Integer>> votes = new LinkedHashMap<>();
    }

    /** A report on a post: reporter, post, reason. */
    static final class Report {
        int uid;
        int pid;
        String reason;
        String message;
    }

    static final class Post {
        int pid;
        int tid;
        int authorid;
        String message;
        long dateline;
        boolean first;
        /** Attachment ids (attachnew[aid][...] of the reply form). */
        List<Integer> attachments = new ArrayList<>();
    }

    static final class Friend {
        int gid;
        String note = "";
    }

    /** A friend request from uid to fuid; type 0 waiting, 1 agreed, 2 ignored, 3 rejected. */
    static final class FriendRequest {
        int uid;
        int fuid;
        int gid;
        String note;
        long dateline;
        int type;
    }

    /** A private message; plid names the conversation of the two users. */
    static final class Pm {
        int pmid;
        int plid;
        int fromuid;
        int touid;
        String message;
        long dateline;
        boolean isnew = true;
    }

    /** An uploaded file; it belongs to a post once a post names it. */
    static final class Attachment {
        int aid;
        int uid;
        String filename;
        byte[] data;
        boolean isimage;

        /** The stored name: the id with the uploaded file's extension, as its url ends. */
        String stored() {
            int dot = filename.lastIndexOf('.');
            return aid + (dot < 0 ? "" : filename.substring(dot));
        }
    }

    /** A notice to a user: type "post" (a reply to one's thread), "friend", "system", "manage". */
    static final class Notice {
        int id;
        int uid;
        String type;
        int authorid;
        String note;
        long dateline;
        boolean isnew = true;
    }

    static final class Fav {
        int favid;
        int uid;
        String idtype;
        String id;
        long dateline;
    }

    /** A doing (a short status) and its comments; a comment's upid is the comment it answers, 0 for the doing. */
    static final class Doing {
        int doid;
        int uid;
        String message;
        long dateline;
        final List<DoingComment> comments = new ArrayList<>();
    }

    static final class DoingComment {
        int id;
        int upid;
        int uid;
        String message;
        long dateline;
        int grade;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, Forum> forums = new LinkedHashMap<>();
    final Map<Integer, Thread> threads = new LinkedHashMap<>();
    final List<Post> posts = new ArrayList<>();
    final List<Fav> favs = new ArrayList<>();
    final List<Doing> doings = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final Map<Integer, Attachment> attachments = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    /** The uids each user has shielded. */
    final Map<Integer, List<Integer>> blocks = new LinkedHashMap<>();
    /** Each user's friends by uid (mutual: an accepted request adds both ways), each in one of the user's groups. */
    final Map<Integer, Map<Integer, Friend>> friends = new LinkedHashMap<>();
    final List<FriendRequest> requests = new ArrayList<>();
    /** Each user's friend group names by gid; users without their own have the default ones. */
    final Map<Integer, List<String>> groups = new LinkedHashMap<>();
    static final String[] DEFAULT_GROUPS = {"其他", "通过本站认识", "通过活动认识", "通过朋友认识", "亲人", "同事", "同学", "不认识"};
    final List<Pm> pms = new ArrayList<>();
    /** The uids each user follows. */
    final Map<Integer, List<Integer>> follows = new LinkedHashMap<>();
    /** The events and ads of the config service, as the app reads them. */
    final JsonArray events;
    final JsonArray ads;
    /** Search recommendations by keyword (config service). */
    final JsonArray recommendations;
    /** WeChat identities by the authorisation code WeChat hands the app for them; uid 0 while linked to no account. */
    static final class WeChat {
        String code, openid, unionid, nickname;
        int uid;
    }

    final Map<String, WeChat> wechat = new LinkedHashMap<>();
    /** Avatar uploads under way, by the input token the avatar page gave: the uid, and the picture once uploaded. */
    final Map<String, Integer> avatarInputs = new LinkedHashMap<>();
    final Map<String, byte[]> avatarUploads = new LinkedHashMap<>();
    /** Thread searches by searchid: the tids found. */
    final Map<Integer, List<Integer>> searches = new LinkedHashMap<>();
    /** SMS codes sent, by number; mails sent, by address. Tests read both. */
    final Map<String, String> smsCodes = new LinkedHashMap<>();
    final Map<String, List<String>> mails = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    State(String homeDataPath) throws IOException {
        try (Reader reader = new InputStreamReader(State.class.getResourceAsStream("/forum-seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            events = seed.getAsJsonArray("events");
            ads = seed.getAsJsonArray("ads");
            recommendations = seed.getAsJsonArray("recommendations");
            for (JsonElement e : seed.getAsJsonArray("users")) {
                User user = Http.GSON.fromJson(e, User.class);
                users.put(user.uid, user);
            }
            for (JsonElement e : seed.getAsJsonArray("wechat")) {
                WeChat identity = Http.GSON.fromJson(e, WeChat.class);
                wechat.put(identity.code, identity);
            }
            for (JsonElement e : seed.getAsJsonArray("notices")) {
                Notice notice = Http.GSON.fromJson(e, Notice.class);
                notice.id = nextId();
                notices.add(notice);
            }
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("threadtypes").entrySet()) {
                Map<String, String> types = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> t : e.getValue().getAsJsonObject().entrySet()) types.put(t.getKey(), t.getValue().getAsString());
                Forum forum = new Forum();
                forum.types = types;
                forums.put(e.getKey(), forum);
            }
            for (JsonElement e : seed.getAsJsonArray("threads")) {
                JsonObject t = e.getAsJsonObject();
                Thread thread = Http.GSON.fromJson(t, Thread.class);
                threads.put(thread.tid, thread);
                JsonArray replies = t.getAsJsonArray("posts");
                for (int i = 0; i < replies.size(); i++) {
                    Post post = Http.GSON.fromJson(replies.get(i), Post.class);
                    post.tid = thread.tid;
                    post.first = i == 0;
                    post.pid = thread.tid * 100 + i;
                    if (post.dateline == 0) post.dateline = thread.dateline + i * 600L;
                    posts.add(post);
                }
            }
        }
        JsonObject home = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(homeDataPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : home.getAsJsonArray("forumlist")) {
            JsonObject f = e.getAsJsonObject();
            Forum forum = forums.containsKey(f.get("fid").getAsString()) ? forums.get(f.get("fid").getAsString()) : new Forum();
            forum.fid = f.get("fid").getAsString();
            forum.name = f.get("name").getAsString();
            forum.desc = f.has("desc") ? f.get("desc").getAsString() : "";
            forums.put(forum.fid, forum);
        }
    }

    synchronized int nextId() {
        return ++nextId;
    }

    String token(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) builder.append(chars.charAt(random.nextInt(chars.length())));
        return builder.toString();
    }

    synchronized Session login(User user) {
        Session session = new Session();
        session.auth = token(32);
        session.saltkey = token(8);
        session.formhash = token(8);
        session.uid = user.uid;
        sessions.put(session.auth, session);
        return session;
    }

    /** The session named by an "auth" cookie (with or without the cookie prefix), or null. */
    synchronized Session session(Map<String, String> cookies) {
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            if (e.getKey().equals("auth") || e.getKey().endsWith("_auth")) {
                Session session = sessions.get(Http.decode(e.getValue()));
                if (session != null) return session;
            }
        }
        return null;
    }

    /** A user found by name, e-mail or mobile number. */
    synchronized User findUser(String account) {
        for (User user : users.values()) {
            if (user.closed) continue;
            if (account.equals(user.username) || account.equalsIgnoreCase(user.email) || account.equals(user.mobile)) return user;
        }
        return null;
    }

    /** The WeChat identity with the openid, or the one linked to the uid (openid null), or null. */
    synchronized WeChat wechatOf(String openid, int uid) {
        for (WeChat identity : wechat.values()) {
            if (openid != null ? identity.openid.equals(openid) : identity.uid == uid) return identity;
        }
        return null;
    }

    synchronized List<Post> postsOf(int tid) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts) if (post.tid == tid) list.add(post);
        return list;
    }

    synchronized Fav findFav(int uid, String idtype, String id) {
        for (Fav fav : favs) if (fav.uid == uid && fav.idtype.equals(idtype) && fav.id.equals(id)) return fav;
        return null;
    }

    synchronized boolean isFriend(int uid, int other) {
        return friends.containsKey(uid) && friends.get(uid).containsKey(other);
    }

    synchronized List<String> groupsOf(int uid) {
        return groups.computeIfAbsent(uid, k -> new ArrayList<>(java.util.Arrays.asList(DEFAULT_GROUPS)));
    }

    synchronized void befriend(int uid, int fuid, int gid, String note) {
        Friend friend = new Friend();
        friend.gid = gid;
        friend.note = note;
        friends.computeIfAbsent(uid, k -> new LinkedHashMap<>()).put(fuid, friend);
    }

    synchronized void notify(int uid, String type, int authorid, String note) {
        Notice notice = new Notice();
        notice.id = nextId();
        notice.uid = uid;
        notice.type = type;
        notice.authorid = authorid;
        notice.note = note;
        notice.dateline = System.currentTimeMillis() / 1000;
        notices.add(notice);
    }
}
