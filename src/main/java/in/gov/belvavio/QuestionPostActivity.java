/*
 * Abstract base screen that shows one question post, meaning its title, KaTeX description, date,
 * author line and images, above an answer list. Subclasses supply onInit and onSubmitClicked.
 * onCreate binds the views and then calls onInit. Each onResume reads the Post from the
 * "postObject" extra, looks up the user's access type for the post's course, draws the post and
 * wires the submit button. The post field is only assigned in onResume, so every method that reads
 * it, including the handle methods, must run after that. handlePoll, handleMultipleCreator and
 * handleMultipleNonCreator choose among the selectable options, a per-option result list and
 * analysis charts, depending on whether the user wrote the post, whether it is released and
 * whether the user has answered.
 */
package in.gov.belvavio;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import in.gov.belvavio.Adapters.AnswerRecyclerAdapter;
import in.gov.belvavio.Adapters.MCQAnalysis;
import in.gov.belvavio.Adapters.MultipleChoiceAdapter;
import in.gov.belvavio.Adapters.PollAnalysis;
import in.gov.belvavio.Adapters.PostImagesAdapter;
import in.gov.belvavio.Adapters.SingleChoiceAdapter;
import in.gov.belvavio.Adapters.ToolTipAdapter;
import in.gov.belvavio.Helpers.AnswerAnalysis;
import in.gov.belvavio.Helpers.PieChart;
import in.gov.belvavio.Helpers.QuestionPostBO;
import in.gov.belvavio.Helpers.QuestionsPostDAO;
import in.gov.belvavio.model.AccessType;
import in.gov.belvavio.model.Post;
import in.gov.belvavio.model.User;

