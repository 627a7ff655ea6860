/*
 * Stand-in for the BottomSheet library (com.kennyc.bottomsheet), which no registry here serves.
 */
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
    void onSheetShown(BottomSheet bottomSheet);

    void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item);

    void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item, int position);

    void onSheetDismissed(BottomSheet bottomSheet, int dismissEvent);
}
