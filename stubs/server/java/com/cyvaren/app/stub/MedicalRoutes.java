/*
 * The stand-in server's medical chat (see StubServer): the medical contacts of the signed-in user,
 * the paged history of one conversation, sending (also written under the Realtime Database
 * stand-in's "messages" node, as the chat screens read it live), deleting one's own message, the
 * school's two-way communication setting, and the staff app's medical contacts. State: server.state "medical" (stubs/seed/medical.json).
 */
package com.cyvaren.app.stub;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class MedicalRoutes {

    static void register(StubServer server) {
        server.route("GET", "two/way/communication", call -> {
            JsonObject body = new JsonObject();
            body.addProperty("status_code", 200);
            body.addProperty("data", medical(server).get("two_way_communication").getAsString());
            return StubServer.json(200, body);
        });

        server.route("GET", "messages/medical/contacts/users", call -> {
            int me = call.user.get("id").getAsInt();
            List<JsonObject> rooms = new ArrayList<>();
            for (JsonElement element : medical(server).getAsJsonArray("staff")) {
                JsonObject staff = element.getAsJsonObject();
                int other = staff.get("user_id").getAsInt();
                if (other == me) {
                    continue;
                }
                JsonObject room = room(me, server.user(other), staff, between(server, me, other));
                room.addProperty("staff_or_admin", staff.get("staff_or_admin").getAsString());
                rooms.add(room);
            }
            return StubServer.ok(rooms);
        });

        // the staff app's medical contacts: the clinic's staff, everyone one has a medical
        // conversation with, and for the clinic's own staff every parent as well
        server.route("GET", "messages/students/users", call -> {
            if (!"medical".equals(call.param("type"))) {
                return StubServer.fail(422, "Unknown contact type " + call.param("type"));
            }
            int me = call.user.get("id").getAsInt();
            boolean clinic = staff(server, me) != null;
            List<JsonObject> rooms = new ArrayList<>();
            for (JsonElement element : server.state.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                int other = user.get("id").getAsInt();
                List<JsonObject> messages = between(server, me, other);
                JsonObject staff = staff(server, other);
                if (other == me || (staff == null && messages.isEmpty()
                        && !(clinic && "parent".equals(user.get("user_type").getAsString())))) {
                    continue;
                }
                rooms.add(room(me, user, staff, messages));
            }
            // the latest conversation first, contacts with none after them
            rooms.sort((a, b) -> !a.has("sentAt") || !b.has("sentAt") ? Boolean.compare(!a.has("sentAt"), !b.has("sentAt"))
                    : b.get("sentAt").getAsString().compareTo(a.get("sentAt").getAsString()));
            return StubServer.ok(rooms);
        });

        server.route("GET", "get/messages/medical/(\\d+)", call -> {
            int me = call.user.get("id").getAsInt();
            int other = Integer.parseInt(call.match.group(1));
            int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
            int limit = call.param("limit") == null ? 10 : Integer.parseInt(call.param("limit"));
            List<JsonObject> messages = between(server, me, other);
            JsonArray data = new JsonArray();
            // newest first: page 1 holds the latest messages, later pages older ones
            for (int i = messages.size() - 1 - (page - 1) * limit, n = 0; i >= 0 && n < limit; i--, n++) {
                JsonObject message = messages.get(i);
                if (message.get("receiver_id").getAsInt() == me) {
                    message.addProperty("read", true);
                }
                JsonObject sender = server.user(message.get("sender_id").getAsInt());
                JsonObject item = new JsonObject();
                item.add("id", message.get("id"));
                item.add("senderId", message.get("sender_id"));
                item.add("message", message.get("message"));
                item.add("sentAt", message.get("sent_at"));
                item.add("senderName", sender.get("full_name"));
                item.add("avatar", avatar(sender));
                data.add(item);
            }
            JsonObject body = new JsonObject();
            body.addProperty("statusCode", 200);
            body.addProperty("message", "OK");
            body.add("data", data);
            if (messages.size() > page * limit) {
                body.addProperty("next", server.address() + "api/get/messages/medical/" + other + "?page=" + (page + 1) + "&limit=" + limit);
            }
            return StubServer.json(200, body);
        });

        server.route("POST", "send/messages/medical/(\\d+)", call -> {
            int me = call.user.get("id").getAsInt();
            int other = Integer.parseInt(call.match.group(1));
            String text = call.param("message");
            if (text == null || text.trim().isEmpty()) {
                return StubServer.fail(422, "The message field is required.");
            }
            JsonObject staff = staff(server, other);
            if (staff == null && staff(server, me) == null) {
                return StubServer.fail(422, "No medical contact " + other);
            }
            if (server.user(other) == null) {
                return StubServer.fail(422, "No such user");
            }
            // with two-way communication off, a parent may write only to the clinic's admin
            if (staff(server, me) == null && !"active".equals(medical(server).get("two_way_communication").getAsString())
                    && !"admin".equals(staff.get("staff_or_admin").getAsString())) {
                return StubServer.fail(403, "Two-way communication is turned off");
            }
            JsonArray messages = medical(server).getAsJsonArray("messages");
            int id = 1;
            for (JsonElement element : messages) {
                id = Math.max(id, element.getAsJsonObject().get("id").getAsInt() + 1);
            }
            JsonObject message = new JsonObject();
            message.addProperty("id", id);
            message.addProperty("sender_id", me);
            message.addProperty("receiver_id", other);
            message.addProperty("message", text);
            message.addProperty("sent_at", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
            message.addProperty("read", false);
            messages.add(message);

            Map<String, Object> live = new LinkedHashMap<>();
            live.put("type", "medical");
            live.put("sender_id", (long) me);
            live.put("receiver_id", (long) other);
            live.put("message_id", (long) id);
            live.put("sender_name", call.user.get("full_name").getAsString());
            live.put("message", text);
            live.put("sent_at", message.get("sent_at").getAsString());
            JsonElement avatar = avatar(call.user);
            if (!avatar.isJsonNull()) {
                live.put("avatar", avatar.getAsString());
            }
            FirebaseDatabase.getInstance().getReference("messages").push().setValue(live);
            return StubServer.ok(message);
        });

        // one path deletes a message of any chat: the medical ones here, the others in ChatRoutes'
        // "chat_messages" (ids kept apart); of the two areas' registrations of it, this one serves both
        server.route("GET", "delete/chat/(\\d+)", call -> {
            int me = call.user.get("id").getAsInt();
            int id = Integer.parseInt(call.match.group(1));
            List<JsonArray> stores = new ArrayList<>();
            stores.add(medical(server).getAsJsonArray("messages"));
            if (server.state.has("chat_messages")) {
                stores.add(server.state.getAsJsonArray("chat_messages"));
            }
            for (JsonArray messages : stores) {
                for (int i = 0; i < messages.size(); i++) {
                    JsonObject message = messages.get(i).getAsJsonObject();
                    if (message.get("id").getAsInt() == id) {
                        if (message.get("sender_id").getAsInt() != me) {
                            return StubServer.fail(403, "You can only delete your own messages");
                        }
                        messages.remove(i);
                        return StubServer.ok(null);
                    }
                }
            }
            return StubServer.fail(404, "No such message");
        });
    }

    private static JsonObject medical(StubServer server) {
        return server.state.getAsJsonObject("medical");
    }

    /** The messages between two users, oldest first. */
    private static List<JsonObject> between(StubServer server, int a, int b) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : medical(server).getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            int sender = message.get("sender_id").getAsInt();
            int receiver = message.get("receiver_id").getAsInt();
            if ((sender == a && receiver == b) || (sender == b && receiver == a)) {
                list.add(message);
            }
        }
        list.sort((x, y) -> Integer.compare(x.get("id").getAsInt(), y.get("id").getAsInt()));
        return list;
    }

    private static JsonObject staff(StubServer server, int userId) {
        for (JsonElement element : medical(server).getAsJsonArray("staff")) {
            if (element.getAsJsonObject().get("user_id").getAsInt() == userId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A contact row: who the user is (with the designation of the clinic's staff, staff being null
     * for others), and the unread count and last message of one's conversation with them.
     */
    private static JsonObject room(int me, JsonObject user, JsonObject staff, List<JsonObject> messages) {
        JsonObject room = new JsonObject();
        room.add("id", user.get("id"));
        room.addProperty("senderId", me);
        room.add("receiverId", user.get("id"));
        room.addProperty("name", user.get("full_name").getAsString());
        room.add("avatar", avatar(user));
        room.addProperty("user_type", user.get("user_type").getAsString());
        if (staff != null) {
            room.addProperty("designation", staff.get("designation").getAsString());
        }
        int unread = 0;
        for (JsonObject message : messages) {
            if (message.get("receiver_id").getAsInt() == me && !message.get("read").getAsBoolean()) {
                unread++;
            }
        }
        room.addProperty("unRead", unread);
        if (!messages.isEmpty()) {
            JsonObject last = messages.get(messages.size() - 1);
            room.addProperty("lastMessage", last.get("message").getAsString());
            room.addProperty("sentAt", last.get("sent_at").getAsString());
        }
        return room;
    }

    /** A user's picture link, or null when the user has none. */
    private static JsonElement avatar(JsonObject user) {
        JsonElement avatar = user.get("avatar");
        return avatar == null || avatar.isJsonNull() || avatar.getAsString().isEmpty() ? com.google.gson.JsonNull.INSTANCE : avatar;
    }
}
