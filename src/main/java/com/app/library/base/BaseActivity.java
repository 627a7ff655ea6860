/*
 * A FragmentActivity base for the app's screens, with a static helper that builds a bottom sheet,
 * shows it and returns it so the caller can dismiss it later.
 */
package com.app.library.base;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;

public class BaseActivity extends FragmentActivity {

    /**
     * Shows a bottom sheet with the menu's items; icon -1 means none.
     */
    public static BottomSheet bottomSheet(Context context, String title, int icon, BottomSheetMenu menu, BottomSheetListener listener) {
        BottomSheet sheet = new BottomSheet(context, title, icon, menu, listener);
        sheet.show();
        return sheet;
    }
}
