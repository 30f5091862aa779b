// Stand-in for the forum, account and config servers the app talks to, which can't be had here: a small
// working replacement on the JDK's HTTP server, state in memory (State). It serves every host name the app
// uses once OkManager's setting (system property welnotro.server) points the app at it.
// Alone: mvn -q test-compile exec:java [-Dexec.args=PORT]
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class ForumServer {
    private final HttpServer server;
    final State state;
    private final Forum forum;
    private final Account account;
    private final Config config;

    private ForumServer(int port, String homeDataPath) throws IOException {
        state = new State(homeDataPath);
        forum = new Forum(state);
        account = new Account(state);
        config = new Config(state);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                route(new Http.Request(exchange)).send(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                Http.Reply.error(500, String.valueOf(e)).send(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts on the port (0: a free one) with the forum directory of the app's assets. */
    public static ForumServer start(int port) throws IOException {
        return new ForumServer(port, "src/main/assets/HomeData.json");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last SMS code sent to the number (area code and number, e.g. 8613800000004), or null. */
    public String smsCode(String mobile) {
        synchronized (state) {
            return state.smsCodes.get(mobile);
        }
    }

    /** The mails sent to the address, oldest first. */
    public java.util.List<String> mails(String address) {
        synchronized (state) {
            return new java.util.ArrayList<>(state.mails.getOrDefault(address, java.util.Collections.emptyList()));
        }
    }

    private Http.Reply route(Http.Request req) {
        String path = req.path;
        if (path.endsWith("/api/mobile/index.php")) return forum.handle(req);
        if (path.endsWith("/search.php")) return forum.search(req);
        if (path.endsWith("/forum.php")) return forum.forumPage(req);
        if (path.endsWith("/home.php") && "avatar".equals(req.get("ac"))) return forum.avatarPage(req);
        if (path.endsWith("/uc_server/index.php")) return forum.avatarUpload(req);
        if (path.endsWith("/uc_server/avatar.php")) return forum.avatarFile(req.getInt("uid"));
        int auth = path.indexOf("/api/v1/auth/");
        if (auth >= 0) return account.handle(path.substring(auth + "/api/v1/auth/".length()), req);
        int wechat = path.indexOf("/api/v1/wechat/");
        if (wechat >= 0) return account.wechat(path.substring(wechat + "/api/v1/wechat/".length()), req);
        int open = path.indexOf("/api/v2/admin/base/open/");
        if (open >= 0) return config.handle(path.substring(open + "/api/v2/admin/base/open/".length()), req);
        if (path.startsWith("/data/attachment/forum/")) return forum.attachmentFile(Integer.parseInt(path.substring("/data/attachment/forum/".length()).replaceFirst("\\..*", "")));
        // the script the thread page appends to a post's body; the app puts the reader's registration date in its str
        if (path.endsWith("/site/recruit/inputbox.js")) return Http.Reply.html("<script type=\"text/javascript\">var str = \"time\";</script>");
        if (path.startsWith("/event/")) return config.eventPage(Integer.parseInt(path.substring("/event/".length())));
        return Http.Reply.error(404, "not found: " + path);
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("forum stand-in at " + server.baseUrl() + " (run the app with -D" + "welnotro.server=" + server.baseUrl() + ")");
    }
}
