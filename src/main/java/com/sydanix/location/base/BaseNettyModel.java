/*
 * A plain getter-and-setter bean with no logic: both fields start as null and hold whatever a
 * setter or the parser puts there.
 */
package com.sydanix.location.base;

/**
 * Common envelope of every socket message: type and authorization.
 */
public class BaseNettyModel {
    private String type;
    private String authorization;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }
}
