/*
 * Shows a fixed three-row single-choice list ("A", "B", "C") in a ToolTipRecyclerView. Its create,
 * start and resume times are reported to Firebase Performance app-start tracing.
 */
package in.gov.belvavio;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.google.firebase.perf.metrics.AppStartTrace;

import in.gov.belvavio.Adapters.SingleChoiceAdapter;
import in.gov.belvavio.CustomImages.ToolTipRecyclerView;

import java.util.Arrays;

public class ResultScreenActivity extends BaseActivity {
    ToolTipRecyclerView recyclerview_tooltip;


    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Each lifecycle hook records its time before calling super, with this class's name as the
        // identifier.
        AppStartTrace.setLauncherActivityOnCreateTime("in.gov.belvavio.ResultScreenActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tooltip_header);
        recyclerview_tooltip =(ToolTipRecyclerView)findViewById(R.id.recyclerview_tooltip);
        SingleChoiceAdapter singleCreatorChoiceTableAdapter;
        // Takes the adapter through getInstance rather than a constructor, and fills it with three
        // fixed options.
        singleCreatorChoiceTableAdapter = SingleChoiceAdapter.getInstance(this);
        singleCreatorChoiceTableAdapter.addOption(Arrays.asList("A", "B", "C"));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The adapter unchecks the other rows through the layout manager when one is picked.
        singleCreatorChoiceTableAdapter.setLinearLayoutManager(linearLayoutManager);
        // The same manager is given to both the adapter and the list, so the adapter works on the
        // rows the list lays out.
        recyclerview_tooltip.setLayoutManager(linearLayoutManager);
        recyclerview_tooltip.setAdapter(singleCreatorChoiceTableAdapter);




    }

    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("in.gov.belvavio.ResultScreenActivity");
        super.onResume();


    }

    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("in.gov.belvavio.ResultScreenActivity");
        super.onStart();

    }
}
