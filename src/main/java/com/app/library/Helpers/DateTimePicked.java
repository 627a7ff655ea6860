/*
 * Callback that HelperUtils' date and time dialogs call with the filled DateTimeModel.
 */
package com.app.library.Helpers;

import com.app.library.DateTimeModel;

public interface DateTimePicked {
    void onDatePicked(DateTimeModel dateTimeModel);

    void onTimePicked(DateTimeModel dateTimeModel);
}
