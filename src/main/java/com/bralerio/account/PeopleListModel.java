package com.bralerio.account;

/**
 * One user in a people list (followers, following, search, chat users). Fields start as "", never null.
 */
public class PeopleListModel {

    private String userId = "";
    private String userName = "";
    private String email = "";
    private String userImage = "";
    private String isFollowing = "";
    private String quickBloxId = "";

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(String isFollowing) {
        this.isFollowing = isFollowing;
    }

    /** The user's chat (QuickBlox) id; callers spell the setter and getter differently. */
    public String getQuickbloxId() {
        return quickBloxId;
    }

    public void setQuickBloxId(String quickBloxId) {
        this.quickBloxId = quickBloxId;
    }
}
