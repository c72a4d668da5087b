/*
 * Shows a date picker that opens on today and does not allow future dates. It reports the chosen
 * day as a year-month-day string, or an empty string when the user presses Clear. Callers register
 * an IGetSelectedDate together with a view id, and the id is passed back with each result, so one
 * listener can serve several date fields.
 */
package in.gov.belvavio.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.DatePicker;

import in.gov.belvavio.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private int year;
    private int month;
    private int day;
    private Calendar calendar;
    private Calendar minCalendar;
    private Calendar maxCalendar;
    public IGetSelectedDate iGetSelectedDate;
    /**
     * Id handed back with each result so the listener can tell which field asked for the date.
     */
    private int viewId;

    DatePickerDialog.OnDateSetListener onDateSetListener;

    // To Know which date view current date selection is from
    public void setIGetSelectedDate(IGetSelectedDate iGetSelectedDate, int viewId) {
        this.iGetSelectedDate = iGetSelectedDate;
        this.viewId = viewId;
    }

    public DatePickerFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker


        final Calendar c = Calendar.getInstance();
        // These fields only seed the picker here; onDateSet overwrites them with the chosen date.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog pickerDialog = new DatePickerDialog(this.getActivity(), R.style.MyDialogTheme, this, year,
                month, day);

        pickerDialog.getWindow().getAttributes();

        // Sizes the pickerDialog window to its content
        pickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Clear sends an empty string instead of a date and cancels the dialog, so no date is set.
        pickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Clear",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            if (iGetSelectedDate != null) {
                                iGetSelectedDate.getDate("", viewId);
                            }
                            dialog.cancel();
                        }
                    }
                });

        // Dates after the current moment cannot be picked.
        pickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        pickerDialog.getDatePicker().getDayOfMonth();

        // The dialog is its own click listener, so Ok makes DatePickerDialog pass the picked date
        // to onDateSet on this fragment.
        pickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", pickerDialog);

        return pickerDialog;

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        this.year = year;
        // The picker's month is zero-based, so one is added, and no parts are zero-padded. For
        // example, 5 March 2021 arrives as month 2 and is reported as "2021-3-5".
        this.month = month + 1;
        this.day = dayOfMonth;
        if (iGetSelectedDate != null)
            iGetSelectedDate.getDate(this.year + "-" + this.month + "-" + this.day, this.viewId);
        dismiss();
    }

    /**
     * To know which date view current date selection is from
     */
    public interface IGetSelectedDate {
        /**
         * date is "" after Clear and otherwise has the form year-month-day; view is the id given
         * to setIGetSelectedDate.
         */
        void getDate(String date, int view);
    }

}
