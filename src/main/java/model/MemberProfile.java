/*
 * Carries one member's profile for display, all as strings: identity, date of birth, height,
 * education, occupation, religion, caste and subcaste, city, state and country, a photo name, and
 * the viewer's shortlist and chat status for that member. Every value is set once in the
 * constructor. The shortlist status alone has a setter, so a shortlist toggle can change it in
 * place, while the chat status stays as it was loaded.
 */
package model;

public class MemberProfile {

    private String memberId;
    private String memberName;
    private String memberDob;
    private String memberHeight;
    private String memberEducation;
    private String memberOccupation;
    private String memberReligion;
    private String memberCaste;
    private String memberSubcaste;
    private String cityName;
    private String stateName;
    private String countryName;
    private String memberProfilePhoto;
    private String shortlistStatus;
    private String chatStatus;

    /**
     * All fifteen arguments are strings taken in the order of the fields, so two swapped arguments
     * still compile and quietly put a value under the wrong label; callers must keep this exact
     * order.
     */
    public MemberProfile(String memberId, String memberName, String memberDob, String memberHeight, String memberEducation, String memberOccupation, String memberReligion, String memberCaste, String memberSubcaste, String cityName, String stateName, String countryName, String memberProfilePhoto, String shortlistStatus, String chatStatus) {
        this.memberId = memberId;
        this.memberName = memberName;
        this.memberDob = memberDob;
        this.memberHeight = memberHeight;
        this.memberEducation = memberEducation;
        this.memberOccupation = memberOccupation;
        this.memberReligion = memberReligion;
        this.memberCaste = memberCaste;
        this.memberSubcaste = memberSubcaste;
        this.cityName = cityName;
        this.stateName = stateName;
        this.countryName = countryName;
        this.memberProfilePhoto = memberProfilePhoto;
        this.shortlistStatus = shortlistStatus;
        this.chatStatus = chatStatus;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    /**
     * Returned raw; nothing here checks that it is a usable date, so an empty or malformed value
     * reaches whatever computes an age from it.
     */
    public String getMemberDob() {
        return memberDob;
    }

    public String getMemberHeight() {
        return memberHeight;
    }

    public String getMemberEducation() {
        return memberEducation;
    }

    public String getMemberOccupation() {
        return memberOccupation;
    }

    public String getMemberReligion() {
        return memberReligion;
    }

    public String getMemberCaste() {
        return memberCaste;
    }

    public String getMemberSubcaste() {
        return memberSubcaste;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getMemberProfilePhoto() {
        return memberProfilePhoto;
    }

    public String getShortlistStatus() {
        return shortlistStatus;
    }

    /**
     * The only setter; the card and the profile screen can flip this after a shortlist toggle
     * without rebuilding the object.
     */
    public void setShortlistStatus(String shortlistStatus) {
        this.shortlistStatus = shortlistStatus;
    }

    public String getChatStatus() {
        return chatStatus;
    }
}
