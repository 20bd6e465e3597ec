package com.evretra.companyprofile.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for one item of the audios response; the serialized names must match the JSON keys
 * exactly.
 */
public class Audio {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("short_description")
    @Expose
    private String shortDescription;
    @SerializedName("url")
    @Expose
    private String url;
    /**
     * Row state of the list, not sent by the server: 1 = loading, 2 = playing, 3 = paused. It
     * starts at 3 so that a fresh item shows the play icon.
     */
    private Integer state = 3;

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getUrl() {
        return url;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

}
