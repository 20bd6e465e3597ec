/*
 * Robolectric test of the home screen. It seeds shared preferences with the about, vision, mission
 * and banner-link texts, builds MainActivity, and checks that the three texts are shown with their
 * HTML tags stripped. It then taps the banner and each section button in turn. After each tap,
 * nextStarted reads back the intent that the tap started, before the next tap happens.
 */
package com.evretra.companyprofile;

import static com.evretra.companyprofile.TestSupport.nextStarted;
import static com.evretra.companyprofile.TestSupport.prefs;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.evretra.companyprofile.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home screen shows the stored texts and opens every section. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void showsStoredTextsAndOpensSections() {
        // commit() rather than apply() makes sure the values are written before MainActivity reads
        // them during setup. The bold tag checks that the about text is rendered as HTML, so the
        // assertion below expects the plain "Tentang kami".
        prefs().edit().putString("about", "Tentang <b>kami</b>").putString("visi", "Visi").putString("misi", "Misi")
                .putString("banner_link", "https://www.example.com/promo").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Tentang kami", ((TextView) main.findViewById(R.id.aboutTV)).getText().toString());
        assertEquals("Visi", ((TextView) main.findViewById(R.id.visiTV)).getText().toString());
        assertEquals("Misi", ((TextView) main.findViewById(R.id.misiTV)).getText().toString());
        // SocialMediaTest.allowView is called before the banner tap, as in the video test, where a
        // tap without it only shows a toast.
        SocialMediaTest.allowView();
        main.findViewById(R.id.adsIV).performClick();
        assertEquals("https://www.example.com/promo", nextStarted().getDataString());

        // Each row holds the button id, the simple name of the activity it must open, and an
        // extra. The extra is null for none, "gallery" for the boolean gallery flag, or any other
        // string for the section extra.
        Object[][] buttons = {{R.id.profileTV, "ProfileActivity", null}, {R.id.socialTV, "SocialMediaActivity", null},
                {R.id.audioTV, "AudioActivity", null}, {R.id.notifTV, "NotifActivity", null},
                {R.id.newsTV, "NewsActivity", null}, {R.id.galleryTV, "NewsActivity", "gallery"},
                {R.id.agendaTV, "SectionActivity", "agendas"}, {R.id.teamTV, "SectionActivity", "teams"},
                {R.id.videoTV, "SectionActivity", "videos"}, {R.id.serviceTV, "SectionActivity", "services"},
                {R.id.portofolioTV, "SectionActivity", "portofolios"}, {R.id.workTV, "SectionActivity", "works"},
                {R.id.testimonialTV, "SectionActivity", "testimonials"}};
        for (Object[] b : buttons) {
            main.findViewById((Integer) b[0]).performClick();
            Intent next = nextStarted();
            assertEquals("com.evretra.companyprofile.view." + b[1], next.getComponent().getClassName());
            // Only the gallery row expects the boolean extra. For galleryTV, b[2] is "gallery", so
            // gallery must be true and section null. For agendaTV, gallery is false and section is
            // "agendas".
            assertEquals("gallery".equals(b[2]), next.getBooleanExtra("gallery", false));
            assertEquals("gallery".equals(b[2]) ? null : b[2], next.getStringExtra("section"));
        }
    }
}
