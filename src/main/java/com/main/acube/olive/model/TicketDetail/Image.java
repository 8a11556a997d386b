/*
 * One image of a ticket, carried as a single string field.
 */
package com.main.acube.olive.model.TicketDetail;

public class Image {

    private String image;

    public String getImage() {
        return image;
    }
}
