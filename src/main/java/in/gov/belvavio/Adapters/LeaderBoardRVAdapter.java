/*
 * Binds a list of test performances to leaderboard rows that show a name, a score and a rank. The
 * rank is the row position plus one, so the caller must pass the list already in rank order.
 */
package in.gov.belvavio.Adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.gov.belvavio.R;
import in.gov.belvavio.ViewHolders.LeaderBoardHolder;
import in.gov.belvavio.model.Performance;

import java.util.List;

public class LeaderBoardRVAdapter extends RecyclerView.Adapter<LeaderBoardHolder>{

    private static String TAG = "LeaderBoardRVAdapter";

    private List<Performance> performances;

    public LeaderBoardRVAdapter(List<Performance> performances) {
        this.performances = performances;
    }

    @NonNull
    @Override
    public LeaderBoardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_leaderboard_participant, parent, false);
        return new LeaderBoardHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaderBoardHolder holder, int position) {

        // Obtain the current test performance instance for this instance of leaderboard
        final Performance performance = performances.get(position);

        holder.setParticipantName(performance.getParticipantName());
        holder.setPerformanceScore(String.valueOf(performance.getScore()));
        // Ties are not merged: two equal scores at positions 0 and 1 show ranks 1 and 2.
        holder.setParticipantRank(String.valueOf(position + 1));    // Assign ranks according to list position

    }

    @Override
    public int getItemCount() {
        // This is the caller's own list, read both here and in binding, so any change to it needs
        // a notify from the caller.
        return performances.size();
    }

}
