package com.evretra.companyprofile.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one item of the teams response; "teams" holds the team's members.
 */
public class Team {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("teams")
    @Expose
    private List<Member> teams;

    public String getName() {
        return name;
    }

    public List<Member> getTeams() {
        return teams;
    }

}
