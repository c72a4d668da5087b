/*
 * Holds the option texts of one multiple-choice question and shows each as a checkbox row, used
 * both when building the question and when answering it. One shared instance is made on the first
 * getInstance call and reused afterwards. Check state lives in a set of option texts: binding
 * reads it and the checkbox listener writes it, so it survives row recycling. provideAnswer and
 * provideChoices turn list positions into choice_N keys. setAnswer, clearAllAnswer and
 * disableAllOptions also reach the attached rows through the layout manager from
 * setLinearLayoutManager, which must be set first.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import in.gov.belvavio.R;
import in.gov.belvavio.model.Post;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("ALL")
public class MultipleChoiceAdapter extends RecyclerView.Adapter<MultipleChoiceAdapter.MultipChoiceViewHolder> implements AnswerRecyclerAdapter {

    private Context context;
    /**
     * Option texts in display order; an index here is the N in a choice_N key.
     */
    private List<String> choice;
    /** The texts of the checked options; rows are bound from them, as views are recycled. */
    private Set<String> checkedChoices = new HashSet<>();
    private static MultipleChoiceAdapter multipleChoiceAdapter;
    private Post.UserRole userRole;
    LinearLayoutManager linearLayoutManager;

    @Override
    public void provideUserRole(Post.UserRole userRole) {
        this.userRole = userRole;
    }

    private MultipleChoiceAdapter(Context context) {

        this.context = context;
        choice = new ArrayList<>();

    }

    /**
     * The context from the first call is kept; later calls with another context get the same
     * instance.
     */
    public static MultipleChoiceAdapter getInstance(Context context) {
        if (multipleChoiceAdapter == null)
            multipleChoiceAdapter = new MultipleChoiceAdapter(context);
        return multipleChoiceAdapter;
    }


    @NonNull
    @Override
    public MultipChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.checkbox_choice_header, parent, false);

        return new MultipChoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MultipChoiceViewHolder holder, int position) {
        holder.checkbox_post_option.setText(choice.get(position));
        // setText runs before setChecked because setChecked can fire the row's listener, which
        // reads the text. In the other order the check would be filed under the recycled row's old
        // text.
        holder.checkbox_post_option.setChecked(checkedChoices.contains(choice.get(position)));
    }

    @Override
    public int getItemCount() {
        return choice.size();
    }

    @Override
    public String provideAnswer(Map<String, String> choices) {
        StringBuilder answer = new StringBuilder();
        // Every option is read in list order, on screen or not.
        for (int i = 0; i < choice.size(); i++) {
            if (checkedChoices.contains(choice.get(i))) {
                // Example: options A, B, C with choice_0=A, choice_1=B, choice_2=C, and A and C
                // checked, builds ",choice_0,choice_2". The leading comma is then cut, giving
                // "choice_0,choice_2".
                answer.append(",").append(provideKeyFromValue(choices, choice.get(i)));
            }
        }
        // When no option is checked the result is null, not an empty string.
        return answer.length() > 0 ? answer.substring(1, answer.length()) : null;
    }

    @Override
    public void addOption(String option) {
        choice.add(option);
        notifyDataSetChanged();
    }

    @Override
    public void delete(int position) {
        choice.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.Adapter toAdapter() {
        return this;
    }

    @Override
    public void addOption(List<String> options) {
        // Unlike setAllOptions, an empty list here clears every option.
        choice.clear();
        choice.addAll(options);
        notifyDataSetChanged();
    }

    @Override
    public void setLinearLayoutManager(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    private String provideKeyFromValue(Map<String, String> choices, String value) {
        // Returns the first key, in the map's iteration order, whose value equals the text. If
        // none matches the result is null, which StringBuilder.append writes as "null".
        Object[] keys = choices.keySet().toArray();
        String keyParams = null;
        for (Object key : keys) {
            if (choices.get(key).equals(value)) {
                keyParams = key.toString();
                break;
            }
        }
        return keyParams;
    }

    public class MultipChoiceViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkbox_post_option;
        ImageView image_delete;

        public MultipChoiceViewHolder(View itemView) {
            super(itemView);
            checkbox_post_option = itemView.findViewById(R.id.checkbox_post_option);
            image_delete = itemView.findViewById(R.id.image_delete);
            image_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the list lays out after a change the row has no position; the tap is left.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        choice.remove(getAdapterPosition());
                        notifyDataSetChanged();
                    }
                }
            });
            checkbox_post_option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        // Because texts are the keys, two options with the same text share one
                        // check state.
                        checkedChoices.add(checkbox_post_option.getText().toString());
                    } else {
                        checkedChoices.remove(checkbox_post_option.getText().toString());
                    }
                }
            });

            // This is the point where the role is read; it decides whether the row offers
            // deletion.
            if (userRole == Post.UserRole.ROLE_MULTIPLE_CHOICE_CREATOR) {
                image_delete.setVisibility(View.VISIBLE);
            } else {
                image_delete.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public Map<String, String> provideChoices() {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < choice.size(); i++) {
            // Keys follow list order, so choice_0 is the first option, on screen or not.
            map.put("choice_" + (i), choice.get(i));
        }
        return map;
    }

    @Override
    public List<String> provideAllOptions() {
        // Returns the adapter's own list; changes made through it are not followed by a notify
        // here.
        return choice;
    }

    @Override
    public void setAllOptions(List<String> options) {
        // A null or empty list leaves the current options untouched.
        if (options == null || options.isEmpty())
            return;
        choice.clear();
        choice.addAll(options);
        notifyDataSetChanged();
    }

    @Override
    public void onFinalized() {
        // Empties both the options and the check state, ready for the next question.
        choice.clear();
        checkedChoices.clear();
        notifyDataSetChanged();
    }

    @Override
    public void setAnswer(Map<String, String> choices, List<String> answer) {
        // Answer keys are turned into option texts through choices, so a key missing from the map
        // adds null to the set.
        for (String answerKey : answer) {
            checkedChoices.add(choices.get(answerKey));
        }
        // getChildCount counts only attached rows, and setLinearLayoutManager must have been
        // called before this.
        int viewCnt = linearLayoutManager.getChildCount();
        for (int i = 0; i < viewCnt; i++) {
            CheckBox allCheckBox = linearLayoutManager.getChildAt(i).findViewById(R.id.checkbox_post_option);
            String value = allCheckBox.getText().toString();
            // A checkbox is ticked when its text equals the choice text of any answer key. Boxes
            // that do not match are left as they are, not unchecked; rows off screen are bound
            // from checkedChoices.
            for (String answerKey : answer) {
                if (value.equals(choices.get(answerKey))) {
                    allCheckBox.setChecked(true);
                    break;
                }
            }
        }
    }

    @Override
    public void clearAllAnswer() {
        // The set is cleared first, so rows bound later also appear unchecked; attached rows are
        // then unchecked directly.
        checkedChoices.clear();
        int viewCnt = linearLayoutManager.getChildCount();
        for (int i = 0; i < viewCnt; i++) {
            CheckBox allCheckBox = linearLayoutManager.getChildAt(i).findViewById(R.id.checkbox_post_option);
            allCheckBox.setChecked(false);
        }
    }

    @Override
    public void disableAllOptions() {
        // Only rows attached now are disabled.
        int viewCnt = linearLayoutManager.getChildCount();
        for (int i = 0; i < viewCnt; i++) {
            CheckBox allCheckBox = linearLayoutManager.getChildAt(i).findViewById(R.id.checkbox_post_option);
            allCheckBox.setEnabled(false);
        }
    }
}
