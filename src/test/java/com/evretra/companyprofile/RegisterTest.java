/*
 * Robolectric tests of RegisterActivity's form. The first test walks a table of steps, each typing
 * one field through LoginTest.fill and tapping register. Each step expects the alert for the first
 * check that still fails, ending with the server refusing an email that is already registered. The
 * second test fills every field validly, then checks the session written to prefs, the opening of
 * the home screen, and the push token sent to the account.
 */
package com.evretra.companyprofile;

import static com.evretra.companyprofile.LoginTest.fill;
import static com.evretra.companyprofile.TestSupport.dialogMessage;
import static com.evretra.companyprofile.TestSupport.newEmail;
import static com.evretra.companyprofile.TestSupport.nextStarted;
import static com.evretra.companyprofile.TestSupport.prefs;
import static com.evretra.companyprofile.TestSupport.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evretra.companyprofile.view.LoginActivity;
import com.evretra.companyprofile.view.MainActivity;
import com.evretra.companyprofile.view.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Register. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /** Fills the form field by field, each click stopping at the first check that fails. */
    @Test
    public void checksInOrderThenServerRefusal() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String email = newEmail();
        // Registering the email up front makes the last step, with every field valid, fail as
        // already registered.
        register(email);
        // Fields stay filled between steps, so each row changes one value. Phone 081234567 (9
        // digits) is refused, while 0812345678 (10 digits) moves on to the address check. Address
        // "Jl 1" (4 characters) fails the 5-character minimum, while "Jl 12" passes.
        Object[][] steps = {
                {R.id.emailET, "budi@", "Email tidak boleh kosong / Email tidak valid !"},
                {R.id.emailET, email, "Kata sandi tidak boleh kosong / Kata sandi minimal 6-20 karakter!"},
                {R.id.passwordET, "12345", "Kata sandi tidak boleh kosong / Kata sandi minimal 6-20 karakter!"},
                {R.id.passwordET, "123456", "Masukan nama lengkap !"},
                {R.id.nameET, "Budi", "No. handphone tidak valid !"},
                {R.id.phoneET, "081234567", "No. handphone tidak valid !"},
                {R.id.phoneET, "0812345678", "Alamat min. 5 karakter !"},
                {R.id.addressET, "Jl 1", "Alamat min. 5 karakter !"},
                {R.id.addressET, "Jl 12", "PIN voucher tidak boleh kosong!"},
                {R.id.pinET, "1234", "Email sudah terdaftar !"},
        };
        for (Object[] step : steps) {
            fill(a, (Integer) step[0], (String) step[1]);
            fill(a, R.id.registerTV, null);
            assertEquals(step[2], dialogMessage());
        }
        // None of the steps succeeded, so no token was stored.
        assertFalse(prefs().contains("token"));

        // With the server gone the request fails with no reply to read.
        TestSupport.withoutServer(() -> {
            // The form is still fully valid here, so only the gone server changes the outcome.
            fill(a, R.id.registerTV, null);
            assertEquals("Connection error ! Please check your connection !", dialogMessage());
        });

        // The login link starts LoginActivity and finishes the register screen.
        fill(a, R.id.loginTV, null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void registerStoresSessionThenOpensHome() throws Exception {
        // A push id stored before registering is expected to end up on the new account.
        TestSupport.app().getSharedPreferences("ah_firebase", 0).edit().putString("regId", "push-3").commit();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String email = newEmail();
        fill(a, R.id.emailET, email);
        fill(a, R.id.passwordET, "rahasia1");
        fill(a, R.id.nameET, "Siti");
        fill(a, R.id.phoneET, "081234567890");
        fill(a, R.id.addressET, "Jalan Melati 2");
        fill(a, R.id.pinET, "4321");
        fill(a, R.id.registerTV, null);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The default "-" has length 1, so this check passes only for a stored token longer than
        // one character.
        assertTrue(prefs().getString("token", "-").length() > 1);
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals("0", prefs().getString("verify", null));
        assertEquals("Siti", prefs().getString("name", null));
        assertTrue(prefs().getString("banner_url", "-").endsWith(".png"));
        assertTrue(prefs().contains("about"));
        TestSupport.waitFor(() -> "push-3".equals(LoginTest.pushToken(email)));
    }
}
