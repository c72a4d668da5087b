/*
 * Holds one leaderboard row of name, score and rank. Every value goes in and out as display text,
 * so the getters return whatever was last shown.
 */
package in.gov.belvavio.ViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.gov.belvavio.R;

public class LeaderBoardHolder extends RecyclerView.ViewHolder {
    private TextView participantName;
    private TextView performanceScore;
    private TextView participantRank;

    /**
     * The three text views are looked up once and stay private, so the accessors below are the
     * only way to reach them.
     */
    public LeaderBoardHolder(View itemView) {
        super(itemView);
        participantName = itemView.findViewById(R.id.leader_board_participant_name);
        performanceScore = itemView.findViewById(R.id.leader_board_performance_score);
        participantRank = itemView.findViewById(R.id.leader_board_rank);
    }

    /**
     * Returns the text currently shown. A caller that needs a score or rank as a number must parse
     * it.
     */
    public String getParticipantName() {
        return participantName.getText().toString();
    }

    public void setParticipantName(String name) {
        participantName.setText(name);
    }

    public String getPerformanceScore() {
        return performanceScore.getText().toString();
    }

    public void setPerformanceScore(String score) {
        performanceScore.setText(score);
    }

    public String getParticipantRank() {
        return participantRank.getText().toString();
    }

    public void setParticipantRank(String rank) {
        participantRank.setText(rank);
    }
}
