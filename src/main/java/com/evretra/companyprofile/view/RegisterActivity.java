/*
 * Collects sign-up details in a form, checks each field locally, and then posts them to the
 * server's "register" endpoint on a background task. On a 200 reply, the returned token and name
 * are saved to the "CPPrefsEVRETRA" preferences with isLogin set to true, and a chain of tasks
 * starts. getAdsTask fetches the banner. It then starts registerFirebase and getAppsTask, and
 * getAppsTask saves profile texts and social links and opens MainActivity. One progress dialog is
 * shown before the first request and dismissed on any non-200 reply or once getAppsTask's 200
 * reply arrives. Each later request reads the saved token through pref, so the register reply has
 * to be committed before they run.
 */
package com.evretra.companyprofile.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.evretra.companyprofile.R;
import com.evretra.companyprofile.utils.ServerAPI;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    private static final String TAG = "RegisterActivity";

    /**
     * These fields are read twice: by the click handler for validation, and again by getRegister,
     * which runs inside getRegisterTask's doInBackground.
     */
    EditText emailET, passwordET, nameET, phoneET, addressET, pinET;
    TextView loginTV, registerTV, showTV;

    ProgressDialog dialog;
    Context context;

    /**
     * editor writes to the same preferences file that pref reads, so values committed here are
     * what getAds and getApps send as the token.
     */
    SharedPreferences.Editor editor;
    SharedPreferences pref;

    /**
     * getRegister sets this to the Firebase instance ID and sends it under the "imei" key.
     */
    private String IMEINumber;

    /**
     * Regex pattern for a valid email address
     */
    public static final Pattern EMAIL_ADDRESS = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

    /**
     * Tracks whether the password is currently shown in plain text; it is flipped on each tap of
     * showTV.
     */
    boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        emailET = findViewById(R.id.emailET);
        passwordET = findViewById(R.id.passwordET);
        nameET = findViewById(R.id.nameET);
        phoneET = findViewById(R.id.phoneET);
        addressET = findViewById(R.id.addressET);
        pinET = findViewById(R.id.pinET);

        loginTV = findViewById(R.id.loginTV);
        registerTV = findViewById(R.id.registerTV);
        showTV = findViewById(R.id.showTV);

        context = this;
        pref = this.getSharedPreferences("CPPrefsEVRETRA", Context.MODE_PRIVATE);
        // A second lookup by the same name returns the same preferences file, so this editor and
        // pref stay in step.
        editor = this.getSharedPreferences("CPPrefsEVRETRA", Context.MODE_PRIVATE).edit();

        dialog = new ProgressDialog(this);
        // The dialog can't be cancelled, which keeps the form blocked while the request chain
        // runs.
        dialog.setCancelable(false);
        dialog.setMessage("Please wait..");

        loginTV.setOnClickListener(view -> {
            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            // Finishing here keeps the back button from returning to the register form.
            finish();
        });

        showTV.setOnClickListener(view -> {
            if (isShow) {
                showTV.setTextColor(Color.DKGRAY);
                isShow = false;
                // Masks the password again; the else branch uses HideReturnsTransformationMethod
                // to show it as plain text and turns the link blue.
                passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                showTV.setTextColor(Color.BLUE);
                isShow = true;
                passwordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });

        // The checks run in order, and only the first one that fails shows its alert. For example,
        // a valid email with a 5-character password stops at the password check, even if the name
        // is empty. Every check after the email is a minimum length: password 6, name 1, phone 10,
        // address 5 and PIN 1.
        registerTV.setOnClickListener(view -> {
            if (!isValidEmail(emailET.getText().toString())) {
                showAlert("Email tidak boleh kosong / Email tidak valid !");
            } else if (passwordET.getText().toString().length() < 6) {
                showAlert("Kata sandi tidak boleh kosong / Kata sandi minimal 6-20 karakter!");
            } else if (nameET.getText().toString().length() < 1) {
                showAlert("Masukan nama lengkap !");
            } else if (phoneET.getText().toString().length() < 10) {
                showAlert("No. handphone tidak valid !");
            } else if (addressET.getText().toString().length() < 5) {
                showAlert("Alamat min. 5 karakter !");
            } else if (pinET.getText().toString().length() < 1) {
                showAlert("PIN voucher tidak boleh kosong!");
            } else {
                // The dialog shown here stays up through the whole request chain.
                dialog.show();
                new getRegisterTask().execute();
            }
        });

    }

    /**
     * Any exception from the request is turned into response 400 with no body. The error branch
     * then fails to parse that body and shows a connection error.
     */
    private class getRegisterTask extends AsyncTask<Void, Void, ServerAPI.Result> {
        @Override
        protected ServerAPI.Result doInBackground(Void... params) {
            ServerAPI.Result result = new ServerAPI.Result();
            try {
                // Runs off the UI thread, so the network call in getRegister doesn't block the
                // screen.
                result = getRegister();
            } catch (Exception e) {
                result.response = 400;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            if (result.response == 200) {
                try {
                    JSONObject obj = new JSONObject(result.body);

                    // getString throws JSONException when a key is missing, which skips every save
                    // below.
                    String token = obj.getString("token");
                    String name = obj.getString("name");

                    // A new account starts with verify set to "0". SplashActivity later overwrites
                    // it with the server's isVerified value.
                    editor.putString("verify", "0");
                    editor.putString("name", name);
                    editor.putBoolean("isLogin", true);
                    editor.putString("token", token);
                    // commit writes synchronously, so the token is already stored when getAdsTask
                    // reads it through pref.
                    editor.commit();

                    new getAdsTask().execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(result.body);
                    String respon = obj.getString("message");
                    showAlert(respon);
                } catch (Exception e) {
                    showAlert("Connection error ! Please check your connection !");
                }
            }
        }
    }

    /**
     * Builds the form fields under the keys the server receives ("nama", "alamat" and "telp" hold
     * the name, address and phone). Any exception from ServerAPI.post reaches getRegisterTask,
     * which turns it into response 400.
     */
    public ServerAPI.Result getRegister() throws Exception {

        IMEINumber = FirebaseInstanceId.getInstance().getId();
        Log.d("cek", "" + IMEINumber);

        HashMap<String, String> params = new HashMap<>();
        params.put("email", emailET.getText().toString());
        params.put("password", passwordET.getText().toString());
        params.put("pin", pinET.getText().toString());
        params.put("nama", nameET.getText().toString());
        params.put("alamat", addressET.getText().toString());
        params.put("telp", phoneET.getText().toString());
        // Sends the app's own package name, through the one-argument overload below.
        params.put("package", getPackageName(context));
        params.put("imei", IMEINumber);
        // password and PIN are kept out of the log
        HashMap<String, String> logParams = new HashMap<>(params);
        // Removing from a copy keeps the password and PIN in params, so they still go to the
        // server.
        logParams.remove("password");
        logParams.remove("pin");
        Log.d(TAG, "getRegister: " + new Gson().toJson(logParams));

        return ServerAPI.post("register", params);
    }

    /**
     * The OK button's listener is empty, so it only closes the alert; the activity stays open.
     */
    public void showAlert(String txt) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
                .setMessage(txt)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {

                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().setTitle("Register");
    }

    /**
     * Sends the token saved by the register reply, or "-" if none is stored.
     */
    public ServerAPI.Result getAds() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", pref.getString("token", "-"));

        return ServerAPI.get("ad", params);
    }

    public ServerAPI.Result getApps() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", pref.getString("token", "-"));

        return ServerAPI.get("apps", params);
    }

    /**
     * Second step of the chain. It runs only after a 200 register reply whose JSON parsed.
     */
    private class getAdsTask extends AsyncTask<Void, Void, ServerAPI.Result> {
        @Override
        protected ServerAPI.Result doInBackground(Void... params) {
            ServerAPI.Result result = new ServerAPI.Result();
            try {
                result = getAds();
            } catch (Exception e) {
                result.response = 400;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            if (result.response == 200) {
                try {
                    JSONObject obj = new JSONObject(result.body);

                    String bannerUrl = obj.getString("banner_url");
                    String link = obj.getString("link");

                    editor.putString("banner_url", bannerUrl);
                    editor.putString("banner_link", link);
                    editor.commit();
                    // registerFirebase starts a separate request whose result is ignored.
                    // getAppsTask then continues the chain without waiting for it.
                    registerFirebase();
                    new getAppsTask().execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                dialog.dismiss();
                showAlert("Connection error ! Please check your connection !");
            }
        }
    }

    /**
     * Last step of the chain. On a 200 reply it stores the profile texts and social links, then
     * leaves for MainActivity.
     */
    private class getAppsTask extends AsyncTask<Void, Void, ServerAPI.Result> {
        @Override
        protected ServerAPI.Result doInBackground(Void... params) {
            ServerAPI.Result result = new ServerAPI.Result();
            try {
                result = getApps();
            } catch (Exception e) {
                result.response = 400;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            if (result.response == 200) {
                // The dialog is dismissed before parsing, so a parse error leaves the user on this
                // screen with the dialog closed.
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(result.body);
                    String about = obj.getString("about");
                    String image = obj.getString("about_image_url");

                    String visi = obj.getString("visi");
                    String misi = obj.getString("misi");

                    String instagram = obj.getString("instagram");
                    String facebook = obj.getString("facebook");
                    String youtube = obj.getString("youtube");
                    String twitter = obj.getString("twitter");

                    editor.putString("about", about);
                    editor.putString("about_image_url", image);
                    editor.putString("visi", visi);
                    editor.putString("misi", misi);
                    // These short keys ("ig", "fb", "twt", "ytb") are the ones SocialMediaActivity
                    // reads to build its links.
                    editor.putString("ig", instagram);
                    editor.putString("fb", facebook);
                    editor.putString("twt", twitter);
                    editor.putString("ytb", youtube);
                    editor.commit();
                    Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the register screen from the back stack once the user is
                    // signed in.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                dialog.dismiss();
                showAlert("Connection error ! Please check your connection !");
            }
        }
    }

    /**
     * Delegates to the given context; getRegister passes this activity, so the value is the app's
     * package name.
     */
    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    private boolean isValidEmail(String target) {
        // Uses the platform's Patterns.EMAIL_ADDRESS. An empty string doesn't match, so a blank
        // field fails here with the email alert.
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void registerFirebase() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // Reads the push token from the separate "ah_firebase" preferences under regId. The value
        // is "-" when it was never stored.
        firebaseToken = prefs.getString("regId", "-");
        new postFirebaseTask().execute();
    }

    /**
     * Set on the UI thread in registerFirebase before the task starts, then read by postFirebase
     * on the background thread.
     */
    String firebaseToken;
    private class postFirebaseTask extends AsyncTask<Void, Void, ServerAPI.Result> {
        @Override
        protected ServerAPI.Result doInBackground(Void... params) {
            ServerAPI.Result result = new ServerAPI.Result();
            try {
                result = postFirebase();
            } catch (Exception e) {
                result.response = 400;
            }
            return result;

        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {}
    }

    public ServerAPI.Result postFirebase() throws Exception {
        HashMap<String, String> params = new HashMap<>();

        // Reads the token fresh from preferences, which getRegisterTask has already committed.
        SharedPreferences pref = getSharedPreferences("CPPrefsEVRETRA", Context.MODE_PRIVATE);
        params.put("token", pref.getString("token", "-"));
        params.put("firebase_token", firebaseToken);

        return ServerAPI.post("firebase", params);
    }
}
