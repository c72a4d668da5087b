/*
 * Fills a form from a Bundle: each registered view's tag is the Bundle key, and the stored string
 * is written into text fields or used to pick a radio button. InfoLoaderBuilder collects the views
 * in order, and build hands that same list to the loader, so loadInfo visits them in insertion
 * order. A text value shaped like two digits, two digits and four digits separated by slashes is
 * replaced by the result of calculateAge before display.
 */
package in.gov.belvavio.Helpers;

import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class InfoLoader {
    /**
     * Static, so every InfoLoader shares one Bundle, and constructing another loader replaces it
     * for all existing instances.
     */
    private static Bundle bundle;
    List<View> viewList;

    private InfoLoader(Bundle bundle, List<View> viewList) {
        this.viewList = viewList;
        InfoLoader.bundle = bundle;
    }

    public void loadInfo() {
        for (View view : viewList) {
            String key = view.getTag().toString();
            // Keys absent from the Bundle leave the view untouched; a key present with a null
            // string re-enables the view instead of filling it.
            if (bundle.containsKey(key)) {
                String data = bundle.getString(key);
                if (data != null) {
                    if (view instanceof TextInputEditText) {
                        TextInputEditText textInputEditText = (TextInputEditText) view;
                        if(isIndateFormat(data))
                            textInputEditText.setText(String.valueOf(calculateAge(data)));
                        else
                            textInputEditText.setText(data);
                        // A filled text field is disabled so the loaded value cannot be edited.
                        textInputEditText.setEnabled(false);
                    } else if (view instanceof RadioGroup) {
                        RadioGroup radioGroup = (RadioGroup) view;
                        for (int i = 0; i < radioGroup.getChildCount(); i++) {
                            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                            // Every child must be a RadioButton with a tag; the buttons whose tag
                            // equals the stored string are checked, and all others are cleared.
                            radioButton.setChecked(data.equals(radioButton.getTag().toString()));
                        }
                    }
                } else {
                    view.setEnabled(true);
                }
            }
        }
    }

    private boolean isIndateFormat(String data) {
        String datePattern = "\\d{2}/\\d{2}/\\d{4}";
        // matches needs the whole string to fit, so "28/07/1991" passes while "1/7/1991" or a
        // value with trailing text does not.
        return data.matches(datePattern);
    }

    // Uses fixed reference dates; the birthday argument is not read.
    private long calculateAge(String birthday) {
        java.util.Calendar dob = java.util.Calendar.getInstance();
        dob.set(1991, Calendar.JULY, 28);
        Calendar cal1 = java.util.Calendar.getInstance();
        cal1.set(1, Calendar.APRIL, 5);
        return cal1.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
    }

    private Date getSimplifiedDate(String date) {
        Date date1 = null;
        try {
            date1 = new SimpleDateFormat("dd/MM/yyyy").parse(date);
        } catch (Exception ex) {

        }
        return date1;
    }

    public static class InfoLoaderBuilder {
        List<View> viewList;
        Bundle bundle;

        public InfoLoaderBuilder(Bundle bundle) {
            this.bundle = bundle;
            init();
        }

        private void init() {
            viewList = new ArrayList<>();
        }

        public InfoLoaderBuilder add(View view) {
            viewList.add(view);
            return this;
        }

        public InfoLoader build() {
            // The builder's own list is passed, not a copy, so calling clearAll after build also
            // empties the built loader's views.
            return new InfoLoader(bundle, viewList);
        }

        public void clearAll(){
            viewList.clear();
        }
    }


}
