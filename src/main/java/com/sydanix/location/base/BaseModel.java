/*
 * Reply models extend this bean and add their own data. MsgFragment and MyFragment check
 * isSucceeded first and otherwise pass statusCode and errors to ToastUtils.showErrorToast.
 */
package com.sydanix.location.base;

/**
 * Common envelope of every REST reply: succeeded, statusCode and errors.
 */
public class BaseModel {
    private boolean succeeded;
    private int statusCode;
    private String errors;

    public boolean isSucceeded() {
        return succeeded;
    }

    public void setSucceeded(boolean succeeded) {
        this.succeeded = succeeded;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrors() {
        return errors;
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }
}
