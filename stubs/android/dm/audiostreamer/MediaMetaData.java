// Stands in for the unavailable AudioStreamer library (package dm.audiostreamer).
package dm.audiostreamer;

/**
 * The media to play: an id, the url to stream and a title.
 */
public class MediaMetaData {
    private String mediaId;
    private String mediaUrl;
    private String mediaTitle;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public void setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
    }
}
