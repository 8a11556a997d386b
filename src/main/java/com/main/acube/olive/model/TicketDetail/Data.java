/*
 * Gson target for one ticket's details: the form fields, the voice note as a string, a status, the
 * owner's mobile number through user, and the ticket's list of images.
 */
package com.main.acube.olive.model.TicketDetail;

import java.util.List;

public class Data {

    private String name;
    private String address;
    private String comments;
    private String audio;
    private String status;
    private User user;
    private List<Image> images;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getComments() {
        return comments;
    }

    public String getAudio() {
        return audio;
    }

    public String getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }

    public List<Image> getImages() {
        return images;
    }
}
