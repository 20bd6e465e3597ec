/*
 * Robolectric tests of LoginActivity and LoginPinActivity against TestApp.backend. login builds
 * the screen, types the email and password with fill and taps the login button. Results are then
 * read from the intent started next, from the shared preferences the screen writes, or from the
 * alert dialog shown. pushToken reads by reflection the push token that the backend's account
 * holds; it and fill are also used by RegisterTest.
 */
package com.evretra.companyprofile;

import static com.evretra.companyprofile.TestSupport.PASSWORD;
import static com.evretra.companyprofile.TestSupport.app;
import static com.evretra.companyprofile.TestSupport.dialogMessage;
import static com.evretra.companyprofile.TestSupport.newEmail;
import static com.evretra.companyprofile.TestSupport.nextStarted;
import static com.evretra.companyprofile.TestSupport.prefs;
import static com.evretra.companyprofile.TestSupport.register;
import static com.evretra.companyprofile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.evretra.companyprofile.view.AudioActivity;
import com.evretra.companyprofile.view.ForgotPasswordActivity;
import com.evretra.companyprofile.view.LoginActivity;
import com.evretra.companyprofile.view.LoginPinActivity;
import com.evretra.companyprofile.view.MainActivity;
import com.evretra.companyprofile.view.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/** Login and the PIN login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Types text into the field id, or clicks the view id when text is null. */
    static void fill(Activity a, int id, String text) {
        // A null text marks the id as a button, which lets one table of steps mix typing and taps,
        // as RegisterTest does.
        if (text == null) {
            a.findViewById(id).performClick();
        } else {
            ((EditText) a.findViewById(id)).setText(text);
        }
    }

    /** The push token that the backend stand-in holds for the account. */
    static Object pushToken(String email) {
        try {
            // The accounts map and the firebaseToken field are opened with setAccessible. A
            // renamed field surfaces as IllegalStateException, and an email with no account gives
            // a null account and a NullPointerException on getClass.
            Field f = TestApp.backend.getClass().getDeclaredField("accounts");
            f.setAccessible(true);
            Object account = ((Map<?, ?>) f.get(TestApp.backend)).get(email);
            f = account.getClass().getDeclaredField("firebaseToken");
            f.setAccessible(true);
            return f.get(account);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private LoginActivity login(String email, String password) {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // fill.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(a, R.id.emailET, email);
        fill(a, R.id.passwordET, password);
        fill(a, R.id.loginTV, null);
        return a;
    }

    @Test
    public void loginStoresSessionThenOpensHome() throws Exception {
        String email = newEmail();
        // Registering first yields a session token. It is kept as old to check that login replaces
        // it, and later to reuse as a stale token.
        String old = register(email).getString("token");
        // A push id is stored under ah_firebase/regId before logging in, and the login is expected
        // to pass it on to the account.
        app().getSharedPreferences("ah_firebase", 0).edit().putString("regId", "push-2").commit();
        LoginActivity a = login(email, PASSWORD);

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Using old as the default makes the check fail both when the token is unchanged and when
        // it is absent.
        assertNotEquals(old, prefs().getString("token", old));
        assertTrue(prefs().getBoolean("isLogin", false));
        assertEquals("Budi Santoso", prefs().getString("name", null));
        assertEquals("0", prefs().getString("verify", null));
        assertEquals(email, prefs().getString("email_to", null));
        assertTrue(prefs().getString("banner_url", "-").endsWith(".png"));
        assertTrue(prefs().contains("about"));
        assertEquals("1234", prefs().getString("profile_pin", null));
        // The push token is checked with waitFor because it need not have reached the account by
        // the time the home screen opens.
        waitFor(() -> "push-2".equals(pushToken(email)));

        // One session per account: the token of the earlier login is refused.
        prefs().edit().putString("token", old).commit();
        // AudioActivity is opened while the earlier token is in prefs, and the alert it shows is
        // read back.
        Robolectric.buildActivity(AudioActivity.class).setup();
        assertEquals("Seseorang masuk dengan akun anda !", dialogMessage());
    }

    @Test
    public void emptyFieldsAndRefusalShowAlerts() throws Exception {
        // Each empty field is caught with its own alert; the first case leaves the email blank,
        // the second the password.
        login("", PASSWORD);
        assertEquals("Masukan email !", dialogMessage());
        login("budi@contoh.id", "");
        assertEquals("Masukan password !", dialogMessage());
        String email = newEmail();
        register(email);
        LoginActivity a = login(email, "salah99");
        assertEquals("Email atau kata sandi salah !", dialogMessage());
        // register only returns its token and stores nothing in prefs, so this check sees only
        // what the refused login would have written.
        assertFalse(prefs().contains("token"));
        assertFalse(a.isFinishing());

        // With the server gone the request fails with no reply to read.
        TestSupport.withoutServer(() -> {
            // The correct password is used, so only the gone server can cause the connection
            // alert.
            login(email, PASSWORD);
            assertEquals("Connection error ! Please check your connection !", dialogMessage());
        });
    }

    @Test
    public void showPasswordAndLinks() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = a.findViewById(R.id.passwordET);
        // showTV toggles the field: the first tap reveals the password and the second hides it
        // again.
        fill(a, R.id.showTV, null);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        fill(a, R.id.showTV, null);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        fill(a, R.id.forgotTV, null);
        assertEquals(ForgotPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Forgot password opens on top of login and leaves it running, while register below
        // replaces login, which finishes.
        assertFalse(a.isFinishing());
        fill(a, R.id.registerTV, null);
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void pinScreenShowsItsLayout() {
        Activity a = Robolectric.buildActivity(LoginPinActivity.class).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view in the window must carry the PIN title text.
        a.getWindow().getDecorView().findViewsWithText(found, "Masuk dengan PIN", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
