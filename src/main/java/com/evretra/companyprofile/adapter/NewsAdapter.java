/*
 * Shows paged news as cards, with a progress footer that is marked by a null entry in the list.
 * addLoading appends a null, getItemViewType maps a null to the progress row and any other entry
 * to a news card, and removeLoading deletes the first null when it is no longer needed. addItems
 * appends a page and rebinds everything. The list is the caller's own, so these methods change it
 * in place.
 */
package com.evretra.companyprofile.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.retrofit.model.NewsModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These view-type codes are returned by getItemViewType and checked in onCreateViewHolder to
     * pick the layout.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, which may hold null footer
     * markers among the news.
     */
    private List<NewsModel.News> list = new ArrayList<>();
    private ClickListener listener;

    public NewsAdapter(Context context, List<NewsModel.News> list, ClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    /**
     * Appends a page and refreshes every row; a footer null still in the list stays where it is.
     */
    public void addItems(List<NewsModel.News> ll) {
        list.addAll(ll);
        notifyDataSetChanged();
    }

    /**
     * For example, with 10 news items the null lands at index 10 and only that position is
     * reported as inserted. Calling this twice adds two footers.
     */
    public void addLoading() {
        list.add(null);
        notifyItemInserted(list.size() - 1);
    }

    /**
     * indexOf(null) finds the first footer only; when there is no footer, the method does nothing.
     */
    public void removeLoading() {
        int index = list.indexOf(null);
        if (index >= 0) {
            list.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // News rows reuse the model_content card layout, and every other type gets the
        // item_progress layout.
        if (viewType == VIEW_TYPE_ITEM) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.model_content, parent, false);
            NewsHolder holder = new NewsHolder(view);
            return holder;
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            return new LoadingViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer rows have nothing to bind, so only item rows are filled in.
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            NewsModel.News news = list.get(position);
            NewsHolder h = (NewsHolder) holder;

            // A null title, date or short description is shown as empty text instead of being
            // passed to the views.
            String title = "";
            if (news.getTitle() != null) {
                title = news.getTitle();
            }
            h.titleTV.setText(title);

            String date = "";
            if (news.getDate() != null) {
                date = news.getDate();
            }
            h.dateTV.setText(date);

            String desc = "";
            if (news.getShortDescription() != null) {
                desc = news.getShortDescription();
            }
            h.descTV.setText(Html.fromHtml(desc));

            // The banner is full display width at a 2:1 ratio, for example 1080x540 on a
            // 1080-pixel screen, and Picasso resizes the image to match.
            final int width = context.getResources().getDisplayMetrics().widthPixels;
            final int height = width / 2;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            h.imageIV.setLayoutParams(lp);

            Picasso.get().load(news.getBannerUrl()).placeholder(R.drawable.noimgdefault).error(R.drawable.noimgdefault).resize(width, height).into(h.imageIV);

            // The tap reports the position captured when this row was bound.
            h.container.setOnClickListener(v ->
                    listener.onClick(position));
        } else if (getItemViewType(position) == VIEW_TYPE_LOADING) {
            //do nothing
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the footer marker, so it gets the loading type.
        if(list.get(position) != null) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_LOADING;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    public class NewsHolder extends RecyclerView.ViewHolder {
        private TextView titleTV;
        private TextView dateTV;
        private TextView descTV;
        private ImageView imageIV;
        private CardView container;

        public NewsHolder(View v) {
            super(v);
            titleTV = v.findViewById(R.id.titleTV);
            dateTV = v.findViewById(R.id.dateTV);
            descTV = v.findViewById(R.id.descTV);
            imageIV = v.findViewById(R.id.imageIV);
            container = v.findViewById(R.id.container);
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
