/*
 * Holds a user type and a code as an Integer pair.
 */
package in.gov.belvavio.Scanner.util;

import android.support.v4.util.Pair;

public class IntPair extends Pair<Integer, Integer> {
    public IntPair(int user_type, int code) {
        super(user_type, code);
    }
}
