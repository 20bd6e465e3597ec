/*
 * Tests AudioActivity against the backend that TestApp runs. The first test captures the shadow of
 * the MediaPlayer the screen creates and registers a 500 ms clip at the backend's audio/1.wav url.
 * It then walks the first row from play through buffering and playing to paused, reading each
 * state from the row's views. The second test stores a token the backend never issued, expects the
 * session dialog, and checks that confirming it clears every preference and starts LoginActivity
 * in a new, cleared task while the screen finishes.
 */
package com.evretra.companyprofile;

import static com.evretra.companyprofile.TestSupport.dialogMessage;
import static com.evretra.companyprofile.TestSupport.loggedIn;
import static com.evretra.companyprofile.TestSupport.nextStarted;
import static com.evretra.companyprofile.TestSupport.prefs;
import static com.evretra.companyprofile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.view.AudioActivity;
import com.evretra.companyprofile.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The audio list, its play and pause taps and the row states, and a taken session. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /** The row's state as its views show it: 1 spinner, 2 pause icon, 3 play icon. */
    private static int state(View row) {
        // The spinner is checked first, so a row that shows the spinner counts as 1 whatever icon
        // it has.
        if (row.findViewById(R.id.progress).getVisibility() == View.VISIBLE) {
            return 1;
        }
        // getCreatedFromResId gives the resource the drawable was made from; any icon other than
        // pause or play gives 0, which fails every assert.
        int icon = shadowOf(((ImageView) row.findViewById(R.id.audioIV)).getDrawable()).getCreatedFromResId();
        return icon == R.drawable.icon_pause ? 2 : icon == R.drawable.icon_play ? 3 : 0;
    }

    private static View row(RecyclerView list, int position) {
        // This only works for rows that are laid out; for a position that is not on screen the
        // view holder is null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tapBuffersPlaysThenPauses() throws Exception {
        loggedIn();
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // The one-element array lets the lambda store the shadow. If more than one player is
        // created, the last one is kept.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        // MediaInfo takes a 500 ms duration and a preparation delay of -1. With a negative delay,
        // preparation never completes by itself, so the test fires the prepared listener by hand.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestApp.backend.baseUrl() + "audio/1.wav"),
                new ShadowMediaPlayer.MediaInfo(500, -1));
        RecyclerView list = Robolectric.buildActivity(AudioActivity.class).setup().get().findViewById(R.id.audioLV);
        // The backend's audio list has three entries, and all three rows must be laid out before
        // the asserts.
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Profil Perusahaan", ((TextView) row(list, 0).findViewById(R.id.titleTV)).getText().toString());
        assertEquals(3, state(row(list, 0)));

        // The first tap starts preparing, so the row shows the spinner until the player reports
        // that it is prepared.
        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, state(row(list, 0)));
        // Firing the prepared listener moves the row from the spinner to the pause icon, meaning
        // it is playing.
        player[0].invokePreparedListener();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, state(row(list, 0)));

        // A tap on the row that is playing pauses it and brings back the play icon.
        row(list, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, state(row(list, 0)));
    }

    @Test
    public void unknownTokenWipesSessionAndOpensLogin() {
        // The token "lama" was never issued by the backend, so the dialog is already showing once
        // setup returns.
        prefs().edit().putBoolean("isLogin", true).putString("token", "lama").commit();
        AudioActivity screen = Robolectric.buildActivity(AudioActivity.class).setup().get();
        assertEquals("Seseorang masuk dengan akun anda !", dialogMessage());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every preference is gone, not only the token and the login flag.
        assertTrue(prefs().getAll().isEmpty());
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly these two, so LoginActivity opens in a new task with the old
        // back stack cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(screen.isFinishing());
    }
}
