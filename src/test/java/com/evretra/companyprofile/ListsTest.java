/*
 * Robolectric tests of the list screens: the paged news and gallery feeds of NewsActivity, and the
 * SectionActivity lists for agendas, content sections, teams and videos. open starts
 * SectionActivity with a section extra and waits for rows, and title reads the first row's title.
 * pages watches adapter inserts for a trailing loading row while it keeps scrolling to the end
 * until every page is in. Every test logs in first, either directly or through pages.
 */
package com.evretra.companyprofile;

import static com.evretra.companyprofile.TestSupport.dialogMessage;
import static com.evretra.companyprofile.TestSupport.loggedIn;
import static com.evretra.companyprofile.TestSupport.nextStarted;
import static com.evretra.companyprofile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.view.NewsActivity;
import com.evretra.companyprofile.view.SectionActivity;
import com.evretra.companyprofile.view.TeamDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** News and gallery pages, agendas, teams, videos and the content lists. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * The wait on laid-out children lets callers read getChildAt(0) straight away instead of
     * racing the first response.
     */
    private static RecyclerView open(String section) {
        Intent intent = new Intent(TestSupport.app(), SectionActivity.class).putExtra("section", section);
        RecyclerView list = Robolectric.buildActivity(SectionActivity.class, intent).setup().get().findViewById(R.id.listRV);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * The first laid-out child is adapter position 0 only while the list sits at its top, which
     * holds right after open.
     */
    private static String title(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.titleTV)).getText().toString();
    }

    /** Opens news or gallery and scrolls to the end until all pages are in; a loading row must have shown. */
    private static RecyclerView pages(boolean gallery, int total) throws Exception {
        loggedIn();
        // Only create() runs here, so the observer below is in place before start and resume can
        // trigger the first page load.
        ActivityController<NewsActivity> screen = Robolectric.buildActivity(NewsActivity.class,
                new Intent(TestSupport.app(), NewsActivity.class).putExtra("gallery", gallery)).create();
        RecyclerView list = screen.get().findViewById(R.id.listRV);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        boolean[] loading = {false};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // An insert counts as a loading row when it lands at the last position and has
                // view type 1. The or-assign keeps the flag true once it has been seen.
                loading[0] |= start == adapter.getItemCount() - 1 && adapter.getItemViewType(start) == 1;
            }
        });
        screen.start().resume().visible();
        waitFor(() -> {
            // Scrolling to the last item on each round is what makes the screen ask for the next
            // page. The wait ends only when the count equals total and the last item is a normal
            // row of type 0, so a trailing loading row doesn't count. For example, with total 5
            // the adapter must hold 5 items, and item 4 must be of type 0.
            list.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.getItemCount() == total && adapter.getItemViewType(total - 1) == 0;
        });
        // Fails if the pages arrived without any type 1 row ever being inserted at the end.
        assertTrue(loading[0]);
        // Draining the main looper lets the final layout run, so view holders exist for the
        // positions the tests click.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void newsPagesOnScrollAndTapShowsFullText() throws Exception {
        RecyclerView list = pages(false, 5);
        // Position 4 is the last of the 5 news items, so the tapped row comes from the last page
        // loaded.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("Kantor tutup selama libur Lebaran dan buka kembali sepekan kemudian.", dialogMessage());
    }

    @Test
    public void galleryPagesOnScrollAndTapShowsPhoto() throws Exception {
        RecyclerView list = pages(true, 8);
        // The photo opens from the thumbnail view rather than from the row itself, so the click
        // goes to thumbIV.
        list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.thumbIV).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agendasAndContentListRowsAndShowText() throws Exception {
        loggedIn();
        // Each row holds the section name, the expected item count, the first row's title, and the
        // text the dialog shows after that row is tapped.
        String[][] sections = {{"agendas", "3", "Rapat Tahunan", "Rapat tahunan seluruh karyawan."},
                {"services", "3", "Pembuatan Aplikasi", "Aplikasi Android dan web sesuai kebutuhan."},
                {"portofolios", "2", "Aplikasi Kasir", "Aplikasi kasir untuk jaringan toko ritel."},
                {"works", "2", "Renovasi Kantor Cabang", "Penataan jaringan kantor cabang Bandung."},
                {"testimonials", "2", "Toko Maju Jaya", "Pelayanannya cepat dan ramah."}};
        for (String[] s : sections) {
            RecyclerView list = open(s[0]);
            assertEquals(Integer.parseInt(s[1]), list.getAdapter().getItemCount());
            assertEquals(s[2], title(list));
            list.getChildAt(0).performClick();
            assertEquals(s[3], dialogMessage());
        }
    }

    @Test
    public void memberTapOpensTeamDetail() throws Exception {
        loggedIn();
        RecyclerView list = open("teams");
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Direksi", title(list));
        // Each team row nests its own RecyclerView of members. The first team, "Direksi", has 2
        // members, and the second one is tapped.
        RecyclerView members = list.getChildAt(0).findViewById(R.id.recyclerview);
        assertEquals(2, members.getAdapter().getItemCount());
        members.getChildAt(1).performClick();
        Intent detail = nextStarted();
        assertEquals(TeamDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen is built from the captured intent, so the name and role it shows come
        // from the extras the list put there.
        TeamDetailActivity screen = Robolectric.buildActivity(TeamDetailActivity.class, detail).setup().get();
        assertEquals("Siti Rahmawati", ((TextView) screen.findViewById(R.id.namaTV)).getText().toString());
        assertEquals("Direktur Keuangan", ((TextView) screen.findViewById(R.id.descTV)).getText().toString());
        assertTrue(detail.getStringExtra("foto").endsWith("images/team-siti.png"));
    }

    @Test
    public void videoTapOpensYoutubeOrToasts() throws Exception {
        loggedIn();
        RecyclerView list = open("videos");
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Big Buck Bunny", title(list));
        // The first video has an empty description, so its descTV shows the empty string.
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.descTV)).getText().toString());
        // Before allowView, this tap ends in a toast instead of starting the link.
        list.getChildAt(0).performClick();
        assertEquals("Tidak bisa membuka video.", ShadowToast.getTextOfLatestToast());

        SocialMediaTest.allowView();
        list.getChildAt(0).performClick();
        // After allowView the same tap starts an intent, and SocialMediaTest.chosen reads from it
        // the link, which is compared with the YouTube watch address.
        assertEquals("https://www.youtube.com/watch?v=aqz-KE-bpKQ", SocialMediaTest.chosen(nextStarted()));
    }
}
