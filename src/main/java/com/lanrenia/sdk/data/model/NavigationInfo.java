/*
 * Describes one navigation entry with a title, a target URL, two pairs of icon references, a
 * dynamic flag and a selected flag. It is a plain mutable bean, not Parcelable; getUrl and the two
 * icon-URL getters return an empty string for null or empty values.
 */
package com.lanrenia.sdk.data.model;

import android.text.TextUtils;

/**
 * 一级、二级栏目
 */

public class NavigationInfo {
    private String title;
    private String url;
    private String iconResN;
    private String iconResP;
    private String iconUrlN;
    private String iconUrlP;
    private boolean dynamic;
    /**
     * Starts false, so a new entry is unselected until setSelected(true) is called.
     */
    private boolean selected=false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        if (TextUtils.isEmpty(url))
            return "";
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrlN() {
        if (TextUtils.isEmpty(iconUrlN))
            return "";
        // Backslashes are removed and the cleaned value is saved back, so a stored a\/b.png is
        // returned as a/b.png from then on; getIconUrlP does the same.
        if (iconUrlN.contains("\\")) {
            iconUrlN = iconUrlN.replace("\\", "");
        }
        return iconUrlN;
    }

    public void setIconUrlN(String iconUrlN) {
        this.iconUrlN = iconUrlN;
    }

    public String getIconUrlP() {
        if (TextUtils.isEmpty(iconUrlP))
            return "";
        if (iconUrlP.contains("\\")) {
            iconUrlP = iconUrlP.replace("\\", "");
        }
        return iconUrlP;
    }

    public void setIconUrlP(String iconUrlP) {
        this.iconUrlP = iconUrlP;
    }

    /**
     * The resource-name getters have no empty-string fallback and may return null.
     */
    public String getIconResN() {
        return iconResN;
    }

    public void setIconResN(String iconResN) {
        this.iconResN = iconResN;
    }

    public String getIconResP() {
        return iconResP;
    }

    public void setIconResP(String iconResP) {
        this.iconResP = iconResP;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
