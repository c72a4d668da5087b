/*
 * Feeds a GridView with one square ImageView per entry of the URL list, which is kept as given
 * rather than copied. getView reuses the recycled cell when there is one and otherwise builds a
 * new one. It then loads the URL into the cell with Glide and sets a click that opens
 * FullScreenImageActivity with the URL as the "path" extra.
 */
package in.gov.belvavio.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import in.gov.belvavio.FullScreenImageActivity;

import java.util.List;

/**
 * Grid of a post's uploaded images, by download URL; a cell opens its image full screen. A null
 * URL leaves its cell empty.
 */
public class PostImagesAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> imageUrls;

    public PostImagesAdapter(Context context, List<String> imageUrls) {
        this.mContext = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return imageUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a cell this adapter made earlier, so the cast holds. When it is null, a
        // new cell is built.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            // The parent is cast to GridView, so this adapter only works inside one. Its column
            // width gives both sides of the cell: with 120 px columns each cell is 120 x 120.
            int size = ((GridView) parent).getColumnWidth();
            imageView = new ImageView(mContext);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        final String url = imageUrls.get(position);
        Glide.with(mContext).load(url).centerCrop().into(imageView);
        // The listener is set on every call because a recycled cell still carries the listener of
        // its previous URL. It is set to null for a null URL, which makes that cell do nothing
        // when tapped.
        imageView.setOnClickListener(url == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fullScreenIntent = new Intent(mContext, FullScreenImageActivity.class);
                fullScreenIntent.putExtra("path", url);
                mContext.startActivity(fullScreenIntent);
            }
        });
        return imageView;
    }
}
