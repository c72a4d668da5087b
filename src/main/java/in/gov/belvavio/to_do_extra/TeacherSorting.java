/*
 * Orders users by name with case ignored, so "b" and "B" compare equal; a null name throws.
 */
package in.gov.belvavio.to_do_extra;

import in.gov.belvavio.model.User;

import java.util.Comparator;

/**
 * Orders teachers by name, ignoring case.
 */
public class TeacherSorting implements Comparator<User> {

    @Override
    public int compare(User first, User second) {
        return first.getName().compareToIgnoreCase(second.getName());
    }
}
