/*
 * Binds Event items to cards that show the event's name, date, location and HTML description. Each
 * card forwards taps to the ClickListener with the position it was bound at. The list passed to
 * the constructor is kept and read directly, and nothing here adds to it or removes from it.
 */
package com.evretra.companyprofile.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.retrofit.model.Event;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventHolder>{
    private Context context;
    /**
     * The constructor overwrites this empty list with the caller's list, so the two refer to the
     * same object.
     */
    private List<Event> list = new ArrayList<>();
    private ClickListener listener;

    public EventAdapter(Context context, List<Event> list, ClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public EventHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.model_event, parent, false);
        EventHolder holder = new EventHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final EventHolder holder, final int position) {
        Event event = list.get(position);
        // The event's name goes into the view called titleTV.
        holder.titleTV.setText(event.getName());
        holder.dateTV.setText(event.getDate());
        holder.locationTV.setText(event.getLocation());
        // The description is rendered as HTML, so tags in it become styled text rather than
        // literal markup.
        holder.descTV.setText(Html.fromHtml(event.getDescription()));

        final int height = context.getResources().getDisplayMetrics().widthPixels / 2;

        // The lambda keeps the bind-time position, not the row's current adapter position.
        holder.container.setOnClickListener(v->
                listener.onClick(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class EventHolder extends RecyclerView.ViewHolder {
        private TextView titleTV;
        private TextView dateTV;
        private TextView descTV;
        private TextView locationTV;
        private ImageView imageIV;
        private CardView container;

        /**
         * Each view is looked up once per holder and reused whenever the holder is rebound.
         */
        public EventHolder(View v) {
            super(v);
            titleTV = v.findViewById(R.id.titleTV);
            dateTV = v.findViewById(R.id.dateTV);
            descTV = v.findViewById(R.id.descTV);
            locationTV = v.findViewById(R.id.locationTV);
            imageIV = v.findViewById(R.id.imageIV);
            container = v.findViewById(R.id.container);
        }
    }
}
