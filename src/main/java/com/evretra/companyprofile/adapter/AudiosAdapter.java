/*
 * Shows Audio items as cards with a title, an HTML short description, and either a play/pause icon
 * or a spinner chosen by each item's numeric state. The adapter holds the caller's Audio objects
 * and writes state into them, so setState and cleanState change the shared list and then ask the
 * RecyclerView to rebind. Card taps reach the ClickListener as the adapter position captured at
 * bind time.
 */
package com.evretra.companyprofile.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.retrofit.model.Audio;

import java.util.ArrayList;
import java.util.List;

public class AudiosAdapter extends RecyclerView.Adapter<AudiosAdapter.AudiosHolder> {
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so addAll and the state
     * setters change that same list.
     */
    private List<Audio> list = new ArrayList<>();
    private ClickListener listener;

    public AudiosAdapter(Context context, List<Audio> list, ClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public AudiosHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.model_audio, parent, false);
        AudiosHolder holder = new AudiosHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final AudiosHolder holder, final int position) {
        Audio audio = list.get(position);
        holder.titleTV.setText(audio.getTitle());

        // A null short description becomes empty text before it is rendered as HTML.
        String desc = "";
        if (audio.getShortDescription() != null) {
            desc = audio.getShortDescription();
        }
        holder.descTV.setText(Html.fromHtml(desc));

        // State codes: 1 shows only the progress bar, 2 the pause icon and 3 the play icon. Any
        // other value leaves both views as they were, so a recycled holder keeps the look of the
        // row it showed before.
        Integer state = audio.getState();
        if (state == 2) {
            holder.audioIV.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);

            holder.audioIV.setImageResource(R.drawable.icon_pause);
        } else if (state == 3) {
            holder.audioIV.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);

            holder.audioIV.setImageResource(R.drawable.icon_play);
        } else if (state == 1) {
            holder.audioIV.setVisibility(View.GONE);
            holder.progress.setVisibility(View.VISIBLE);
        }

        // The position is captured when the row is bound and passed unchanged to the listener.
        holder.container.setOnClickListener(v->
                listener.onClick(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void addAll(List<Audio> l) {
        list.addAll(l);
        notifyDataSetChanged();
    }

    /**
     * Sets every item to state 3 (play icon) and rebinds all rows at once.
     */
    public void cleanState() {
        for(Audio a : list) {
            a.setState(3);
        }
        notifyDataSetChanged();
    }

    /**
     * Changes one item's state and rebinds only that row; a position outside the list makes
     * list.get throw.
     */
    public void setState(int position, int state) {
        Audio a = list.get(position);
        a.setState(state);
        notifyItemChanged(position);
    }

    public class AudiosHolder extends RecyclerView.ViewHolder {
        private CardView container;
        private TextView titleTV;
        private TextView descTV;
        private ImageView audioIV;
        private ProgressBar progress;

        public AudiosHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            titleTV = v.findViewById(R.id.titleTV);
            descTV = v.findViewById(R.id.descTV);
            audioIV = v.findViewById(R.id.audioIV);
            progress = v.findViewById(R.id.progress);
        }
    }
}
