/*
 * Builds a message by walking a snapshot's children and matching each key to a field. Unknown keys
 * are skipped, and a key that is absent leaves its field null.
 */
package com.cyvaren.app.server.model;

import com.google.firebase.database.DataSnapshot;

/** One live chat message as the server writes it under the Realtime Database's "messages" node. */
public class FirebaseChatEntity {
    public String type;
    public Integer sender_id;
    public Integer receiver_id;
    public Integer message_id;
    public String sender_name;
    public String message;
    public String sent_at;
    public String avatar;

    public FirebaseChatEntity(Iterable<DataSnapshot> children) {
        for (DataSnapshot child : children) {
            Object value = child.getValue();
            switch (child.getKey()) {
                // String.valueOf turns any value into text; for example, a number 5 becomes "5".
                case "type": type = String.valueOf(value); break;
                case "sender_id": sender_id = toInteger(value); break;
                case "receiver_id": receiver_id = toInteger(value); break;
                case "message_id": message_id = toInteger(value); break;
                case "sender_name": sender_name = String.valueOf(value); break;
                case "message": message = String.valueOf(value); break;
                case "sent_at": sent_at = String.valueOf(value); break;
                case "avatar": avatar = String.valueOf(value); break;
                default: break;
            }
        }
    }

    /**
     * A Number is cut to an int, so 12.0 gives 12. Anything else is parsed from its text, so "15"
     * gives 15.
     */
    private static Integer toInteger(Object value) {
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(String.valueOf(value));
    }
}
