/*
 * The stand-in server's student registration (see StubServer): the registration form's choices and
 * the states of a country, the currency, the registration fee of a session and the school's active
 * gateway, the gateway transaction that pays the fee (recorded as the fees' transactions are: it
 * counts only when "gateway_payments" holds its reference), the registration itself, which needs
 * a free user name and a confirmed payment, and the registered student's profile PDF. A new student
 * has no account, so these answer calls without a signed-in user's token.
 */
package com.cyvaren.app.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;

class RegistrationRoutes {

    static void register(StubServer server) {
        server.openRoute("GET", "register/data", call -> StubServer.ok(settings(server).get("data")));
        server.openRoute("GET", "states/(\\d+)", call -> {
            JsonArray states = new JsonArray();
            for (JsonElement state : settings(server).getAsJsonArray("states")) {
                if (state.getAsJsonObject().get("country_id").getAsString().equals(call.match.group(1))) {
                    states.add(state);
                }
            }
            return StubServer.ok(states);
        });
        server.openRoute("GET", "pre/currency", call -> StubServer.ok(server.state.getAsJsonObject("fee_settings").get("currency").getAsString()));
        server.openRoute("GET", "registration/fee", call -> {
            if ("business_account".equals(call.param("type"))) {
                JsonObject body = new JsonObject();
                body.addProperty("statusCode", 200);
                body.addProperty("message", "OK");
                body.add("active_type", settings(server).get("active_type"));
                return StubServer.json(200, body);
            }
            JsonObject fee = fee(server, call.param("session_id"));
            return fee == null ? StubServer.fail(404, "No registration fee for this session") : StubServer.ok(fee);
        });
        StubServer.Route transaction = server.route("GET", "store/transaction");
        server.openRoute("GET", "store/transaction", call -> {
            if (!"registration".equals(call.param("type"))) {
                return StubServer.fail(401, "Unauthenticated");
            }
            // the fees' transaction, on behalf of the student being registered
            call.user = new JsonObject();
            call.user.addProperty("user_name", call.param("user_name"));
            return transaction.handle(call);
        });
        server.openRoute("POST", "register", call -> {
            JsonObject student = new JsonParser().parse(call.body).getAsJsonObject();
            String userName = student.has("userName") ? student.get("userName").getAsString() : "";
            if (userName.isEmpty() || registration(server, userName) != null || taken(server, userName)) {
                return refused(422, "The user name " + userName + " is already taken");
            }
            JsonObject payment = null;
            for (JsonElement element : server.state.getAsJsonArray("fee_transactions")) {
                JsonObject recorded = element.getAsJsonObject();
                if ("registration".equals(recorded.get("type").getAsString()) && userName.equals(recorded.get("user_name").getAsString())
                        && recorded.get("confirmed").getAsBoolean() && !recorded.get("applied").getAsBoolean()) {
                    payment = recorded;
                }
            }
            if (payment == null) {
                return refused(402, "The registration fee has not been paid");
            }
            payment.addProperty("applied", true);
            server.state.getAsJsonArray("registrations").add(student);
            JsonObject body = new JsonObject();
            body.addProperty("statusCode", 200);
            body.addProperty("message", "Registration received");
            body.addProperty("transfer_letter", profileLink(server, userName));
            return StubServer.json(200, body);
        });
        server.openRoute("GET", "download/user/profile/([^/]+)", call -> {
            if (registration(server, call.match.group(1)) == null) {
                return StubServer.fail(404, "No such registration");
            }
            JsonObject body = new JsonObject();
            body.addProperty("statusCode", 200);
            body.addProperty("message", "OK");
            body.addProperty("download_link", profileLink(server, call.match.group(1)));
            return StubServer.json(200, body);
        });
        server.route("GET", "files/registration/([^/]+)\\.pdf", call -> {
            JsonObject student = registration(server, call.match.group(1));
            if (student == null) {
                return StubServer.fail(404, "No such registration");
            }
            return StubServer.file("application/pdf", ProfileRoutes.pdf(Arrays.asList(
                    "Registration: " + student.get("firstName").getAsString() + " " + student.get("lastName").getAsString(),
                    "User name: " + call.match.group(1),
                    "Class: " + student.getAsJsonObject("selectedClass").get("name").getAsString(),
                    "Session: " + student.getAsJsonObject("selectedSession").get("name").getAsString(),
                    "Stays with: " + student.get("stayWith").getAsString(),
                    "Status: awaiting approval")));
        });
    }

    private static JsonObject settings(StubServer server) {
        return server.state.getAsJsonObject("registration_settings");
    }

    private static JsonObject fee(StubServer server, String sessionId) {
        for (JsonElement fee : settings(server).getAsJsonArray("fees")) {
            if (fee.getAsJsonObject().get("session_id").getAsString().equals(sessionId)) {
                return fee.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject registration(StubServer server, String userName) {
        for (JsonElement student : server.state.getAsJsonArray("registrations")) {
            if (student.getAsJsonObject().get("userName").getAsString().equals(userName)) {
                return student.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean taken(StubServer server, String userName) {
        for (JsonElement user : server.state.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("user_name").getAsString().equals(userName)) {
                return true;
            }
        }
        return false;
    }

    /** A refusal the app shows from the answer's body, which comes with HTTP 200. */
    private static StubServer.Reply refused(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("statusCode", status);
        body.addProperty("message", message);
        return StubServer.json(200, body);
    }

    private static String profileLink(StubServer server, String userName) {
        return server.address() + "api/files/registration/" + userName + ".pdf";
    }
}
