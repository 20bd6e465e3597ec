// Stands in for the unavailable material-help-tutorial library (package za.co.riggaroo.materialhelptutorial).
package za.co.riggaroo.materialhelptutorial;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tutorial page: title, subtitle, a colour resource for the background and drawable resources
 * for the image and the image's background.
 */
public class TutorialItem implements Parcelable {
    private final String title;
    private final String subTitle;
    private final int backgroundColor;
    private final int drawable;
    private final int drawableBackground;

    public TutorialItem(String title, String subTitle, int backgroundColor, int drawable, int drawableBackground) {
        this.title = title;
        this.subTitle = subTitle;
        this.backgroundColor = backgroundColor;
        this.drawable = drawable;
        this.drawableBackground = drawableBackground;
    }

    private TutorialItem(Parcel in) {
        this(in.readString(), in.readString(), in.readInt(), in.readInt(), in.readInt());
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getDrawable() {
        return drawable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeInt(backgroundColor);
        dest.writeInt(drawable);
        dest.writeInt(drawableBackground);
    }

    public static final Creator<TutorialItem> CREATOR = new Creator<TutorialItem>() {
        @Override
        public TutorialItem createFromParcel(Parcel in) {
            return new TutorialItem(in);
        }

        @Override
        public TutorialItem[] newArray(int size) {
            return new TutorialItem[size];
        }
    };
}
