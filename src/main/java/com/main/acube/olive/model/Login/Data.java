/*
 * Inner part of the customer login reply, wrapping the logged-in user record.
 */
package com.main.acube.olive.model.Login;

public class Data {

    private User user;

    public User getUser() {
        return user;
    }
}
