package com.valrarel.app.ui.interfacee;

/**
 * Single-method callback taking a position; no range or bounds check is made on it.
 */
public interface OnClickItem {
    void onClick(int position);
}
