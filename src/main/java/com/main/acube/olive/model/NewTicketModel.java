/*
 * Holds the fields of a new-ticket request and is sent as the request body of doCreateTicket in
 * APIInterface.
 */
package com.main.acube.olive.model;

import com.google.gson.JsonArray;

public class NewTicketModel {

    String name;
    String mobile;
    String address;
    String comments;
    String audio;
    int user_id;
    int status;
    /**
     * Image ids, held as a Gson JsonArray.
     */
    JsonArray imageId;

    public NewTicketModel(String name, String mobile, String address, String comments, String audio, int user_id, int status, JsonArray imageId) {
        this.name = name;
        this.mobile = mobile;
        this.address = address;
        this.comments = comments;
        this.audio = audio;
        this.user_id = user_id;
        this.status = status;
        this.imageId = imageId;
    }
}
