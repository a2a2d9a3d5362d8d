/*
 * The stand-in server's chats (see StubServer): contact and group lists with the last message and
 * the unread count, 1:1 ("daily") and group history, sending and deleting, groups of staff that a
 * user makes. Each sent message is also written under the Realtime Database stand-in's "messages"
 * node, as the chats read it, and pushed to the devices its receivers registered.
 */
package com.cyvaren.app.stub;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each route reads and changes the shared server.state JSON in place. Contacts and groups give
 * rooms, and fetching a history marks its messages read. A send adds to chat_messages, then writes
 * the live node and pushes to registered devices. Daily messages carry a read flag; group messages
 * carry a read_by list of member ids.
 */
class ChatRoutes {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StubServer server) {
        server.route("POST", "device", call -> {
            String token = call.param("registration_id");
            if (token == null || token.isEmpty()) {
                return StubServer.fail(422, "The registration id field is required.");
            }
            devices(server).addProperty(String.valueOf(id(call.user)), token);
            return StubServer.ok(null);
        });
        server.route("GET", "messages/daily/contacts/users", call -> {
            int me = id(call.user);
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (JsonElement e : server.state.getAsJsonArray("chat_contacts")) {
                JsonObject contact = e.getAsJsonObject();
                if (contact.get("owner").getAsInt() != me) {
                    continue;
                }
                int other = contact.get("id").getAsInt();
                List<JsonObject> talk = conversation(server, me, other);
                int unread = 0;
                for (JsonObject m : talk) {
                    if (m.get("receiver_id").getAsInt() == me && !m.get("read").getAsBoolean()) {
                        unread++;
                    }
                }
                Map<String, Object> room = room(other, contact.get("name").getAsString(), contact.get("avatar"), talk, unread);
                room.put("user_type", contact.get("user_type").getAsString());
                room.put("designation", contact.get("designation").getAsString());
                rooms.add(room);
            }
            return StubServer.ok(rooms);
        });
        server.route("GET", "messages/group", call -> {
            int me = id(call.user);
            List<Map<String, Object>> rooms = new ArrayList<>();
            for (JsonElement e : server.state.getAsJsonArray("chat_groups")) {
                JsonObject group = e.getAsJsonObject();
                if (!isMember(group, me)) {
                    continue;
                }
                List<JsonObject> talk = groupMessages(server, group.get("id").getAsInt());
                int unread = 0;
                for (JsonObject m : talk) {
                    if (!contains(m.getAsJsonArray("read_by"), me)) {
                        unread++;
                    }
                }
                rooms.add(room(group.get("id").getAsInt(), group.get("name").getAsString(), group.get("avatar"), talk, unread));
            }
            return StubServer.ok(rooms);
        });
        // a group the caller makes: the staff picked and the caller are its members
        server.route("POST", "messages/group", call -> {
            JsonObject request = new JsonParser().parse(call.body).getAsJsonObject();
            if (!request.has("name") || request.get("name").getAsString().trim().isEmpty()
                    || !request.has("members") || request.getAsJsonArray("members").size() == 0) {
                return StubServer.fail(422, "The name and members fields are required.");
            }
            JsonArray groups = server.state.getAsJsonArray("chat_groups");
            // Ids are one above the largest present, so an empty list starts at 1.
            int id = 0;
            for (JsonElement e : groups) {
                id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
            }
            JsonObject group = new JsonObject();
            group.addProperty("id", ++id);
            group.addProperty("name", request.get("name").getAsString());
            group.add("members", request.getAsJsonArray("members"));
            // The maker is added unless already picked, so isMember lets them read and send.
            if (!isMember(group, id(call.user))) {
                group.getAsJsonArray("members").add(id(call.user));
            }
            groups.add(group);
            return StubServer.ok(room(id, group.get("name").getAsString(), null, new ArrayList<>(), 0));
        });
        // the school's staff that one can put in a group
        server.route("GET", "all/staff", call -> {
            List<Map<String, Object>> staff = new ArrayList<>();
            for (JsonElement e : server.state.getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                if ("staff".equals(user.get("user_type").getAsString()) && id(user) != id(call.user)) {
                    staff.add(room(id(user), user.get("full_name").getAsString(), user.get("avatar"), new ArrayList<>(), 0));
                }
            }
            return StubServer.ok(staff);
        });
        server.route("GET", "get/messages/daily/(\\d+)", call -> {
            int me = id(call.user);
            int other = Integer.parseInt(call.match.group(1));
            if (contact(server, me, other) == null) {
                return StubServer.fail(403, "Not one of your contacts");
            }
            List<JsonObject> talk = conversation(server, me, other);
            // Every message to the caller is marked read on all pages, not just on the page
            // returned.
            for (JsonObject m : talk) {
                if (m.get("receiver_id").getAsInt() == me) {
                    m.addProperty("read", true);
                }
            }
            int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
            int limit = call.param("limit") == null ? 10 : Integer.parseInt(call.param("limit"));
            // With 23 messages and limit 10, page 3 gives from 20, to 23 and next null; page 5
            // gives 23 to 23, an empty page.
            int from = Math.min((page - 1) * limit, talk.size());
            int to = Math.min(page * limit, talk.size());
            List<Map<String, Object>> data = new ArrayList<>();
            for (JsonObject m : talk.subList(from, to)) {
                data.add(message(server, m));
            }
            JsonObject body = new JsonObject();
            body.addProperty("statusCode", 200);
            body.addProperty("message", "OK");
            body.add("data", new Gson().toJsonTree(data));
            // A null string is stored as JSON null, so the last page says next: null.
            body.addProperty("next", to < talk.size() ? String.valueOf(page + 1) : null);
            return StubServer.json(200, body);
        });
        server.route("POST", "send/messages/daily/(\\d+)", call -> {
            int me = id(call.user);
            int other = Integer.parseInt(call.match.group(1));
            if (contact(server, me, other) == null) {
                return StubServer.fail(403, "Not one of your contacts");
            }
            return send(server, call, "daily", other, List.of(other));
        });
        server.route("GET", "get/messages/group/(\\d+)", call -> {
            int me = id(call.user);
            JsonObject group = group(server, Integer.parseInt(call.match.group(1)));
            if (group == null || !isMember(group, me)) {
                return StubServer.fail(403, "Not a member of this group");
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (JsonObject m : groupMessages(server, group.get("id").getAsInt())) {
                if (!contains(m.getAsJsonArray("read_by"), me)) {
                    m.getAsJsonArray("read_by").add(me);
                }
                data.add(message(server, m));
            }
            return StubServer.ok(data);
        });
        server.route("POST", "send/messages/group/(\\d+)", call -> {
            int me = id(call.user);
            JsonObject group = group(server, Integer.parseInt(call.match.group(1)));
            if (group == null || !isMember(group, me)) {
                return StubServer.fail(403, "Not a member of this group");
            }
            List<Integer> others = new ArrayList<>();
            for (JsonElement member : group.getAsJsonArray("members")) {
                if (member.getAsInt() != me) {
                    others.add(member.getAsInt());
                }
            }
            return send(server, call, "group", group.get("id").getAsInt(), others);
        });
        // GET delete/chat/{id} is served by MedicalRoutes, which looks in both message stores
    }

