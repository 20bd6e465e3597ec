/*
 * Tests ForgotPasswordActivity against the backend. For a registered email, the screen shows a
 * confirmation and the backend then refuses a login with PASSWORD. An empty email and an
 * unregistered email each get their own alert. request opens a fresh screen on every call, so each
 * assert reads the dialog of that screen's request.
 */
package com.evretra.companyprofile;

import static com.evretra.companyprofile.LoginTest.fill;
import static com.evretra.companyprofile.TestSupport.PASSWORD;
import static com.evretra.companyprofile.TestSupport.dialogMessage;
import static com.evretra.companyprofile.TestSupport.newEmail;
import static com.evretra.companyprofile.TestSupport.register;
import static org.junit.Assert.assertEquals;

import com.evretra.companyprofile.utils.ServerAPI;
import com.evretra.companyprofile.view.ForgotPasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Forgot password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private ForgotPasswordActivity request(String email) {
        ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        fill(a, R.id.emailET, email);
        fill(a, R.id.requestTV, null);
        return a;
    }

    @Test
    public void knownEmailGetsNewPassword() throws Exception {
        String email = newEmail();
        register(email);
        request(email);
        assertEquals("Kata sandi baru telah dikirim ke email anda", dialogMessage());

        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", PASSWORD);
        // A 400 for a login with PASSWORD shows that the backend no longer accepts that password
        // for the account.
        assertEquals(400, ServerAPI.post("login", params).response);
    }

    @Test
    public void emptyAndUnknownEmailShowAlerts() {
        // The empty email is rejected with its own message before the unknown-email case is tried.
        request("");
        assertEquals("Masukan email !", dialogMessage());
        request(newEmail());
        assertEquals("Email tidak terdaftar !", dialogMessage());
    }
}
