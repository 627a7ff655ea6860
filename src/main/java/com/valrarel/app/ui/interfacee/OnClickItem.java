package com.valrarel.app.ui.interfacee;

/**
 * Single-method callback taking a position; the shown code sets no range or bounds check on it.
 */
public interface OnClickItem {
    void onClick(int position);
}
