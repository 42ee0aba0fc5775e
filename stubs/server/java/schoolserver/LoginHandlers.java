/*
 * Sign-in and home routes of the school server stand-in (not the real server): validateLogin (checks the user id and
 * password, returns the child's data, feature flags and the feed newer than the client's last fetch, plus the ids of
 * deleted items it has not acknowledged), forgotPassword, getFeatures, updateDeviceKey, message/delete (records the
 * acknowledged ids), student/config and getMeetingLink.php.
 */
package schoolserver;

import static schoolserver.SchoolServer.STAMP;
import static schoolserver.SchoolServer.arr;
import static schoolserver.SchoolServer.contains;
import static schoolserver.SchoolServer.now;
import static schoolserver.SchoolServer.obj;
import static schoolserver.SchoolServer.of;
import static schoolserver.SchoolServer.parse;
import static schoolserver.SchoolServer.s;
import static schoolserver.SchoolServer.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Map;

final class LoginHandlers {

    static final String[] KINDS = {"ALERT", "CIRCULAR", "CLASSWORK", "MOMENTS"};

    private LoginHandlers() {
    }

    static void register(SchoolServer server) {
        server.route("SchoolConnect/rest/school/v1/validateLogin", r -> r.json(200, validateLogin(server, r.json())));
        server.route("SchoolConnect/rest/school/v1/forgotPassword", r -> r.json(200, forgotPassword(server, r.json())));
        server.route("SchoolConnect/rest/school/v1/getFeatures", r -> r.json(200, schoolFeatures(server, r.json())));
        server.route("SchoolConnect/rest/school/v1/updateDeviceKey", r -> r.json(200, updateDeviceKey(server, r.json())));
        server.route("message/delete", r -> r.json(200, deleteMessages(server, r)));
        server.route("student/config", r -> r.json(200, userConfig(server, r)));
        server.route("getMeetingLink.php", r -> r.json(200, meetingLink(server, r.q("instDbValue"))));
    }

    static JsonObject validateLogin(SchoolServer server, JsonObject req) {
        JsonObject child = null;
        for (JsonElement e : arr(server.state, "children")) {
            if (s(e.getAsJsonObject(), "userId").equalsIgnoreCase(s(req, "userName").trim())) {
                child = e.getAsJsonObject();
            }
        }
        if (child == null || !s(child, "password").equals(s(req, "password"))) {
            return of("ResponseCode", "401", "ResponseMsg", "Unauthorized", "loginStatus", "failure",
                    "resultMsg", "Invalid User ID or Password");
        }
        JsonObject school = server.school();
        String pId = s(child, "pId");
        JsonObject login = obj(obj(server.state, "logins"), pId);
        String lastLogin = s(login, "time");
        login.addProperty("time", now(STAMP));
        login.addProperty("count", login.has("count") ? login.get("count").getAsInt() + 1 : 1);
        login.addProperty("deviceType", s(req, "deviceType"));
        login.addProperty("appVersion", s(req, "appVersion"));
        if (!s(req, "deviceKey").isEmpty()) {
            obj(server.state, "devices").add(pId, of("deviceKey", s(req, "deviceKey"), "deviceType", s(req, "deviceType"),
                    "appVersion", s(req, "appVersion"), "updated", now(STAMP)));
        }

        JsonObject res = of("ResponseCode", "200", "ResponseMsg", "Success", "loginStatus", "success",
                "resultMsg", "Welcome " + s(child, "parentName") + ", signed in for " + s(child, "studentName"),
                "pId", pId, "instDbValue", s(school, "instDbValue"), "feesDbName", s(school, "feesDbName"),
                "feesEntryType", s(school, "feesEntryType"), "configProp", s(school, "configProp"),
                "localhostProp", s(school, "localhostProp"), "schoolName", s(school, "name"),
                "schoolLogo", SchoolServer.FILE_BASE + "files/" + s(school, "logo"), "websiteURL", s(school, "websiteURL"),
                "playStoreAppVersion", s(school, "playStoreAppVersion"), "forceUpdate", s(school, "forceUpdate"),
                "showTestNotification", "false", "lastLogin", lastLogin);
        for (String key : new String[]{"studentName", "parentName", "className", "divisionName", "rollNo", "admissionNo",
                "admissionType", "gender", "rfOrgId", "ssoName", "ssoPass"}) {
            res.addProperty(key, s(child, key));
        }
        res.addProperty("section", s(child, "sectionName"));
        String photo = "photos/" + s(school, "photoFolder") + "/" + pId + ".JPG";
        res.addProperty("profilePhoto", server.files.containsKey(photo) ? SchoolServer.FILE_BASE + photo : "");
        JsonArray features = new JsonArray();
        features.add(features(server, child));
        JsonObject featureMap = new JsonObject();
        featureMap.add("features", features);
        res.add("featureMap", featureMap);
        addFeed(server, child, req, res);
        return res;
    }

