/*
 * Holds the views of one course row on a confirmation list, which has confirm and remove buttons,
 * a code field and a user type spinner. The setters only write display text. The buttons, code
 * field and spinner are public, so the adapter attaches their listeners and reads their values
 * itself.
 */
package in.gov.belvavio.ViewHolders;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import in.gov.belvavio.R;

public class ConfirmCoursesHolder extends RecyclerView.ViewHolder {
        public TextView courseName;
        public TextView courseGradeSection;
        public TextView courseYear;
        public TextView schoolName;
        public TextView courseCurriculum;
        public FloatingActionButton confirmCoursesButton;
        public FloatingActionButton removeCoursesButton;
        /**
         * The holder never clears the code field or the spinner. If the holder is reused for
         * another row, it can still show what was entered for the earlier row.
         */
        public EditText codeField;
        public Spinner spinner_user_type;

        public ConfirmCoursesHolder(View itemView) {
            super(itemView);

            courseName = itemView.findViewById(R.id.confirm_courses_course_name);
            courseGradeSection = itemView.findViewById(R.id.confirm_courses_course_grade_section);
            courseYear = itemView.findViewById(R.id.confirm_courses_course_year);
            schoolName = itemView.findViewById(R.id.confirm_courses_school_name);
            courseCurriculum = itemView.findViewById(R.id.confirm_courses_curriculum);
            confirmCoursesButton = itemView.findViewById(R.id.confirm_courses_check_button);
            removeCoursesButton = itemView.findViewById(R.id.confirm_courses_cancel_button);
            codeField = itemView.findViewById(R.id.confirm_courses_input_code);
            spinner_user_type = itemView.findViewById(R.id.spinner_user_type);
        }

        public void setSchoolName(String schoolName) {
            this.schoolName.setText(schoolName);
        }

        public void setCourseCurriculum(String courseCurriculum) {
            this.courseCurriculum.setText(courseCurriculum);
        }

        /**
         * Takes one ready-made string, so the caller must join grade and section before calling
         * this.
         */
        public void setCourseGradeSection(String courseGrade) {
            this.courseGradeSection.setText(courseGrade);
        }

        public void setCourseName(String courseName) {
            this.courseName.setText(courseName);
        }

        public void setCourseYear(String courseYear) {
            this.courseYear.setText(courseYear);
        }
}