    /** Stores a message from the caller, writes it under the live "messages" node and pushes it. */
    private static StubServer.Reply send(StubServer server, StubServer.Call call, String type, int to, List<Integer> receivers) {
        String text = call.param("message");
        if (text == null || text.trim().isEmpty()) {
            return StubServer.fail(422, "The message field is required.");
        }
        int me = id(call.user);
        JsonArray all = server.state.getAsJsonArray("chat_messages");
        int id = 0;
        for (JsonElement e : all) {
            id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", ++id);
        m.addProperty("type", type);
        m.addProperty("sender_id", me);
        m.addProperty("receiver_id", to);
        m.addProperty("message", text);
        m.addProperty("sent_at", LocalDateTime.now().format(TIME));
        if ("group".equals(type)) {
            JsonArray readBy = new JsonArray();
            // The sender starts in read_by, so their own group message never counts as unread to
            // them.
            readBy.add(me);
            m.add("read_by", readBy);
        } else {
            m.addProperty("read", false);
        }
        all.add(m);

        Map<String, Object> live = new LinkedHashMap<>();
        live.put("type", type);
        live.put("sender_id", (long) me);
        live.put("receiver_id", (long) to);
        live.put("message_id", (long) id);
        live.put("sender_name", name(server, me));
        live.put("message", text);
        live.put("sent_at", m.get("sent_at").getAsString());
        String avatar = avatar(call.user.get("avatar"));
        if (avatar != null) {
            live.put("avatar", avatar);
        }
        FirebaseDatabase.getInstance().getReference("messages").push().setValue(live);

        Map<String, String> push = new HashMap<>();
        push.put("type", type);
        push.put("sender_id", String.valueOf(me));
        push.put("title", name(server, me));
        push.put("body", text);
        // Only receivers with a registered device token get a push; for groups the sender is left
        // out of receivers.
        for (int receiver : receivers) {
            JsonElement token = devices(server).get(String.valueOf(receiver));
            if (token != null) {
                FirebaseMessaging.deliver(token.getAsString(), push);
            }
        }
        return StubServer.ok(message(server, m));
    }

    private static Map<String, Object> room(int id, String name, JsonElement avatar, List<JsonObject> talk, int unread) {
        Map<String, Object> room = new LinkedHashMap<>();
        room.put("id", id);
        room.put("name", name);
        room.put("avatar", avatar(avatar));
        room.put("unRead", unread);
        if (!talk.isEmpty()) {
            // Lists come newest first, so index 0 is the latest message.
            JsonObject last = talk.get(0);
            room.put("senderId", last.get("sender_id").getAsInt());
            room.put("receiverId", last.get("receiver_id").getAsInt());
            room.put("lastMessage", last.get("message").getAsString());
            room.put("sentAt", last.get("sent_at").getAsString());
        }
        return room;
    }

    private static Map<String, Object> message(StubServer server, JsonObject m) {
        Map<String, Object> out = new LinkedHashMap<>();
        int sender = m.get("sender_id").getAsInt();
        out.put("id", m.get("id").getAsInt());
        out.put("senderId", sender);
        out.put("message", m.get("message").getAsString());
        out.put("sentAt", m.get("sent_at").getAsString());
        out.put("senderName", name(server, sender));
        JsonObject user = server.user(sender);
        out.put("avatar", user == null ? null : avatar(user.get("avatar")));
        return out;
    }

    /** The 1:1 messages between two people, newest first. */
    private static List<JsonObject> conversation(StubServer server, int a, int b) {
        List<JsonObject> talk = new ArrayList<>();
        for (JsonElement e : server.state.getAsJsonArray("chat_messages")) {
            JsonObject m = e.getAsJsonObject();
            int sender = m.get("sender_id").getAsInt();
            int receiver = m.get("receiver_id").getAsInt();
            if ("daily".equals(m.get("type").getAsString()) && (sender == a && receiver == b || sender == b && receiver == a)) {
                talk.add(m);
            }
        }
        return newestFirst(talk);
    }

    /** A group's messages, newest first. */
    private static List<JsonObject> groupMessages(StubServer server, int groupId) {
        List<JsonObject> talk = new ArrayList<>();
        for (JsonElement e : server.state.getAsJsonArray("chat_messages")) {
            JsonObject m = e.getAsJsonObject();
            if ("group".equals(m.get("type").getAsString()) && m.get("receiver_id").getAsInt() == groupId) {
                talk.add(m);
            }
        }
        return newestFirst(talk);
    }

    private static List<JsonObject> newestFirst(List<JsonObject> talk) {
        // For the yyyy-MM-dd HH:mm:ss form, sent_at text sorts in time order. Equal seconds fall
        // back to id, and the whole order is reversed so the highest id comes first.
        talk.sort(Comparator.comparing((JsonObject m) -> m.get("sent_at").getAsString())
                .thenComparing(m -> m.get("id").getAsInt()).reversed());
        return talk;
    }

    private static JsonObject contact(StubServer server, int owner, int id) {
        for (JsonElement e : server.state.getAsJsonArray("chat_contacts")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("owner").getAsInt() == owner && c.get("id").getAsInt() == id) {
                return c;
            }
        }
        return null;
    }

