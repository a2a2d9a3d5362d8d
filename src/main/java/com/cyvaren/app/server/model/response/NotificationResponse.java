package com.cyvaren.app.server.model.response;

/** One school notification: its title, the sender's avatar URL, the HTML body, the sent time and an attachment URL. */
public class NotificationResponse {
    public String title;
    public String senderAvatar;
    public String body;
    public String sentAt;
    public String attachment;
}
