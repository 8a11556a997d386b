/*
 * Gson target for the ticket detail reply, with the ticket under data.
 */
package com.main.acube.olive.model.TicketDetail;

public class TicketDetailResponseModel {

    private Data data;

    public Data getData() {
        return data;
    }
}
