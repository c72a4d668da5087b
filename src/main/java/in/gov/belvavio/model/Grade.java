/*
 * Models one grade as an expandable group whose children are CourseDetails and can each be
 * checked, with the title as the header. The same course list goes to the base class and is kept
 * here, so a child's check position is its index in listOfCourseDetails. filteredClone builds a
 * new group with only the matching courses and carries their checks over.
 * updateSelectedChildrenFromRootGrade copies checks back from a root group by matching courses,
 * not positions.
 */
package in.gov.belvavio.model;

import android.util.Log;

import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Grade extends MultiCheckExpandableGroup {

    private String title;
    private List<CourseDetails> listOfCourseDetails;

    public List<CourseDetails> getListOfCourseDetails() {
        return listOfCourseDetails;
    }

    public void setListOfCourseDetails(List<CourseDetails> listOfCourseDetails) {
        this.listOfCourseDetails = listOfCourseDetails;
    }

    public Grade(String title, List<CourseDetails> listOfCourseDetails) {

        super(title, listOfCourseDetails);
        this.title = title;
        this.listOfCourseDetails = listOfCourseDetails;

    }

    public CourseDetails getChildCourseDetails(int index) {
        return this.listOfCourseDetails.get(index);
    }

    public int getChildCourseDetailsIndex(CourseDetails courseDetails){
        return this.listOfCourseDetails.indexOf(courseDetails);
    }

    /**
     * The query must already be lower case, because only the course names are lowered, and an
     * empty query matches every course. A checked course keeps its check by recording the filtered
     * list's size just before it is added, which is its new index. Example: with Math, Physics,
     * Maths Lab, where Maths Lab is checked, the query "math" gives Math and Maths Lab, and index
     * 1 is checked.
     */
    public Grade filteredClone(String lowerCaseQuery){

        List<Integer> checkedIndices = new ArrayList<>();
        List<CourseDetails> listOfFilteredCourses = new ArrayList<>();

        int childCount = getItemCount();

        for(int i = 0; i<childCount; i++){

            CourseDetails courseDetails = listOfCourseDetails.get(i);

            String text = courseDetails.getCourseName().toLowerCase();

            if (text.contains(lowerCaseQuery)) {

                if(this.isChildChecked(i)){
                    checkedIndices.add(listOfFilteredCourses.size());
                }

                listOfFilteredCourses.add(courseDetails);

            }

        }

        Grade filteredGrade = new Grade(this.title, listOfFilteredCourses);

        for(Integer index : checkedIndices){
            filteredGrade.checkChild(index);
        }

        return filteredGrade;

    }

    public Boolean isEmpty(){
         return this.listOfCourseDetails.isEmpty();
    }

/**
 * Only the title counts, so two grades with the same title are equal and hash alike, whatever
 * courses or checks they hold.
 */
@Override
    public int hashCode() {
        return title.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;

        if (o != null && getClass() == o.getClass()) {

            Grade otherGrade = (Grade) o;

            isEqual = title.equals(otherGrade.title);

        }

        return isEqual;
    }

    /**
     * Each index must be a valid position in this group's course list. Listed positions are
     * checked, and no position is ever unchecked here.
     */
    public void updateSelectedChildrenFromIndices(List<Integer> listOfIndices){

        for(int i : listOfIndices){
            this.checkChild(i);
        }

    }

    /**
     * Each local course is looked up in the root by CourseDetails equality, and the root's checked
     * or unchecked state is copied to the local position. Courses missing from the root keep their
     * state. If equal courses repeat in the root, indexOf uses the first one.
     */
    public void updateSelectedChildrenFromRootGrade(Grade rootGrade){

        List<CourseDetails> listOfRootCourseDetails = rootGrade.listOfCourseDetails;

        Log.v("Grade Model", "List of Root Course Details are" + listOfRootCourseDetails);

        for (int i = 0; i < this.listOfCourseDetails.size(); i++) {

            CourseDetails courseDetails = this.listOfCourseDetails.get(i);

            if (listOfRootCourseDetails.contains(courseDetails)) {

                int rootIndex = listOfRootCourseDetails.indexOf(courseDetails);

                Log.v("Grade Model", "Matching Course Details is" + courseDetails);
                Log.v("Grade Model", "Root index is " + String.valueOf(rootIndex));

                if (rootGrade.isChildChecked(rootIndex)) {
                    this.checkChild(i);
                    Log.v("Grade Model", "Inside if ");
                }else{
                    this.unCheckChild(i);
                    Log.v("Grade Model", "Inside else ");
                }

            }
        }
    }

    public void sortCourses(){

        // Sorts in place using CourseDetails' natural order. The checks move with their courses.
        List<CourseDetails> checkedCourses = new ArrayList<>();
        // Checks are collected before sorting because they belong to positions, which the sort
        // reshuffles. If one of several equal courses was checked, all of them end up checked.
        for (int i = 0; i < listOfCourseDetails.size(); i++) {
            if (isChildChecked(i)) {
                checkedCourses.add(listOfCourseDetails.get(i));
            }
        }
        Collections.sort(listOfCourseDetails);
        for (int i = 0; i < listOfCourseDetails.size(); i++) {
            if (checkedCourses.contains(listOfCourseDetails.get(i))) {
                checkChild(i);
            } else {
                unCheckChild(i);
            }
        }
    }

}
