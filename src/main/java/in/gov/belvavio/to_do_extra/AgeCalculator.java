/*
 * Gives the age in years from a yyyy-M-d birth date: the year difference, one less before the
 * birth day of year; bad text throws ParseException.
 */
package in.gov.belvavio.to_do_extra;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Age in whole years from a date of birth written "yyyy-M-d".
 */
public class AgeCalculator {

    public static int getAge(String dob) throws ParseException {
        Calendar birth = Calendar.getInstance();
        birth.setTime(new SimpleDateFormat("yyyy-M-d").parse(dob));
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // E.g. birth day-of-year 152 and today 100: the birthday has not come yet this year, so
        // one is subtracted.
        if (today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }
}
