package com.cyvaren.app.server.model.response;

import java.io.Serializable;

/** A chat room in a contact list: the other person or group, its last message and unread count. */
public class GetMessagesRoomResponse implements Serializable, Comparable<GetMessagesRoomResponse> {
    public int id;
    public int senderId;
    public int receiverId;
    public int unRead;
    public String name;
    public String avatar;
    public String lastMessage;
    public String sentAt;
    public String user_type;
    public String designation;
    public String staff_or_admin;

    /** Newest conversation first; rooms with no message last. */
    @Override
    public int compareTo(GetMessagesRoomResponse other) {
        if (sentAt == null || other.sentAt == null) {
            return sentAt == null ? (other.sentAt == null ? 0 : 1) : -1;
        }
        return other.sentAt.compareTo(sentAt);
    }
}
