package in.gov.belvavio.Adapters;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import in.gov.belvavio.model.Post;

import java.util.List;
import java.util.Map;

/**
 * Contract for the answer-option lists used when composing or answering a post, letting callers
 * work with one interface whatever the concrete adapter is.
 */
public interface AnswerRecyclerAdapter {

    /**
     * Add one option
     * @param option option to be added
     */
    void addOption(String option);

    /**
     * Add multiple options
     * @param options list of options to be added
     */
    void addOption(List<String> options);

    /**
     * Remove option at position
     * @param position position of the option
     */
    void delete(int position);

    /**
     * Provide the answer for the given map of option choices
     * @param optionsChoicesMap map of options choices
     */
    String provideAnswer(Map<String, String> optionsChoicesMap);

    /**
     * Provide map of choices
     * @return Map of choices
     */
    Map<String, String> provideChoices();

    /**
     * Set answer by giving choices and the options
     * @param optionsChoicesMap map of options choices
     * @param options allOptions
     */
    void setAnswer(Map<String, String> optionsChoicesMap, List<String> options);

    /**
     * Clear All answer choices
     */
    void clearAllAnswer();

    /**
     * Disable all options
     */
    void disableAllOptions();

    /**
     * @return list of all options
     */
    List<String> provideAllOptions();

    /**
     * Provide the role of the current user.
     * @param userRole role of the user
     */
    void provideUserRole(Post.UserRole userRole);

    /**
     * Set the list of all options
     * @param options list of all the options
     */
    void setAllOptions(List<String> options);

    /**
     * Set the layout manager used by the adapter.
     * @param linearLayoutManager layout manager
     */
    void setLinearLayoutManager(LinearLayoutManager linearLayoutManager);

    /**
     * Called when the answer is finalized
     */
    void onFinalized();

    /**
     * Return Adapter
     * @return RecyclerView.Adapter
     */
    RecyclerView.Adapter toAdapter();

}
