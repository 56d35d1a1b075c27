/*
 * Carries one row of a chat list as strings given once to the constructor: the member the row
 * belongs to, who they are chatting with, that member's name and photo, a message text and its
 * date. No setters exist, so a changed row means a new object.
 */
package model;

public class ChatSummary {

    private String memberId;
    private String chattingWith;
    private String memberName;
    private String message;
    private String profilePhoto;
    private String date;

    public ChatSummary(String memberId, String chattingWith, String memberName, String message, String profilePhoto, String date) {
        this.memberId = memberId;
        this.chattingWith = chattingWith;
        this.memberName = memberName;
        this.message = message;
        this.profilePhoto = profilePhoto;
        this.date = date;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getChattingWith() {
        return chattingWith;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getMessage() {
        return message;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public String getDate() {
        return date;
    }
}
