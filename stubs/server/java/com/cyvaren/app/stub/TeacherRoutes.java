/*
 * The stand-in server's staff home (see StubServer): the school's profile, the students' attendance
 * history, the signed-in staff member's transfer letter (a PDF made from the stored letter) and
 * their profile, which they edit.
 */
package com.cyvaren.app.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

class TeacherRoutes {

    static void register(StubServer server) {
        server.route("GET", "school/profile", call -> {
            JsonObject school = server.state.getAsJsonObject("teacher_school_profile").deepCopy();
            school.addProperty("school_badge", server.address() + "api/files/teacher/" + school.get("school_badge").getAsString());
            school.remove("badge_color");
            return StubServer.ok(school);
        });
        server.route("GET", "files/teacher/badge\\.png", call -> StubServer.file("image/png",
                ProfileRoutes.png(color(server.state.getAsJsonObject("teacher_school_profile").get("badge_color")))));
        server.route("GET", "files/teacher/avatar/(\\d+)\\.png", call -> {
            JsonObject profile = of(server, "teacher_profiles", Integer.parseInt(call.match.group(1)));
            return profile == null ? StubServer.fail(404, "No such picture")
                    : StubServer.file("image/png", ProfileRoutes.png(color(profile.get("avatar_color"))));
        });
        server.route("GET", "transfer/letter", call -> {
            JsonObject letter = of(server, "teacher_transfer_letters", id(call.user));
            if (letter == null) {
                return StubServer.ok(null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("pdfLink", server.address() + "api/files/transfer/" + letter.get("id").getAsString());
            data.add("createdAt", letter.get("createdAt"));
            data.add("old_school", letter.get("old_school"));
            data.add("transferredTo", letter.get("transferredTo"));
            return StubServer.ok(data);
        });
        server.route("GET", "files/transfer/(\\d+)", call -> {
            for (JsonElement element : server.state.getAsJsonArray("teacher_transfer_letters")) {
                JsonObject letter = element.getAsJsonObject();
                if (letter.get("id").getAsString().equals(call.match.group(1))) {
                    List<String> lines = new ArrayList<>();
                    letter.getAsJsonArray("lines").forEach(line -> lines.add(line.getAsString()));
                    return StubServer.file("application/pdf", ProfileRoutes.pdf(lines));
                }
            }
            return StubServer.fail(404, "No such letter");
        });
        // The students' attendance: "class" from the class registers, "gate" from what the gate
        // kiosk recorded (newest first).
        server.route("GET", "attendance/history", call -> {
            JsonArray history = new JsonArray();
            if ("class".equals(call.param("type"))) {
                history.addAll(server.state.getAsJsonArray("teacher_class_attendance"));
            } else if ("gate".equals(call.param("type"))) {
                for (JsonElement element : server.state.getAsJsonArray("gate_thumb_attendances")) {
                    JsonObject record = element.getAsJsonObject();
                    history.add(row(nameOf(server, record.get("student_id").getAsInt()), record.get("status").getAsString(),
                            java.time.Instant.ofEpochSecond(record.get("unix_date_time").getAsLong()).toString()));
                }
                for (JsonElement element : server.state.getAsJsonArray("gate_attendances")) {
                    JsonObject record = element.getAsJsonObject();
                    if ("student".equals(record.get("user_type").getAsString())) {
                        history.add(row(nameOf(server, record.get("user_id").getAsInt()), record.get("status").getAsString(), ""));
                    }
                }
            } else {
                return StubServer.fail(422, "Unknown attendance type");
            }
            JsonArray newestFirst = new JsonArray();
            for (int i = history.size() - 1; i >= 0 && newestFirst.size() < Integer.parseInt(call.param("limit")); i--) {
                newestFirst.add(history.get(i));
            }
            return StubServer.ok(newestFirst);
        });
        server.route("GET", "teacher/profile/data", call -> {
            JsonObject profile = of(server, "teacher_profiles", id(call.user));
            if (profile == null) {
                return StubServer.fail(404, "No staff profile for this account");
            }
            JsonObject data = new JsonObject();
            JsonObject bioData = profile.getAsJsonObject("bioData").deepCopy();
            bioData.addProperty("avatar", server.address() + "api/files/teacher/avatar/" + id(call.user) + ".png");
            data.add("bioData", bioData);
            data.add("school", profile.get("school"));
            data.add("nextOfKin", profile.get("nextOfKin"));
            return StubServer.ok(data);
        });
        // The whole profile comes back as edited; the bio data, school and next-of-kin parts are
        // stored under the names the profile is read with.
        server.route("PUT", "teacher/profile", call -> {
            JsonObject profile = of(server, "teacher_profiles", id(call.user));
            if (profile == null) {
                return StubServer.fail(404, "No staff profile for this account");
            }
            JsonObject body = new JsonParser().parse(call.body).getAsJsonObject();
            for (String required : new String[]{"firstName", "lastName", "phoneNo", "email"}) {
                if (!body.has(required) || body.get(required).getAsString().trim().isEmpty()) {
                    return StubServer.fail(422, "The " + required + " field is required.");
                }
            }
            JsonObject bio = profile.getAsJsonObject("bioData");
            for (String key : new String[]{"email", "phoneNo", "firstName", "middleName", "lastName", "gender", "nin",
                    "dob", "religion", "address", "maritalStatus"}) {
                copy(body, key, bio, key);
            }
            for (String key : new String[]{"countryId", "stateId", "lgaId"}) {
                if (body.has(key)) {
                    bio.addProperty(key, body.get(key).getAsString());
                }
            }
            JsonObject school = profile.getAsJsonObject("school");
            for (String key : new String[]{"designation", "staffType", "staffId", "academicType", "employmentstatus"}) {
                copy(body, key, school, key);
            }
            JsonObject kin = profile.getAsJsonObject("nextOfKin");
            String[][] kinKeys = {{"kinFirstName", "kinFirstName"}, {"kinMiddleName", "kinMiddleName"},
                    {"kinLastName", "kinLastName"}, {"kinEmail", "emailAddress"}, {"kinPhoneNo", "phone"},
                    {"kinAddress", "homeAddress"}, {"kinRelation", "relation"}};
            for (String[] key : kinKeys) {
                copy(body, key[0], kin, key[1]);
            }
            if (body.has("avatar") && !body.get("avatar").isJsonNull()) {
                profile.addProperty("avatar_data", body.get("avatar").getAsString());
            }
            return StubServer.ok(null);
        });
    }

    private static JsonObject row(String name, String status, String date) {
        JsonObject row = new JsonObject();
        row.addProperty("name", name);
        row.addProperty("status", status);
        row.addProperty("date", date);
        return row;
    }

    private static String nameOf(StubServer server, int personId) {
        for (JsonElement element : server.state.getAsJsonArray("gate_people")) {
            if (element.getAsJsonObject().get("id").getAsInt() == personId) {
                return element.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    private static void copy(JsonObject from, String fromKey, JsonObject to, String toKey) {
        if (from.has(fromKey) && !from.get(fromKey).isJsonNull()) {
            to.add(toKey, from.get(fromKey));
        }
    }

    private static JsonObject of(StubServer server, String list, int userId) {
        JsonArray all = server.state.getAsJsonArray(list);
        for (JsonElement element : all) {
            if (element.getAsJsonObject().get("user_id").getAsInt() == userId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static int id(JsonObject user) {
        return user.get("id").getAsInt();
    }

    private static int color(JsonElement hex) {
        return Integer.parseInt(hex.getAsString().substring(1), 16);
    }
}
