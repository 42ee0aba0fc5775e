/*
 * Report cards, exams, attendance, events and transport of the school server stand-in (not the real server):
 * getReportCards, exam/getExamNames, getAttendance (a month
 * of the child's marks, none on Sundays or after today), getEvents (school events overlapping the asked range), the
 * bus position for a student (the bus moves along its route as time passes), and the web pages the app opens for
 * the school's website, the performance report and the attendance report.
 */
package schoolserver;

import static schoolserver.SchoolServer.arr;
import static schoolserver.SchoolServer.now;
import static schoolserver.SchoolServer.obj;
import static schoolserver.SchoolServer.of;
import static schoolserver.SchoolServer.parse;
import static schoolserver.SchoolServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.Locale;

final class FeatureHandlers {

    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    private FeatureHandlers() {
    }

    static void register(SchoolServer server) {
        server.route("SchoolConnect/rest/school/v1/getReportCards", r -> r.json(200, reportCards(server, r.json())));
        server.route("SchoolConnect/rest/school/v1/exam/getExamNames", r -> r.json(200, reportCards(server, r.json())));
        server.route("SchoolConnect/rest/school/v1/getAttendance", r -> r.json(200, attendance(server, r.json())));
        server.route("SchoolConnect/rest/school/v1/getEvents", r -> r.json(200, events(server, r.json())));
        server.prefix("SchoolGPSData/RestServiceImpl.svc/getStatus/", r -> r.json(200, busStatus(server, r.path.substring(r.path.lastIndexOf('/') + 1))));
        server.route("", r -> r.html(200, "<html><body><h2>" + s(server.school(), "name") + "</h2><p>" + s(server.school(), "contactUs") + "</p></body></html>"));
        server.route("admin/exam.do", r -> performancePage(server, r));
        server.route("Fees/student.do", r -> attendancePage(server, r));
    }

    private static JsonObject schoolChild(SchoolServer server, JsonObject req) {
        return server.isSchoolDb(s(req, "instDbValue")) ? server.child(s(req, "pId")) : null;
    }

    private static JsonArray cards(SchoolServer server, String pId) {
        return arr(obj(server.state, "reportCards"), pId);
    }

    /** POST getReportCards and exam/getExamNames {instDbValue, pId, ...}: the child's exams, with the card file once published. */
    static JsonObject reportCards(SchoolServer server, JsonObject req) {
        JsonObject child = schoolChild(server, req);
        if (child == null) {
            return of("ResponseCode", "404", "ResponseMsg", "Unknown student");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : cards(server, s(child, "pId"))) {
            JsonObject card = e.getAsJsonObject();
            JsonObject o = of("examId", s(card, "examId"), "examName", s(card, "examName"), "examType", s(card, "examType"),
                    "className", s(card, "className"),
                    "divName", s(card, "divName"), "starDate", s(card, "starDate"), "endDate", s(card, "endDate"));
            JsonArray files = new JsonArray();
            if (!s(card, "file").isEmpty() && server.files.containsKey("files/" + s(card, "file"))) {
                files.add(of("fileName", s(card, "file"), "filePath", SchoolServer.FILE_BASE + "files/" + s(card, "file")));
            }
            o.add("reportCard", files);
            list.add(o);
        }
        JsonObject res = of("ResponseCode", "200", "ResponseMsg", "Success");
        res.add("performanceCards", list);
        return res;
    }

