/*
 * Fixed row data for InfoAdapter: a label, a result text and the drawable name that picks its
 * icon.
 */
package com.jalmetra.rootchecker;

public final class InfoItem {

    final String infoType;
    final String infoResult;
    final String iconName;

    public InfoItem(String infoType, String infoResult, String iconName) {
        this.infoType = infoType;
        this.infoResult = infoResult;
        this.iconName = iconName;
    }
}
