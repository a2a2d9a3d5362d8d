/* The stand-in server's gate kiosk: the people it may clock, and the attendances it is sent (see StubServer). */
package com.cyvaren.app.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class SecurityRoutes {

    private static final List<String> STATUSES = Arrays.asList("clock-in", "clock-out", "early-clock-out");

    static void register(StubServer server) {
        // The people of one user type, whose name (or parent's name) holds the search text.
        server.route("GET", "users/data", call -> {
            String type = call.param("type") == null ? "" : call.param("type");
            String search = call.param("search") == null ? "" : call.param("search").toLowerCase(Locale.ROOT);
            int limit = call.param("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(call.param("limit"));
            JsonArray found = new JsonArray();
            for (JsonElement element : server.state.getAsJsonArray("gate_people")) {
                JsonObject person = element.getAsJsonObject();
                String names = (person.get("name").getAsString() + " " + person.get("parent_name").getAsString()).toLowerCase(Locale.ROOT);
                if (found.size() < limit && person.get("user_type").getAsString().equalsIgnoreCase(type) && names.contains(search)) {
                    found.add(person);
                }
            }
            return StubServer.ok(found);
        });
        // An attendance by a matched fingerprint: the person must be one of the given type.
        server.route("POST", "user/gate/attendance", call -> {
            JsonObject person = person(server, call.param("user_id"));
            if (person == null || !person.get("user_type").getAsString().equalsIgnoreCase(call.param("user_type"))) {
                return StubServer.fail(422, "Unknown user");
            }
            if (!STATUSES.contains(call.param("status"))) {
                return StubServer.fail(422, "Unknown attendance type");
            }
            JsonObject attendance = new JsonObject();
            attendance.addProperty("user_id", person.get("id").getAsInt());
            attendance.addProperty("user_type", person.get("user_type").getAsString());
            attendance.addProperty("status", call.param("status"));
            attendance.addProperty("message", call.param("message"));
            attendance.addProperty("finger", call.param("finger"));
            attendance.addProperty("finger_print", call.param("finger_print"));
            attendance.addProperty("recorded_by", call.user.get("user_name").getAsString());
            server.state.getAsJsonArray("gate_attendances").add(attendance);
            return StubServer.ok(attendance);
        });
        // An attendance sent again from the kiosk's queue, with the time it was taken.
        server.route("POST", "gate/attendance/thumb", call -> {
            JsonObject person = person(server, call.param("student_id"));
            if (person == null) {
                return StubServer.fail(422, "Unknown user");
            }
            if (!STATUSES.contains(call.param("status"))) {
                return StubServer.fail(422, "Unknown attendance type");
            }
            JsonObject attendance = new JsonObject();
            attendance.addProperty("student_id", person.get("id").getAsInt());
            attendance.addProperty("status", call.param("status"));
            attendance.addProperty("finger", call.param("finger"));
            attendance.addProperty("unix_date_time", Long.parseLong(call.param("unix_date_time")));
            attendance.addProperty("finger_print", call.param("finger_print"));
            attendance.addProperty("recorded_by", call.user.get("user_name").getAsString());
            server.state.getAsJsonArray("gate_thumb_attendances").add(attendance);
            return StubServer.ok(attendance);
        });
    }

    private static JsonObject person(StubServer server, String id) {
        for (JsonElement element : server.state.getAsJsonArray("gate_people")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
