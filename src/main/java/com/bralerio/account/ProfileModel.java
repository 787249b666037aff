/*
 * Holds one user's profile as text fields, filled by setters from a server reply and read by the
 * screens that show it. No value is parsed, checked or converted here: counts, age and flags stay
 * strings exactly as stored.
 */
package com.bralerio.account;

/**
 * A user's profile as the server's viewProfile returns it. Fields start as "", never null.
 */
public class ProfileModel {

    private String email = "";
    private String userName = "";
    private String mobile = "";
    private String profilePicture = "";
    /**
     * Age is a string like every other field; no number parsing or range check happens in this
     * class.
     */
    private String age = "";
    private String gender = "";
    /**
     * Location is one free string, unlike FeedListModel's separate latitude and longitude.
     */
    private String location = "";
    private String affiliation = "";
    private String goals = "";
    private String favActivitiy = "";
    private String favWorkout = "";
    private String bio = "";
    private String repRating = "";
    /**
     * Follower, following and activity totals are counts held as text, for example "12"; a caller
     * wanting arithmetic must parse them.
     */
    private String totalFollower = "";
    private String totalFollowing = "";
    private String totalActivity = "";
    /**
     * fitnessPro and approvedFitnessPro are separate flags, each set on its own; this class gives
     * no meaning to their values.
     */
    private String fitnessPro = "";
    private String approvedFitnessPro = "";
    /**
     * The follow state is kept as whatever string was set; comparing it to a value is left to
     * callers.
     */
    private String isFollowing = "";

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        // Setters store the value as given, so passing null replaces the "" start value and the
        // getter then returns null.
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(String affiliation) {
        this.affiliation = affiliation;
    }

    public String getGoals() {
        return goals;
    }

    public void setGoals(String goals) {
        this.goals = goals;
    }

    public String getFavActivitiy() {
        return favActivitiy;
    }

    public void setFavActivitiy(String favActivitiy) {
        this.favActivitiy = favActivitiy;
    }

    public String getFavWorkout() {
        return favWorkout;
    }

    public void setFavWorkout(String favWorkout) {
        this.favWorkout = favWorkout;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setRepRating(String repRating) {
        this.repRating = repRating;
    }

    public String getTotalFollower() {
        return totalFollower;
    }

    public void setTotalFollower(String totalFollower) {
        this.totalFollower = totalFollower;
    }

    public String getTotalFollowing() {
        return totalFollowing;
    }

    public void setTotalFollowing(String totalFollowing) {
        this.totalFollowing = totalFollowing;
    }

    public String getTotalActivity() {
        return totalActivity;
    }

    public void setTotalActivity(String totalActivity) {
        this.totalActivity = totalActivity;
    }

    public String getFitnessPro() {
        return fitnessPro;
    }

    public void setFitnessPro(String fitnessPro) {
        this.fitnessPro = fitnessPro;
    }

    public void setApprovedFitnessPro(String approvedFitnessPro) {
        this.approvedFitnessPro = approvedFitnessPro;
    }

    public String getIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(String isFollowing) {
        this.isFollowing = isFollowing;
    }
}
