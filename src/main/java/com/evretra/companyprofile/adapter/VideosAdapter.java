/*
 * Shows Video items as rows with a title, an HTML-rendered short description and a thumbnail
 * loaded by Picasso. Taps on a row go back to the caller's ClickListener as the row position. Rows
 * are inflated in onCreateViewHolder, their views are looked up once in VideoHolder, and
 * onBindViewHolder fills them for each position.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.retrofit.model.Video;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.VideoHolder> {
    Context context;
    List<Video> list = new ArrayList<>();
    private ClickListener listener;
    public VideosAdapter(Context mContext, List<Video>list, ClickListener mListener)
    {
        this.context=mContext;
        this.list=list;
        this.listener = mListener;
    }
    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.model_video,parent,false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        Video p = list.get(position);

        holder.titleTV.setText(p.getTitle());
        // A missing short description shows as empty text.
        holder.descTV.setText(Html.fromHtml(p.getShortDescription() != null ? p.getShortDescription() : ""));
        // The lambda keeps the position given at this bind, and it calls listener with no null
        // check, so a listener must be passed to the constructor.
        holder.container.setOnClickListener(view -> listener.onClick(position));
        // The value of getUrl sits between the fixed image-host prefix and the mqdefault.jpg file
        // name, so it has to be a bare video id, not a full address. Until the image loads, and
        // whenever loading fails, the placeholder image shows.
        Picasso.get().load("https://img.youtube.com/vi/"+p.getUrl()+"/mqdefault.jpg")
                .placeholder(R.drawable.noimgdefault)
                .error(R.drawable.noimgdefault)
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        private TextView titleTV,descTV;
        private LinearLayout container;
        private ImageView thumbnail;

        public VideoHolder(@NonNull View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.titleTV);
            descTV = itemView.findViewById(R.id.descTV);
            container = itemView.findViewById(R.id.container);
            thumbnail = itemView.findViewById(R.id.thumbnail);
        }
    }
}
