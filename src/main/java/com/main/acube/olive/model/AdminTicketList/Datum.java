package com.main.acube.olive.model.AdminTicketList;

/**
 * A row of the admin's ticket list: the same fields as a row of the user's lists.
 */
public class Datum extends com.main.acube.olive.model.TicketList.Datum {
}
