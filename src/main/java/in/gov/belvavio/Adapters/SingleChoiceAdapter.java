/*
 * Shows text options as radio-button rows where at most one is meant to be checked, and turns the
 * checked option back into a choice key for saving. One instance is shared: the first getInstance
 * call creates it with that call's context, and every later call returns it unchanged. The checked
 * option is held as its text in checkedChoice. Rows are bound from that text, while rows on screen
 * are also changed directly through the layout manager. setLinearLayoutManager must therefore run
 * before setAnswer, clearAllAnswer, disableAllOptions or any tap on a radio. onFinalized empties
 * the options and the selection so the shared instance can be filled again.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import in.gov.belvavio.R;
import in.gov.belvavio.model.Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleChoiceAdapter extends RecyclerView.Adapter<SingleChoiceAdapter.SingleChoiceViewHolder> implements AnswerRecyclerAdapter{
    /**
     * Held for the life of the process, so options and checked text stay until onFinalized or a
     * replacing call clears them.
     */
    private static SingleChoiceAdapter singleChoiceAdapter;
    LinearLayoutManager linearLayoutManager;
    List<String> choices;
    /** The text of the checked option, or null; rows are bound from it, as views are recycled. */
    String checkedChoice;
    private Context context;

    /**
     * Read only when a view holder is created, so rows made before provideUserRole runs keep their
     * delete icon state.
     */
    Post.UserRole userRole;

    private SingleChoiceAdapter(Context context) {
        this.context=context;
        choices=new ArrayList<>();
    }

    @Override
    public void provideUserRole(Post.UserRole userRole) {
        this.userRole=userRole;
    }

    public static SingleChoiceAdapter getInstance(Context context){
        if(singleChoiceAdapter==null){
            singleChoiceAdapter=new SingleChoiceAdapter(context);
        }
        return singleChoiceAdapter;
    }

    /**
     * Compares views by identity, so the radio passed in keeps its state and every other attached
     * row is unchecked.
     */
    private void clearRemaingOptions(RadioButton radio){
        // Only rows currently attached to the layout manager are visited; the others are bound
        // from checkedChoice when they show.
        int childCnt=linearLayoutManager.getChildCount();
        for(int i=0;i<childCnt;i++){
            View view=linearLayoutManager.getChildAt(i);
            RadioButton allRadio=(RadioButton)view.findViewById(R.id.radio_post_option);
            if(radio!=allRadio){
                ((RadioButton)view.findViewById(R.id.radio_post_option)).setChecked(false);
            }
        }
    }

    @Override
    public SingleChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.post_choice_header,parent,false);
        return new SingleChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SingleChoiceViewHolder holder, int position) {
        holder.radio_post_option.setText(choices.get(position));
        // The checked state follows text equality, so options with equal text are checked
        // together.
        holder.radio_post_option.setChecked(choices.get(position).equals(checkedChoice));
    }

    @Override
    public int getItemCount() {
        return choices.size();
    }

    @Override
    public String provideAnswer(Map<String,String> choices) {
        return provideKeyFromValue(choices,checkedChoice);
    }

    @Override
    public void addOption(String option) {
        choices.add(option);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.Adapter toAdapter() {
        return this;
    }

    @Override
    public void delete(int position) {
        choices.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list, unlike the single-option overload, which appends; an empty list
     * leaves no options.
     */
    @Override
    public void addOption(List<String> options) {
        choices.clear();
        choices.addAll(options);
        notifyDataSetChanged();
    }

    @Override
    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager=linearLayoutManager;
    }

    /**
     * Scans keys in the map's iteration order and returns the first match, for example {choice_0:
     * Yes, choice_1: No} with No gives choice_1, or null when nothing matches.
     */
    private String provideKeyFromValue(Map<String,String> choices,String value) {
        String keyParams=null;
        Object [] keys=choices.keySet().toArray();
        for(Object key:keys){
            if(choices.get(key).equals(value)){
                keyParams=key.toString();
                break;
            }
        }
        return keyParams;
    }

    /**
     * Keys are numbered by list position, for example three options give choice_0, choice_1 and
     * choice_2, whether or not their rows are on screen.
     */
    @Override
    public Map<String, String> provideChoices() {
        Map<String,String> map=new HashMap<>();
        for (int i=0;i<choices.size();i++){
            map.put("choice_"+i,choices.get(i));
        }
        return map;
    }

    @Override
    public List<String> provideAllOptions() {
        // Returns the adapter's own list, so changes made through it are not followed by a redraw.
        return choices;
    }

    @Override
    public void setAllOptions(List<String> options) {
        // Unlike addOption with a list, a null or empty list leaves the current options in place.
        if(options!=null&&!options.isEmpty()){
            choices.clear();
            choices.addAll(options);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onFinalized() {
        choices.clear();
        checkedChoice=null;
        notifyDataSetChanged();
    }

    /**
     * Only the first saved key is used, for example answer [choice_1] with {choice_1: No} checks
     * No.
     */
    @Override
    public void setAnswer(Map<String, String> choices, List<String> answer) {
        int viewCnt=linearLayoutManager.getChildCount();
        // An answer saved empty checks nothing; rows off screen are bound from checkedChoice.
        String answerValue=answer.isEmpty()?null:choices.get(answer.get(0));
        // Set before the radio is checked, so its listener finds the same text and skips the full
        // redraw, clearing only the other rows.
        checkedChoice=answerValue;
        for (int i=0;i<viewCnt;i++){
            RadioButton allRadio=(RadioButton) linearLayoutManager.getChildAt(i).findViewById(R.id.radio_post_option);
            String value=allRadio.getText().toString();
            if(value.equals(answerValue)){
                allRadio.setChecked(true);
                break;
            }

        }
    }

    @Override
    public void clearAllAnswer() {
        // Attached rows are unchecked below; the others are bound unchecked from the null text.
        checkedChoice=null;
        int viewCnt=linearLayoutManager.getChildCount();
        for(int i=0;i<viewCnt;i++){
            ((RadioButton) linearLayoutManager.getChildAt(i).findViewById(R.id.radio_post_option)).setChecked(false);
        }
    }

    @Override
    public void disableAllOptions() {
        // Only attached rows are disabled; onBindViewHolder never sets the enabled state, so rows
        // bound later keep the state their view already had.
        int viewCnt=linearLayoutManager.getChildCount();
        for(int i=0;i<viewCnt;i++){
            ((RadioButton) linearLayoutManager.getChildAt(i).findViewById(R.id.radio_post_option)).setEnabled(false);
        }
    }


    public class SingleChoiceViewHolder extends RecyclerView.ViewHolder{

        public RadioButton radio_post_option;
        ImageView image_delete;
        public SingleChoiceViewHolder(View itemView) {
            super(itemView);
            radio_post_option=(RadioButton)itemView.findViewById(R.id.radio_post_option);
            image_delete=(ImageView)itemView.findViewById(R.id.image_delete);
            // Visibility is fixed here once per holder and is not updated on rebind.
            if(userRole== Post.UserRole.ROLE_MULTIPLE_CHOICE_CREATOR){
                image_delete.setVisibility(View.VISIBLE);
            }else {
                image_delete.setVisibility(View.GONE);
            }
            image_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion goes through getAdapterPosition, which reflects the row's current
                    // place in the list and not the position it was bound at; while the list lays
                    // out after a change there is none, and the tap is left.
                    if(getAdapterPosition()!=RecyclerView.NO_POSITION){
                        choices.remove(getAdapterPosition());
                        notifyDataSetChanged();
                    }
                }
            });
            // Unchecking fires nothing; checking the text already held only clears the other
            // visible rows.
            radio_post_option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if(isChecked){
                        // A new choice rebinds the rows kept off screen too.
                        if(!radio_post_option.getText().toString().equals(checkedChoice)){
                            checkedChoice=radio_post_option.getText().toString();
                            notifyDataSetChanged();
                        }
                        clearRemaingOptions(radio_post_option);
                    }
                }
            });
        }

    }
}
