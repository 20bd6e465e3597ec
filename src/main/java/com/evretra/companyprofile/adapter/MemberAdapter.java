/*
 * Lists team members, each with a circular photo, a name and an HTML description. Tapping a row
 * starts TeamDetailActivity itself and sends the member's fields as intent extras, with no
 * ClickListener involved. The member list is final, is taken from the caller and is never changed
 * here.
 */
package com.evretra.companyprofile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.retrofit.model.Member;
import com.evretra.companyprofile.utils.CircleTransform;
import com.evretra.companyprofile.utils.SquareImageView;
import com.evretra.companyprofile.view.TeamDetailActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberHolder>{
    /**
     * This is the caller's list as passed in, and the adapter never modifies it.
     */
    private final List<Member> members;
    private final Context context;

    public MemberAdapter(Context context, List<Member> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.model_member, parent, false);
        MemberHolder holder = new MemberHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        Member member = members.get(position);
        String imageUrl = member.getImageUrl();

        // Picasso loads the URL, crops the image to a circle with CircleTransform, and shows
        // avatar_default while loading and when the load fails.
        Picasso.get().load(imageUrl)
                .transform(new CircleTransform())
                .placeholder(R.drawable.avatar_default)
                .error(R.drawable.avatar_default)
                .into(holder.photo);

        holder.title.setText(member.getName());

        // On API 24 and above the description goes through HtmlCompat in compact mode; on older
        // versions it uses the one-argument Html.fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.job.setText(HtmlCompat.fromHtml(member.getDescription(),HtmlCompat.FROM_HTML_MODE_COMPACT));
        } else {
            holder.job.setText( Html.fromHtml( member.getDescription() ));
        }

        // The member from this bind is captured, so the detail screen gets the data of the row as
        // it was bound.
        holder.container.setOnClickListener(v->{
            Intent i = new Intent(context, TeamDetailActivity.class);
            // Image URL, description and name go in as string extras under the keys foto, desc and
            // nama.
            i.putExtra("foto", member.getImageUrl());
            i.putExtra("desc", member.getDescription());
            i.putExtra("nama", member.getName());
            context.startActivity(i);
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public class MemberHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private SquareImageView photo;
        private TextView title;
        private TextView job;

        /**
         * The container, photo, title and job views are looked up once per holder.
         */
        public MemberHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            photo = v.findViewById(R.id.photo);
            title = v.findViewById(R.id.title);
            job = v.findViewById(R.id.job);
        }
    }
}
