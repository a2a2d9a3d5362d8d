/*
 * Holds one chat message for display, filled either field by field after the no-argument
 * constructor or by copying the matching fields of a FirebaseChatEntity.
 */
package com.cyvaren.app.server.model.response;

import com.cyvaren.app.server.model.FirebaseChatEntity;

public class GetMessagesResponse {
    public Integer id;
    public Integer senderId;
    public String message;
    public String sentAt;
    public String senderName;
    public String avatar;

    public GetMessagesResponse() {
    }

    public GetMessagesResponse(FirebaseChatEntity entity) {
        id = entity.message_id;
        senderId = entity.sender_id;
        message = entity.message;
        sentAt = entity.sent_at;
        senderName = entity.sender_name;
        avatar = entity.avatar;
    }
}
