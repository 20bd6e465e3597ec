/*
 * Binds Content items into cards with a title, a date, an HTML description and a banner image that
 * Picasso fetches. The banner size comes from the display width at bind time, and card taps go to
 * the ClickListener as positions. The adapter reads the list it was given and has no methods that
 * change it.
 */
package com.evretra.companyprofile.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.retrofit.model.Content;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentHolder> {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so later changes to that
     * list show up on the next rebind.
     */
    private List<Content> list = new ArrayList<>();
    private ClickListener listener;

    public ContentAdapter(Context context, List<Content> list, ClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ContentHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.model_content, parent, false);
        ContentHolder holder = new ContentHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ContentHolder holder, final int position) {
        Content content = list.get(position);
        holder.titleTV.setText(content.getTitle());
        holder.dateTV.setText(content.getDate());
        holder.descTV.setText(Html.fromHtml(content.getDescription()));

        // The banner spans the full display width at a 2:1 ratio; on a 1080-pixel-wide screen it
        // is 1080x540.
        final int width = context.getResources().getDisplayMetrics().widthPixels;
        final int height = width / 2;

        // The size is set on the view itself, so the row keeps the banner's height before the
        // image has loaded.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        holder.imageIV.setLayoutParams(lp);

        // Picasso decodes the image at exactly the banner size and shows noimgdefault while
        // loading and when the load fails.
        Picasso.get().load(content.getBannerUrl()).placeholder(R.drawable.noimgdefault).error(R.drawable.noimgdefault).resize(width, height).into(holder.imageIV);

        // The tap reports the position captured when this row was bound.
        holder.container.setOnClickListener(v->
                listener.onClick(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ContentHolder extends RecyclerView.ViewHolder {
        private TextView titleTV;
        private TextView dateTV;
        private TextView descTV;
        private ImageView imageIV;
        private CardView container;

        public ContentHolder(View v) {
            super(v);
            titleTV = v.findViewById(R.id.titleTV);
            dateTV = v.findViewById(R.id.dateTV);
            descTV = v.findViewById(R.id.descTV);
            imageIV = v.findViewById(R.id.imageIV);
            container = v.findViewById(R.id.container);
        }
    }
}
