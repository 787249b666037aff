/*
 * Holds one activity row as plain strings plus a long count of people joined. Callers fill it
 * through setters, and list adapters such as CompletedListAdapter read it back through getters. No
 * setter checks or converts its input, so every value keeps the form the caller passed. Flags such
 * as isRated and joinStatus are held as text, not booleans, so readers compare strings.
 */
package com.bralerio.activity;

public class ActivityListModel {
    /**
     * Fields are package-private, so classes in this package can read or write them directly
     * without the accessors.
     */
    String userName;
    String userImage;
    String activityPlace;
    String activityType;
    String edit;
    String startTime;
    String startDate;
    String feedId;
    String userId;
    String joinStatus;
    String userEmail;
    String quickbloxId;
    /**
     * Read as text: CompletedListAdapter treats "false", in any letter case, as not yet rated and
     * any other value as rated.
     */
    String isRated;
    /**
     * Stored as text and parsed to a float only when shown; CompletedListAdapter turns a value
     * that is not a number into zero stars.
     */
    String avgRating;
    String requestStatus;
    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    /**
     * The only numeric field; it stays 0 until setTotalJoined is called.
     */
    long totalJoined;

    public String getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(String avgRating) {
        this.avgRating = avgRating;
    }

    public String getIsRated() {
        return isRated;
    }

    public void setIsRated(String isRated) {
        this.isRated = isRated;
    }

    public String getUserId() {

        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getActivityPlace() {
        return activityPlace;
    }

    public void setActivityPlace(String activityPlace) {
        this.activityPlace = activityPlace;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getEdit() {
        return edit;
    }

    public void setEdit(String edit) {
        this.edit = edit;
    }

    public String getJoinStatus() {
        return joinStatus;
    }

    public void setJoinStatus(String joinStatus) {
        this.joinStatus = joinStatus;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserEmail() {

        return userEmail;
    }

    /**
     * The getter capitalizes the B and the setter does not, so code that pairs accessors by name
     * will not match these two.
     */
    public  String getQuickBloxId() {
        return quickbloxId;
    }

    public void  setQuickbloxId(String quickbloxId) {
        this.quickbloxId = quickbloxId;
    }

    public long getTotalJoined() {
        return totalJoined;
    }

    public void setTotalJoined(long totalJoined) {
        this.totalJoined = totalJoined;
    }

}
