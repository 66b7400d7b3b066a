/*
 * Each added item becomes a TextView appended to one LinearLayout, and that layout is the popup
 * window's whole content, so the items appear in the order they were added. An item's position is
 * fixed when it is added, but the listener field is read only at click time, so the listener can
 * be set before or after the items are added. The popup itself is created once in the constructor
 * and is reused by every show and dismiss.
 */
package com.valsalix.twogbrambooster.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup menu shown by an anchor view. Each item shows its icon and title; a click closes the
 * popup and hands the item's position and action id to the listener.
 */
public class QuickAction {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final LinearLayout track;
    private final PopupWindow window;
    private OnActionItemClickListener listener;

    public QuickAction(Context context, int orientation) {
        this.context = context;
        track = new LinearLayout(context);
        track.setOrientation(orientation);
        track.setBackgroundColor(Color.parseColor("#303434"));
        // The last argument makes the window focusable, so while it is shown it takes input focus
        // from the activity.
        window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void addActionItem(final ActionItem action) {
        // The child count before the add becomes this item's position, so the first item gets 0
        // and the third gets 2; it is captured once in the click handler and never changes
        // afterwards.
        final int pos = track.getChildCount();
        TextView item = new TextView(context);
        item.setText(action.title);
        item.setTextColor(Color.WHITE);
        item.setGravity(Gravity.CENTER_VERTICAL);
        // These values are raw pixels and are not scaled by screen density.
        item.setPadding(24, 16, 48, 16);
        item.setCompoundDrawablePadding(24);
        item.setCompoundDrawablesWithIntrinsicBounds(action.icon, null, null, null);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the callback runs, so a listener that opens another
                // window or finishes the activity sees this one already gone.
                dismiss();
                // With no listener set, a click only closes the popup.
                if (listener != null) {
                    listener.onItemClick(QuickAction.this, pos, action.actionId);
                }
            }
        });
        track.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // The popup is placed below the anchor and aligned with its left edge.
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
