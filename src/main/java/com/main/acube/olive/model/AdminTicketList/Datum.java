package com.main.acube.olive.model.AdminTicketList;

public class Datum {

    private Integer id;
    private String ticketId;
    private String status;
    private String createdAt;

    public Integer getId() {
        return id;
    }

    public String getTicketId() {
        return ticketId;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
