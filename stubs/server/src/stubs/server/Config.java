// Stand-in server (see ForumServer): the config service (api/v2/admin/base/open/...): the app's feature
// switches, its ads and the events of the Events tab, and an event's page.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Config {
    private final State state;

    Config(State state) {
        this.state = state;
    }

    Http.Reply handle(String action, Http.Request req) {
        switch (action) {
            case "appFeatureSwitch":
                JsonObject switches = new JsonObject();
                // Every switch comes back on: the answer is fixed, whatever the request or the
                // state. The real config service sets these switches on its own side, so there any
                // of them can come back off.
                for (String name : new String[]{"sendPost", "replyPost", "message", "sendDoing", "info"}) switches.addProperty(name, true);
                return Http.Reply.json(switches);
            case "adList":
                return Http.Reply.json(state.ads);
            case "eventList":
                return events(req);
            case "searchRecommend":
                JsonArray data = new JsonArray();
                for (JsonElement e : state.recommendations) {
                    String keyword = e.getAsJsonObject().get("keyword").getAsString();
                    if (!req.get("kw").isEmpty() && (req.get("kw").contains(keyword) || keyword.contains(req.get("kw")))) data.add(e);
                }
                JsonObject body = new JsonObject();
                body.addProperty("code", "1000");
                body.add("data", data);
                return Http.Reply.json(body);
            default:
                return Http.Reply.error(404, "not found");
        }
    }

    /** The events that match the school, status (未开始, 进行中, 已结束) and major given; empty ones match all. */
    private Http.Reply events(Http.Request req) {
        long now = System.currentTimeMillis() / 1000;
        JsonArray rows = new JsonArray();
        for (JsonElement e : state.events) {
            JsonObject event = e.getAsJsonObject();
            long begin = event.get("event_begin_date").getAsLong(), end = event.get("event_end_date").getAsLong();
            String status = now < begin ? "未开始" : now > end ? "已结束" : "进行中";
            boolean major = req.get("major").isEmpty();
            for (JsonElement m : event.getAsJsonArray("event_major")) major |= m.getAsJsonObject().get("major_name").getAsString().equals(req.get("major"));
            if ((req.get("school").isEmpty() || event.getAsJsonObject("event_school").get("display_name").getAsString().equals(req.get("school")))
                    && (req.get("status").isEmpty() || status.equals(req.get("status"))) && major) {
                rows.add(event);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", rows.size());
        data.add("rows", rows);
        JsonObject body = new JsonObject();
        body.addProperty("code", "1000");
        body.addProperty("msg", "success");
        body.add("data", data);
        return Http.Reply.json(body);
    }

    /** An event's page: its subject, place, school and dates. */
    Http.Reply eventPage(int id) {
        for (JsonElement e : state.events) {
            JsonObject event = e.getAsJsonObject();
            if (event.get("id").getAsInt() != id) continue;
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd");
            return Http.Reply.html("<html><head><meta charset=\"utf-8\"><title>" + event.get("subject").getAsString() + "</title></head><body><h3>"
                    + event.get("subject").getAsString() + "</h3><p>" + event.getAsJsonObject("event_school").get("display_name").getAsString() + " · "
                    + event.getAsJsonObject("event_geo").get("name").getAsString() + "</p><p>"
                    + format.format(new java.util.Date(event.get("event_begin_date").getAsLong() * 1000)) + " ~ "
                    + format.format(new java.util.Date(event.get("event_end_date").getAsLong() * 1000)) + "</p></body></html>");
        }
        return Http.Reply.error(404, "no such event");
    }
}