    /** The school's feature flags, with the child's own overrides ("features" of the child) when given. */
    static JsonObject features(SchoolServer server, JsonObject child) {
        JsonObject f = server.school().getAsJsonObject("features").deepCopy();
        if (child != null && child.has("features")) {
            for (Map.Entry<String, JsonElement> e : child.getAsJsonObject("features").entrySet()) {
                f.add(e.getKey(), e.getValue());
            }
        }
        return f;
    }

    /**
     * The feed of the child: every item addressed to it when firstCall is "Y", otherwise those sent after
     * lastFetchDate ("yyyy-MM-dd HH:mm:ss"); deleted items go to the *_DELETE lists until the parent acknowledges them.
     */
    static void addFeed(SchoolServer server, JsonObject child, JsonObject req, JsonObject res) {
        String pId = s(child, "pId");
        boolean everything = "Y".equalsIgnoreCase(s(req, "firstCall"));
        LocalDateTime since = parse(s(req, "lastFetchDate"), "yyyy-MM-dd HH:mm:ss");
        JsonObject acks = obj(obj(server.state, "acks"), pId);
        for (String kind : KINDS) {
            res.add(kind, new JsonArray());
            res.add(kind + "_DELETE", new JsonArray());
        }
        for (JsonElement e : arr(server.state, "feed")) {
            JsonObject item = e.getAsJsonObject();
            String kind = s(item, "kind");
            if (!res.has(kind) || !isFor(item, pId)) {
                continue;
            }
            if (item.has("deleted") && item.get("deleted").getAsBoolean()) {
                if (!contains(arr(acks, kind), itemId(item))) {
                    res.getAsJsonArray(kind + "_DELETE").add(itemId(item));
                }
                continue;
            }
            LocalDateTime sent = parse(s(item, "sentDate"), STAMP);
            if (everything || since == null || sent == null || sent.isAfter(since)) {
                res.getAsJsonArray(kind).add(render(server, item, child));
            }
        }
    }

    static boolean isFor(JsonObject item, String pId) {
        JsonElement to = item.get("to");
        return to == null || (to.isJsonPrimitive() && to.getAsString().equals("all")) || (to.isJsonArray() && contains(to.getAsJsonArray(), pId));
    }

    /** The id a deletion names: alertTransId, circularTransId, homeworkId or albumId. */
    static String itemId(JsonObject item) {
        switch (s(item, "kind")) {
            case "ALERT":
                return s(item, "alertTransId");
            case "CIRCULAR":
                return s(item, "circularTransId");
            case "CLASSWORK":
                return s(item, "homeworkId");
            default:
                return s(item, "albumId");
        }
    }

