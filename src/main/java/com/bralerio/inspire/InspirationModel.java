/*
 * Holds one post as plain fields with getters and setters, with no checks or logic. Every single
 * value is a String, counts and flags included. The two URL lists are kept by reference, so a
 * caller that changes a list after setting it also changes what the getter returns.
 */
package com.bralerio.inspire;

import java.util.ArrayList;

public class InspirationModel {

	
	/**
	 * All fields start null until a setter runs, and they have package access, so code in
	 * com.bralerio.inspire can bypass the accessors. Counts such as totalLikes and totalComments
	 * stay text and must be parsed before any arithmetic.
	 */
	String inspirationId,userId,email,firstName,userIamge,uploadMedia,totalLikes,message;
	String like,following,totalComments,inspirationMediaId,flag_video;
    /**
     * Both lists start null rather than empty. lstUploadImageUrl is reached through
     * getUploadImageUrl and setUploadImageUrl, and lstUploadMediaUrl through getUploadMediaUrls
     * and setUploadMediaUrls.
     */
    ArrayList<String> lstUploadImageUrl, lstUploadMediaUrl;


    public String getTotalComments() {
        return totalComments;
    }

    public void setTotalComments(String totalComments) {
        this.totalComments = totalComments;
    }

    public String getInspirationMediaId() {
        return inspirationMediaId;
    }

    public void setInspirationMediaId(String m_InspirationMediaId) {
        this.inspirationMediaId = m_InspirationMediaId;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public ArrayList<String> getUploadImageUrl() {
        return lstUploadImageUrl;
    }

    public void setUploadImageUrl(ArrayList<String> lstUploadImageUrl) {
        this.lstUploadImageUrl = lstUploadImageUrl;
    }



    public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getInspirationId() {
		return inspirationId;
	}
	public void setInspirationId(String inspirationId) {
		this.inspirationId = inspirationId;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getUserIamge() {
		return userIamge;
	}
	public void setUserIamge(String userIamge) {
		this.userIamge = userIamge;
	}
	public String getUploadMedia() {
		return uploadMedia;
	}
	public void setUploadMedia(String uploadMedia) {
		this.uploadMedia = uploadMedia;
	}

    public void setUploadMediaUrls(ArrayList<String> m_uploadMediaUrl){
        this.lstUploadMediaUrl = m_uploadMediaUrl;
    }

    public ArrayList<String> getUploadMediaUrls(){
        return this.lstUploadMediaUrl;
    }

    public String getFlag_video() {
        return flag_video;
    }

    public void setFlag_video(String flag_video) {
        this.flag_video = flag_video;
    }

    public String getLike() {
		return like;
	}
	public void setLike(String mLike) {
		this.like = mLike;
	}
	public String getTotalLikes() {
		return totalLikes;
	}
	public void setTotalLikes(String totalLikes) {
		this.totalLikes = totalLikes;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
}