    private static JsonObject group(StubServer server, int id) {
        for (JsonElement e : server.state.getAsJsonArray("chat_groups")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean isMember(JsonObject group, int user) {
        return contains(group.getAsJsonArray("members"), user);
    }

    private static boolean contains(JsonArray ids, int id) {
        for (JsonElement e : ids) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    /** A person's name: a user's full name, else the name a contact list gives them. */
    private static String name(StubServer server, int id) {
        JsonObject user = server.user(id);
        if (user != null) {
            return user.get("full_name").getAsString();
        }
        for (JsonElement e : server.state.getAsJsonArray("chat_contacts")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        // An id in neither users nor any contact list gets an empty name.
        return "";
    }

    /** An avatar link, or none when the seed has none. */
    private static String avatar(JsonElement avatar) {
        return avatar == null || avatar.isJsonNull() || avatar.getAsString().isEmpty() ? null : avatar.getAsString();
    }

    private static JsonObject devices(StubServer server) {
        if (!server.state.has("chat_devices")) {
            // The device table is made on first use, so a fresh state needs no seed entry.
            server.state.add("chat_devices", new JsonObject());
        }
        return server.state.getAsJsonObject("chat_devices");
    }

    private static int id(JsonObject user) {
        return user.get("id").getAsInt();
    }
}
