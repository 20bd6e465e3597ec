/*
 * Lists stored notifications with a title, an HTML message, a delete icon and a tap callback.
 * Deleting asks for confirmation in a dialog that cannot be cancelled, then removes the record
 * through DBHandler by its timestamp and removes the entry from the in-memory list, so the
 * database and the screen stay in step. Row taps go to the ClickListener as positions.
 */
package com.evretra.companyprofile.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.retrofit.model.Notifikasi;
import com.evretra.companyprofile.utils.DBHandler;

import java.util.ArrayList;
import java.util.List;

public class NotifikasiAdapter extends RecyclerView.Adapter<NotifikasiAdapter.NotifikasiHolder>{
    Context context;
    /**
     * The constructor replaces this empty list with the caller's list, and deletions change that
     * list in place.
     */
    List<Notifikasi> list = new ArrayList<>();
    DBHandler db;
    private ClickListener listener;

    public NotifikasiAdapter(Context context, List<Notifikasi> list, ClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;

        // The DBHandler is built from the adapter's context and is used only by the delete
        // confirmation.
        db = new DBHandler(this.context);
    }

    @Override
    public NotifikasiHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.model_notifikasi, parent, false);
        NotifikasiHolder holder = new NotifikasiHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(NotifikasiHolder holder, final int position) {
        Notifikasi notif = list.get(position);

        // A null title or message is shown as empty text.
        String title = "";
        if (notif.getTitle() != null) {
            title = notif.getTitle();
        }
        holder.titleTV.setText(title);

        String desc = "";
        if (notif.getMessage() != null) {
            desc = notif.getMessage();
        }
        holder.descTV.setText(Html.fromHtml(desc));

        // Because the dialog cannot be cancelled, it closes only through Ya or Tidak, and Tidak
        // does nothing.
        holder.deleteIVS1.setOnClickListener(v->
                new AlertDialog.Builder(context)
                        .setMessage("Hapus notifikasi?")
                        .setCancelable(false)
                        .setPositiveButton("Ya", (dialog, which) -> {
                            // The database record goes first, then the list entry at the bound
                            // position, and then every row is rebound so the later entries move
                            // up.
                            db.deleteNotif(notif.getTimeStamp());

                            list.remove(position);
                            notifyDataSetChanged();
                        })
                        .setNegativeButton("Tidak", (dialog, which) -> {
                        })
                        .show());

        // The tap reports the position captured when this row was bound.
        holder.container.setOnClickListener(v->
                listener.onClick(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class NotifikasiHolder extends RecyclerView.ViewHolder {
        private TextView titleTV;
        private TextView descTV;
        private ImageView deleteIVS1;
        private CardView container;

        public NotifikasiHolder(View v) {
            super(v);
            titleTV = v.findViewById(R.id.titleTV);
            descTV = v.findViewById(R.id.descTV);
            deleteIVS1 = v.findViewById(R.id.deleteIVS1);
            container = v.findViewById(R.id.container);
        }
    }
}
