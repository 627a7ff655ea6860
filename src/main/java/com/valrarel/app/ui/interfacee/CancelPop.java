package com.valrarel.app.ui.interfacee;

/**
 * Told when a popup has done its change, so its owner can reload.
 */
public interface CancelPop {
    void onCancel(boolean b);
}
