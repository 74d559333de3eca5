/*
 * Read-only user record filled only by the JSON converter; MainApp compares and tags by its id.
 */
package com.ixvenor.grandehb.entity;

/**
 * A user from the user-info call.
 */
public class UserInfo {
    private String id;
    private String approveState;

    public String getId() {
        return id;
    }

    public String getApproveState() {
        return approveState;
    }
}
