/*
 * Two callbacks: one delivers a list of state strings, the other a list of grade strings.
 */
package in.gov.belvavio.to_do_extra;

import java.util.List;

public interface IstatesGrades {
    void getAllStates(List<String> stateList);
    void getAllGrade(List<String> gradeList);
}
