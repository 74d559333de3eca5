/*
 * Immutable tab request carrying a single tab index fixed at construction.
 */
package com.ixvenor.grandehb.entity;

/**
 * Asks MainActivity to switch the bottom tab: 0 home, 1 info, 2 recommended, 3 mine.
 */
public class ClickBtnType {
    private final int type;

    public ClickBtnType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
