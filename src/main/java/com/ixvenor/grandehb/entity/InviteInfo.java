/*
 * Read-only holder of two strings; with no setters, only the JSON converter fills them, and a
 * missing field stays null.
 */
package com.ixvenor.grandehb.entity;

/**
 * The broker's name and approval state ("2" is approved), from the broker-info call.
 */
public class InviteInfo {
    private String brokerName;
    private String approveState;

    public String getBrokerName() {
        return brokerName;
    }

    public String getApproveState() {
        return approveState;
    }
}
