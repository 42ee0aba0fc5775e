/*
 * Chat routes of the school server stand-in (not the real server), on the payments host's communication/* paths:
 * the roles and subject teachers a parent may write to (by the child's class), the parent's open or closed chats,
 * one chat with its messages, starting a chat and sending a message (a message with a teacherID is the teacher's
 * reply). Chats live in state.chat.communications; a chat whose "active" is not "1" is closed and takes no messages.
 */
package schoolserver;

import static schoolserver.SchoolServer.STAMP;
import static schoolserver.SchoolServer.arr;
import static schoolserver.SchoolServer.now;
import static schoolserver.SchoolServer.obj;
import static schoolserver.SchoolServer.of;
import static schoolserver.SchoolServer.s;
import static schoolserver.SchoolServer.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ChatHandlers {

    private ChatHandlers() {
    }

    static void register(SchoolServer server) {
        server.route("communication/parent/roles", r -> r.json(200, roles(server, r, "roles")));
        server.route("communication/parent/subjectTeacherRole", r -> r.json(200, roles(server, r, "subjectTeachers")));
        server.route("communication/parent/communicationList", r -> r.json(200, list(server, r)));
        server.route("communication/detail", r -> r.json(200, detail(server, r.q("schoolDB"), r.q("communicationID"))));
        server.route("communication/parent/startCommunication", r -> r.json(200, start(server, r.json())));
        server.route("communication/sendMessage", r -> r.json(200, send(server, r.json())));
    }

    private static JsonObject chat(SchoolServer server) {
        return obj(server.state, "chat");
    }

    /** Whether a role (or subject teacher) serves the class: one without CLASS/DIVISION serves every class. */
    private static boolean serves(JsonObject role, String className, String divName) {
        return (!role.has("CLASS") || s(role, "CLASS").equals(className)) && (!role.has("DIVISION") || s(role, "DIVISION").equals(divName));
    }

    /** GET roles / subjectTeacherRole ?schoolDB&parentid&className&divName&sectionName */
    static JsonObject roles(SchoolServer server, SchoolServer.Req r, String list) {
        JsonObject res = new JsonObject();
        if (!server.isSchoolDb(r.q("schoolDB")) || server.child(r.q("parentid")) == null) {
            res.add("status", status(false, "Unknown student"));
            return res;
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : arr(chat(server), list)) {
            JsonObject role = e.getAsJsonObject();
            if (serves(role, r.q("className"), r.q("divName"))) {
                JsonObject row = role.deepCopy();
                row.addProperty("SrNo", result.size() + 1);
                result.add(row);
            }
        }
        res.add("status", status(true, null));
        res.add("result", result);
        return res;
    }

    /** The role or subject teacher a chat is addressed to, by ORG_TEACHER_ROLE_ID. */
    static JsonObject role(SchoolServer server, String roleId) {
        for (String list : new String[]{"roles", "subjectTeachers"}) {
            for (JsonElement e : arr(chat(server), list)) {
                if (s(e.getAsJsonObject(), "ORG_TEACHER_ROLE_ID").equals(roleId)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static JsonObject communication(SchoolServer server, String id) {
        for (JsonElement e : arr(chat(server), "communications")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The list row / detail header of a chat. */
    static JsonObject header(SchoolServer server, JsonObject c, int srNo) {
        JsonObject child = server.child(s(c, "parentId"));
        JsonObject profile = child == null ? new JsonObject() : obj(child, "profile");
        JsonObject role = role(server, s(c, "roleId"));
        boolean subjectTeacher = role != null && role.has("SUB_ID");
        String className = c.has("className") ? s(c, "className") : s(child, "className");
        String division = c.has("division") ? s(c, "division") : s(child, "divisionName");
        JsonArray messages = arr(c, "messages");
        String updated = messages.isEmpty() ? s(c, "created") : s(messages.get(messages.size() - 1).getAsJsonObject(), "created");
        JsonObject h = of("ORG_COMMUNICATION_MASTER_ID", s(c, "id"), "PARENT_ID", s(c, "parentId"),
                "ROLE_CODE", subjectTeacher ? "T" : s(role, "ROLE_CODE"),
                "ROLE_NAME", subjectTeacher ? "Subject Teacher (" + s(role, "SUB_ID") + ")" : s(role, "ROLE_NAME"),
                "ORG_TEACHER_ROLE_ID", s(c, "roleId"), "SUB_ID", s(c, "subId"),
                "MESSAGE_SUB", s(c, "subject"), "MESSAGE_DETAIL", s(c, "detail"),
                "STUD_FIRST_NAME", s(profile, "STUD_FIRST_NAME"), "STUD_LAST_NAME", s(profile, "STUD_LAST_NAME"),
                "CLASS", className, "CLASS_ID", className, "DIVISION", division, "DIVISION_ID", division,
                "SECTION_NAME", c.has("section") ? s(c, "section") : s(child, "sectionName"),
                "ORG_TEACHER_CLASS_DETAILS_ID", className + division,
                "CREATED_TIMESTAMP", s(c, "created"), "UPDATED_TIMESTAMP", updated,
                "IS_ACTIVE", s(c, "active"), "STARTED_BY_PARENT", "Y");
        h.addProperty("SrNo", srNo);
        return h;
    }

    /** GET communicationList?schoolDB&parentid&status=open|closed */
    static JsonObject list(SchoolServer server, SchoolServer.Req r) {
        JsonObject res = new JsonObject();
        String wanted = r.q("status").toLowerCase();
        if (!server.isSchoolDb(r.q("schoolDB")) || server.child(r.q("parentid")) == null) {
            res.add("status", status(false, "Unknown student"));
            return res;
        }
        if (!wanted.equals("open") && !wanted.equals("closed")) {
            res.add("status", status(false, "Status must be open or closed"));
            return res;
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : arr(chat(server), "communications")) {
            JsonObject c = e.getAsJsonObject();
            boolean open = s(c, "active").equals("1");
            if (s(c, "parentId").equals(r.q("parentid")) && open == wanted.equals("open")) {
                result.add(header(server, c, result.size() + 1));
            }
        }
        res.add("status", status(true, null));
        res.add("result", result);
        return res;
    }

    /** GET detail?schoolDB&communicationID: the header and the messages after the first one. */
    static JsonObject detail(SchoolServer server, String schoolDb, String id) {
        JsonObject res = new JsonObject();
        JsonObject c = communication(server, id);
        if (!server.isSchoolDb(schoolDb) || c == null) {
            res.add("status", status(false, "Unknown chat"));
            return res;
        }
        JsonObject role = role(server, s(c, "roleId"));
        JsonArray detail = new JsonArray();
        for (JsonElement e : arr(c, "messages")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject row = of("ORG_COMMUNICATION_MASTER_ID", s(c, "id"), "ORG_COMMUNICATION_DETAIL_ID", s(m, "id"),
                    "MESSSGE", s(m, "text"), "CREATED_TIMESTAMP", s(m, "created"), "IS_ACTIVE", s(c, "active"));
            row.addProperty("SrNo", detail.size() + 1);
            if (!s(m, "teacherId").isEmpty()) {
                row.addProperty("TEACHER_ID", s(m, "teacherId"));
                row.addProperty("TITLE", s(role, "TITLE"));
                row.addProperty("TECH_FIRST_NAME", s(role, "TECH_FIRST_NAME"));
                row.addProperty("TECH_LAST_NAME", s(role, "TECH_LAST_NAME"));
            }
            detail.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("header", header(server, c, 1));
        result.add("detail", detail);
        res.add("status", status(true, null));
        res.add("result", result);
        return res;
    }

    private static String nextId(JsonArray rows, String key, long first) {
        long max = first - 1;
        for (JsonElement e : rows) {
            try {
                max = Math.max(max, Long.parseLong(s(e.getAsJsonObject(), key)));
            } catch (NumberFormatException ignored) {
                // ids of other forms do not count
            }
        }
        return String.valueOf(max + 1);
    }

    /** POST startCommunication {schoolDB, parentid, teacherRoleID, subID, messageSubject, messageDetail, sectionName, class, division} */
    static JsonObject start(SchoolServer server, JsonObject req) {
        JsonObject res = new JsonObject();
        JsonObject child = server.child(s(req, "parentid"));
        JsonObject role = role(server, s(req, "teacherRoleID"));
        String error = null;
        if (!server.isSchoolDb(s(req, "schoolDB")) || child == null) {
            error = "Unknown student";
        } else if (role == null || s(role, "ROLE_CODE").equals("T") || !serves(role, s(child, "className"), s(child, "divisionName"))) {
            error = "Please choose whom to write to";
        } else if (s(req, "messageSubject").trim().isEmpty() || s(req, "messageDetail").trim().isEmpty()) {
            error = "Subject and message are required";
        }
        if (error != null) {
            res.add("status", status(false, error));
            return res;
        }
        JsonArray all = arr(chat(server), "communications");
        JsonObject c = of("id", nextId(all, "id", 7001), "parentId", s(child, "pId"), "roleId", s(role, "ORG_TEACHER_ROLE_ID"),
                "subId", role.has("SUB_ID") ? s(role, "SUB_ID") : "NA", "subject", s(req, "messageSubject").trim(),
                "detail", s(req, "messageDetail").trim(), "active", "1", "created", now(STAMP),
                "className", s(req, "class"), "division", s(req, "division"), "section", s(req, "sectionName"));
        c.add("messages", new JsonArray());
        all.add(c);
        res.add("status", status(true, null));
        return res;
    }

    /** POST sendMessage {schoolDB, communicationID, msg, teacherID}: a parent's message, or the teacher's with teacherID. */
    static JsonObject send(SchoolServer server, JsonObject req) {
        JsonObject res = new JsonObject();
        JsonObject c = communication(server, s(req, "communicationID"));
        String teacherId = s(req, "teacherID");
        String error = null;
        if (!server.isSchoolDb(s(req, "schoolDB")) || c == null) {
            error = "Unknown chat";
        } else if (!s(c, "active").equals("1")) {
            error = "This chat is closed";
        } else if (s(req, "msg").trim().isEmpty()) {
            error = "Message is empty";
        } else if (!teacherId.isEmpty() && !teacherId.equals(s(role(server, s(c, "roleId")), "TEACHER_ID"))) {
            error = "This teacher is not part of the chat";
        }
        if (error != null) {
            res.add("status", status(false, error));
            return res;
        }
        JsonArray all = new JsonArray();
        for (JsonElement e : arr(chat(server), "communications")) {
            all.addAll(arr(e.getAsJsonObject(), "messages"));
        }
        JsonObject m = of("id", nextId(all, "id", 71), "text", s(req, "msg").trim(), "created", now(STAMP));
        if (!teacherId.isEmpty()) {
            m.addProperty("teacherId", teacherId);
        }
        arr(c, "messages").add(m);
        res.add("status", status(true, null));
        return res;
    }
}
