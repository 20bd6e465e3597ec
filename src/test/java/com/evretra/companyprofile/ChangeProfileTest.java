/*
 * Tests ChangeProfileActivity's form. Saving checks the fields in order: name, address, province,
 * city, district, then sub-district. The region spinners cascade, each filling from the backend
 * after a pick in the one before. One test reaches the form through ProfileActivity and compares
 * both the saved preferences and the profile the backend stored. The other two open the form
 * directly, with the provinces answer in the extras, with and without a saved region in the
 * preferences.
 */
package com.evretra.companyprofile;

import static com.evretra.companyprofile.TestSupport.loggedIn;
import static com.evretra.companyprofile.TestSupport.nextStarted;
import static com.evretra.companyprofile.TestSupport.prefs;
import static com.evretra.companyprofile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.evretra.companyprofile.utils.ServerAPI;
import com.evretra.companyprofile.view.ChangeProfileActivity;
import com.evretra.companyprofile.view.ProfileActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

/** Editing the personal data. */
@RunWith(RobolectricTestRunner.class)
public class ChangeProfileTest {

    /**
     * These parameters are for direct ServerAPI calls and carry the token that loggedIn stored.
     */
    private static HashMap<String, String> token() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", prefs().getString("token", null));
        return params;
    }

    /** Taps "simpan" and returns the message of the dialog it shows. */
    private static String save(ChangeProfileActivity c) {
        c.findViewById(R.id.simpanTV).performClick();
        // The latest dialog is read, so a tap that shows no new dialog returns the previous
        // message again.
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    /** Picks the item at position in the spinner and waits for the next spinner's list if there is one. */
    private static void pick(ChangeProfileActivity c, int spinner, int position, int next) {
        ((Spinner) c.findViewById(spinner)).setSelection(position);
        // The short idle lets the selection listener run. The wait then lasts until the next
        // spinner holds more than a single entry, which means its list has arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A next value of 0 means no spinner follows, as for the sub-district.
        if (next != 0) {
            waitFor(() -> ((Spinner) c.findViewById(next)).getCount() > 1);
        }
    }

    @Test
    public void changeDataChecksEachFieldThenSaves() throws Exception {
        loggedIn();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The profile answer is in the preferences once "profile_pin" appears, so the change
        // button has data to pass on.
        waitFor(() -> prefs().contains("profile_pin"));
        profile.findViewById(R.id.changeDataTV).performClick();
        // The form is built from the very intent ProfileActivity started, extras included.
        Intent intent = nextStarted();
        assertEquals(ChangeProfileActivity.class.getName(), intent.getComponent().getClassName());
        ChangeProfileActivity c = Robolectric.buildActivity(ChangeProfileActivity.class, intent).setup().get();
        // With no saved region the restore walks the "-" entries; let it settle.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        EditText name = c.findViewById(R.id.namaET), address = c.findViewById(R.id.alamatET);
        assertEquals("Budi Santoso", name.getText().toString());
        assertEquals("Jalan Merdeka 1", address.getText().toString());
        assertTrue(((RadioButton) c.findViewById(R.id.priaRB)).isChecked());

        // Both fields are emptied so the first check is the name. Filling the name then exposes
        // the address check, showing the order of the checks.
        name.setText("");
        address.setText("");
        assertEquals("Isi nama !", save(c));
        name.setText("Siti Aminah");
        assertEquals("Isi alamat !", save(c));
        address.setText("Jalan Dago 5");
        assertEquals("Pilih provinsi !", save(c));
        // These picks are province 2, city 1, district 1 and sub-district 2, which the backend
        // asserts below show as ids 32, 3273, 327301 and 3273011002.
        pick(c, R.id.provinceSpn, 2, R.id.kotaSpn);
        assertEquals("Pilih kota !", save(c));
        pick(c, R.id.kotaSpn, 1, R.id.kecamatanSpn);
        assertEquals("Pilih kecamatan !", save(c));
        pick(c, R.id.kecamatanSpn, 1, R.id.kelurahanSpn);
        assertEquals("Pilih kelurahan !", save(c));
        pick(c, R.id.kelurahanSpn, 2, 0);

        // Choosing female is sent as gender "1", as the assert on stored gender shows.
        c.findViewById(R.id.wanitaRB).performClick();
        c.findViewById(R.id.changeBirthdayTV).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 2 is March: it is shown as "5 Maret 1990" and
        // stored as "1990-03-05".
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5 Maret 1990", ((TextView) c.findViewById(R.id.birthdayTV)).getText().toString());

        c.findViewById(R.id.simpanTV).performClick();
        // The screen finishes only after a successful save, so waiting for finishing waits for the
        // backend's answer.
        waitFor(c::isFinishing);
        assertEquals("Siti Aminah", prefs().getString("name", null));
        assertEquals("1990-03-05", prefs().getString("profile_birthday", null));
        assertEquals("3273011002", prefs().getString("profile_sub_district_id", null));
        // The profile is read back from the backend itself, so this checks what was sent and not
        // only what the screen kept.
        JSONObject stored = new JSONObject(ServerAPI.get("profile", token()).body);
        assertEquals("Siti Aminah", stored.getString("name"));
        assertEquals("1990-03-05", stored.getString("birthday"));
        assertEquals("1", stored.getString("gender"));
        assertEquals("Jalan Dago 5", stored.getString("address"));
        assertEquals("32", stored.getString("province_id"));
        assertEquals("3273", stored.getString("city_id"));
        assertEquals("327301", stored.getString("district_id"));
        // The sub-district is stored by name as well as by id.
        assertEquals("Lebak Siliwangi", stored.getString("sub_district_name"));
    }

    private static ChangeProfileActivity openWithStoredRegion() throws Exception {
        // The provinces list goes in as raw JSON under "province". Gender "1" and birthday
        // 2001-12-31 are the values the restore test checks.
        Intent intent = new Intent(TestSupport.app(), ChangeProfileActivity.class)
                .putExtra("province", ServerAPI.get("provinces", token()).body).putExtra("name", "Budi")
                .putExtra("address", "Jalan Merdeka 1").putExtra("birthday", "2001-12-31").putExtra("gender", "1");
        return Robolectric.buildActivity(ChangeProfileActivity.class, intent).setup().get();
    }

    @Test
    public void noStoredRegionIsNotSaved() throws Exception {
        loggedIn();
        // With no region ids in the preferences, no province is selected, so saving stops at the
        // province check even though the other fields are filled.
        assertEquals("Pilih provinsi !", save(openWithStoredRegion()));
    }

    @Test
    public void restoresTheSavedRegionChain() throws Exception {
        loggedIn();
        // The stored ids must be chosen in each spinner as its list arrives from the backend.
        prefs().edit().putString("profile_province_id", "32").putString("profile_city_id", "3273")
                .putString("profile_district_id", "327302").putString("profile_sub_district_id", "3273021001").commit();
        ChangeProfileActivity c = openWithStoredRegion();
        assertEquals("31 Desember 2001", ((TextView) c.findViewById(R.id.birthdayTV)).getText().toString());
        assertTrue(((RadioButton) c.findViewById(R.id.wanitaRB)).isChecked());

        Spinner sub = c.findViewById(R.id.kelurahanSpn);
        // The sub-district is restored last, so once it is selected the whole chain is done.
        // Position 1 holds id 3273021001.
        waitFor(() -> sub.getSelectedItemPosition() == 1);
        // Positions 2, 1 and 2 hold ids 32, 3273 and 327302. District 327302 sits one position
        // after 327301, which the first test picked at position 1.
        assertEquals(2, ((Spinner) c.findViewById(R.id.provinceSpn)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) c.findViewById(R.id.kotaSpn)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) c.findViewById(R.id.kecamatanSpn)).getSelectedItemPosition());

        // Another province drops the city, district and sub-district chosen for the old one.
        pick(c, R.id.provinceSpn, 1, 0);
        assertEquals("Pilih kota !", save(c));
    }
}
