package com.valsalix.twogbrambooster.menu;

import android.graphics.drawable.Drawable;

/**
 * One item of the QuickAction popup: its id, its title and its icon.
 */
public class ActionItem {
    final int actionId;
    final String title;
    final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }
}
