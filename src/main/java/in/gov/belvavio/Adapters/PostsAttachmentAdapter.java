/*
 * Shows attachment images in a GridView as square cells sized to the grid's column width. Each
 * cell's image is loaded from the entry's "imagePath" with Glide. A tap on the image opens a
 * full-screen view, and a tap on the remove button drops the entry from the list. The list given
 * to the constructor is changed in place, so the caller's list loses removed entries too.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import in.gov.belvavio.FullScreenImageActivity;
import in.gov.belvavio.R;

import java.util.ArrayList;
import java.util.Map;

public class PostsAttachmentAdapter extends BaseAdapter {

    private static String TAG = "PostAttachmentsAdapter";
    private final Context mContext;
    private final ArrayList<Map<String, String>> attachmentImages;

    public PostsAttachmentAdapter(Context context, ArrayList<Map<String, String>> attachmentImages){

        this.mContext = context;
        this.attachmentImages = attachmentImages;
    }

    @Override
    public int getCount() {
        return attachmentImages.size();
    }

    /**
     * No item objects or stable ids are exposed; getView reads the list directly by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The parent must be a GridView; each cell is a square whose side is the current column
        // width.
        final GridView grid = (GridView) parent;
        final int size = grid.getColumnWidth();
        final Map<String, String> imageData = attachmentImages.get(position);

        // Layout params are set only when a view is first inflated, so recycled views keep the
        // size they were given then.
        if (convertView == null) {
            // the view is being created, so we are going to set up the layout
            convertView = LayoutInflater.from(mContext).inflate(R.layout.new_post_grid_item_attachments, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(size, size);
            convertView.setLayoutParams(layoutParams);
        }
        ImageView attachmentImageView = (ImageView) convertView.findViewById(R.id.attachment_image);
        Uri uri = Uri.parse(imageData.get("imagePath"));
        Glide.with(mContext)
                .load(uri)
                .centerCrop()
                .into(attachmentImageView);

        ImageButton removeAttachmentImageView = (ImageButton) convertView.findViewById(R.id.remove_attachment);
        // The listener captures the position at bind time. Removing index 1 of three entries moves
        // the last entry to index 1, and notifyDataSetChanged rebinds so the captured positions
        // match again.
        removeAttachmentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentImages.remove(position);
                notifyDataSetChanged();
            }
        });
        attachmentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry's "source" and "imagePath" values are passed as the "source" and
                // "path" extras.
                Intent fullScreenIntent = new Intent(mContext, FullScreenImageActivity.class);
                fullScreenIntent.putExtra("source",imageData.get("source"));
                fullScreenIntent.putExtra("path",imageData.get("imagePath"));
                mContext.startActivity(fullScreenIntent);
            }
        });
        return convertView;
    }
}
