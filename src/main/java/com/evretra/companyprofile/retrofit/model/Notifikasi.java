package com.evretra.companyprofile.retrofit.model;

/**
 * A notification stored in the local database; the time stamp is its key there.
 */
public class Notifikasi {

    private final String title;
    private final String message;
    private final String timeStamp;

    public Notifikasi(String title, String message, String timeStamp) {
        this.title = title;
        this.message = message;
        this.timeStamp = timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

}
