/*
 * Gson target for the user's ticket list reply: a list of rows under data.
 */
package com.main.acube.olive.model.TicketList;

import java.util.List;

public class TicketListResponeModel {

    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
