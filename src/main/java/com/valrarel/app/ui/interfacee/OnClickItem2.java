package com.valrarel.app.ui.interfacee;

/**
 * Callback carrying two indices, position and index; the shown code does not fix what index refers
 * to beyond being a second int.
 */
public interface OnClickItem2 {
    void onClick(int position, int index);
}
