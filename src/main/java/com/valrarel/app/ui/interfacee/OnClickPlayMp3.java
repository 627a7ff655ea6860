package com.valrarel.app.ui.interfacee;

/**
 * play true: start the voice note of the order at position; false: pause it.
 */
public interface OnClickPlayMp3 {
    void onPlay(int position, boolean play);
}
