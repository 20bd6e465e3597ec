/*
 * Gson model for the ad response, read from banner_url, link and isVerified. @Expose matters only
 * when Gson is built to skip fields without it, and then these three fields are still read and
 * written.
 */
package com.evretra.companyprofile.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ad {

    @SerializedName("banner_url")
    @Expose
    private String bannerUrl;
    @SerializedName("link")
    @Expose
    private String link;
    /**
     * A boxed Integer stays null when the field is missing, so callers must check for null before
     * unboxing it as an int.
     */
    @SerializedName("isVerified")
    @Expose
    private Integer isVerified;

    /**
     * 
     * @return
     *     The bannerUrl
     */
    public String getBannerUrl() {
        return bannerUrl;
    }

    /**
     * 
     * @param bannerUrl
     *     The banner_url
     */
    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    /**
     * 
     * @return
     *     The link
     */
    public String getLink() {
        return link;
    }

    /**
     * 
     * @param link
     *     The link
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * 
     * @return
     *     The isVerified
     */
    public Integer getIsVerified() {
        return isVerified;
    }

    /**
     * 
     * @param isVerified
     *     The isVerified
     */
    public void setIsVerified(Integer isVerified) {
        this.isVerified = isVerified;
    }

}