    /** One feed item as the app reads it, with its files as attachments and, for classwork, this child's submission. */
    static JsonObject render(SchoolServer server, JsonObject item, JsonObject child) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !e.getKey().equals("kind") && !e.getKey().equals("deleted") && !e.getKey().equals("to")) {
                o.add(e.getKey(), e.getValue());
            }
        }
        for (String key : new String[]{"sentByID", "startDate", "expiryDate"}) {
            o.addProperty(key, s(item, key));
        }
        JsonArray attachments = new JsonArray();
        for (JsonElement name : arr(item.deepCopy(), "files")) {
            if (!server.files.containsKey("files/" + name.getAsString())) {
                continue;
            }
            JsonObject f = server.fileEntry(name.getAsString());
            String url = s(f, "url");
            f.remove("url");
            switch (s(item, "kind")) {
                case "ALERT":
                    f.addProperty("fileLocation", url);
                    break;
                case "MOMENTS":
                    attachments.add(of("fileType", s(f, "fileType"), "imageName", s(f, "fileName"), "imageLoc", url, "fileSize", s(f, "fileSize")));
                    continue;
                default:
                    f.addProperty("filePath", url);
            }
            attachments.add(f);
        }
        switch (s(item, "kind")) {
            case "MOMENTS":
                o.add("photos", attachments);
                JsonObject cover = attachments.isEmpty() ? new JsonObject() : attachments.get(0).getAsJsonObject();
                o.addProperty("imageName", s(cover, "imageName"));
                o.addProperty("imageLoc", s(cover, "imageLoc"));
                break;
            case "CLASSWORK":
                o.add("attachments", attachments);
                for (String key : new String[]{"classWorkDate", "subject", "description", "hwSubmitAllowed", "examStartDate",
                        "examStartTimeHour", "examStartTimeMinute", "examEndDate", "examEndTimeHour", "examEndTimeMinute", "examMaxMarks"}) {
                    o.addProperty(key, s(item, key));
                }
                JsonObject submission = ClassworkHandlers.submission(server, s(item, "homeworkId"), s(child, "pId"));
                JsonArray submitted = new JsonArray();
                if (submission != null) {
                    for (JsonElement f : arr(submission, "files")) {
                        submitted.add(of("fileName", s(f.getAsJsonObject(), "fileName"), "filePath", SchoolServer.FILE_BASE + s(f.getAsJsonObject(), "path")));
                    }
                }
                o.addProperty("submitStatus", submission != null ? "Y" : "N");
                o.add("submitedFile", submitted);
                if (item.has("test")) {
                    // an online test travels as JSON in the description, filled in for this child
                    JsonObject test = item.getAsJsonObject("test").deepCopy();
                    test.addProperty("pId", s(child, "pId"));
                    test.addProperty("rollNo", s(child, "rollNo"));
                    test.addProperty("studentName", s(child, "studentName"));
                    test.addProperty("className", s(child, "className"));
                    test.addProperty("divName", s(child, "divisionName"));
                    test.addProperty("instDbValue", s(server.school(), "instDbValue"));
                    o.addProperty("description", SchoolServer.GSON.toJson(test));
                }
                break;
            default:
                o.add("attachments", attachments);
        }
        return o;
    }

    static JsonObject forgotPassword(SchoolServer server, JsonObject req) {
        String code = s(req, "schoolCode").trim();
        String mobile = s(req, "mobileNo").trim();
        JsonObject res = new JsonObject();
        JsonArray messages = new JsonArray();
        res.add("statusMsg", messages);
        if (!code.equalsIgnoreCase(s(server.school(), "code"))) {
            res.addProperty("ResponseCode", "404");
            res.addProperty("ResponseMsg", "Unknown school");
            messages.add("The school code " + code + " is not valid. It is the first two letters of your User ID.");
            return res;
        }
        JsonArray userIds = new JsonArray();
        for (JsonElement e : arr(server.state, "children")) {
            if (s(e.getAsJsonObject(), "mobile").equals(mobile)) {
                userIds.add(s(e.getAsJsonObject(), "userId"));
            }
        }
        if (userIds.isEmpty()) {
            res.addProperty("ResponseCode", "404");
            res.addProperty("ResponseMsg", "Mobile number not registered");
            messages.add("The mobile number " + mobile + " is not registered with the school.");
            return res;
        }
        JsonObject sms = of("mobileNo", mobile, "sentAt", now(STAMP));
        sms.add("userIds", userIds);
        arr(server.state, "smsSent").add(sms);
        res.addProperty("ResponseCode", "200");
        res.addProperty("ResponseMsg", "Success");
        messages.add("The User ID and password of " + userIds.size() + " student(s) have been sent by SMS to your registered mobile number ending "
                + mobile.substring(Math.max(0, mobile.length() - 4)) + ".");
        return res;
    }

    static JsonObject schoolFeatures(SchoolServer server, JsonObject req) {
        if (!server.isSchoolDb(s(req, "instDbValue"))) {
            return of("ResponseCode", "404", "ResponseMsg", "Unknown school");
        }
        JsonObject res = of("ResponseCode", "200", "ResponseMsg", "Success");
        JsonArray list = new JsonArray();
        list.add(features(server, null));
        res.add("features", list);
        return res;
    }

    static JsonObject updateDeviceKey(SchoolServer server, JsonObject req) {
        String pId = s(req, "pId");
        if (server.child(pId) == null || !server.isSchoolDb(s(req, "instDbValue"))) {
            return of("ResponseCode", "404", "ResponseMsg", "Unknown student");
        }
        if (s(req, "deviceKey").isEmpty()) {
            return of("ResponseCode", "400", "ResponseMsg", "Device key is empty");
        }
        obj(server.state, "devices").add(pId, of("deviceKey", s(req, "deviceKey"), "deviceType", s(req, "deviceType"),
                "appVersion", s(req, "appVersion"), "updated", now(STAMP)));
        return of("ResponseCode", "200", "ResponseMsg", "Device key updated");
    }

    /** PUT message/delete?db&parentID&messageType&messageId (ids comma-joined): records the acknowledged deletions. */
    static JsonObject deleteMessages(SchoolServer server, SchoolServer.Req r) {
        String parentId = r.q("parentID");
        String type = r.q("messageType").toUpperCase();
        if (type.equals("MOMENT")) {
            type = "MOMENTS";
        }
        JsonObject res = new JsonObject();
        if (!server.isSchoolDb(r.q("db")) || server.child(parentId) == null) {
            res.addProperty("message", "Unknown student");
            res.add("status", status(false, "Unknown student"));
            return res;
        }
        if (!java.util.Arrays.asList(KINDS).contains(type)) {
            res.addProperty("message", "Unknown message type " + r.q("messageType"));
            res.add("status", status(false, "Unknown message type"));
            return res;
        }
        JsonArray acked = arr(obj(obj(server.state, "acks"), parentId), type);
        int count = 0;
        for (String id : r.q("messageId").split(",")) {
            if (!id.trim().isEmpty() && !contains(acked, id.trim())) {
                acked.add(id.trim());
                count++;
            }
        }
        res.addProperty("message", count + " message(s) deleted");
        res.add("status", status(true, null));
        return res;
    }

    /** GET student/config?dbName&schoolDB&parentID&className&divName&sessionYear: the school's settings for the child. */
    static JsonObject userConfig(SchoolServer server, SchoolServer.Req r) {
        JsonObject child = server.child(r.q("parentID"));
        JsonObject res = new JsonObject();
        if (child == null || !server.isSchoolDb(r.q("schoolDB")) || !server.isFeesDb(r.q("dbName"))) {
            res.add("status", status(false, "Unknown student"));
            return res;
        }
        JsonObject result = server.school().getAsJsonObject("userConfig").deepCopy();
        if (child.has("config")) {
            for (Map.Entry<String, JsonElement> e : child.getAsJsonObject("config").entrySet()) {
                result.add(e.getKey(), e.getValue());
            }
        }
        result.addProperty("PARENT_ID", s(child, "pId"));
        res.add("status", status(true, null));
        res.add("result", result);
        return res;
    }

    static JsonObject meetingLink(SchoolServer server, String instDbValue) {
        String link = s(server.school(), "meetingLink");
        if (!server.isSchoolDb(instDbValue) || link.isEmpty()) {
            return of("Status", "0", "Message", "No meeting link for this school", "Link", "");
        }
        return of("Status", "1", "Message", "OK", "Link", link);
    }
}
