/* The stand-in server's sign-in and sign-out (see StubServer). */
package com.cyvaren.app.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Sign-in finds the seed user by name and type, answering a passwordless copy with an issued
 * token; sign-out drops the bearer token.
 */
class AuthRoutes {

    static void register(StubServer server) {
        server.route("POST", "login", call -> {
            for (JsonElement element : server.state.getAsJsonArray("users")) {
                JsonObject user = element.getAsJsonObject();
                if (user.get("user_name").getAsString().equals(call.param("user_name"))
                        && user.get("user_type").getAsString().equals(call.param("user_type"))) {
                    if (!user.get("password").getAsString().equals(call.param("password"))) {
                        return StubServer.fail(422, "Wrong password");
                    }
                    JsonObject data = user.deepCopy();
                    data.remove("password");
                    data.addProperty("token", server.issueToken(user));
                    ReportCardRoutes.subscription(server, data);
                    return StubServer.ok(data);
                }
            }
            return StubServer.fail(422, "No such user");
        });
        server.route("DELETE", "logout", call -> {
            server.dropToken(call.exchange.getRequestHeaders().getFirst("authorization").replaceFirst("^Bearer ", ""));
            return StubServer.ok(null);
        });
    }
}
