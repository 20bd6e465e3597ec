/*
 * Signs a user in with email and password, then fetches and caches session data before opening the
 * main screen. A tap on login checks both fields, shows a progress dialog and starts a chain of
 * AsyncTasks: login, then ads, then apps, then profile. Each later task is started from the
 * previous one's onPostExecute, and only when that step returned 200. Every step writes its fields
 * into the "CPPrefsEVRETRA" preferences through the shared editor, and the later requests read
 * back the token that the login step committed. A non-200 result at any step dismisses the dialog
 * and shows an alert, which ends the chain there.
 */
package com.evretra.companyprofile.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.evretra.companyprofile.R;
import com.evretra.companyprofile.utils.ServerAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText emailET, passwordET;
    TextView loginTV, registerTV, forgotTV, showTV;
    ProgressDialog dialog;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context context;
    /**
     * Flipped by each tap on showTV. It starts false, so the first tap reveals the password as
     * plain text.
     */
    boolean isShow = false;
    /**
     * Set by registerFirebase just before postFirebaseTask starts, then read by postFirebase on
     * the background thread, so the value is assigned before the task reads it.
     */
    String firebaseToken;

    private static final String TAG = "LoginActivity";

    /**
     * Holds the FirebaseInstanceId id. It is refreshed on every getLogin call and sent as the
     * "imei" parameter.
     */
    private String IMEINumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailET = findViewById(R.id.emailET);
        passwordET = findViewById(R.id.passwordET);
        loginTV = findViewById(R.id.loginTV);
        registerTV = findViewById(R.id.registerTV);
        forgotTV = findViewById(R.id.forgotTV);
        showTV = findViewById(R.id.showTV);

        context = this;

        dialog = new ProgressDialog(this);
        // The user cannot cancel the dialog, so once a request chain starts it closes only through
        // the tasks' dismiss calls.
        dialog.setCancelable(false);

        // editor edits the same "CPPrefsEVRETRA" file that pref reads, so committed values are
        // visible through pref.
        pref = getSharedPreferences("CPPrefsEVRETRA", MODE_PRIVATE);
        editor = getSharedPreferences("CPPrefsEVRETRA", MODE_PRIVATE).edit();

        dialog.setMessage("Please wait..");

        loginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked. A single space passes both checks, and the email
                // format is not validated before the request.
                if (emailET.getText().toString().length() < 1) {
                    showAlert("Masukan email !");
                } else if (passwordET.getText().toString().length() < 1) {
                    showAlert("Masukan password !");
                } else {
                    // The dialog is shown before the login task starts and stays up through the
                    // ads step. It is closed by the apps step on success, or by whichever step
                    // fails.
                    dialog.show();
                    new getLoginTask().execute();
                }
            }
        });

        registerTV.setOnClickListener(view -> {
            startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            // finish removes the login screen, so pressing back from registration does not return
            // here. The forgot-password button below leaves login on the back stack.
            finish();
        });

        forgotTV.setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class)));

        // From false, a tap shows the text as plain characters and turns the toggle blue. From
        // true, it masks the text again and turns the toggle dark gray.
        showTV.setOnClickListener(view -> {
            if (isShow) {
                showTV.setTextColor(Color.DKGRAY);
                isShow = false;
                passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                showTV.setTextColor(Color.BLUE);
                isShow = true;
                passwordET.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
            }
        });
    }

    /**
     * Called from getLoginTask.doInBackground, so it reads the EditText contents off the UI
     * thread. Any exception, including one from ServerAPI.post, propagates to the caller, which
     * turns it into a 400 result.
     */
    public ServerAPI.Result getLogin() throws Exception {
        IMEINumber = FirebaseInstanceId.getInstance().getId();
        Log.d("cek", "" + IMEINumber);
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("email", emailET.getText().toString());
        parameter.put("password", passwordET.getText().toString());
        parameter.put("imei", IMEINumber);
        parameter.put("package", "com.evretra.bnpb");

        return ServerAPI.post("login", parameter);
    }

    /**
     * The button's listener is empty, so tapping it only closes the alert. It builds on context,
     * which onCreate set to this activity.
     */
    public void showAlert(String m) {
        new AlertDialog.Builder(context)
                .setMessage(m)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the action bar title each time the activity comes back to the foreground.
        getSupportActionBar().setTitle("Login");
    }

    public ServerAPI.Result getAds() throws Exception {
        HashMap<String, String> parameter = new HashMap<>();
        // If no token has been committed, "-" is sent instead. In the normal flow, getLoginTask
        // commits the token before this request runs.
        parameter.put("token", pref.getString("token", "-"));

        return ServerAPI.get("ad", parameter);
    }

    public ServerAPI.Result getApps() throws Exception {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("token", pref.getString("token", "-"));

        return ServerAPI.get("apps", parameter);
    }

    /**
     * Reads the registration id from a separate "ah_firebase" preferences file, using "-" when the
     * id is absent. It then starts the post without waiting for it.
     */
    private void registerFirebase() {
        SharedPreferences prefs = getApplicationContext().
                getSharedPreferences("ah_firebase", MODE_PRIVATE);

        firebaseToken = prefs.getString("regId", "-");

        new postFirebaseTask().execute();
    }

    public ServerAPI.Result postFirebase() throws Exception {
        HashMap<String, String> parameter = new HashMap<>();
        // Reads through a fresh getSharedPreferences call instead of pref. Both name the same
        // file, so this sees the token committed by the login step.
        parameter.put("token", getSharedPreferences("CPPrefsEVRETRA", MODE_PRIVATE)
                .getString("token", "-"));
        parameter.put("firebase_token", firebaseToken);

        return ServerAPI.post("firebase", parameter);
    }

    public ServerAPI.Result getProfile() throws Exception {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("token", pref.getString("token", "-"));

        return ServerAPI.get("profile", parameter);
    }

    //----------------------------------------- server task ---------------------------------------
    private class getProfileTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        /**
         * This is the last step of the chain. As in every task here, an exception becomes a result
         * with response 400 and no body, so onPostExecute takes the error branch.
         */
        @Override
        protected ServerAPI.Result doInBackground(Void... voids) {
            ServerAPI.Result result = new ServerAPI.Result();

            try {
                return getProfile();
            } catch (Exception ex) {
                result.response = 400;
                return result;
            }
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            // On a 200, all sixteen fields must be present, because getString throws JSONException
            // for a missing key. In that case nothing is saved, since every put comes after all
            // the reads, and MainActivity is not started.
            if (result.response == 200) {
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(result.body);
                    String name = obj.getString("name");
                    String birthday = obj.getString("birthday");
                    String gender = obj.getString("gender");
                    String pin = obj.getString("pin");
                    String address = obj.getString("address");
                    String sub_district_id = obj.getString("sub_district_id");
                    String sub_district_name = obj.getString("sub_district_name");
                    String district_id = obj.getString("district_id");
                    String district_name = obj.getString("district_name");
                    String cities_id = obj.getString("city_id");
                    String cities_name = obj.getString("city_name");
                    String province_id = obj.getString("province_id");
                    String province_name = obj.getString("province_name");
                    String email = obj.getString("email");
                    String phone = obj.getString("phone");
                    String avatar_url = obj.getString("avatar_url");

                    // Most keys get a "profile_" prefix, but name and phone are stored bare. The
                    // name written here replaces the one the login step saved.
                    editor.putString("name", name);
                    editor.putString("profile_birthday", birthday);
                    editor.putString("profile_gender", gender);
                    editor.putString("profile_pin", pin);
                    editor.putString("profile_address", address);
                    editor.putString("profile_sub_district_id", sub_district_id);
                    editor.putString("profile_sub_district_name", sub_district_name);
                    editor.putString("profile_district_id", district_id);
                    editor.putString("profile_district_name", district_name);
                    editor.putString("profile_city_id", cities_id);
                    editor.putString("profile_city_name", cities_name);
                    editor.putString("profile_province_id", province_id);
                    editor.putString("profile_province_name", province_name);
                    editor.putString("profile_email", email);
                    editor.putString("phone", phone);
                    editor.putString("profile_avatar_url", avatar_url);

                    // commit writes synchronously, so the profile is on disk before MainActivity
                    // is started.
                    editor.commit();

                    Intent i = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(i);
                    // finish takes login off the back stack, so pressing back from MainActivity
                    // does not return here.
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

    private class postFirebaseTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Void... voids) {
            ServerAPI.Result result = new ServerAPI.Result();
            try {
                // Sends the token and the firebaseToken field. Under AsyncTask's default serial
                // executor, this runs before the ads task that is queued right after it.
                return postFirebase();
            } catch (Exception ex) {
                result.response = 400;
                return result;
            }
        }

        /**
         * Left empty, so whether the firebase post succeeds or fails has no effect on the login
         * flow.
         */
        @Override
        protected void onPostExecute(ServerAPI.Result result) {
        }
    }

    private class getAppsTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Void... voids) {
            ServerAPI.Result result = new ServerAPI.Result();

            try {
                return getApps();
            } catch (Exception ex) {
                result.response = 400;
                return result;
            }
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            if (result.response == 200) {
                // On success the dialog is closed at this step, before the profile request is
                // made.
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(result.body);

                    String about = obj.getString("about");
                    String about_image_url = obj.getString("about_image_url");
                    String visi = obj.getString("visi");
                    String misi = obj.getString("misi");
                    String ig = obj.getString("instagram");
                    String fb = obj.getString("facebook");
                    String ytb = obj.getString("youtube");
                    String twt = obj.getString("twitter");

                    // The stored keys for social links are shorter than the JSON keys: instagram
                    // becomes "ig", facebook "fb", youtube "ytb" and twitter "twt".
                    editor.putString("about", about);
                    editor.putString("about_image_url", about_image_url);
                    editor.putString("visi", visi);
                    editor.putString("misi", misi);
                    editor.putString("ig", ig);
                    editor.putString("fb", fb);
                    editor.putString("twt", twt);
                    editor.putString("ytb", ytb);

                    editor.commit();

                    // Started only after commit, as in the other steps, so this step's values are
                    // written before the profile request begins.
                    new getProfileTask().execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                dialog.dismiss();
                showAlert("Connection error ! Please check your connection !");
            }
        }
    }

    private class getAdsTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Void... voids) {
            ServerAPI.Result result = new ServerAPI.Result();

            try {
                return getAds();
            } catch (Exception ex) {
                result.response = 400;
                return result;
            }
        }

        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            // Unlike the later steps, success here leaves the dialog open because two more
            // requests follow.
            if (result.response == 200) {
                try {
                    JSONObject obj = new JSONObject(result.body);

                    String bannerUrl = obj.getString("banner_url");
                    String link = obj.getString("link");

                    editor.putString("banner_url", bannerUrl);
                    editor.putString("banner_link", link);

                    editor.commit();

                    // A JSONException skips this call, so a missing banner_url or link key stops
                    // the chain at this step.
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

    private class getLoginTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Void... voids) {
            ServerAPI.Result result = new ServerAPI.Result();

            try {
                return getLogin();
            } catch (Exception ex) {
                result.response = 400;
                return result;
            }
        }

        /**
         * Non-200 results also carry the server's JSON body with a "message" field. When
         * doInBackground caught an exception, body is never set, so parsing it fails and a
         * connection error is shown.
         */
        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            // Only a 200 continues the chain. Any other code, including the 400 that stands for a
            // caught exception, goes to the message branch.
            if (result.response == 200) {
                try {
                    JSONObject obj = new JSONObject(result.body);
                    String token = obj.getString("token");
                    String name = obj.getString("name");
                    String verify = obj.getString("isVerified");
                    String email_to = obj.getString("emailTo");

                    // The "token" stored here is what getAds, getApps, getProfile and postFirebase
                    // read back from preferences. The "isLogin" flag is set to true at the same
                    // time.
                    editor.putString("name", name);
                    editor.putString("token", token);
                    editor.putString("verify", verify);
                    editor.putBoolean("isLogin", true);
                    editor.putString("email_to", email_to);

                    // commit writes synchronously, so the token is saved before registerFirebase
                    // and getAdsTask start reading it on their background threads.
                    editor.commit();
                    
                    // Its task is queued before getAdsTask, and its outcome is never checked.
                    registerFirebase();

                    new getAdsTask().execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                dialog.dismiss();
                try {
                    // For example, a 401 with body {"message":"Wrong password"} shows "Wrong
                    // password". A body without a "message" key also falls to the generic alert.
                    JSONObject obj = new JSONObject(result.body);

                    String m = obj.getString("message");
                    showAlert(m);

                } catch (Exception e) {
                    showAlert("Connection error ! Please check your connection !");
                }
            }
        }
    }
}
