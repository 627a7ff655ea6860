/*
 * Single-method callback interface whose implementer receives an int position.
 */
package com.valrarel.app.ui.interfacee;

public interface OnChangeTruck {
    void onClick(int position);

}
