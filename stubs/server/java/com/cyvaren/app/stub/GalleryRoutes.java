/*
 * The stand-in server's photo gallery (see StubServer): the school's image albums, the photos of
 * one album a page at a time, and the pictures themselves, drawn by the server under files/ (one
 * solid colour each). State: server.state "galleries" (stubs/seed/gallery.json).
 */
package com.cyvaren.app.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class GalleryRoutes {

    static void register(StubServer server) {
        server.route("GET", "gallery/image_gallery", call -> {
            JsonArray data = new JsonArray();
            for (JsonElement element : server.state.getAsJsonArray("galleries")) {
                JsonObject gallery = element.getAsJsonObject();
                JsonArray images = gallery.getAsJsonArray("images");
                JsonObject item = new JsonObject();
                item.add("id", gallery.get("id"));
                item.add("title", gallery.get("title"));
                item.addProperty("count", images.size());
                if (images.size() > 0) {
                    item.addProperty("cover", link(server, images.get(0).getAsJsonObject()));
                }
                data.add(item);
            }
            return StubServer.ok(data);
        });

        server.route("GET", "gallery/files/(\\d+)", call -> {
            JsonObject gallery = gallery(server, Integer.parseInt(call.match.group(1)));
            if (gallery == null) {
                return StubServer.fail(404, "No such gallery");
            }
            int page = call.param("page") == null ? 1 : Integer.parseInt(call.param("page"));
            int limit = call.param("limit") == null ? 10 : Integer.parseInt(call.param("limit"));
            JsonArray images = gallery.getAsJsonArray("images");
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * limit; i < images.size() && i < page * limit; i++) {
                JsonObject item = new JsonObject();
                item.add("id", images.get(i).getAsJsonObject().get("id"));
                item.addProperty("file", link(server, images.get(i).getAsJsonObject()));
                data.add(item);
            }
            JsonObject body = new JsonObject();
            body.addProperty("statusCode", 200);
            body.addProperty("message", "OK");
            body.add("data", data);
            if (images.size() > page * limit) {
                body.addProperty("next", server.address() + "api/gallery/files/" + call.match.group(1) + "?page=" + (page + 1) + "&limit=" + limit);
            }
            return StubServer.json(200, body);
        });

        server.route("GET", "files/gallery/(\\d+)\\.png", call -> {
            int id = Integer.parseInt(call.match.group(1));
            for (JsonElement gallery : server.state.getAsJsonArray("galleries")) {
                for (JsonElement image : gallery.getAsJsonObject().getAsJsonArray("images")) {
                    if (image.getAsJsonObject().get("id").getAsInt() == id) {
                        return StubServer.file("image/png", ProfileRoutes.png(Integer.parseInt(image.getAsJsonObject().get("color").getAsString().substring(1), 16)));
                    }
                }
            }
            return StubServer.fail(404, "No such file");
        });
    }

    private static JsonObject gallery(StubServer server, int id) {
        for (JsonElement element : server.state.getAsJsonArray("galleries")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String link(StubServer server, JsonObject image) {
        return server.address() + "api/files/gallery/" + image.get("id").getAsInt() + ".png";
    }
}
