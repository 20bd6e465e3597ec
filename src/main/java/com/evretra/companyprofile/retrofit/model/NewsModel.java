/*
 * Holds one page of the news list as Gson fills it from the JSON keys: two page numbers and that
 * page's items. NewsActivity copies current_page and last_page into its own fields after each
 * reply. It asks for the next page only while the current page is below the last. The items are
 * appended to the news adapter.
 */
package com.evretra.companyprofile.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for one page of the news response; pages are counted from 1 up to last_page.
 */
public class NewsModel {

    /**
     * Boxed Integer, so a key absent from the JSON stays null rather than becoming 0.
     */
    @SerializedName("current_page")
    @Expose
    private Integer currentPage;
    @SerializedName("last_page")
    @Expose
    private Integer lastPage;
    /**
     * Only this page's items; NewsActivity appends them after the rows it already shows.
     */
    @SerializedName("data")
    @Expose
    private List<News> data;

    public Integer getCurrentPage() {
        return currentPage;
    }

    public Integer getLastPage() {
        return lastPage;
    }

    public List<News> getData() {
        return data;
    }

    /**
     * One news item; description holds the full text, shortDescription the list teaser.
     */
    public static class News {

        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("short_description")
        @Expose
        private String shortDescription;
        @SerializedName("banner_url")
        @Expose
        private String bannerUrl;
        /**
         * Holds HTML, which NewsActivity renders with Html.fromHtml in the dialog opened by
         * tapping a row.
         */
        @SerializedName("description")
        @Expose
        private String description;

        public String getTitle() {
            return title;
        }

        public String getDate() {
            return date;
        }

        public String getShortDescription() {
            return shortDescription;
        }

        public String getBannerUrl() {
            return bannerUrl;
        }

        public String getDescription() {
            return description;
        }

    }

}
