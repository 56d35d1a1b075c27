/*
 * Pairs a profile id with one photo name, both fixed at construction and exposed only by getters.
 */
package model;

public class ProfilePhoto {

    private String profileId;
    private String profilePhoto;

    public ProfilePhoto(String profileId, String profilePhoto) {
        this.profileId = profileId;
        this.profilePhoto = profilePhoto;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }
}
