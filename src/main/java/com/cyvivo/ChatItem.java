package com.cyvivo;

/**
 * One chat message. type is "out" for the user's own messages and "in" for replies.
 */
public class ChatItem {
    String id;
    String type;
    String text;
    String datetime;

    /**
     * Stores the four values as given; nothing is checked, trimmed or copied.
     */
    public ChatItem(String id, String type, String text, String datetime) {
        this.id = id;
        this.type = type;
        this.text = text;
        this.datetime = datetime;
    }
}
