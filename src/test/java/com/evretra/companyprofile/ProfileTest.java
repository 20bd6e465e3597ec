/*
 * Robolectric tests of ProfileActivity: showing and refreshing the stored profile, copying the
 * PIN, uploading a picked avatar, and the email, phone and password change dialogs. open builds
 * the screen and waits for the profile_pin preference that its server refresh writes. submit
 * drives one change dialog by typing into its fields in order and tapping the positive button,
 * then returns the toast that follows. The avatar test checks the upload end to end by downloading
 * the served file and comparing its pixels.
 */
package com.evretra.companyprofile;

import static com.evretra.companyprofile.TestSupport.PASSWORD;
import static com.evretra.companyprofile.TestSupport.loggedIn;
import static com.evretra.companyprofile.TestSupport.newEmail;
import static com.evretra.companyprofile.TestSupport.prefs;
import static com.evretra.companyprofile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evretra.companyprofile.utils.ServerAPI;
import com.evretra.companyprofile.view.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

/** The profile screen, its avatar upload and its change dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Opens the profile screen and waits for its refresh from the server. */
    private static ProfileActivity open() {
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // profile_pin is the sign that the refresh has been written. Seeding it before calling
        // open would end this wait at once, which is why the first test waits on the email
        // instead.
        waitFor(() -> prefs().contains("profile_pin"));
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view, types the values into its dialog, taps "Proses" and returns the toast that follows. */
    private static String submit(ProfileActivity a, int id, String... values) {
        // Counting toasts before the click lets the wait spot a new toast even when its text
        // matches the previous one.
        int toasts = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's view is a LinearLayout whose children are taken as EditTexts in order, so
        // values[i] goes to child i. Passing fewer values leaves the remaining fields untouched.
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        for (int i = 0; i < values.length; i++) {
            ((EditText) fields.getChildAt(i)).setText(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsStoredProfileRefreshesItAndCopiesPin() throws Exception {
        String email = loggedIn();
        // The seeded values show before the refresh: 1990-03-05 is rendered as "5 Maret 1990", and
        // the old PIN 0000 is later replaced by 1234 from the server.
        prefs().edit().putString("profile_pin", "0000").putString("profile_birthday", "1990-03-05").commit();
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("5 Maret 1990", text(a, R.id.birthdayTV));

        // The email field is the sign that the refresh arrived, so the other fields are read only
        // after it changes.
        waitFor(() -> email.equals(text(a, R.id.emailTV)));
        assertEquals("Budi Santoso", text(a, R.id.nameTV));
        assertEquals("081234567890", text(a, R.id.phoneTV));
        assertEquals("Jalan Merdeka 1", text(a, R.id.addressTV));
        assertEquals("1234", prefs().getString("profile_pin", null));
        assertEquals("1234", text(a, R.id.pinTV));

        a.findViewById(R.id.copyPinTV).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("PIN telah disalin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPickUploadsTheWholePng() throws Exception {
        loggedIn();
        ProfileActivity a = open();
        // Random seeded with 7 gives the same noisy pixels on every run. OR-ing with 0xFF000000
        // forces full alpha, so every pixel survives the PNG round trip unchanged.
        Bitmap picked = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                picked.setPixel(x, y, random.nextInt() | 0xFF000000);
            }
        }
        File file = new File(a.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The positive button of the dialog that this tap opens is expected to start an
        // ACTION_PICK request for a result.
        a.findViewById(R.id.changeAvatarTV).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri uri = Uri.parse("content://photos/7");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // With no cursor registered for the uri, the picked file can't be resolved, and the screen
        // shows the error toast.
        assertEquals("Error while picking image", ShadowToast.getTextOfLatestToast());
        // The cursor maps the uri to the PNG's path in the DATA column, so the second result can
        // reach the upload.
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{file.getPath()}});
        shadowOf(a.getContentResolver()).setCursor(uri, cursor);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // The upload counts as done once the stored avatar url points under /avatars/.
        waitFor(() -> prefs().getString("profile_avatar_url", "").contains("/avatars/"));
        byte[] served;
        try (InputStream in = new URL(prefs().getString("profile_avatar_url", null)).openStream()) {
            served = in.readAllBytes();
        }
        // The served image must equal the picked one scaled to 400 by 400 without filtering. The
        // 300 by 200 source is stretched to a square, so any crop or other resize would fail the
        // comparison.
        assertTrue(Bitmap.createScaledBitmap(picked, 400, 400, false).sameAs(BitmapFactory.decodeByteArray(served, 0, served.length)));
    }

    @Test
    public void changeEmailPhoneAndPassword() throws Exception {
        loggedIn();
        String changed = newEmail();
        ProfileActivity a = open();

        // Each dialog is tried with an empty field and a wrong password before valid input, and
        // each case must give its own toast.
        assertEquals("Masukan email baru dan kata sandi !", submit(a, R.id.changeEmailTV, changed, ""));
        assertEquals("Kata sandi salah !", submit(a, R.id.changeEmailTV, changed, "salah"));
        assertEquals("Sukses mengganti email !", submit(a, R.id.changeEmailTV, changed, PASSWORD));
        assertEquals(changed, text(a, R.id.emailTV));
        assertEquals(changed, prefs().getString("profile_email", null));

        assertEquals("Masukan no. telp baru !", submit(a, R.id.changePhoneTV, ""));
        // A single space gives a different message from the empty string.
        assertEquals("Nomor telepon tidak boleh kosong !", submit(a, R.id.changePhoneTV, " "));
        assertEquals("Sukses mengganti no. telp. !", submit(a, R.id.changePhoneTV, "0899"));
        assertEquals("0899", text(a, R.id.phoneTV));
        assertEquals("0899", prefs().getString("phone", null));

        assertEquals("Masukan kata sandi lama dan baru !", submit(a, R.id.changePasswordTV, "", "baru123"));
        // The latest dialog is the password dialog from the empty submit, and it is used to check
        // that both of its fields hide their text.
        LinearLayout fields = (LinearLayout) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        for (int i = 0; i < 2; i++) {
            assertTrue(((EditText) fields.getChildAt(i)).getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        assertEquals("Kata sandi lama salah !", submit(a, R.id.changePasswordTV, "salah", "baru123"));
        assertEquals("Sukses mengganti password !", submit(a, R.id.changePasswordTV, PASSWORD, "baru123"));
        HashMap<String, String> login = new HashMap<>();
        login.put("email", changed);
        login.put("password", "baru123");
        // A direct login through ServerAPI with the new email and password must get a 200 reply,
        // which shows that both changes reached the server.
        assertEquals(200, ServerAPI.post("login", login).response);
    }
}
