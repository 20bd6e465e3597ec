/*
 * Shows gallery photos as square thumbnails, with a progress footer marked by a null entry in the
 * list. addLoading appends a null, getItemViewType turns it into the progress row, removeLoading
 * deletes the first null, and addItems appends a page and rebinds everything. Taps on a thumbnail
 * report its position to the ClickListener.
 */
package com.evretra.companyprofile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.retrofit.model.GalleryModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which may contain null
     * footer markers.
     */
    List<GalleryModel.Photo> list = new ArrayList<>();
    private ClickListener listener;

    /**
     * These codes are public and static and are returned by getItemViewType to pick between a
     * thumbnail and the footer.
     */
    public static final int VIEW_TYPE_ITEM  = 0;
    public static final int VIEW_TYPE_LOADING = 1;

    public PhotosAdapter(Context context, List<GalleryModel.Photo> list, ClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    public void addItems(List<GalleryModel.Photo> l) {
        list.addAll(l);
        notifyDataSetChanged();
    }

    /**
     * For example, with 30 photos the null goes to index 30 and only that row is reported as
     * inserted.
     */
    public void addLoading() {
        list.add(null);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * Removes only the first null; when no footer is present, the method does nothing.
     */
    public void removeLoading() {
        int index = list.indexOf(null);
        if (index >= 0) {
            list.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.model_photos, parent, false);
            PhotosHolder holder = new PhotosHolder(view);
            return holder;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            return new PhotosAdapter.LoadingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            PhotosHolder h = (PhotosHolder) holder;
            // Each thumbnail is a square one third of the display width, for example 360x360 on a
            // 1080-pixel screen.
            int width = context.getResources().getDisplayMetrics().widthPixels / 3;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
            h.thumbIV.setLayoutParams(lp);

            // resize followed by centerCrop fills the square without stretching and trims the
            // overflow; the holder drawable is shown while loading and when the load fails.
            Picasso.get().load(list.get(position).getImageUrl()).placeholder(R.drawable.holder).error(R.drawable.holder)
                    .resize(width, width)
                    .centerCrop()
                    .into(h.thumbIV);

            // The listener sits on the image itself rather than a container, and it reports the
            // bind-time position.
            h.thumbIV.setOnClickListener(v->
                    listener.onClick(position));
        } else if (getItemViewType(position) == VIEW_TYPE_LOADING) {
            //do nothing
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the footer marker and maps to the loading type.
        if(list.get(position) != null) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_LOADING;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class PhotosHolder extends RecyclerView.ViewHolder {
        private ImageView thumbIV;

        public PhotosHolder(View v) {
            super(v);
            thumbIV = v.findViewById(R.id.thumbIV);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }
}
