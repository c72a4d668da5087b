/*
 * Wraps a list of grade names with getter and setter, and exposes the constant string "Grades" as
 * GRADE_NODE.
 */
package in.gov.belvavio.model;

import java.util.List;

public class Grades {

    public static final String GRADE_NODE = "Grades";
    private List<String> gradeName;

    public Grades(List<String> gradeName) {
        this.gradeName = gradeName;
    }

    public List<String> getGradeName() {
        return gradeName;
    }

    public void setGradeName(List<String> gradeName) {
        this.gradeName = gradeName;
    }
}
