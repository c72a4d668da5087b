/*
 * Fills a ListView of teachers with FoldingCell rows, each showing the teacher's initial and name.
 * Which rows are open is kept in a set of positions apart from the views. Recycled cells are
 * folded or unfolded from that set when they are reused, so a row keeps its state after scrolling.
 * Callers report opens and closes through the register methods. modifyData swaps the teacher list
 * in place and redraws.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ramotion.foldingcell.FoldingCell;

import in.gov.belvavio.R;
import in.gov.belvavio.model.User;

import java.util.HashSet;
import java.util.List;

public class MyTeachersArrayAdapter  extends ArrayAdapter<User> {

    /**
     * Positions of the rows that are currently unfolded; a position absent from the set counts as
     * folded.
     */
    private HashSet<Integer> unfoldedIndexes = new HashSet<>();
    List<User> objects;
    Context context;
    String courseId;
    int mcqCount;

    public MyTeachersArrayAdapter(Context context, List<User> objects, String courseId,int mcqCount) {
        super(context, 0, objects);
        this.objects = objects;
        this.context = context;
        this.courseId = courseId;
        this.mcqCount = mcqCount;
    }

    /**
     * The backing list is the same one handed to ArrayAdapter, so clearing and refilling it
     * changes what getItem returns without making a new adapter. Nothing happens when that list is
     * null.
     */
    public void modifyData( List<User> users, String courseId ){
        if ( objects != null ) {
            objects.clear();
            objects.addAll(users);
            notifyDataSetChanged();
            this.courseId = courseId;
        }
    }

    @Override
    public @NonNull View getView(final int position, View convertView, ViewGroup parent) {
        final User teacherDetails = getItem(position);

        // use ViewHolder pattern to inflate (nearly) identical views quickly
        CellViewHolder viewHolder;
        // The row layout's root must be a FoldingCell, because the reused convertView is cast to
        // that type.
        FoldingCell cell = (FoldingCell) convertView;

        if (cell == null) {
            viewHolder = new CellViewHolder();
            cell = (FoldingCell) LayoutInflater.from(getContext()).inflate(R.layout.my_teachers_cell, parent, false);
            viewHolder.titleTeacherInitial = (TextView) cell.findViewById(R.id.my_teacher_title_teacher_initial);
            viewHolder.titleTeacherName = (TextView) cell.findViewById(R.id.my_teacher_title_teacher_name);
            viewHolder.contentTeacherTitle = (TextView) cell.findViewById(R.id.my_teacher_content_teacher_name);
            viewHolder.teacher_number_mcq_asked_value = (TextView) cell.findViewById(R.id.myTeacher_contentMcq_value);
            viewHolder.teacher_number_posts_answered_value = (TextView) cell.findViewById(R.id.myTeacher_contentPostAnswered_value);
            viewHolder.avg_resp_time_value = (TextView) cell.findViewById(R.id.avg_resp_time_value);
            cell.setTag(viewHolder);
        } else {
            // for existing cell set valid state (without animation)
            if (unfoldedIndexes.contains(position)) {
                cell.unfold(true);
            } else {
                cell.fold(true);
            }
            viewHolder = (CellViewHolder) cell.getTag();
        }

        {
            // The teacher's name must be non-empty; its first character is upper-cased to form the
            // badge.
            Character teacherInitial = Character.toUpperCase(teacherDetails.getName().charAt(0));
            viewHolder.titleTeacherInitial.setText(teacherInitial + "");
            // The typeface is loaded from assets again on every bind, so the asset path must exist
            // at "fonts/AmericanTypewriter.ttc".
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/AmericanTypewriter.ttc");
            viewHolder.titleTeacherInitial.setTypeface(tf);
            viewHolder.titleTeacherName.setText(teacherDetails.getName());
            viewHolder.contentTeacherTitle.setText(teacherDetails.getName());


        }
        return cell;
    }

    // simple methods register cell state changes
    public void registerToggle(int position) {
        Log.v("COURSES Adapter","Registering Toggle");
        if (unfoldedIndexes.contains(position))
            registerFold(position);
        else
            registerUnfold(position);
    }

    public void registerFold(int position) {
        // HashSet has no remove(int), so the position is boxed to an Integer and removed as a
        // value.
        unfoldedIndexes.remove(position);
    }

    public void registerUnfold(int position) {
        unfoldedIndexes.add(position);
    }

    // View lookup cache
    private static class CellViewHolder {
        TextView contentSchoolName;
        TextView titleGradeSection;
        TextView titleAccessType;

        Button contentEditButton;
        TextView contentTeacherCode;
        TextView contentStudentCode;
        TextView contentAccessType;
        TextView contentTeacherTitle;
        LinearLayout contentCourseCodesLayout;

        View contentCourseCodesDivider;
        TextView titleNotificationsDisabled;
        TextView contentNotificationsDisabled;

        SwitchCompat contentNotificationsSwitch;
        SwitchCompat titleNotificationsSwitch;
        Button contentLeaveCourse;
        Button contentDeleteCourse;
        Button contentParticipants;

        TextView titleTeacherInitial;
        TextView titleTeacherName;

        TextView teacher_number_mcq_asked_value,teacher_number_posts_answered_value,avg_resp_time_value;
        ImageView image_view_analytics;
    }



}