    /** POST getAttendance {instDbValue, pId, month "DEC", year "2026"} */
    static JsonObject attendance(SchoolServer server, JsonObject req) {
        JsonObject child = schoolChild(server, req);
        if (child == null) {
            return of("ResponseCode", "404", "ResponseMsg", "Unknown student");
        }
        int month = java.util.Arrays.asList(MONTHS).indexOf(s(req, "month").toUpperCase(Locale.US)) + 1;
        int year;
        try {
            year = Integer.parseInt(s(req, "year"));
        } catch (NumberFormatException e) {
            year = 0;
        }
        if (month == 0 || year < 1900) {
            return of("ResponseCode", "400", "ResponseMsg", "Invalid month or year");
        }
        YearMonth ym = YearMonth.of(year, month);
        String marks = "";
        for (JsonElement e : arr(obj(server.state, "attendance"), s(child, "pId"))) {
            if (s(e.getAsJsonObject(), "month").equals(ym.toString())) {
                marks = s(e.getAsJsonObject(), "days");
            }
        }
        JsonArray days = new JsonArray();
        String last = "";
        for (int d = 1; d <= Math.min(marks.length(), ym.lengthOfMonth()); d++) {
            LocalDate date = ym.atDay(d);
            char mark = marks.charAt(d - 1);
            if (date.isAfter(LocalDate.now()) || date.getDayOfWeek() == DayOfWeek.SUNDAY || mark == '-') {
                continue;
            }
            days.add(of("date", String.valueOf(d), "day", date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US), "status", String.valueOf(mark)));
            last = date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        }
        JsonObject res = of("ResponseCode", "200", "ResponseMsg", "Success", "month", MONTHS[month - 1], "year", String.valueOf(year), "lastEntryDate", last);
        res.add("attendance", days);
        return res;
    }

    /** POST getEvents {instDbValue, pId, fromDate "yyyy-M-d", toDate "yyyy-M-d"}: events of the child's school and class in the range. */
    static JsonObject events(SchoolServer server, JsonObject req) {
        JsonObject child = schoolChild(server, req);
        if (child == null) {
            return of("ResponseCode", "404", "ResponseMsg", "Unknown student");
        }
        LocalDateTime from = parse(s(req, "fromDate"), "yyyy-M-d");
        LocalDateTime to = parse(s(req, "toDate"), "yyyy-M-d");
        if (from == null || to == null || to.isBefore(from)) {
            return of("ResponseCode", "400", "ResponseMsg", "Invalid date range");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(server.state, "events")) {
            JsonObject ev = e.getAsJsonObject();
            LocalDateTime start = parse(s(ev, "fromDate"), "yyyy-MM-dd");
            LocalDateTime end = parse(s(ev, "toDate"), "yyyy-MM-dd");
            boolean forClass = !ev.has("className") || s(ev, "className").equals(s(child, "className"));
            if (start != null && end != null && forClass && !end.isBefore(from) && !start.isAfter(to)) {
                list.add(of("eventId", s(ev, "eventId"), "eventName", s(ev, "eventName"), "eventNote", s(ev, "eventNote"),
                        "eventType", s(ev, "eventType"), "fromDate", s(ev, "fromDate"), "toDate", s(ev, "toDate")));
            }
        }
        JsonObject res = of("ResponseCode", "200", "ResponseMsg", "Success");
        res.add("eventList", list);
        return res;
    }

    /** GET .../getStatus/<admissionNo>: where the student's bus is now (one stop further every 10 seconds). */
    static JsonObject busStatus(SchoolServer server, String admissionNo) {
        JsonObject child = null;
        for (JsonElement e : arr(server.state, "children")) {
            if (s(e.getAsJsonObject(), "admissionNo").equalsIgnoreCase(admissionNo)) {
                child = e.getAsJsonObject();
            }
        }
        if (child == null) {
            return of("status", "Failure", "message", "Unknown admission number " + admissionNo);
        }
        for (JsonElement e : arr(server.state, "buses")) {
            JsonObject bus = e.getAsJsonObject();
            JsonArray route = arr(bus, "route");
            if (s(bus, "busNumber").equals(s(child, "bus")) && !route.isEmpty()) {
                JsonArray point = route.get((int) ((System.currentTimeMillis() / 10000) % route.size())).getAsJsonArray();
                return of("status", "Success", "BusNumber", s(bus, "busNumber"), "DriverName", s(bus, "driverName"),
                        "DriverContactNo", s(bus, "driverContactNo"), "Latitude", point.get(0).getAsString(),
                        "Longitude", point.get(1).getAsString(), "LastUpdated", now(SchoolServer.STAMP));
            }
        }
        return of("status", "Failure", "message", s(child, "studentName") + " does not use the school bus");
    }

    private static JsonObject parent(SchoolServer server, String pId) {
        return server.child(pId.split("#")[0]);
    }

    /** GET admin/exam.do?action=viewReportCardWebView&dbName&classId&divId&parentId: the performance page. */
    static void performancePage(SchoolServer server, SchoolServer.Req r) throws Exception {
        JsonObject child = parent(server, r.q("parentId"));
        if (!r.q("action").equals("viewReportCardWebView") || !server.isSchoolDb(r.q("dbName")) || child == null) {
            r.html(404, "<html><body><h3>No report for this student</h3></body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h3>Performance of " + s(child, "studentName") + " (" + r.q("classId") + " " + r.q("divId") + ")</h3><ul>");
        for (JsonElement e : cards(server, s(child, "pId"))) {
            JsonObject card = e.getAsJsonObject();
            html.append("<li>").append(s(card, "examName"));
            if (!s(card, "file").isEmpty()) {
                html.append(" - <a href=\"").append(SchoolServer.FILE_BASE).append("files/").append(s(card, "file")).append("\">report card</a>");
            } else {
                html.append(" - result not declared");
            }
            html.append("</li>");
        }
        r.html(200, html.append("</ul></body></html>").toString());
    }

    /** GET Fees/student.do?action=viewStudentAttendance&parentId&feesDb: present and absent days per month. */
    static void attendancePage(SchoolServer server, SchoolServer.Req r) throws Exception {
        JsonObject child = parent(server, r.q("parentId"));
        if (!r.q("action").equals("viewStudentAttendance") || !server.isFeesDb(r.q("feesDb")) || child == null) {
            r.html(404, "<html><body><h3>No attendance for this student</h3></body></html>");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h3>Attendance of " + s(child, "studentName")
                + "</h3><table><tr><th>Month</th><th>Present</th><th>Absent</th><th>Leave</th><th>Holiday</th></tr>");
        for (JsonElement e : arr(obj(server.state, "attendance"), s(child, "pId"))) {
            String month = s(e.getAsJsonObject(), "month");
            JsonObject days = attendance(server, of("instDbValue", s(server.school(), "instDbValue"), "pId", s(child, "pId"),
                    "month", MONTHS[Integer.parseInt(month.substring(5)) - 1], "year", month.substring(0, 4)));
            int[] counts = new int[4];
            for (JsonElement d : arr(days, "attendance")) {
                counts["PALH".indexOf(s(d.getAsJsonObject(), "status")) >= 0 ? "PALH".indexOf(s(d.getAsJsonObject(), "status")) : 0]++;
            }
            html.append("<tr><td>").append(month).append("</td><td>").append(counts[0]).append("</td><td>").append(counts[1])
                    .append("</td><td>").append(counts[2]).append("</td><td>").append(counts[3]).append("</td></tr>");
        }
        r.html(200, html.append("</table></body></html>").toString());
    }
}
