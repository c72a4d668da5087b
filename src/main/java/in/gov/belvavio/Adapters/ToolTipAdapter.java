/*
 * Draws poll results, one row per entry of the post's choice map, with row N reading key choice_N.
 * Each row shows the vote count and a bar sized by the share of votes for that key. A tick marks
 * keys in the teacher answer of a multiple-choice post, and the user's own keys get a highlighted
 * bar. setAnswers and setChoiceInfo only store their input; a redraw must be requested separately.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.gov.belvavio.Helpers.QuestionPostBO;
import in.gov.belvavio.R;
import in.gov.belvavio.model.Post;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ToolTipAdapter extends RecyclerView.Adapter<ToolTipAdapter.ToolTipViewHolder>{

    Post post;
    /**
     * Holds choice keys, tested with contains for the highlight.
     */
    List userAnswers;
    /**
     * Maps each choice key to a list whose size is shown as that choice's vote count.
     */
    Map<String,List<String>> choiceInfo;
    QuestionPostBO questionPostBO;
    Post.PostType optionType;
    Context context;

    public ToolTipAdapter(Context context,Map<String,List<String>> choiceInfo,Post.PostType optionType,Post post) {
        this.context=context;
        this.choiceInfo=choiceInfo;
        this.optionType=optionType;
        this.post=post;
        questionPostBO=new QuestionPostBO();
    }

    public void setAnswers(List<String> userAnswers){
        this.userAnswers=userAnswers;
    }

    public void setChoiceInfo(Map<String,List<String>> choiceInfo){
        this.choiceInfo=choiceInfo;

    }

    @Override
    public ToolTipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_layout,parent,false);
        return new ToolTipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ToolTipViewHolder holder, int position) {
        String choiceKey="choice_"+String.valueOf(position);
        float percentage;
        // A missing map or key counts as no votes: a count of 0 and a zero-width bar.
        if(choiceInfo==null||choiceInfo.get(choiceKey)==null){
            percentage=0;
        }else {
            percentage=new QuestionPostBO().providePercentage(choiceInfo, choiceKey);
        }
        // The bar width is the container width times the fraction; for example 400 px times 0.25
        // gives 100 px. A new row has no width at bind time, so it is set once the row is laid out.
        holder.liner_lyt.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams((Float.valueOf(holder.liner_lyt.getWidth()*percentage)).intValue(), ViewGroup.LayoutParams.WRAP_CONTENT);
                // The bar is aligned to the top and bottom of the container, so it spans the row's
                // height behind the text.
                layoutParams.addRule(RelativeLayout.ALIGN_TOP,R.id.liner_lyt);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.liner_lyt);
                holder.textview_poll_bg.setLayoutParams(layoutParams);
            }
        });
        holder.textview_poll_number.setText(choiceInfo==null||choiceInfo.get(choiceKey)==null?"0":String.valueOf(choiceInfo.get(choiceKey).size()));
        holder.textview_pollcontent.setText(post.getChoice().get(choiceKey));

        String answer=post.getTeacherAnswer();
        List<String> teacherAnswer=null;
        // Only multiple-choice posts are given a tick; for other types teacherAnswer stays null.
        switch (post.getPostType()){
            case MULTIPLE_CHOICE:
                // A comma list is split into keys, for example choice_0,choice_2 gives two keys,
                // while a single key becomes a one-item list.
                teacherAnswer=answer.split(",").length>1?Arrays.asList(answer.split(",")):Arrays.asList(answer);
                break;
        }
        // A recycled row may hold a tick or a highlight from an earlier bind; both are cleared first.
        holder.textview_pollcontent.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        holder.textview_poll_bg.setBackgroundResource(R.color.poll_bar);
        if(teacherAnswer!=null&&teacherAnswer.contains(choiceKey)){
            Drawable img = context.getResources().getDrawable(R.drawable.ic_action_accept );
            img.setBounds(0, 0, 16, 0);
            holder.textview_pollcontent.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        }
        // The highlight also needs vote info for the key, so a chosen key with no recorded votes
        // is not highlighted.
        if(userAnswers!=null&&choiceInfo!=null&&choiceInfo.get(choiceKey)!=null){
            boolean isUserSelected=userAnswers.contains(choiceKey);
            if(isUserSelected){
                holder.textview_poll_bg.setBackground(context.getResources().getDrawable(R.drawable.poll_bg));
            }
        }
    }

    @Override
    public int getItemCount() {
        // The row count comes from the post, not from choiceInfo, so choices with no votes still
        // get rows.
        return post.getChoice().size();
    }


    public class ToolTipViewHolder extends RecyclerView.ViewHolder {
        TextView textview_pollcontent;
        TextView textview_poll_bg;
        TextView textview_poll_number;
        RelativeLayout relative;
        LinearLayout liner_lyt;

        public ToolTipViewHolder(View itemView) {
            super(itemView);
            textview_pollcontent=(TextView)itemView.findViewById(R.id.textview_poll_content);
            textview_poll_bg=(TextView)itemView.findViewById(R.id.textview_poll_bg);
            textview_poll_number=(TextView)itemView.findViewById(R.id.textview_poll_number);
            relative=(RelativeLayout)itemView.findViewById(R.id.relative);
            liner_lyt=(LinearLayout)itemView.findViewById(R.id.liner_lyt);
        }
    }
}
