/*
 * Carries one feed activity's values as strings, set from a server reply and read by the list, map
 * and details screens. Unlike the account models, no field has a start value, so every getter
 * returns null until its setter has run.
 */
package com.bralerio.feed;

/**
 * One activity of the news feed, the map or an activity's details.
 */
public class FeedListModel {

    private String userId;
    private String feedId;
    private String userName;
    private String userImage;
    /**
     * Distance is text as received; its unit and format are not fixed here.
     */
    private String distance;
    /**
     * The participant count is a string, for example "4", and must be parsed before any
     * arithmetic.
     */
    private String fitnessParticipants;
    private String activityDuration;
    /**
     * placeName and activityPlace are separate fields with separate setters; one is never copied
     * into the other.
     */
    private String placeName;
    private String typeName;
    private String skill;
    /**
     * Date and time are separate strings; nothing here parses or combines them, so their formats
     * are whatever the setter was given.
     */
    private String startDate;
    private String startTime;
    /**
     * A count kept as text, like the participant count.
     */
    private String feedCount;
    /**
     * Follow state as a raw string; this class gives it no meaning.
     */
    private String isFollowing;
    private String status;
    private String activityPlace;
    private String details;
    /**
     * location is a text field apart from latitude and longitude; nothing here keeps them
     * consistent.
     */
    private String location;
    private String activityName;
    /**
     * Coordinates are text, for example "51.5"; Double.parseDouble on an unset field throws
     * NullPointerException, so callers must set or check both first.
     */
    private String latitude;
    private String longitude;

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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getFitnessParticipants() {
        return fitnessParticipants;
    }

    public void setFitnessParticipants(String fitnessParticipants) {
        this.fitnessParticipants = fitnessParticipants;
    }

    public String getActivityDuration() {
        return activityDuration;
    }

    public void setActivityDuration(String activityDuration) {
        this.activityDuration = activityDuration;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getSkill() {
        return skill;
    }

    public void setSkill(String skill) {
        this.skill = skill;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getFeedCount() {
        return feedCount;
    }

    public void setFeedCount(String feedCount) {
        this.feedCount = feedCount;
    }

    public String getIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(String isFollowing) {
        this.isFollowing = isFollowing;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getActivityPlace() {
        return activityPlace;
    }

    public void setActivityPlace(String activityPlace) {
        this.activityPlace = activityPlace;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
