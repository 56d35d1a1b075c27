/*
 * Holds one chat message as plain strings: the chat, sender and receiver ids, the text and its
 * date. Only sender, text and date can be read back, through the getters below.
 */
package model;

public class ChatMessage {

    private String chatId;
    private String senderId;
    private String receiverId;
    private String message;
    private String date;

    public ChatMessage(String chatId, String senderId, String receiverId, String message, String date) {
        this.chatId = chatId;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.message = message;
        this.date = date;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The date stays the string it was built with; nothing here parses or formats it.
     */
    public String getDate() {
        return date;
    }
}
