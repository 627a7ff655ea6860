/*
 * Stand-in for the BottomSheet library (com.kennyc.bottomsheet), which no registry here serves: a
 * dialog at the bottom of the screen that lists a menu's items and tells its listener when it is
 * shown, an item is picked and it is dismissed.
 */
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kennyc.bottomsheet.menu.BottomSheetMenu;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {

    public static final int DISMISS_EVENT_SWIPE = 0;
    public static final int DISMISS_EVENT_ITEM_SELECTED = 1;

    /**
     * Any dismissal not caused by picking an item, such as back or an outside touch, is reported
     * as DISMISS_EVENT_SWIPE, since this plain Dialog cannot be swiped away as the library's sheet
     * can.
     */
    private int dismissEvent = DISMISS_EVENT_SWIPE;

    public BottomSheet(Context context, String title, int icon, BottomSheetMenu menu, final BottomSheetListener listener) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setPadding(32, 32, 32, 16);
        if (icon != -1)
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0);
        root.addView(titleView);
        final List<MenuItem> items = new ArrayList<>();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            items.add(menu.getMenu().getItem(i));
            titles.add(menu.getMenu().getItem(i).getTitle());
        }
        // Shows item titles only, without the icons the library's sheet draws.
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            listener.onSheetItemSelected(this, items.get(position));
            listener.onSheetItemSelected(this, items.get(position), position);
            dismissEvent = DISMISS_EVENT_ITEM_SELECTED;
            dismiss();
        });
        root.addView(list);
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnShowListener(dialog -> listener.onSheetShown(this));
        setOnDismissListener(dialog -> listener.onSheetDismissed(this, dismissEvent));
    }
}
