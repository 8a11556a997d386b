/*
 * User record from the login reply, carrying its id and its user type.
 */
package com.main.acube.olive.model.Login;

public class User {

    private Integer id;
    private Integer userType;

    public Integer getId() {
        return id;
    }

    public Integer getUserType() {
        return userType;
    }
}
