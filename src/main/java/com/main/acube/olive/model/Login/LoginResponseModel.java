/*
 * Gson target for the customer login reply, with the user under data.
 */
package com.main.acube.olive.model.Login;

public class LoginResponseModel {

    private Data data;

    public Data getData() {
        return data;
    }
}
