// Stand-in for Firebase Messaging's RemoteMessage (the library is not served): a plain holder of
// what the push host hands over.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final String messageType;
    private final Notification notification;

    /**
     * A null title and body give no notification payload, so getNotification returns null.
     */
    public RemoteMessage(String from, Map<String, String> data, String messageType,
                         String title, String body) {
        this.from = from;
        this.data = data;
        this.messageType = messageType;
        if (title == null && body == null)
            this.notification = null;
        else
            this.notification = new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    /**
     * Gives null here if the message was built with null data, whereas the library's getData
     * returns an empty map.
     */
    public Map<String, String> getData() {
        return data;
    }

    public String getMessageType() {
        return messageType;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
