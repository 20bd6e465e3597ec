/*
 * Shows a list of Team items as RecyclerView rows, each with the team's name above a nested
 * three-column grid of its members. onCreateViewHolder inflates the row layout, and TeamHolder
 * finds the title view and the inner RecyclerView once per row. onBindViewHolder then fills those
 * views for the team at each position.
 */
package com.evretra.companyprofile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.retrofit.model.Member;
import com.evretra.companyprofile.retrofit.model.Team;

import java.util.ArrayList;
import java.util.List;

public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.TeamHolder> {
    Context context;
    /**
     * The empty list set here is replaced by the constructor's argument, so getItemCount and
     * binding always read the caller's list.
     */
    List<Team> list = new ArrayList<>();

    public TeamAdapter(Context mContext, List<Team> list) {
        this.context = mContext;
        this.list = list;
    }

    @NonNull
    @Override
    public TeamHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.model_team, parent, false);
        return new TeamHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TeamHolder holder, int position) {
        holder.titleTV.setText(list.get(position).getName());
        List<Member> teams = list.get(position).getTeams();

        // A new GridLayoutManager and MemberAdapter are built on every bind, so a recycled row
        // drops the earlier team's members and shows only the current team's, at the cost of new
        // objects per bind.
        holder.recyclerview.setLayoutManager(new GridLayoutManager(context, 3));
        MemberAdapter adapter = new MemberAdapter(context, teams);
        holder.recyclerview.setAdapter(adapter);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class TeamHolder extends RecyclerView.ViewHolder {
        private TextView titleTV;
        private RecyclerView recyclerview;

        public TeamHolder(@NonNull View itemView) {
            super(itemView);
            titleTV = itemView.findViewById(R.id.titleTV);
            recyclerview = itemView.findViewById(R.id.recyclerview);
        }
    }
}
