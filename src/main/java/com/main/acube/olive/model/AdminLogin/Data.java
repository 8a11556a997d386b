/*
 * Inner part of the admin login reply, carrying the access token string.
 */
package com.main.acube.olive.model.AdminLogin;

public class Data {

    private String token;

    public String getToken() {
        return token;
    }
}
