package com.main.acube.olive.service;

import android.app.Application;

/**
 * Holds what the screens hand on to each other: the logged-in user, the admin's access token and
 * the ticket that a list row opened.
 */
public class GlobalApplication extends Application {

    private Integer userID;
    private String phoneNum;
    private String accessToken;
    private Integer ticketID;

    public Integer getUserID() {
        return userID;
    }

    public void setUserID(Integer userID) {
        this.userID = userID;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getTicketID() {
        return ticketID;
    }

    public void setTicketID(Integer ticketID) {
        this.ticketID = ticketID;
    }
}
