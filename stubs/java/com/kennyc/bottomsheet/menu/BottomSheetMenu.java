/*
 * Stand-in for the BottomSheet library (com.kennyc.bottomsheet), which no registry here serves:
 * the items a sheet lists.
 */
package com.kennyc.bottomsheet.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class BottomSheetMenu {

    private final Menu menu;

    public BottomSheetMenu(Context context) {
        menu = new PopupMenu(context, new View(context)).getMenu();
    }

    public MenuItem add(CharSequence title) {
        return menu.add(title);
    }

    public Menu getMenu() {
        return menu;
    }
}
