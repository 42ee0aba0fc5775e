/*
 * Fees routes of the school server stand-in (not the real server): academic years and fees per child, where a
 * fee head's due is its amount less what paid payments allocated to it (a head is "due" once its due date has
 * passed); the payment flow of the payments host (payment/gatewaytype, payment/init records a pending payment,
 * payment/start asks the bank's gateway stand-in SchoolServer.gateway and redirects to payment/response with the
 * outcome); the older checksum flow (initiateFeesTransaction, getPaytmGenerateCheckSum,
 * confirmFeesTransaction); and receipts, one per paid payment, each with a generated PDF under receipts/.
 */
package schoolserver;

import static schoolserver.SchoolServer.STAMP;
import static schoolserver.SchoolServer.arr;
import static schoolserver.SchoolServer.money;
import static schoolserver.SchoolServer.now;
import static schoolserver.SchoolServer.num;
import static schoolserver.SchoolServer.obj;
import static schoolserver.SchoolServer.of;
import static schoolserver.SchoolServer.parse;
import static schoolserver.SchoolServer.s;
import static schoolserver.SchoolServer.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

final class FeesHandlers {

    private FeesHandlers() {
    }

    static void register(SchoolServer server) {
        server.route("Fees/rest/fees/v1/getAcademicYearWithFees", r -> r.json(200, academicYears(server, r.json(), true)));
        server.route("Fees/rest/fees/v1/getAcademicYear", r -> r.json(200, academicYears(server, r.json(), false)));
        server.route("Fees/rest/fees/v1/getFeesDetails", r -> r.json(200, feesDetails(server, r.json())));
        server.route("payment/gatewaytype", r -> r.json(200, gatewayType(server, r.json())));
        server.route("payment/init", r -> r.json(200, init(server, r)));
        server.route("payment/start", r -> start(server, r));
        server.route("payment/response", r -> response(server, r));
        server.route("Fees/rest/fees/v1/initiateFeesTransaction", r -> r.json(200, initiateLegacy(server, r.json())));
        server.route("Fees/rest/fees/v1/getPaytmGenerateCheckSum", r -> r.json(200, checksum(server, r.json())));
        server.route("Fees/rest/fees/v1/confirmFeesTransaction", r -> r.json(200, confirmLegacy(server, r.json())));
        server.route("Fees/rest/fees/v1/getPaymentReceipts", r -> r.json(200, receipts(server, r.json())));
        server.prefix("receipts/", r -> receiptPdf(server, r));
    }

    // ---------------------------------------------------------------------------------------------------------
    // Fees and dues.

    static JsonArray years(SchoolServer server, String pId) {
        return arr(obj(server.state, "fees"), pId);
    }

