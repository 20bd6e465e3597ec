/*
 * Checks that the social media screen hides the button whose stored link is "-" and keeps the
 * others visible. It also checks that a tap starts a chooser only when some app can view https
 * links, and shows a toast otherwise. allowView installs a fake browser in Robolectric's package
 * manager for the second case, and chosen unwraps the chooser intent to read the link it carries.
 */
package com.evretra.companyprofile;

import static com.evretra.companyprofile.TestSupport.app;
import static com.evretra.companyprofile.TestSupport.nextStarted;
import static com.evretra.companyprofile.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.evretra.companyprofile.view.SocialMediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** One button per stored social link, opened through a chooser. */
@RunWith(RobolectricTestRunner.class)
public class SocialMediaTest {

    /** Installs a browser that views https links, so that such intents resolve. */
    static void allowView() {
        // Without this activity and its filter, no VIEW intent for an https link resolves, and the
        // first tap in the test relies on that.
        ComponentName browser = new ComponentName("com.browser", "com.browser.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /** The chosen link of a chooser intent. */
    static String chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    @Test
    public void dashHidesLinkAndTapOpensChooserOrToasts() throws Exception {
        // twt is stored as "-", so its button must be GONE while the three https links stay
        // visible.
        prefs().edit().putString("fb", "https://www.facebook.com/cp").putString("ig", "https://www.instagram.com/cp")
                .putString("ytb", "https://www.youtube.com/cp").putString("twt", "-").commit();
        SocialMediaActivity screen = Robolectric.buildActivity(SocialMediaActivity.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.twitterIV).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.youtubeIV).getVisibility());

        screen.findViewById(R.id.facebookIV).performClick();
        // No browser is installed yet, so the facebook tap starts nothing and only shows the
        // toast.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Tidak bisa membuka sosial media.", ShadowToast.getTextOfLatestToast());

        allowView();
        screen.findViewById(R.id.instagramIV).performClick();
        assertEquals("https://www.instagram.com/cp", chosen(nextStarted()));
    }
}
