/*
 * The stand-in server's report cards for parents (see StubServer): the student's report sessions
 * with their terms and continuous assessments, the results of one assessment or one term, the
 * early-years report, and the report documents (PDFs made from the stored results). A report opens
 * only while the report subscription stored for the student is active. The subscription (ICT
 * subscription in Fees) is paid by term or by session: its rows with their prices, the receipts of
 * paid rows, and the storing of a payment that a confirmed gateway transaction (FeeRoutes) backs,
 * which makes the subscription active.
 */
package com.cyvaren.app.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ReportCardRoutes {

    static void register(StubServer server) {
        registerSubscription(server);
        server.route("GET", "student/reports/new", call -> {
            JsonObject card = cardOf(server, "parent", call.user.get("user_name").getAsString());
            if (card == null) {
                return StubServer.fail(404, "No student is linked to this account");
            }
            JsonArray sessions = new JsonArray();
            for (JsonElement s : card.getAsJsonArray("sessions")) {
                JsonObject stored = s.getAsJsonObject();
                JsonObject session = new JsonObject();
                session.add("id", stored.get("id"));
                session.add("session", stored.get("session"));
                session.add("examExist", stored.get("examExist"));
                session.add("eysExist", stored.get("eysExist"));
                JsonArray terms = new JsonArray();
                for (JsonElement t : stored.getAsJsonArray("terms")) {
                    JsonObject storedTerm = t.getAsJsonObject();
                    JsonObject term = new JsonObject();
                    term.add("id", storedTerm.get("id"));
                    term.add("term", storedTerm.get("term"));
                    term.addProperty("resultStatus", status(storedTerm, "term_ready"));
                    term.addProperty("mid_term_result_status", status(storedTerm, "mid_term_ready"));
                    term.addProperty("eysStatus", status(storedTerm, "eys_ready"));
                    JsonArray cas = new JsonArray();
                    for (JsonElement c : storedTerm.getAsJsonArray("cas")) {
                        JsonObject ca = new JsonObject();
                        ca.add("id", c.getAsJsonObject().get("id"));
                        ca.add("ca", c.getAsJsonObject().get("ca"));
                        ca.addProperty("resultStatus", status(c.getAsJsonObject(), "ready"));
                        cas.add(ca);
                    }
                    term.add("cas", cas);
                    terms.add(term);
                }
                session.add("terms", terms);
                sessions.add(session);
            }
            JsonObject data = new JsonObject();
            data.add("sessions", sessions);
            data.add("isEysActive", card.get("isEysActive"));
            data.add("subscriptionActive", card.getAsJsonObject("subscription").get("active"));
            data.add("subscriptionType", card.getAsJsonObject("subscription").get("type"));
            return StubServer.ok(data);
        });
        server.route("GET", "report/ca", call -> {
            JsonObject card = cardFor(server, call);
            JsonObject term = term(card, call.param("session"), call.param("term"));
            if (term == null) {
                return StubServer.fail(404, "No such term");
            }
            for (JsonElement c : term.getAsJsonArray("cas")) {
                JsonObject ca = c.getAsJsonObject();
                if (ca.get("id").getAsString().equals(call.param("ca"))) {
                    if (!ca.get("ready").getAsBoolean()) {
                        return StubServer.fail(404, ca.get("ca").getAsString() + " result is not ready");
                    }
                    JsonObject gate = gate(card);
                    return gate != null ? StubServer.json(403, gate) : StubServer.ok(results(ca, term, null));
                }
            }
            return StubServer.fail(404, "No such assessment");
        });
        server.route("GET", "report/term", call -> {
            JsonObject card = cardFor(server, call);
            JsonObject term = term(card, call.param("session"), call.param("term"));
            if (term == null) {
                return StubServer.fail(404, "No such term");
            }
            if (!term.get("term_ready").getAsBoolean()) {
                return StubServer.fail(404, term.get("term").getAsString() + " result is not ready");
            }
            JsonObject gate = gate(card);
            String link = server.address() + "api/files/reportcards/" + card.get("student").getAsString() + "-"
                    + call.param("session") + "-" + call.param("term") + ".pdf";
            return gate != null ? StubServer.json(403, gate) : StubServer.ok(results(term, term, link));
        });
        server.route("GET", "eys/report", call -> {
            JsonObject card = cardOf(server, "parent", call.user.get("user_name").getAsString());
            JsonObject term = term(card, call.param("session_id"), call.param("term_id"));
            if (term == null || !term.has("eys") || !term.get("eys_ready").getAsBoolean()) {
                return StubServer.fail(404, "No early years report for this term");
            }
            JsonObject gate = gate(card);
            if (gate != null) {
                return StubServer.json(403, gate);
            }
            JsonObject data = new JsonObject();
            data.addProperty("link", server.address() + "api/files/reportcards/eys-" + card.get("student").getAsString() + "-"
                    + call.param("session_id") + "-" + call.param("term_id") + ".pdf");
            return StubServer.ok(data);
        });
        server.route("GET", "files/reportcards/(eys-)?(\\d+)-(\\d+)-(\\d+)\\.pdf", call -> {
            JsonObject card = cardOf(server, "student", call.match.group(2));
            JsonObject term = term(card, call.match.group(3), call.match.group(4));
            if (term == null) {
                return StubServer.fail(404, "No such report");
            }
            List<String> lines = new ArrayList<>();
            lines.add((call.match.group(1) != null ? "Early years report: " : "Term report: ") + term.get("term").getAsString());
            if (call.match.group(1) != null) {
                term.getAsJsonArray("eys").forEach(line -> lines.add(line.getAsString()));
            } else {
                for (Map.Entry<String, JsonElement> score : term.getAsJsonObject("scores").entrySet()) {
                    lines.add(score.getKey() + ": " + score.getValue().getAsString() + "%");
                }
            }
            return StubServer.file("application/pdf", ProfileRoutes.pdf(lines));
        });
    }

    /** The sign-in answer of a parent carries the student's subscription state and type. */
    static void subscription(StubServer server, JsonObject user) {
        JsonObject card = cardOf(server, "parent", user.get("user_name").getAsString());
        if (card != null) {
            user.add("is_subscription_active", card.getAsJsonObject("subscription").get("active"));
            user.add("subscription_type", card.getAsJsonObject("subscription").get("type"));
        }
    }

    private static void registerSubscription(StubServer server) {
        server.route("GET", "fee/accounts/(\\d+)", call -> {
            JsonObject card = cardOf(server, "parent", call.user.get("user_name").getAsString());
            if (card == null || !card.get("student").getAsString().equals(call.match.group(1))) {
                return StubServer.fail(404, "No such student");
            }
            JsonObject subscription = card.getAsJsonObject("subscription");
            JsonArray rows = new JsonArray();
            for (JsonObject stored : rows(subscription, subscription.get("type").getAsString())) {
                JsonObject row = stored.deepCopy();
                row.add("session_id", subscription.get("session_id"));
                rows.add(row);
            }
            return StubServer.ok(rows);
        });
        server.route("GET", "get/paid/subscriptions", call -> {
            JsonObject card = cardOf(server, "parent", call.user.get("user_name").getAsString());
            JsonObject row = card == null ? null : row(card.getAsJsonObject("subscription"), call.param("session_id"), call.param("payment_type"), call.param("term_id"));
            if (row == null || !row.get("paid").getAsBoolean()) {
                return StubServer.fail(404, "No payment for this subscription");
            }
            return StubServer.ok(server.address() + "api/files/subscriptions/" + card.get("student").getAsString() + "-" + call.param("session_id")
                    + "-" + call.param("payment_type") + "-" + (row.has("term_id") ? row.get("term_id").getAsString() : "0") + ".pdf");
        });
        server.route("GET", "files/subscriptions/(\\d+)-(\\d+)-(\\w+)-(\\d+)\\.pdf", call -> {
            JsonObject card = cardOf(server, "student", call.match.group(1));
            JsonObject row = card == null ? null : row(card.getAsJsonObject("subscription"), call.match.group(2), call.match.group(3), call.match.group(4));
            if (row == null || !row.get("paid").getAsBoolean()) {
                return StubServer.fail(404, "No such receipt");
            }
            List<String> lines = new ArrayList<>();
            lines.add("ICT subscription receipt: " + row.get("name").getAsString());
            lines.add("Paid: " + row.get("amount").getAsString());
            return StubServer.file("application/pdf", ProfileRoutes.pdf(lines));
        });
        server.route("POST", "store/subscriptions", call -> {
            JsonObject card = cardOf(server, "parent", call.user.get("user_name").getAsString());
            JsonObject body = new JsonParser().parse(call.body).getAsJsonObject();
            JsonObject subscription = card == null ? null : card.getAsJsonObject("subscription");
            String type = body.get("payment_type").getAsString();
            List<JsonObject> paid = new ArrayList<>();
            if ("term".equals(type)) {
                for (JsonElement term : body.getAsJsonArray("term_ids")) {
                    paid.add(subscription == null ? null : row(subscription, body.get("session_id").getAsString(), type, term.getAsString()));
                }
            } else {
                paid.add(subscription == null ? null : row(subscription, body.get("session_id").getAsString(), type, null));
            }
            double total = 0;
            for (JsonObject row : paid) {
                if (row == null || row.get("paid").getAsBoolean()) {
                    return StubServer.fail(422, "Nothing to pay for this subscription");
                }
                total += row.get("amount").getAsDouble();
            }
            JsonObject transaction = null;
            for (JsonElement element : server.state.getAsJsonArray("fee_transactions")) {
                JsonObject recorded = element.getAsJsonObject();
                if (recorded.get("confirmed").getAsBoolean() && !recorded.get("applied").getAsBoolean() && "subscription".equals(recorded.get("type").getAsString())
                        && recorded.get("reference_id").getAsString().equals(body.get("reference_id").getAsString())
                        && recorded.get("user_name").equals(call.user.get("user_name")) && Double.parseDouble(recorded.get("amount").getAsString()) == total) {
                    transaction = recorded;
                }
            }
            if (transaction == null) {
                return StubServer.fail(402, "No confirmed payment for this subscription");
            }
            paid.forEach(row -> row.addProperty("paid", true));
            transaction.addProperty("applied", true);
            subscription.addProperty("active", true);
            JsonObject done = new JsonObject();
            done.addProperty("statusCode", 200);
            done.addProperty("message", "Your ICT subscription is paid");
            return StubServer.json(200, done);
        });
    }

    /** The stored rows of a subscription paid by term, or its one row for the session. */
    private static List<JsonObject> rows(JsonObject subscription, String type) {
        List<JsonObject> rows = new ArrayList<>();
        if ("term".equals(type)) {
            subscription.getAsJsonArray("terms").forEach(term -> rows.add(term.getAsJsonObject()));
        } else {
            rows.add(subscription.getAsJsonObject("session"));
        }
        return rows;
    }

    private static JsonObject row(JsonObject subscription, String sessionId, String type, String termId) {
        if (!subscription.get("session_id").getAsString().equals(sessionId)) {
            return null;
        }
        for (JsonObject row : rows(subscription, type)) {
            if (!"term".equals(type) || row.get("term_id").getAsString().equals(termId)) {
                return row;
            }
        }
        return null;
    }

    private static String status(JsonObject stored, String flag) {
        return stored.has(flag) && stored.get(flag).getAsBoolean() ? "ready" : "not_ready";
    }

    private static JsonObject cardOf(StubServer server, String key, String value) {
        for (JsonElement element : server.state.getAsJsonArray("report_cards")) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The report card of the asked student, if the signed-in parent is theirs. */
    private static JsonObject cardFor(StubServer server, StubServer.Call call) {
        JsonObject card = cardOf(server, "parent", call.user.get("user_name").getAsString());
        String student = call.param("student");
        return card != null && (student == null || card.get("student").getAsString().equals(student)) ? card : null;
    }

    private static JsonObject term(JsonObject card, String sessionId, String termId) {
        if (card == null) {
            return null;
        }
        for (JsonElement s : card.getAsJsonArray("sessions")) {
            if (s.getAsJsonObject().get("id").getAsString().equals(sessionId)) {
                for (JsonElement t : s.getAsJsonObject().getAsJsonArray("terms")) {
                    if (t.getAsJsonObject().get("id").getAsString().equals(termId)) {
                        return t.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** The refusal of a report behind an unpaid subscription, or null when it is paid. */
    private static JsonObject gate(JsonObject card) {
        if (card.getAsJsonObject("subscription").get("active").getAsBoolean()) {
            return null;
        }
        JsonObject body = new JsonObject();
        body.addProperty("statusCode", 403);
        body.addProperty("message", "Your report subscription is not active");
        return body;
    }

    private static JsonObject results(JsonObject scored, JsonObject term, String link) {
        JsonArray result = new JsonArray();
        for (Map.Entry<String, JsonElement> score : scored.getAsJsonObject("scores").entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("subject", score.getKey());
            row.add("percentage", score.getValue());
            row.add("term", term.get("term"));
            result.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("result", result);
        data.add("grades", new JsonArray());
        if (link != null) {
            data.addProperty("link", link);
        }
        return data;
    }
}
