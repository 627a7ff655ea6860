package com.valrarel.app.ui.interfacee;

/**
 * Callback carrying two indices: the position of a row, and the index of an entry within it.
 */
public interface OnClickItem2 {
    void onClick(int position, int index);
}
