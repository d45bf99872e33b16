// Stand-in for SpinnerDatePicker's date picker view (the library is not served here); the app only
// receives it in OnDateSetListener.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.widget.FrameLayout;

public class DatePicker extends FrameLayout {
    public DatePicker(Context context) {
        super(context);
    }
}
