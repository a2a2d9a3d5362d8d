/*
 * The stand-in server's fees: the currency, the parent's term fees with their items and payment
 * state, the school's fee schedule, recorded gateway transactions and the fee payments they back,
 * and the receipts (see StubServer). "gateway_payments" holds the references the payment gateway
 * confirmed as paid; a transaction changes a fee only when its reference is among them.
 */
package com.cyvaren.app.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

class FeeRoutes {

    static void register(StubServer server) {
        server.route("GET", "post/currency", call -> {
            if (!call.user.get("user_name").getAsString().equals(call.param("user_name"))) {
                return StubServer.fail(403, "Not your account");
            }
            return StubServer.ok(server.state.getAsJsonObject("fee_settings").get("currency").getAsString());
        });
        server.route("GET", "fee", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject fee : feesOf(server, call.user)) {
                list.add(view(server, fee));
            }
            return StubServer.ok(list);
        });
        server.route("GET", "school/fees", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement element : server.state.getAsJsonArray("school_fees")) {
                if (element.getAsJsonObject().get("parent").equals(call.user.get("user_name"))) {
                    list.add(element);
                }
            }
            return StubServer.ok(list);
        });
        server.route("GET", "store/transaction", call -> {
            if (!call.user.get("user_name").getAsString().equals(call.param("user_name"))) {
                return StubServer.fail(403, "Not your account");
            }
            if (!server.state.getAsJsonObject("fee_settings").get("merchant_public_key").getAsString().equals(call.param("public_key"))) {
                return StubServer.fail(422, "Unknown merchant key");
            }
            String reference = call.param("reference_id");
            if (reference == null || reference.isEmpty()) {
                return StubServer.fail(422, "A payment reference is required");
            }
            if ("tuition".equals(call.param("type")) && byStudentFee(server, call.user, call.param("student_fee_id")) == null) {
                return StubServer.fail(404, "No such fee");
            }
            boolean confirmed = false;
            for (JsonElement element : server.state.getAsJsonArray("gateway_payments")) {
                JsonObject payment = element.getAsJsonObject();
                confirmed |= payment.get("reference").getAsString().equals(reference)
                        && payment.get("amount").getAsDouble() == Double.parseDouble(call.param("amount"));
            }
            JsonObject transaction = new JsonObject();
            for (String key : new String[]{"reference_id", "user_name", "type", "student_fee_id", "amount", "gateway"}) {
                transaction.addProperty(key, call.param(key));
            }
            transaction.addProperty("confirmed", confirmed);
            transaction.addProperty("applied", false);
            server.state.getAsJsonArray("fee_transactions").add(transaction);
            return confirmed ? StubServer.ok(null) : StubServer.fail(402, "The gateway has not confirmed this payment");
        });
        server.route("POST", "fee/(\\d+)", call -> {
            JsonObject fee = null;
            for (JsonObject own : feesOf(server, call.user)) {
                if (own.get("id").getAsString().equals(call.match.group(1))) fee = own;
            }
            if (fee == null) {
                return StubServer.fail(404, "No such fee");
            }
            JsonObject transaction = null;
            for (JsonElement element : server.state.getAsJsonArray("fee_transactions")) {
                JsonObject recorded = element.getAsJsonObject();
                if (recorded.get("confirmed").getAsBoolean() && !recorded.get("applied").getAsBoolean()
                        && fee.get("student_fee_id").getAsString().equals(recorded.get("student_fee_id").getAsString())) {
                    transaction = recorded;
                }
            }
            if (transaction == null) {
                return StubServer.fail(402, "No confirmed payment for this fee");
            }
            JsonObject body = new JsonParser().parse(call.body).getAsJsonObject();
            for (JsonElement paidItem : body.getAsJsonArray("items")) {
                for (JsonElement element : fee.getAsJsonArray("items")) {
                    JsonObject item = element.getAsJsonObject();
                    if (item.get("id").equals(paidItem.getAsJsonObject().get("id"))) {
                        double paid = item.get("paid").getAsDouble() + paidItem.getAsJsonObject().get("paid_amount").getAsDouble();
                        item.addProperty("paid", Math.min(paid, item.get("amount").getAsDouble()));
                    }
                }
            }
            transaction.addProperty("applied", true);
            return StubServer.ok(view(server, fee).getAsJsonArray("studentFee").get(0));
        });
        server.route("GET", "files/receipt/(\\d+)\\.pdf", call -> {
            for (JsonElement element : server.state.getAsJsonArray("fees")) {
                JsonObject fee = element.getAsJsonObject();
                if (fee.get("student_fee_id").getAsString().equals(call.match.group(1))) {
                    List<String> lines = new ArrayList<>();
                    lines.add("Fee receipt: " + fee.get("termId").getAsString() + " " + fee.get("sessionId").getAsString());
                    for (JsonElement entry : fee.getAsJsonArray("items")) {
                        JsonObject item = entry.getAsJsonObject();
                        lines.add(item.get("itemName").getAsString() + ": paid " + item.get("paid").getAsString() + " of " + item.get("amount").getAsString());
                    }
                    return StubServer.file("application/pdf", ProfileRoutes.pdf(lines));
                }
            }
            return StubServer.fail(404, "No such receipt");
        });
    }

    private static List<JsonObject> feesOf(StubServer server, JsonObject user) {
        List<JsonObject> fees = new ArrayList<>();
        for (JsonElement element : server.state.getAsJsonArray("fees")) {
            if (element.getAsJsonObject().get("parent").equals(user.get("user_name"))) {
                fees.add(element.getAsJsonObject());
            }
        }
        return fees;
    }

    private static JsonObject byStudentFee(StubServer server, JsonObject user, String studentFeeId) {
        for (JsonObject fee : feesOf(server, user)) {
            if (fee.get("student_fee_id").getAsString().equals(studentFeeId)) return fee;
        }
        return null;
    }

    /** A fee as the app reads it: items with what is left to pay, and the student's payment state. */
    private static JsonObject view(StubServer server, JsonObject fee) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "sessionId", "termId", "schoolType", "classField", "createdAt"}) {
            out.add(key, fee.get(key));
        }
        JsonArray items = new JsonArray();
        double owed = 0, paid = 0;
        for (JsonElement element : fee.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            double left = item.get("amount").getAsDouble() - item.get("paid").getAsDouble();
            owed += left;
            paid += item.get("paid").getAsDouble();
            JsonObject row = new JsonObject();
            row.add("id", item.get("id"));
            row.add("itemName", item.get("itemName"));
            row.add("type", item.get("type"));
            row.addProperty("item_status", left <= 0 ? "fully_paid" : "not_paid");
            row.addProperty("paid_amount", left);
            items.add(row);
        }
        JsonObject studentFee = new JsonObject();
        studentFee.add("id", fee.get("student_fee_id"));
        studentFee.addProperty("online_status", owed <= 0 ? "paid" : paid > 0 ? "partly_paid" : "not_paid");
        studentFee.add("offline_paystatus_key", fee.get("offline_paystatus_key"));
        studentFee.addProperty("outstandingAmount", owed);
        studentFee.addProperty("pdfLink", server.address() + "api/files/receipt/" + fee.get("student_fee_id").getAsString() + ".pdf");
        JsonArray studentFees = new JsonArray();
        studentFees.add(studentFee);
        out.addProperty("outstanding", owed > 0);
        out.add("items", items);
        out.add("studentFee", studentFees);
        return out;
    }
}