import io.github.kexanie.library.MathView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public abstract class QuestionPostActivity extends BaseActivity{
    TextView mPostTitle, post_author_user_name, post_creation_date;
    MathView post_description;
    GridView post_images_gridview;
    Button button_question;
    TextView textView_partialCorrect,textView_explanation;
    /**
     * Set on each onResume from the signed-in user's entry for the post's course.
     */
    AccessType accessType;
    TextView my_notifications_badge_text;
    SwitchCompat hide_show_explanation_switch;
    /**
     * Used only to colour pie slices for option indexes above 6.
     */
    Random random;
    RecyclerView recycler_view_question;
    /**
     * Each instance has its own manager. The manager also serves as an identity token:
     * provideAnswerAdapter copies it into answerLayoutManager, and onStop compares the two by
     * reference.
     */
    LinearLayoutManager linearLayoutManager;
    /**
     * Static, so a single adapter is shared by every instance of this screen. Each replacement
     * first calls onFinalized on the old one, and onStop does the same unless another screen has
     * set it up for its own list (answerLayoutManager) since.
     */
    static AnswerRecyclerAdapter answerRecyclerAdapter;
    /**
     * Records which instance's layout manager the shared adapter was last set up with.
     */
    static LinearLayoutManager answerLayoutManager;
    /**
     * Reassigned from the intent on every onResume.
     */
    Post post;
    private QuestionsPostDAO questionsPostDAO;
    private QuestionPostBO questionPostBO = new QuestionPostBO();


    /**
     * Up navigation just closes the screen, and returning true marks the event as handled.
     */
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view is inflated by hand so the same View object can be passed to onInit once
        // the fields are bound.
        View convertView = LayoutInflater.from(QuestionPostActivity.this).inflate(R.layout.activity_question_post,null);
        setContentView(convertView);

        mPostTitle = (TextView) findViewById(R.id.post_title);
        post_author_user_name = (TextView) findViewById(R.id.post_author_user_name);
        post_creation_date = (TextView) findViewById(R.id.post_creation_date);
        post_description = (MathView) findViewById(R.id.post_description);
        post_images_gridview = (GridView) findViewById(R.id.post_images_gridview);
        ((ExpandableHeightGridView) post_images_gridview).setExpanded(true);

        textView_partialCorrect = (TextView) findViewById(R.id.textView_partialCorrect);
        button_question = (Button) findViewById(R.id.button_question);
        textView_explanation = (TextView) findViewById(R.id.textView_explanation);

        recycler_view_question = (RecyclerView) findViewById(R.id.recycler_view_question);
        linearLayoutManager = new LinearLayoutManager(this);
        questionsPostDAO = new QuestionsPostDAO();

        // Hidden until handleMultipleNonCreator grades an answered, released post.
        textView_partialCorrect.setVisibility(View.GONE);
        Toolbar toolbar_question_title =(Toolbar)findViewById(R.id.toolbar_question_title);

        my_notifications_badge_text = (TextView)findViewById(R.id.my_notifications_badge_text);

        hide_show_explanation_switch = (SwitchCompat) findViewById(R.id.hide_show_explanation_switch);

        setSupportActionBar(toolbar_question_title);
        random = new Random();
        // getSupportActionBar is called only after the toolbar has been installed as the action
        // bar.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs last so every view field is already bound. The post field is still unset at this
        // point because onResume assigns it.
        onInit(convertView);

    }



    protected void onResume() {
        super.onResume();
        // Requires the launching intent to carry extras; getExtras returns null otherwise and this
        // line throws.
        post = (Post) getIntent().getExtras().get("postObject");

        User user = ((LocalState) getApplication()).getSignedInUser();
        String courseId = post.getCourseId();
        // Needs the user's course map to contain this course with an "AccessType" value naming an
        // AccessType constant. valueOf throws IllegalArgumentException for any other name.
        Map<String, Object> courseInfo = user.getMapOfCourses().get(courseId);
        accessType = AccessType.valueOf(courseInfo.get("AccessType").toString());


        displayPost(post);
        // A new listener replaces the previous one on every resume. A null answer from the shared
        // adapter means nothing is selected, so onSubmitClicked only sees a selection.
        button_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ans = answerRecyclerAdapter.provideAnswer(post.getChoice());
                if(ans == null){
                    Toast.makeText(QuestionPostActivity.this,"Please select answer",Toast.LENGTH_SHORT).show();
                } else {
                    onSubmitClicked(post);
                }


            }
        });
    }

    /**
     * Text fields are filled only when a user is signed in. Images are shown either way.
     */
    private void displayPost(Post post) {
        User user = ((LocalState) getApplication()).getSignedInUser();

        //set post title
        if(user != null) {
            mPostTitle.setText(post.getPostTitle());
            // set post description
            post_description.setEngine(MathView.Engine.KATEX);
            post_description.setText(post.getPostDescription());
            // set post timestamp
            post_creation_date.setText(in.gov.belvavio.Utils.longToStringDate((Long) post.getTimeCreated()));
            // set author
            String postIdentityString = Utils.getPostIdentityString(post, user, true);
            post_author_user_name.setText(postIdentityString);


        }

        // Images are looked up by the keys "image0" to "imageN-1", where N is the map size. For
        // example, {image0, image1} yields two URLs, while {image0, image2} yields [url0, null].
        if (post.getImages() != null && post.getImages().size() > 0){
            Map<String, String> postImages = post.getImages();
            List<String> imageUrls = new ArrayList<>();

            for (int i = 0; i < postImages.size(); i++) {
                imageUrls.add(postImages.get("image" + i));
            }

            PostImagesAdapter postQuestionImagesAdapter = new PostImagesAdapter(this, imageUrls);
            post_images_gridview.setAdapter(postQuestionImagesAdapter);


        }

    }



    /**
     * Compares the post's author id with the signed-in user's uid, so both the post and a
     * signed-in user must be present.
     */
    public boolean isCreator(){
        return post.getAuthorId().equals(((LocalState) getApplicationContext()).getSignedInUser().getUid());
    }

    /**
     * Receives the root view after all fields are bound. onSubmitClicked is only called by the
     * button once an answer is selected.
     */
    public abstract void onInit(View convertView);
    public abstract void onSubmitClicked(Post post);

    public boolean isReleased(){
        return post.getReleased();
    }

    /**
     * Looks up the signed-in user's stored answer for this post through the DAO. Callers treat a
     * null list as "not answered".
     */
    public void isAnswered(final QuestionsPostDAO.OnAnsweredListener onAnsweredListener) throws Exception {
        String uid = ((LocalState)getApplication()).getSignedInUser().getUid();

        questionsPostDAO.provideSelectedAnswer(post, uid, onAnsweredListener);
    }

    public Post.OptionType getOptionType() {
        return post.getOptionType();
    }

    /**
     * The author sees the poll analysis in frame_quest_post, with no button. Anyone else sees the
     * result list if they have already answered, or the selectable options with a Submit button if
     * not.
     */
    public void handlePoll() throws Exception{
        if (isCreator()){
            button_question.setVisibility(View.GONE);
            questionPostBO.parsePollAnalysis(post, new QuestionPostBO.OnStatusAnalysis() {
                @Override
                public void onAnalysis(Map<Object, Object> optionCountMapSet, Map<Object, Object> minimalOptionCountMapSet) {
                    PollAnalysis pollAnalysis = new PollAnalysis(QuestionPostActivity.this, optionCountMapSet);
                    AnswerAnalysis answerAnalysis=new AnswerAnalysis();

                    FrameLayout frame_quest_post = (FrameLayout) findViewById(R.id.frame_quest_post);
                    answerAnalysis.setAdapter(frame_quest_post,pollAnalysis);
                }

                @Override
                public void onException(String str) {

                }
            });

        } else {
            isAnswered(new QuestionsPostDAO.OnAnsweredListener() {
                @Override
                public void provideSelectedAnswer(List answer) {
                    if(answer != null) {
                        showResultScreen(answer, Post.PostType.POLL);
                    } else {
                        showMultipleRecyclerView();
                        button_question.setVisibility(View.VISIBLE);
                        button_question.setText("Submit Answer");
                    }
                }
            });
        }
    }

    /**
     * Builds a fresh shared adapter and loads the options in key order. It then switches the role
     * to subscriber, which overrides the creator role provideAnswerAdapter set, before attaching
     * the adapter to the list.
     */
    private void showMultipleRecyclerView() {
        answerRecyclerAdapter = provideAnswerAdapter();
        answerRecyclerAdapter.addOption(provideAllOptions());
        answerRecyclerAdapter.provideUserRole(Post.UserRole.ROLE_MULTIPLE_CHOICE_SUBSCRIBER);
        recycler_view_question.setLayoutManager(linearLayoutManager);
        recycler_view_question.setAdapter(answerRecyclerAdapter.toAdapter());
    }

    /**
     * For the author, a released post shows two pie charts: per option, and per correctness
     * category. An unreleased post shows the options with the teacher's answers marked and a
     * "Release Answer" button.
     */
    public void handleMultipleCreator() throws Exception{

        setExplanation(post.getExplanation());



        if (isReleased()){
            if(answerRecyclerAdapter != null) {
                answerRecyclerAdapter.onFinalized();
            }

            button_question.setVisibility(View.GONE);
            questionPostBO.parseStatusAnalysis(post, new QuestionPostBO.OnStatusAnalysis() {
                @Override
                public void onAnalysis(Map<Object, Object> optionCountMapSet, Map<Object, Object> minimalOptionCountMapSet) {
                    PieChart pieChartOptions = new PieChart() {
                        @Override
                        public int provideColorData(int i) {
                            int color = Color.WHITE;
                            switch(i){
                                case 1:
                                    color = Color.BLUE;
                                    break;
                                case 2:
                                    color = Color.YELLOW;
                                    break;
                                case 3:
                                    color = Color.parseColor("#800080");
                                    break;
                                case 4:
                                    color = Color.parseColor("#FFA500");
                                    break;
                                case 5:
                                    color = Color.parseColor("#FF69B4");
                                    break;
                                case 6:
                                    color = Color.GREEN;
                                    break;
                                default:{
                                    color = random.nextInt();
                                }
                            }
                            return color;
                        }
                    };
                    PieChart pieChartchoices = new PieChart() {
                        @Override
                        public int provideColorData(int i) {
                            // Index i is 1-based into the key order of minimalOptionCountMapSet,
                            // so i=2 reads the second key. Labels other than the three listed
                            // below fall through to colour 0, which is transparent.
                            int color = 0;
                            final String questionType= ( minimalOptionCountMapSet.keySet().toArray()[i-1]).toString();
                            switch(questionType){
                                case "Correct Answer":{
                                    color = Color.GREEN;
                                    break;
                                }
                                case "Partial Answer":{
                                    color = Color.YELLOW;
                                    break;
                                }
                                case "Wrong Answer": {
                                    color = Color.RED;
                                    break;
                                }
                            }
                            return color;
                        }
                    };

                    MCQAnalysis mcqAnalysis=new MCQAnalysis(pieChartOptions,pieChartchoices,QuestionPostActivity.this,optionCountMapSet,minimalOptionCountMapSet);
                    AnswerAnalysis answerAnalysis=new AnswerAnalysis();
                    FrameLayout frame_quest_post =(FrameLayout) findViewById(R.id.frame_quest_post);
                    answerAnalysis.setAdapter(frame_quest_post,mcqAnalysis);

                }

                @Override
                public void onException(String str) {
                    Toast.makeText(QuestionPostActivity.this, "Exception: "+str, Toast.LENGTH_SHORT).show();
                }

            });


        } else {

            showMultipleRecyclerView();
            // Queued on the view so it runs after the adapter that was just attached has been
            // handled, and only then marks the teacher's choices.
            recycler_view_question.post(new Runnable() {
                @Override
                public void run() {
                    // For example, "A,C" splits into [A, C]. split returns an empty array only
                    // when the string is all commas (for example ","), and that case falls back to
                    // the whole string as one item.
                    String[] teacherAnswers = post.getTeacherAnswer().split(",");
                    List<String> arrayList;
                    if (teacherAnswers.length > 0){
                        arrayList = Arrays.asList(teacherAnswers);
                    } else {
                        arrayList = Arrays.asList(post.getTeacherAnswer());
                    }
                    answerRecyclerAdapter.setAnswer(post.getChoice(), arrayList);
                }
            });



            button_question.setVisibility(View.VISIBLE);
            button_question.setText("Release Answer");

        }
    }


    /**
     * The options are attached first, so the queued runnables below have an adapter to act on. The
     * answer lookup then decides between grading, locked review and a fresh selection.
     */
    public void handleMultipleNonCreator() throws Exception {

        showMultipleRecyclerView();
        isAnswered(new QuestionsPostDAO.OnAnsweredListener() {
            @Override
            public void provideSelectedAnswer(final List answer) {
                if(answer != null) {

                    if (isReleased()) {
                        setExplanation(post.getExplanation());
                        textView_partialCorrect.setVisibility(View.VISIBLE);
                        boolean isCorrect = false;
                        boolean isPartial = false;
                        // The exact-match test compares element by element, in order, so both the
                        // answer and the teacher's list are sorted. For example, teacher "B,A"
                        // equals an answer [A, B].
                        Collections.sort(answer);
                        // isCorrect does not depend on i. Each pass re-tests exact equality and
                        // then checks answer item i against the teacher's list. The loop stops at
                        // the first hit. For example, teacher "A,B" with answer [A] is partial,
                        // teacher "A" with [A,B] is partial, and teacher "A,B" with [C,D] is wrong
                        // after both passes.
                        for (int i = 0; i < answer.size(); i++) {
                            String answerString = post.getTeacherAnswer();
                            String[] teacherAns = answerString.split(",");
                            Arrays.sort(teacherAns);

                            isCorrect = Arrays.equals(Arrays.asList(teacherAns).toArray(), answer.toArray());
                            if (teacherAns.length > 1) {
                                if (answer.size() > 1) {
                                    isPartial = Arrays.asList(teacherAns).contains(answer.get(i));
                                } else {
                                    isPartial = Arrays.asList(teacherAns).contains(answer.get(0));
                                }
                            } else {

                                if (answer.size() > 1) {
                                    isPartial = answer.contains(teacherAns[0]);
                                } else {
                                    isPartial = teacherAns[0].equals(answer.get(0));
                                }
                            }
                            if (isCorrect || isPartial)
                                break;
                        }
                        if (isCorrect) {
                            textView_partialCorrect.setText("Correct Answer");

                        } else if (isPartial) {
                            textView_partialCorrect.setText("Partially Answer");
                        } else {
                            textView_partialCorrect.setText("Wrong Answer");
                        }

                        showResultScreen(answer, Post.PostType.MULTIPLE_CHOICE);
                    } else {
                        // The two runnables run in the order they are queued, and both run after
                        // the adapter attached above. The saved answer is re-marked on options
                        // that are already disabled.
                        recycler_view_question.post(new Runnable() {
                            @Override
                            public void run() {
                                button_question.setVisibility(View.GONE);
                                answerRecyclerAdapter.disableAllOptions();
                            }
                        });
                        recycler_view_question.post(new Runnable() {
                            @Override
                            public void run() {
                                answerRecyclerAdapter.setAnswer(post.getChoice(), answer);
                            }
                        });


                        button_question.setVisibility(View.VISIBLE);
                        button_question.setText("Submit Answer");
                        button_question.setEnabled(false);
                    }
                } else {


                    // Not answered yet, so any marks the shared adapter carried over are cleared.
                    recycler_view_question.post(new Runnable() {
                        @Override
                        public void run() {
                            answerRecyclerAdapter.clearAllAnswer();
                        }
                    });

                    button_question.setVisibility(View.VISIBLE);
                    button_question.setText("Submit Answer");
                }
            }
        });
    }

    /**
     * Finalizes the previous shared adapter and takes the single- or multiple-choice instance that
     * matches the post's option type. It then stores this screen's layout manager as the owner,
     * which onStop checks.
     */
    private AnswerRecyclerAdapter provideAnswerAdapter() {
        if(answerRecyclerAdapter != null) {
            answerRecyclerAdapter.onFinalized();
        }
        switch (getOptionType()) {
            case SINGLE_CHOICE: {
                answerRecyclerAdapter = SingleChoiceAdapter.getInstance(this);
                answerRecyclerAdapter.provideUserRole(Post.UserRole.ROLE_MULTIPLE_CHOICE_CREATOR);
                break;
            }
            case MULTIPLE_CHOICE: {
                answerRecyclerAdapter = MultipleChoiceAdapter.getInstance(this);
                answerRecyclerAdapter.provideUserRole(Post.UserRole.ROLE_MULTIPLE_CHOICE_CREATOR);
                break;
            }
        }
        answerRecyclerAdapter.setLinearLayoutManager(linearLayoutManager);
        answerLayoutManager = linearLayoutManager;
        return answerRecyclerAdapter;
    }

    /**
     * The TreeMap orders the choices by key string, whatever order the post's map uses. For
     * example, keys "B","A" give A's text and then B's; by string order, "10" sorts before "2".
     */
    private List<String> provideAllOptions() {
        List<String> ansList = new ArrayList<>();
        TreeMap<String, String> choiceList = new TreeMap<>();
        choiceList.putAll(post.getChoice());
        for (Iterator<String> it = choiceList.keySet().iterator(); it.hasNext(); ) {
            ansList.add(choiceList.get(it.next()));
        }
        return ansList;
    }

    /**
     * For example, if screen A opens screen B and B builds its adapter before A stops,
     * answerLayoutManager then holds B's manager. A's onStop then leaves B's adapter untouched.
     */
    protected void onStop(){
        super.onStop();
        if(answerRecyclerAdapter != null && answerLayoutManager == linearLayoutManager) {
            answerRecyclerAdapter.onFinalized();
        }
    }

    /**
     * Returns null when no adapter has been built yet. Otherwise it returns the adapter's reading
     * of the current selection for this post's choices.
     */
    public String provideAnswer() {
        if (answerRecyclerAdapter != null) {
            return answerRecyclerAdapter.provideAnswer(post.getChoice());
        } else {
            return null;
        }
    }

    /**
     * Swaps the option list for a ToolTipAdapter. It then fills in per-choice data when the counts
     * arrive asynchronously.
     */
    public void showResultScreen(List selectedAnswer, Post.PostType postType){
        if(answerRecyclerAdapter != null) {
            answerRecyclerAdapter.onFinalized();
        }
        button_question.setVisibility(View.GONE);
        final Map<String, Integer> mapCount = new HashMap<>();
        final Map<String, String> mapUID = new HashMap<>();
        for (Iterator it = post.getChoice().keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            mapCount.put(key, 0);
            mapUID.put(key, "");
        }
        final ToolTipAdapter toolTipAdapter = new ToolTipAdapter(this, null, postType, post);
        recycler_view_question.setLayoutManager(linearLayoutManager);
        recycler_view_question.setAdapter(toolTipAdapter);

        questionPostBO.provideNumbers(post, new QuestionsPostDAO.OnOptionMetaData() {
            @Override
            public void onResult(Map<String, List<String>> stringListMap) {
                // If provideChoiceMap returns null, the list stays without data. The selected
                // answers are passed on only when they are non-empty.
                Map<String, List<String>> mapCount = questionPostBO.provideChoiceMap(stringListMap, post);
                if (mapCount != null) {
                    if (selectedAnswer != null && selectedAnswer.isEmpty() == false) {
                        toolTipAdapter.setAnswers(selectedAnswer);
                    }
                    toolTipAdapter.setChoiceInfo(mapCount);
                    toolTipAdapter.notifyDataSetChanged();
                }

            }
        });


    }

    /**
     * The author sees the explanation straight away. Other users get a switch that shows or hides
     * it. An empty or null explanation leaves every view unchanged.
     */
    public void setExplanation(final String explanation){
        if(isCreator()){
            if (!TextUtils.isEmpty(explanation)) {
                textView_explanation.setVisibility(View.VISIBLE);
                textView_explanation.setText("Explanation: " + explanation);

            }
        }else {
            if (!TextUtils.isEmpty(explanation)) {
                textView_explanation.setVisibility(View.GONE);
                my_notifications_badge_text.setVisibility(View.VISIBLE);
                hide_show_explanation_switch.setVisibility(View.VISIBLE);
                hide_show_explanation_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            textView_explanation.setVisibility(View.VISIBLE);
                            textView_explanation.setText("Explanation: " + explanation);
                        } else {
                            textView_explanation.setVisibility(View.GONE);
                        }
                    }

                });
            }
        }
    }


}
