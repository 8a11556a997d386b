/*
 * Owner of a ticket in the detail reply, giving only a mobile number.
 */
package com.main.acube.olive.model.TicketDetail;

public class User {

    private String mobile;

    public String getMobile() {
        return mobile;
    }
}
