/*
 * Classwork routes of the school server stand-in (not the real server): the server time, the upload of a child's
 * homework or exam answer files (multipart SchoolConnect/FileUploader), which replaces the
 * child's earlier submission and is accepted only up to the homework's date or inside the exam's time window, the
 * submissions of a homework (viewSubmissions) and a child's exam marks (viewExamPaperMarks). Uploaded files are
 * served from submissions/<homeworkId>/<pId>/<file name>.
 */
package schoolserver;

import static schoolserver.SchoolServer.STAMP;
import static schoolserver.SchoolServer.arr;
import static schoolserver.SchoolServer.now;
import static schoolserver.SchoolServer.obj;
import static schoolserver.SchoolServer.of;
import static schoolserver.SchoolServer.parse;
import static schoolserver.SchoolServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class ClassworkHandlers {

    private ClassworkHandlers() {
    }

    static void register(SchoolServer server) {
        server.route("SchoolConnect/rest/school/v1/getServerTime", r -> r.json(200, of("serverTime", now("dd/MM/yyyy HH:mm:ss"))));
        server.route("SchoolConnect/FileUploader", r -> r.json(200, upload(server, r)));
        server.route("MobileApp/rest/adminAlert/viewSubmissions", r -> r.json(200, submissions(server, r.json())));
        server.route("MobileApp/rest/adminAlert/viewExamPaperMarks", r -> r.json(200, marks(server, r.json())));
    }

    static String submissionPath(String homeworkId, String pId, String fileName) {
        return "submissions/" + homeworkId + "/" + pId + "/" + fileName;
    }

    static JsonObject submission(SchoolServer server, String homeworkId, String pId) {
        for (JsonElement e : arr(server.state, "submissions")) {
            JsonObject sub = e.getAsJsonObject();
            if (s(sub, "homeworkId").equals(homeworkId) && s(sub, "pId").equals(pId)) {
                return sub;
            }
        }
        return null;
    }

    /** The classwork item with this homeworkId, or null. */
    static JsonObject homework(SchoolServer server, String homeworkId) {
        for (JsonElement e : arr(server.state, "feed")) {
            JsonObject item = e.getAsJsonObject();
            if (s(item, "kind").equals("CLASSWORK") && s(item, "homeworkId").equals(homeworkId)) {
                return item;
            }
        }
        return null;
    }

    /** Why this child may not hand in answers for the homework now, or null when it may. */
    static String submitError(SchoolServer server, String instDbValue, String pId, String homeworkId) {
        JsonObject item = homework(server, homeworkId);
        if (!server.isSchoolDb(instDbValue) || server.child(pId) == null) {
            return "unknown student";
        }
        if (item == null || item.has("deleted") && item.get("deleted").getAsBoolean() || !LoginHandlers.isFor(item, pId)) {
            return "unknown homework " + homeworkId;
        }
        if (!s(item, "hwSubmitAllowed").equalsIgnoreCase("Y")) {
            return "this classwork takes no submissions";
        }
        if (s(item, "classWorkType").equalsIgnoreCase("EXAM PAPER")) {
            LocalDateTime start = parse(s(item, "examStartDate") + " " + s(item, "examStartTimeHour") + ":" + s(item, "examStartTimeMinute") + ":00", STAMP);
            LocalDateTime end = parse(s(item, "examEndDate") + " " + s(item, "examEndTimeHour") + ":" + s(item, "examEndTimeMinute") + ":00", STAMP);
            LocalDateTime now = LocalDateTime.now();
            if (start == null || end == null || now.isBefore(start) || now.isAfter(end)) {
                return "the exam is not open for answers now";
            }
        } else {
            LocalDateTime last = parse(s(item, "classWorkDate"), "yyyy-MM-dd");
            if (last != null && LocalDate.now().isAfter(last.toLocalDate())) {
                return "the submission date is over";
            }
        }
        return null;
    }

    /** Stores the files as the child's submission for the homework, replacing an earlier one. */
    static void store(SchoolServer server, String homeworkId, String pId, List<String> names, List<byte[]> contents) {
        JsonObject old = submission(server, homeworkId, pId);
        if (old != null) {
            for (JsonElement f : arr(old, "files")) {
                server.files.remove(s(f.getAsJsonObject(), "path"));
            }
            arr(server.state, "submissions").remove(old);
        }
        JsonArray files = new JsonArray();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i).replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
            String path = submissionPath(homeworkId, pId, name);
            server.files.put(path, contents.get(i));
            files.add(of("fileName", name, "path", path));
        }
        JsonObject sub = of("homeworkId", homeworkId, "pId", pId, "submitted", now(STAMP));
        sub.add("files", files);
        arr(server.state, "submissions").add(sub);
    }

    /** POST FileUploader?instDbValue&hwSubmitReply&parentId&homeWorkId with up to ten "file" parts. */
    static JsonObject upload(SchoolServer server, SchoolServer.Req r) {
        String error = submitError(server, r.q("instDbValue"), r.q("parentId"), r.q("homeWorkId"));
        List<String> names = new ArrayList<>();
        List<byte[]> contents = new ArrayList<>();
        for (SchoolServer.Part p : r.parts()) {
            if (p.fileName != null && p.data.length > 0) {
                names.add(p.fileName);
                contents.add(p.data);
            }
        }
        if (error == null && names.isEmpty()) {
            error = "no file received";
        } else if (error == null && names.size() > 10) {
            error = "at most 10 files";
        }
        if (error != null) {
            return of("result", "Upload failed: " + error);
        }
        store(server, r.q("homeWorkId"), r.q("parentId"), names, contents);
        return of("result", names.size() + " file(s) uploaded successfully");
    }

    /** POST viewSubmissions {instDbValue, classWorkId}: every child's submission of the homework, keyed by pId. */
    static JsonObject submissions(SchoolServer server, JsonObject req) {
        JsonObject res = new JsonObject();
        if (!server.isSchoolDb(s(req, "instDbValue"))) {
            return res;
        }
        for (JsonElement e : arr(server.state, "submissions")) {
            JsonObject sub = e.getAsJsonObject();
            JsonObject child = server.child(s(sub, "pId"));
            if (!s(sub, "homeworkId").equals(s(req, "classWorkId")) || child == null) {
                continue;
            }
            JsonObject profile = obj(child, "profile");
            JsonObject o = of("pId", s(child, "pId"), "rollNo", s(child, "rollNo"), "studFirstName", s(profile, "STUD_FIRST_NAME"),
                    "studLastName", s(profile, "STUD_LAST_NAME"), "submitStatus", "Y", "submitted", s(sub, "submitted"));
            JsonArray files = new JsonArray();
            for (JsonElement f : arr(sub, "files")) {
                files.add(of("fileName", s(f.getAsJsonObject(), "fileName"), "filePath", SchoolServer.FILE_BASE + s(f.getAsJsonObject(), "path")));
            }
            o.add("files", files);
            res.add(s(child, "pId"), o);
        }
        return res;
    }

    /** POST viewExamPaperMarks {instDbValue, classWorkId, pId}: the child's marks (scoredMarks "" until declared). */
    static JsonObject marks(SchoolServer server, JsonObject req) {
        JsonObject res = new JsonObject();
        JsonObject item = homework(server, s(req, "classWorkId"));
        String pId = s(req, "pId");
        if (!server.isSchoolDb(s(req, "instDbValue")) || server.child(pId) == null || item == null || !LoginHandlers.isFor(item, pId)) {
            return res;
        }
        JsonObject o = of("maxMarks", s(item, "examMaxMarks"), "scoredMarks", "", "remarks", "");
        for (JsonElement e : arr(server.state, "marks")) {
            JsonObject m = e.getAsJsonObject();
            if (s(m, "homeworkId").equals(s(req, "classWorkId")) && s(m, "pId").equals(pId)) {
                o.addProperty("scoredMarks", s(m, "scoredMarks"));
                o.addProperty("remarks", s(m, "remarks"));
            }
        }
        res.add(pId, o);
        return res;
    }
}
