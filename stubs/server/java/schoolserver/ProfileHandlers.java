/*
 * Student profile routes of the school server stand-in (not the real server): the profile field configuration
 * (parentJson/<fees db>/fields.json and parentJson/default.json), the active session, the profile of a student,
 * the parent's profile update (checked against the configuration: editable, mandatory, pattern, length, options),
 * and the profile photo upload and removal (photos are served from photos/<folder>/<id>.JPG).
 */
package schoolserver;

import static schoolserver.SchoolServer.arr;
import static schoolserver.SchoolServer.obj;
import static schoolserver.SchoolServer.of;
import static schoolserver.SchoolServer.s;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ProfileHandlers {

    private ProfileHandlers() {
    }

    static void register(SchoolServer server) {
        server.prefix("parentJson/", r -> fieldsConfig(server, r));
        server.route("Fees/rest/students/v1/get-active-session", r -> activeSession(server, r));
        server.route("Fees/rest/students/v1/get-info-by-id", r -> profile(server, r));
        server.route("Fees/rest/students/v1/update-info-by-parent-id", r -> r.json(200, update(server, r.json())));
        server.route("Fees/upload-student-picture", r -> uploadPhoto(server, r));
        server.route("Fees/delete-profile-picture", r -> deletePhoto(server, r));
    }

    /** GET parentJson/<fees db>/fields.json, or parentJson/default.json */
    static void fieldsConfig(SchoolServer server, SchoolServer.Req r) throws Exception {
        String db = r.path.equals("parentJson/default.json") ? s(server.school(), "feesDbName")
                : r.path.endsWith("/fields.json") ? r.path.substring("parentJson/".length(), r.path.length() - "/fields.json".length()) : "";
        if (!server.isFeesDb(db)) {
            r.json(404, of("ResponseCode", "404", "ResponseMsg", "No profile configuration for " + db));
            return;
        }
        r.json(200, obj(server.state, "profileConfig"));
    }

    private static JsonObject student(SchoolServer server, JsonObject req) {
        return server.isFeesDb(s(req, "dbName")) ? server.child(s(req, "parentId")) : null;
    }

    /** POST get-active-session {parentId, dbName} */
    static void activeSession(SchoolServer server, SchoolServer.Req r) throws Exception {
        if (student(server, r.json()) == null) {
            r.json(404, of("ResponseMsg", "Unknown student"));
            return;
        }
        r.json(200, of("session", s(server.school(), "session")));
    }

    /** POST get-info-by-id {parentId, dbName, sessionYear} */
    static void profile(SchoolServer server, SchoolServer.Req r) throws Exception {
        JsonObject req = r.json();
        JsonObject child = student(server, req);
        if (child == null || !s(req, "sessionYear").equals(s(server.school(), "session"))) {
            r.json(404, of("ResponseMsg", child == null ? "Unknown student" : "No profile for the session " + s(req, "sessionYear")));
            return;
        }
        r.json(200, obj(child, "profile"));
    }

    private static boolean placeholder(String value) {
        return value.isEmpty() || value.equals("-") || value.equalsIgnoreCase("NA") || value.equalsIgnoreCase("N/A");
    }

    /** POST update-info-by-parent-id?platform=android {parentId, sessionYear, dbName, <restParam>: value, ...} */
    static JsonObject update(SchoolServer server, JsonObject req) {
        JsonObject child = student(server, req);
        if (child == null || !s(req, "sessionYear").equals(s(server.school(), "session"))) {
            return of("ResponseCode", "404", "ResponseMsg", child == null ? "Unknown student" : "The session " + s(req, "sessionYear") + " is closed");
        }
        Map<String, String> changes = new LinkedHashMap<>();
        for (JsonElement e : arr(obj(server.state, "profileConfig"), "fields")) {
            JsonObject field = e.getAsJsonObject();
            String rest = s(field, "restParam");
            if (rest.isEmpty() || !req.has(rest)) {
                continue;
            }
            String label = s(field, "label");
            String value = s(req, rest).trim();
            if (!field.has("canEdit") || !field.get("canEdit").getAsBoolean()) {
                return of("ResponseCode", "400", "ResponseMsg", label + " cannot be changed");
            }
            if (field.has("isMandatory") && field.get("isMandatory").getAsBoolean() && value.isEmpty()) {
                return of("ResponseCode", "400", "ResponseMsg", label + " is mandatory");
            }
            String message = s(field, "validationErrorMessage").isEmpty() ? "Invalid " + label : s(field, "validationErrorMessage");
            if (!placeholder(value)) {
                if (field.has("options")) {
                    boolean known = false;
                    for (JsonElement o : arr(field, "options")) {
                        known |= s(o.getAsJsonObject(), "value").equals(value);
                    }
                    if (!known) {
                        return of("ResponseCode", "400", "ResponseMsg", label + ": choose one of the listed values");
                    }
                }
                JsonObject v = obj(field.deepCopy(), "validations");
                if ((v.has("pattern") && !value.matches(s(v, "pattern")))
                        || (v.has("maxLength") && value.length() > v.get("maxLength").getAsDouble())
                        || (v.has("minLength") && value.length() < v.get("minLength").getAsDouble())) {
                    return of("ResponseCode", "400", "ResponseMsg", message);
                }
            }
            boolean upper = s(obj(field.deepCopy(), "style"), "textTransform").equalsIgnoreCase("uppercase");
            changes.put(s(field, "id"), upper ? value.toUpperCase(Locale.US) : value);
        }
        if (changes.isEmpty()) {
            return of("ResponseCode", "400", "ResponseMsg", "Nothing to update");
        }
        JsonObject profile = obj(child, "profile");
        for (Map.Entry<String, String> c : changes.entrySet()) {
            profile.addProperty(c.getKey(), c.getValue());
        }
        if (changes.containsKey("MOBILE_NO")) {
            child.addProperty("mobile", changes.get("MOBILE_NO"));
        }
        return of("ResponseCode", "200", "ResponseMsg", "Profile updated successfully");
    }

    /** The child a photo is named after: its pId, or its admission number when photos use GR numbers. */
    private static JsonObject photoOwner(SchoolServer server, String id) {
        for (JsonElement e : arr(server.state, "children")) {
            JsonObject c = e.getAsJsonObject();
            if (s(c, "pId").equals(id) || s(c, "admissionNo").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** POST multipart {file, parentId, folder} (parentId and folder may also come as query parameters). */
    static void uploadPhoto(SchoolServer server, SchoolServer.Req r) throws Exception {
        List<SchoolServer.Part> parts = r.parts();
        String id = r.field(parts, "parentId");
        String folder = r.field(parts, "folder");
        SchoolServer.Part file = null;
        for (SchoolServer.Part p : parts) {
            if ("file".equals(p.name) && p.fileName != null) {
                file = p;
            }
        }
        if (!folder.equals(s(server.school(), "photoFolder")) || photoOwner(server, id) == null) {
            r.text(400, "Upload failed: unknown student or folder");
        } else if (file == null || file.data.length == 0) {
            r.text(400, "Upload failed: no image received");
        } else {
            server.files.put("photos/" + folder + "/" + id + ".JPG", file.data);
            r.text(200, "Image uploaded successfully");
        }
    }

    /** POST multipart {filename, folder} */
    static void deletePhoto(SchoolServer server, SchoolServer.Req r) throws Exception {
        List<SchoolServer.Part> parts = r.parts();
        String name = r.field(parts, "filename");
        String path = "photos/" + r.field(parts, "folder") + "/" + name;
        if (name.contains("/") || name.contains("..") || server.files.remove(path) == null) {
            r.text(200, "Not found: no picture named " + name);
        } else {
            r.text(200, "Success: picture deleted");
        }
    }
}
