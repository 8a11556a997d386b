/*
 * Gson target for the admin ticket list reply: a list of rows under data.
 */
package com.main.acube.olive.model.AdminTicketList;

import java.util.List;

public class AdminTicketListResponseModel {

    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }
}
