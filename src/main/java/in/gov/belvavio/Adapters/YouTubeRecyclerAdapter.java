/*
 * Lists videos, each row showing a thumbnail loaded with Glide and a title. Tapping a row passes
 * its item to the listener, if one is set. The adapter keeps the list given to its constructor and
 * changes that same list. addNewList appends to it, while serchVideoList replaces its contents.
 * Each change redraws every row.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.gov.belvavio.R;
import in.gov.belvavio.model.YoutubeInfoPojo;

import java.util.List;

public class YouTubeRecyclerAdapter extends RecyclerView.Adapter<YouTubeRecyclerAdapter.YoutubeViewHolder>{

    Context context;
    List<YoutubeInfoPojo> youtubeInfoPojos;
    /**
     * Optional; taps are ignored while it is null.
     */
    YouTubeRecyclerAdapterListner youTubeRecyclerAdapterListner;

    public void setYouTubeRecyclerAdapterListner(YouTubeRecyclerAdapterListner youTubeRecyclerAdapterListner) {
        this.youTubeRecyclerAdapterListner = youTubeRecyclerAdapterListner;
    }

    public YouTubeRecyclerAdapter(Context context, List<YoutubeInfoPojo> youtubeInfoPojos) {
        this.context=context;
        this.youtubeInfoPojos=youtubeInfoPojos;
    }


    @Override
    public YoutubeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.youtube_header_view,parent,false);
        return new YoutubeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(YoutubeViewHolder holder, int position) {
        // Glide ties the image request to this context's lifecycle.
        Glide.with(context).load(youtubeInfoPojos.get(position).getImageUrl()).into(holder.image_youtube);
        holder.textview_title_youtube.setText(youtubeInfoPojos.get(position).getTitle());
        // The height is two thirds of the screen width, for example 300 px wide gives 200 px tall.
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDisplayMetrics().widthPixels*2/3);
        holder.image_youtube.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemCount() {
        return youtubeInfoPojos.size();
    }

    /**
     * Adds to the end of the stored list, as for the next page of results.
     */
    public void addNewList(List<YoutubeInfoPojo> youtubeInfoPojos){
        this.youtubeInfoPojos.addAll(youtubeInfoPojos);
        notifyDataSetChanged();
    }

    /**
     * Empties the stored list before adding, so earlier results are dropped.
     */
    public void serchVideoList(List<YoutubeInfoPojo> youtubeInfoPojos){
        this.youtubeInfoPojos.clear();
        this.youtubeInfoPojos.addAll(youtubeInfoPojos);
        notifyDataSetChanged();
    }

    public class YoutubeViewHolder extends RecyclerView.ViewHolder {
        TextView textview_title_youtube;
        ImageView image_youtube;

        public YoutubeViewHolder(View itemView) {
            super(itemView);
            textview_title_youtube=(TextView)itemView.findViewById(R.id.textview_title_youtube);
            image_youtube=(ImageView)itemView.findViewById(R.id.image_youtube);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(youTubeRecyclerAdapterListner!=null){
                        // The item is looked up by the row's current position in the list when it
                        // is tapped.
                        youTubeRecyclerAdapterListner.onClickListener(youtubeInfoPojos.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Receives the tapped video's info object.
     */
    public interface YouTubeRecyclerAdapterListner{
        void onClickListener(YoutubeInfoPojo youtubeInfoPojo);
    }
}
