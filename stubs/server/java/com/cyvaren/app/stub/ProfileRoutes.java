/*
 * The stand-in server's parent home (see StubServer): the signed-in parent's notifications, the
 * student's profile, and the files these link to (pictures and PDFs made from the stored data).
 */
package com.cyvaren.app.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class ProfileRoutes {

    static void register(StubServer server) {
        server.route("GET", "messages/notifications", call -> {
            JsonElement me = call.user.get("user_name");
            JsonArray list = new JsonArray();
            for (JsonElement element : server.state.getAsJsonArray("parent_notifications")) {
                JsonObject notification = element.getAsJsonObject();
                if (notification.getAsJsonArray("to").contains(me)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("title", notification.get("title").getAsString());
                    item.addProperty("senderAvatar", link(server, notification.get("sender_avatar").getAsString()));
                    item.addProperty("body", notification.get("body").getAsString());
                    item.addProperty("sentAt", notification.get("sent_at").getAsString());
                    item.addProperty("attachment", link(server, notification.get("attachment").getAsString()));
                    list.add(item);
                }
            }
            return StubServer.ok(list);
        });
        server.route("GET", "student/profile", call -> {
            JsonObject student = studentOf(server, "parent", call.user.get("user_name"));
            if (student == null) {
                return StubServer.fail(404, "No student is linked to this account");
            }
            JsonObject bioData = student.getAsJsonObject("bioData").deepCopy();
            bioData.addProperty("profile_link", server.address() + "api/files/profile/" + student.get("id").getAsString() + ".pdf");
            bioData.addProperty("teacherAvatar", link(server, bioData.get("teacherAvatar").getAsString()));
            JsonArray parents = new JsonArray();
            for (JsonElement element : student.getAsJsonArray("parents")) {
                JsonObject parent = element.getAsJsonObject().deepCopy();
                parent.addProperty("avatar", link(server, parent.get("avatar").getAsString()));
                parents.add(parent);
            }
            JsonObject data = new JsonObject();
            data.add("bioData", bioData);
            data.add("parents", parents);
            data.add("schoolProfile", student.get("schoolProfile"));
            return StubServer.ok(data);
        });
        server.route("GET", "files/profile/(\\d+)\\.pdf", call -> {
            JsonObject student = studentOf(server, "id", new JsonPrimitive(Long.parseLong(call.match.group(1))));
            if (student == null) {
                return StubServer.fail(404, "No such profile");
            }
            JsonObject bio = student.getAsJsonObject("bioData");
            JsonObject school = student.getAsJsonObject("schoolProfile");
            List<String> lines = new ArrayList<>();
            lines.add("Student profile: " + student.get("name").getAsString());
            lines.add("Class: " + student.get("class").getAsString() + ", admission no. " + school.get("admissionNo").getAsString());
            lines.add("Date of birth: " + bio.get("dob").getAsString() + ", blood group " + bio.get("blood_group").getAsString());
            lines.add("Address: " + bio.get("address").getAsString());
            for (JsonElement parent : student.getAsJsonArray("parents")) {
                JsonObject p = parent.getAsJsonObject();
                lines.add(p.get("relation").getAsString() + ": " + p.get("name").getAsString() + ", " + p.get("phone").getAsString());
            }
            return StubServer.file("application/pdf", pdf(lines));
        });
        server.route("GET", "files/timeline/(.+)", call -> {
            String name = call.match.group(1);
            JsonObject file = server.state.getAsJsonObject("parent_home_files").getAsJsonObject(name);
            if (file == null) {
                return StubServer.fail(404, "No such file");
            }
            if (name.endsWith(".pdf")) {
                List<String> lines = new ArrayList<>();
                file.getAsJsonArray("lines").forEach(line -> lines.add(line.getAsString()));
                return StubServer.file("application/pdf", pdf(lines));
            }
            return StubServer.file("image/png", png(Integer.parseInt(file.get("color").getAsString().substring(1), 16)));
        });
    }

    /** A stored relative link as an absolute one on this server; an empty link is sent as none (null). */
    private static String link(StubServer server, String path) {
        return path.isEmpty() ? null : server.address() + "api/" + path;
    }

    private static JsonObject studentOf(StubServer server, String key, JsonElement value) {
        for (JsonElement element : server.state.getAsJsonArray("student_profiles")) {
            if (element.getAsJsonObject().get(key).equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A one-page PDF showing the lines in Helvetica. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 40 760 Td 16 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A 64x64 PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb) throws IOException {
        int size = 64;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                deflate.write(0);
                for (int x = 0; x < size; x++) {
                    deflate.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream ihdr = new DataOutputStream(header);
        ihdr.writeInt(size);
        ihdr.writeInt(size);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        out.writeInt(data.length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}
