// Stand-in for SpinnerDatePicker's dialog; the app only implements its listener type.
package com.tsongkha.spinnerdatepicker;

public class DatePickerDialog {
    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private DatePickerDialog() {
    }
}