    static JsonObject year(SchoolServer server, String pId, String session) {
        for (JsonElement e : years(server, pId)) {
            if (s(e.getAsJsonObject(), "session").equals(session)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject group(JsonObject year, String groupConfigId) {
        for (JsonElement e : arr(year, "groups")) {
            if (s(e.getAsJsonObject(), "groupConfigId").equals(groupConfigId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** What paid payments of the child allocated to a fee head. */
    static double paid(SchoolServer server, String pId, String feesHeadValueId) {
        double sum = 0;
        for (JsonElement e : arr(server.state, "payments")) {
            JsonObject p = e.getAsJsonObject();
            if (s(p, "pId").equals(pId) && s(p, "status").equals("PAID")) {
                for (JsonElement a : arr(p, "allocations")) {
                    if (s(a.getAsJsonObject(), "feesHeadValueId").equals(feesHeadValueId)) {
                        sum += num(s(a.getAsJsonObject(), "amount"));
                    }
                }
            }
        }
        return sum;
    }

    static double balance(SchoolServer server, String pId, JsonObject head) {
        return Math.max(0, num(s(head, "amount")) - paid(server, pId, s(head, "feesHeadValueId")));
    }

    static boolean isDue(JsonObject head) {
        LocalDateTime due = parse(s(head, "dueDate"), "dd-MM-yyyy");
        return due == null || !due.toLocalDate().isAfter(LocalDate.now());
    }

    /** One fee group as the app reads it (FeesMainObject): heads with paid and due amounts, current and total due. */
    static JsonObject groupObject(SchoolServer server, String pId, JsonObject group) {
        JsonObject g = of("groupConfigId", s(group, "groupConfigId"), "groupName", s(group, "groupName"),
                "bankId", s(group, "bankId"), "bankName", s(group, "bankName"), "bankAccNo", s(group, "bankAccNo"),
                "bankAccName", s(group, "bankAccName"), "getway", s(group, "getway"), "totalDiscount", money(0));
        double total = 0;
        double current = 0;
        JsonArray heads = new JsonArray();
        for (JsonElement e : arr(group, "heads")) {
            JsonObject head = e.getAsJsonObject();
            double bal = balance(server, pId, head);
            boolean due = isDue(head) && bal > 0;
            total += bal;
            current += due ? bal : 0;
            JsonObject h = of("feesHeadValueId", s(head, "feesHeadValueId"), "headName", s(head, "headName"),
                    "installmentName", s(head, "installmentName"), "dueDate", s(head, "dueDate"), "dueHead", due ? "Y" : "N",
                    "feesAmount", money(num(s(head, "amount"))), "feesMinusDeductionAmount", money(num(s(head, "amount"))),
                    "paidAmount", money(num(s(head, "amount")) - bal), "balFeesAmout", money(bal), "refundFlag", "N");
            h.addProperty("ctr", head.get("ctr").getAsLong());
            heads.add(h);
        }
        g.addProperty("totalBalaceAmount", money(total));
        g.addProperty("currDueBal", money(current));
        JsonArray checksum = new JsonArray();
        checksum.add(obj(server.school(), "paytm").deepCopy());
        g.add("paytmChecksum", checksum);
        g.add("groupDetails", heads);
        return g;
    }

    /** FeesDetailMainResponse of one academic year (its ResponseMsg is the year). */
    static JsonObject yearFees(SchoolServer server, String pId, JsonObject year) {
        JsonObject res = of("ResponseCode", "200", "ResponseMsg", s(year, "session"));
        JsonArray groups = new JsonArray();
        for (JsonElement e : arr(year, "groups")) {
            groups.add(groupObject(server, pId, e.getAsJsonObject()));
        }
        res.add("feesDetails", groups);
        JsonArray enabled = new JsonArray();
        enabled.add(of("enabled", s(year, "enabled"), "message", s(year, "message")));
        res.add("feesEnabledForClass", enabled);
        return res;
    }

    private static String feesRequestError(SchoolServer server, JsonObject req) {
        if (!server.isFeesDb(s(req, "feesDbName"))) {
            return "Unknown fees database";
        }
        return server.child(s(req, "pId")) == null ? "Unknown student" : null;
    }

    /** The child's academic years, newest first, with each year's fees when withFees. */
    static JsonObject academicYears(SchoolServer server, JsonObject req, boolean withFees) {
        String error = feesRequestError(server, req);
        if (error != null) {
            return of("ResponseCode", "404", "ResponseMsg", error);
        }
        String pId = s(req, "pId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : years(server, pId)) {
            list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> s(b, "session").compareTo(s(a, "session")));
        JsonObject res = of("ResponseCode", "200", "ResponseMsg", "Success");
        JsonArray names = new JsonArray();
        JsonArray data = new JsonArray();
        JsonArray fees = new JsonArray();
        for (JsonObject year : list) {
            names.add(s(year, "session"));
            data.add(of("session", s(year, "session"), "className", s(year, "className"), "section", s(year, "section"),
                    "divisionId", s(year, "divisionId"), "admissionType", s(year, "admissionType")));
            fees.add(yearFees(server, pId, year));
        }
        res.add("acedemicYearList", names);
        res.add("AcedemicDataList", data);
        if (withFees) {
            res.add("feesDataList", fees);
        }
        return res;
    }

    static JsonObject feesDetails(SchoolServer server, JsonObject req) {
        String error = feesRequestError(server, req);
        JsonObject year = error == null ? year(server, s(req, "pId"), s(req, "academicYear")) : null;
        if (year == null) {
            return of("ResponseCode", "404", "ResponseMsg", error != null ? error : "No fees for the academic year " + s(req, "academicYear"));
        }
        return yearFees(server, s(req, "pId"), year);
    }

    // ---------------------------------------------------------------------------------------------------------
    // Payments.

    static JsonObject payment(SchoolServer server, String paymentId) {
        for (JsonElement e : arr(server.state, "payments")) {
            if (s(e.getAsJsonObject(), "paymentID").equals(paymentId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The requested heads of a payment in instalment order (all heads of the group when none were named). */
    private static List<JsonObject> heads(JsonObject group, JsonArray requested) {
        List<JsonObject> heads = new ArrayList<>();
        for (JsonElement e : arr(group, "heads")) {
            JsonObject head = e.getAsJsonObject();
            if (requested.isEmpty() || SchoolServer.contains(requested, s(head, "feesHeadValueId"))) {
                heads.add(head);
            }
        }
        heads.sort((a, b) -> Long.compare(a.get("ctr").getAsLong(), b.get("ctr").getAsLong()));
        return heads;
    }

    private static double due(SchoolServer server, String pId, List<JsonObject> heads) {
        double sum = 0;
        for (JsonObject head : heads) {
            sum += balance(server, pId, head);
        }
        return sum;
    }

    /** Records a pending payment from an IntitateFeesTransactionMainRequest; returns it, or an error text. */
    static Object createPayment(SchoolServer server, JsonObject req, String gateway, String requester) {
        JsonArray dtos = arr(req, "feesOnlineTransactionDTO");
        if (dtos.size() != 1) {
            return "One student's fees can be paid at a time";
        }
        JsonObject dto = dtos.get(0).getAsJsonObject();
        String error = feesRequestError(server, dto);
        if (error != null) {
            return error;
        }
        String pId = s(dto, "pId");
        JsonObject year = year(server, pId, s(dto, "academicYear"));
        if (year == null) {
            return "No fees for the academic year " + s(dto, "academicYear");
        }
        JsonArray details = arr(dto, "feesDetails");
        if (details.size() != 1) {
            return "One fee group can be paid at a time";
        }
        JsonObject detail = details.get(0).getAsJsonObject();
        JsonObject group = group(year, s(detail, "groupConfigId"));
        if (group == null) {
            return "Unknown fee group";
        }
        double amount = num(s(detail, "amountPaid"));
        JsonArray requested = new JsonArray();
        for (JsonElement e : arr(detail, "groupDetails")) {
            if (!s(e.getAsJsonObject(), "feesHeadValueId").isEmpty()) {
                requested.add(s(e.getAsJsonObject(), "feesHeadValueId"));
            }
        }
        double due = due(server, pId, heads(group, requested));
        if (amount <= 0) {
            return "The amount must be more than zero";
        }
        if (amount > due + 0.005) {
            return "The amount " + money(amount) + " is more than the fees due (" + money(due) + ")";
        }
        JsonObject payment = of("paymentID", server.newId("PAY-" + pId + "-"), "pId", pId, "academicYear", s(year, "session"),
                "groupConfigId", s(group, "groupConfigId"), "groupName", s(group, "groupName"), "amount", money(amount),
                "status", "PENDING", "gateway", gateway, "requester", requester, "created", now(STAMP),
                "feesDate", s(dto, "feesDate").isEmpty() ? now("dd-MM-yyyy") : s(dto, "feesDate"));
        payment.add("heads", requested);
        payment.add("allocations", new JsonArray());
        arr(server.state, "payments").add(payment);
        return payment;
    }

    /**
     * Settles a pending payment: the bank's gateway stand-in decides; a paid payment is allocated to its heads in
     * instalment order and gets a receipt number. The outcome message names the receipt only when paid.
     */
    static void decide(SchoolServer server, JsonObject payment) {
        if (!s(payment, "status").equals("PENDING")) {
            return;
        }
        String pId = s(payment, "pId");
        JsonObject year = year(server, pId, s(payment, "academicYear"));
        JsonObject group = year == null ? null : group(year, s(payment, "groupConfigId"));
        List<JsonObject> heads = group == null ? new ArrayList<>() : heads(group, arr(payment, "heads"));
        double amount = num(s(payment, "amount"));
        payment.addProperty("decided", now(STAMP));
        if (amount > due(server, pId, heads) + 0.005) {
            payment.addProperty("status", "FAILED");
            payment.addProperty("message", "Payment failed: these fees are already paid.");
        } else if (SchoolServer.gateway.pays(payment.deepCopy())) {
            JsonArray allocations = new JsonArray();
            double left = amount;
            for (JsonObject head : heads) {
                double part = Math.min(left, balance(server, pId, head));
                if (part > 0) {
                    allocations.add(of("feesHeadValueId", s(head, "feesHeadValueId"), "amount", money(part)));
                    left -= part;
                }
            }
            int receipts = 0;
            for (JsonElement e : arr(server.state, "payments")) {
                receipts += s(e.getAsJsonObject(), "receiptNo").isEmpty() ? 0 : 1;
            }
            String receiptNo = String.format("%s-R-%04d", s(server.school(), "code"), receipts + 1);
            payment.add("allocations", allocations);
            payment.addProperty("status", "PAID");
            payment.addProperty("receiptNo", receiptNo);
            payment.addProperty("message", "Payment of Rs. " + money(amount) + " successful. Receipt No. " + receiptNo);
        } else {
            payment.addProperty("status", "FAILED");
            payment.addProperty("message", "Payment failed: the bank did not confirm the payment.");
        }
    }

    static JsonObject gatewayType(SchoolServer server, JsonObject req) {
        JsonArray dtos = arr(req, "feesOnlineTransactionDTO");
        String error = dtos.isEmpty() ? "No fees selected" : feesRequestError(server, dtos.get(0).getAsJsonObject());
        JsonObject res = new JsonObject();
        res.add("status", status(error == null, error));
        res.addProperty("result", error == null ? "new" : "");
        return res;
    }

    /** POST payment/init?requester=MobileApp[&gateway=HDFC]: the payment id in result, or a validation message. */
    static JsonObject init(SchoolServer server, SchoolServer.Req r) {
        Object created = createPayment(server, r.json(), r.q("gateway").isEmpty() ? "HDFC" : r.q("gateway"), r.q("requester"));
        JsonObject res = new JsonObject();
        if (created instanceof String) {
            // success stays true: the app then shows the validation message instead of trying its other flow
            JsonObject st = status(false, (String) created);
            st.addProperty("success", true);
            res.add("status", st);
            return res;
        }
        res.add("status", status(true, null));
        res.addProperty("result", s((JsonObject) created, "paymentID"));
        return res;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** GET payment/start?paymentID&parentID&requester: the bank's page; settles the payment and redirects to payment/response. */
    static void start(SchoolServer server, SchoolServer.Req r) throws Exception {
        JsonObject payment = payment(server, r.q("paymentID"));
        if (payment == null || (!r.q("parentID").isEmpty() && !s(payment, "pId").equals(r.q("parentID").split("#")[0]))) {
            r.html(404, "<html><body><h3>Unknown payment</h3></body></html>");
            return;
        }
        if (s(payment, "status").equals("CANCELLED")) {
            r.html(409, "<html><body><h3>This payment was cancelled</h3></body></html>");
            return;
        }
        decide(server, payment);
        String location = r.origin("payments-host.example") + "/" + r.base + "payment/response?paymentID=" + enc(s(payment, "paymentID"))
                + "&status=" + (s(payment, "status").equals("PAID") ? "SUCCESS" : "FAILED") + "&msg=" + enc(s(payment, "message"));
        r.redirect(location, "<html><head><title>Payment</title><meta http-equiv=\"refresh\" content=\"0;url=" + esc(location) + "\"></head><body>"
                + "<h3>" + esc(s(server.school(), "name")) + "</h3><p>Paying Rs. " + s(payment, "amount") + " for " + esc(s(payment, "groupName"))
                + " (" + s(payment, "academicYear") + ")</p><p><a href=\"" + esc(location) + "\">Continue</a></p></body></html>");
    }

    /** GET payment/response?paymentID&status&msg: the page the payment ends on (the stored outcome wins over the query). */
    static void response(SchoolServer server, SchoolServer.Req r) throws Exception {
        JsonObject payment = payment(server, r.q("paymentID"));
        boolean paid = payment != null ? s(payment, "status").equals("PAID") : r.q("status").equals("SUCCESS");
        String msg = payment != null && !s(payment, "message").isEmpty() ? s(payment, "message") : r.q("msg");
        r.html(200, "<html><head><title>Payment " + (paid ? "successful" : "failed") + "</title></head><body><h3>Payment "
                + (paid ? "successful" : "failed") + "</h3><p>" + esc(msg) + "</p></body></html>");
    }

    // ---------------------------------------------------------------------------------------------------------
    // The older checksum flow.

    static JsonObject initiateLegacy(SchoolServer server, JsonObject req) {
        Object created = createPayment(server, req, "PAYTM", "MobileApp");
        if (created instanceof String) {
            return of("ResponseCode", "400", "ResponseMsg", (String) created, "freezeTransaction", "false");
        }
        JsonObject res = of("ResponseCode", "200", "ResponseMsg", "Transaction initiated", "freezeTransaction", "false", "freezeTransactionMessage", "");
        JsonArray ids = new JsonArray();
        ids.add(s((JsonObject) created, "paymentID"));
        res.add("pinnacleTransactionId", ids);
        return res;
    }

    static JsonObject checksum(SchoolServer server, JsonObject req) {
        JsonObject payment = payment(server, s(req, "order_id"));
        JsonObject paytm = obj(server.school(), "paytm");
        if (payment == null || !s(payment, "status").equals("PENDING")) {
            return of("ResponseCode", "404", "ResponseMsg", "Unknown or settled transaction");
        }
        if (!s(req, "mid").equals(s(paytm, "mid")) || !s(req, "merchantKey").equals(s(paytm, "merchantKey"))) {
            return of("ResponseCode", "401", "ResponseMsg", "Merchant details do not match");
        }
        if (Math.abs(num(s(req, "txn_amount")) - num(s(payment, "amount"))) > 0.005) {
            return of("ResponseCode", "400", "ResponseMsg", "The amount does not match the transaction");
        }
        String[] keys = {"MID", "ORDER_ID", "CUST_ID", "TXN_AMOUNT", "CHANNEL_ID", "INDUSTRY_TYPE_ID", "WEBSITE", "CALLBACK_URL", "EMAIL", "MOBILE_NO"};
        String[] fields = {"mid", "order_id", "cust_id", "txn_amount", "channel_id", "industry_type_id", "website", "callback_url", "email", "mobile_no"};
        JsonObject checksum = new JsonObject();
        StringBuilder signed = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            checksum.addProperty(keys[i], s(req, fields[i]));
            signed.append(s(req, fields[i])).append('|');
        }
        checksum.addProperty("CHECKSUMHASH", sha256(signed + s(paytm, "merchantKey")));
        JsonObject res = of("ResponseCode", "200", "ResponseMsg", "Success");
        res.add("checksum", checksum);
        return res;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject confirmLegacy(SchoolServer server, JsonObject req) {
        JsonObject payment = payment(server, s(req, "pinnacleTransactionId"));
        if (payment == null) {
            return of("ResponseCode", "404", "ResponseMsg", "Unknown transaction");
        }
        decide(server, payment);
        return of("ResponseCode", s(payment, "status").equals("PAID") ? "200" : "402", "ResponseMsg", s(payment, "message"));
    }

    // ---------------------------------------------------------------------------------------------------------
    // Receipts.

    static String receiptUrl(JsonObject payment) {
        return SchoolServer.FILE_BASE + "receipts/" + s(payment, "receiptNo") + ".pdf";
    }

    /** POST getPaymentReceipts {feesDbName, pId, ssoName, ssoPass[, academicYear]}: one receipt per paid payment, newest first. */
    static JsonObject receipts(SchoolServer server, JsonObject req) {
        String error = feesRequestError(server, req);
        JsonObject child = server.child(s(req, "pId"));
        if (error == null && (!s(child, "ssoName").equals(s(req, "ssoName")) || !s(child, "ssoPass").equals(s(req, "ssoPass")))) {
            return of("ResponseCode", "401", "ResponseMsg", "Invalid sign-in for receipts");
        }
        if (error != null) {
            return of("ResponseCode", "404", "ResponseMsg", error);
        }
        List<JsonObject> paid = new ArrayList<>();
        for (JsonElement e : arr(server.state, "payments")) {
            JsonObject p = e.getAsJsonObject();
            if (s(p, "pId").equals(s(req, "pId")) && s(p, "status").equals("PAID")
                    && (s(req, "academicYear").isEmpty() || s(p, "academicYear").equals(s(req, "academicYear")))) {
                paid.add(p);
            }
        }
        paid.sort((a, b) -> s(b, "receiptNo").compareTo(s(a, "receiptNo")));
        JsonArray list = new JsonArray();
        for (JsonObject p : paid) {
            list.add(of("receiptId", s(p, "paymentID"), "receiptNo", s(p, "receiptNo"), "amountPaid", s(p, "amount"),
                    "academicYear", s(p, "academicYear"), "feesDate", s(p, "feesDate"),
                    "createdDate", s(p, "decided").isEmpty() ? s(p, "created") : s(p, "decided"), "receiptURL", receiptUrl(p)));
        }
        JsonObject res = of("ResponseCode", "200", "ResponseMsg", "Success");
        res.add("receiptList", list);
        return res;
    }

    static void receiptPdf(SchoolServer server, SchoolServer.Req r) throws Exception {
        String no = r.path.substring("receipts/".length()).replace(".pdf", "");
        for (JsonElement e : arr(server.state, "payments")) {
            JsonObject p = e.getAsJsonObject();
            if (s(p, "receiptNo").equals(no) && s(p, "status").equals("PAID")) {
                JsonObject child = server.child(s(p, "pId"));
                r.file(Generated.pdf("Receipt " + no, s(server.school(), "name") + ". Received Rs. " + s(p, "amount")
                        + " towards " + s(p, "groupName") + " for " + s(child, "studentName") + ", academic year "
                        + s(p, "academicYear") + ", on " + s(p, "feesDate") + "."));
                return;
            }
        }
        r.json(404, of("ResponseCode", "404", "ResponseMsg", "Unknown receipt " + no));
    }
}
