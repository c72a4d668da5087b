/*
 * Tallies the responses to a question or poll Post from the per-user answer lists that
 * QuestionsPostDAO supplies, where each user id maps to the choice ids that user picked. Both
 * analyses start with provideNumbers. provideChoiceMap and parseToRequirement then invert the
 * answers into choice id to users, and the counts go to OnStatusAnalysis keyed by each choice's
 * label. parseStatusAnalysis also grades each user against the post's teacher answer into correct,
 * partial and wrong totals.
 */
package in.gov.belvavio.Helpers;

import in.gov.belvavio.model.Post;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuestionPostBO {
    public static final String QUESTION_CORRECT_ANSWER ="Correct Answer";
    public static final String QUESTION_PARTIAL_ANSWER ="Partial Answer";
    public static final String QUESTION_WRONG_ANSWER ="Wrong Answer";
    QuestionsPostDAO questionsPostDAO = new QuestionsPostDAO();

    public void provideNumbers(final Post post, final QuestionsPostDAO.OnOptionMetaData onOptionMetaData) {
        questionsPostDAO.provideOptionMetaData(post, new QuestionsPostDAO.OnOptionMetaData() {
            @Override
            public void onResult(Map<String, List<String>> stringListMap) {
                // An empty result is forwarded as null, so callers see only one form of "no
                // answers".
                if (stringListMap != null && !stringListMap.isEmpty()) {
                    onOptionMetaData.onResult(stringListMap);
                } else {
                    onOptionMetaData.onResult(null);
                }
            }
        });
    }

    /**
     * Example: answers {u1:[a], u2:[a,b]} with choices a, b and c give a:[u1,u2], b:[u2] and
     * c:null; every choice id of the post appears as a key.
     */
    public Map<String, List<String>> provideChoiceMap(Map<String, List<String>> stringListMap, Post post) {
        // option -> users who chose it
        Map<String, List<String>> parseInfo = new HashMap<>();
        Map<String, String> choiceMap = new HashMap<>();
        choiceMap.putAll(post.getChoice());
        for (String choiceId : choiceMap.keySet()) {
            List<String> stringList = parseToRequirement(stringListMap, choiceId);
            parseInfo.put(choiceId, stringList.isEmpty() ? null : parseToRequirement(stringListMap, choiceId));
        }

        return parseInfo;
    }

    public List<String> parseToRequirement(Map<String, List<String>> listMap, String option) {
        // user numbers
        List<String> userList = new ArrayList<>();
        // A null answer map yields an empty list rather than failing.
        if (listMap != null) {
            Iterator<String> userIterator = listMap.keySet().iterator();

            while (userIterator.hasNext()) {
                // user
                String userId = userIterator.next();
                // List of Choices, or the "" that an empty answer is saved as
                Object choices = listMap.get(userId);
                // check in the Choices
                if (choices instanceof List && ((List) choices).contains(option)) {
                    // add to userList
                    userList.add(userId);
                }
            }
        }
        return userList;
    }

    private long getTotal(Map<String, List<String>> choices) {
        int total = 0;
        for (Object object : choices.keySet().toArray()) {
            // Counts selections, not users: for a:[u1,u2] and b:[u2] the total is 3, and null
            // lists add 0.
            total += choices.get(object) == null ? 0 : choices.get(object).size();
        }
        return total;
    }

    public float providePercentage(Map<String, List<String>> choices, String choiceId) {
        float f = 0;
        // Returns a fraction from 0 to 1, not a percent: in the example above, choice a gives 2/3
        // ≈ 0.667. A zero total returns 0 instead of dividing by zero.
        if (getTotal(choices) != 0)
            f = ((Float.valueOf(choices.get(choiceId) == null ? 0 : choices.get(choiceId).size())) / (Float.valueOf(getTotal(choices))));

        return f;
    }

    public void parseStatusAnalysis(final Post post, final OnStatusAnalysis onStatusAnalysis) {
        provideNumbers(post, new QuestionsPostDAO.OnOptionMetaData() {
            @Override
            public void onResult(Map<String, List<String>> stringListMaps) {
                Map<Object, Object> choiceMap = new HashMap<>();

                Map<Object, Object> statusMap = new HashMap<>();

                // With no answers the map from provideNumbers is null, and provideChoiceMap then
                // gives every choice id a null list, so each choice counts 0.
                Map<String, List<String>> listMap = provideChoiceMap(stringListMaps, post);

                for (String choiceId : listMap.keySet()) {
                    // Keys are the choice labels from post.getChoice(), not the ids.
                    choiceMap.put(post.getChoice().get(choiceId), listMap.get(choiceId) == null || listMap.get(choiceId).isEmpty() ? 0 : listMap.get(choiceId).size());
                }

                int noCorrectAnswer =0;
                int noPartialAnswer = 0;
                int noWrongAnsswer = 0;

                Iterator<String> statusInterator = null;

                // A null answer map leaves the iterator null, so all three status counts stay 0.
                if (stringListMaps != null) {
                    statusInterator = stringListMaps.keySet().iterator();
                }
                while (statusInterator!=null&&statusInterator.hasNext()) {
                    // user id
                    String userId = statusInterator.next();
                    // An empty answer is saved as "", which has no choices to count.
                    List<String> choices = stringListMaps.get(userId) instanceof List ? stringListMaps.get(userId) : new ArrayList<String>();
                    // Sorts the user's list in place, and the teacher's below, so the same choices
                    // match in whatever order they were saved.
                    Collections.sort(choices);
                    String[] correctAnswers;
                    // The teacher answer is a comma-separated list of choice ids; a single id is
                    // wrapped as a one-element array.
                    if (post.getTeacherAnswer().split(",").length > 1) {
                        correctAnswers = post.getTeacherAnswer().split(",");
                    } else {
                        correctAnswers = new String[]{post.getTeacherAnswer()};
                    }
                    Arrays.sort(correctAnswers);
                    // Each user is counted at most once: correct when the sorted selections equal
                    // the sorted answer, partial when any chosen id is among the answers, and
                    // wrong only at the last index when none matched. An empty selection skips the
                    // loop and is counted nowhere. Example with answer "b,a": [b,a] is correct,
                    // [a,c] is partial and [c] is wrong.
                    for (int i = 0; i < choices.size(); i++) {
                        boolean isCorrect = Arrays.equals(correctAnswers, choices.toArray());
                        boolean isPartial;
                        if (correctAnswers.length > 1) {
                            if (choices.size() > 1) {
                                isPartial = Arrays.asList(correctAnswers).contains(choices.get(i));
                            } else {
                                isPartial = (Arrays.asList(correctAnswers).contains(choices.get(0)));
                            }
                        } else {
                            if (choices.size() > 1) {
                                isPartial = choices.contains(correctAnswers[0]);
                            } else {
                                isPartial = correctAnswers[0].equals(choices.get(0));
                            }
                        }
                        // user has correctly answered
                        if (isCorrect) {
                            noCorrectAnswer = noCorrectAnswer+1;
                            break;
                        } else if (isPartial) {
                            // partially correct
                           noPartialAnswer= noPartialAnswer+1;
                            break;
                        } else if (choices.size() == 1||choices.size()==i+1) {
                            // no chosen option was correct
                            noWrongAnsswer = noWrongAnsswer +1;
                        }
                    }
                }

                // All three status keys are put, even with a zero count.
                statusMap.put(QUESTION_CORRECT_ANSWER,noCorrectAnswer);
                statusMap.put(QUESTION_PARTIAL_ANSWER,noPartialAnswer);
                statusMap.put(QUESTION_WRONG_ANSWER,noWrongAnsswer);

                onStatusAnalysis.onAnalysis(choiceMap, statusMap);
            }
        });
    }

    public void parsePollAnalysis(final Post post, final OnStatusAnalysis onStatusAnalysis) {
        provideNumbers(post, new QuestionsPostDAO.OnOptionMetaData() {
            @Override
            public void onResult(Map<String, List<String>> stringListMap) {
                Map<Object, Object> objectMap = new HashMap<>();
                Map<String, List<String>> listMap = provideChoiceMap(stringListMap, post);

                for (String choiceId : listMap.keySet()) {
                    objectMap.put(post.getChoice().get(choiceId), listMap.get(choiceId) == null || listMap.get(choiceId).isEmpty() ? 0 : listMap.get(choiceId).size());
                }
                onStatusAnalysis.onAnalysis(objectMap, null);
            }
        });
    }

    public interface OnStatusAnalysis {

        /**
         * choiceMap is choice label to count; statusMap is status label to count, or null for polls.
         */
        void onAnalysis(Map<Object, Object> choiceMap, Map<Object, Object> statusMap);

        void onException(String message);
    }
}
