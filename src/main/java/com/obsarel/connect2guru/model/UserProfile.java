/*
 * Holds one user's profile as plain fields, built either by the eight-argument constructor or
 * empty and then filled through setters. Every getter returns the stored value unchanged and every
 * setter overwrites it without validation, so no field depends on another, and the two fetch
 * counts are not kept in any relation to each other. toString renders the fields as text for
 * display or logging.
 */
package com.obsarel.connect2guru.model;

public class UserProfile {

    /**
     * The int ids default to 0 when not set, so a stored 0 cannot be told apart from an id that
     * was never set.
     */
    private int user_id, location_id;
    /**
     * All these strings, latitude and longitude included, are stored as text and default to null;
     * callers that need numeric coordinates must parse them.
     */
    private String user_name,user_email,user_dob, user_lat,user_lng,user_photo,user_gender,user_contactno,user_friends,notification_id;
    private int total_fetch_count,current_fetch_count;

    /**
     * The first two parameters are both int, with location_id before user_id, so swapped arguments
     * still compile. Gender, contact number, friends, notification id and both counts are left at
     * their defaults and need their setters.
     */
    public UserProfile(int location_id, int user_id, String user_name,
                       String user_email, String user_dob, String user_lat, String user_lng, String user_photo){
        this.location_id = location_id;
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_email = user_email;
        this.user_dob = user_dob;
        this.user_lat = user_lat;
        this.user_lng = user_lng;
        this.user_photo = user_photo;
    }

    /**
     * Leaves every int at 0 and every String at null, so a profile built this way needs its
     * setters called before its getters return real data.
     */
    public UserProfile()
    {}

    public String getUser_contactno() {
        return user_contactno;
    }

    public void setUser_contactno(String user_contactno) {
        this.user_contactno = user_contactno;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_dob() {
        return user_dob;
    }

    public void setUser_dob(String user_dob) {
        this.user_dob = user_dob;
    }

    public String getUser_lat() {
        return user_lat;
    }

    public void setUser_lat(String user_lat) {
        this.user_lat = user_lat;
    }

    public String getUser_lng() {
        return user_lng;
    }

    public void setUser_lng(String user_lng) {
        this.user_lng = user_lng;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public int getLocation_id() {
        return location_id;
    }

    public void setLocation_id(int location_id) {
        this.location_id = location_id;
    }

    public String getUser_gender() {
        return user_gender;
    }

    public void setUser_gender(String user_gender) {
        this.user_gender = user_gender;
    }

    public String getUser_friends() {
        return user_friends;
    }

    public void setUser_friends(String user_friends) {
        this.user_friends = user_friends;
    }

    public int getTotal_fetch_count() {
        return total_fetch_count;
    }

    public void setTotal_fetch_count(int total_fetch_count) {
        this.total_fetch_count = total_fetch_count;
    }

    public int getCurrent_fetch_count() {
        return current_fetch_count;
    }

    public void setCurrent_fetch_count(int current_fetch_count) {
        this.current_fetch_count = current_fetch_count;
    }

    public String getNotification_id() {
        return notification_id;
    }

    public void setNotification_id(String notification_id){
        this.notification_id = notification_id;
    }

    @Override
    public String toString() {
        // Lists every field except notification_id. Null strings appear as the word null inside
        // the quotes, for example user_gender='null', so an unset field and a field holding the
        // text null look alike here.
        return "UserProfile{" +
                "user_id=" + user_id +
                ", location_id=" + location_id +
                ", user_name='" + user_name + '\'' +
                ", user_email='" + user_email + '\'' +
                ", user_dob='" + user_dob + '\'' +
                ", user_lat='" + user_lat + '\'' +
                ", user_lng='" + user_lng + '\'' +
                ", user_photo='" + user_photo + '\'' +
                ", total_fetch_count=" + total_fetch_count +
                ", current_fetch_count=" + current_fetch_count +
                ", user_gender='" + user_gender + '\'' +
                ", user_contactno='" + user_contactno + '\'' +
                ", user_friends='" + user_friends + '\'' +
                '}';
    }

}
