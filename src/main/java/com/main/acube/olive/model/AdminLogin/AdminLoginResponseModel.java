/*
 * Gson target for the admin login reply, whose data holds the token.
 */
package com.main.acube.olive.model.AdminLogin;

public class AdminLoginResponseModel {

    private Data data;

    public Data getData() {
        return data;
    }
}
