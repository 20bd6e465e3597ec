/*
 * Asks for storage, phone-state and camera permissions, then routes the user once they are
 * granted. On first run it shows the tutorial. Otherwise, after a 2700 ms delay, it goes to
 * LoginActivity, or for a signed-in user it uploads the push token and refreshes cached data. The
 * refresh chains getAdsTask and then getAppsTask, sharing the progress dialog and the preferences
 * editor, and ends in MainActivity. A 401 from the ad request leads to an alert whose OK button
 * clears all saved preferences and closes the app.
 */
package com.evretra.companyprofile.view;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.evretra.companyprofile.R;
import com.evretra.companyprofile.utils.DBHandler;
import com.evretra.companyprofile.utils.ServerAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import za.co.riggaroo.materialhelptutorial.TutorialItem;
import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

public class SplashActivity extends AppCompatActivity {
    Context context;
    /**
     * Both flags are read once in onCreate. first defaults to true, so a fresh install sees the
     * tutorial.
     */
    boolean isLogin = false;

    boolean isFirst = false;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    ProgressDialog dialog;
    String token;

    /**
     * Used by getAppsTask to keep the about text in the local database as well as in preferences.
     */
    DBHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getSupportActionBar().hide();

        context = this;

        db = new DBHandler(this);

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait..");

        pref = getSharedPreferences("CPPrefsEVRETRA", Context.MODE_PRIVATE);
        editor = pref.edit();
        isLogin = pref.getBoolean("isLogin", false);
        isFirst = pref.getBoolean("first", true);

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // Routing continues only from this callback. On denial the listener only shows a
                // toast.
                lanjut();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(SplashActivity.this, "Permission Denied\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
            }
        };

        TedPermission.create().setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .check();
    }

    private void lanjut() {
        // The tutorial's result arrives in onActivityResult, which does the routing for first-run
        // users.
        if (isFirst) {
            loadTutorial();
        } else {
            new Handler().postDelayed(() -> {
                if (isLogin) {
                    // The push-token upload runs alongside the data refresh, and its reply is
                    // ignored.
                    registerFirebase();
                    openMainScreen();
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }, 2700);
        }
    }

    private void openMainScreen() {
        // The dialog shown here stays up until getAdsTask or getAppsTask dismisses it.
        dialog.show();
        new getAdsTask().execute();
    }

    public void loadTutorial() {
        Intent mainAct = new Intent(this, MaterialTutorialActivity.class);
        mainAct.putParcelableArrayListExtra("tutorial_items",
                getTutorialItems(this));
        // Request code 1 is the value onActivityResult matches to know the tutorial has ended.
        startActivityForResult(mainAct, 1);
    }

    private ArrayList<TutorialItem> getTutorialItems(Context context) {
        TutorialItem tutorialItem1 = new TutorialItem("Daftar dan Konfirmasi Emailmu", "Isi data profilmu dengan benar, lalu cek email untuk validasi. Jika kamu lupa password, gunakan emailmu untuk reset.", R.color.colorPrimary, R.drawable.intro1, R.drawable.intro1);

        TutorialItem tutorialItem2 = new TutorialItem("Lupa Kata Sandi ?", "Jangan khawatir jika kamu lupa kata sandi. Masukan saja emailmu, lalu klik Minta Kata Sandi. Kata sandi baru akan dikirim ke emailmu ya.", R.color.colorPrimary, R.drawable.intro2, R.drawable.intro2);

        TutorialItem tutorialItem3 = new TutorialItem("Akses Ribuan Konten Pendidikan", "Aplikasi ini bisa buat belajarmu menyenangkan, kini kamu bisa belajar dari manapun dan kapanpun. GRATIS!!", R.color.colorPrimary, R.drawable.intro3, R.drawable.intro3);

        ArrayList<TutorialItem> tutorialItems = new ArrayList<>();
        tutorialItems.add(tutorialItem1);
        tutorialItems.add(tutorialItem2);
        tutorialItems.add(tutorialItem3);
        return tutorialItems;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for code 1, whatever its resultCode, marks the tutorial as seen, so backing
        // out of it counts too. Unlike the delayed path in lanjut, this path does not call
        // registerFirebase.
        if (requestCode == 1) {
            editor.putBoolean("first", false);
            editor.commit();

            if (isLogin) {
                openMainScreen();
            } else {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                finish();
            }
        }
    }

    public void showAlert(String txt) {
        new AlertDialog.Builder(context)
                .setMessage(txt)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> finish()).show();
    }

    public void showLogoutAlert(String txt) {
        new android.app.AlertDialog.Builder(context)
                .setMessage(txt)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // Clears every key in "CPPrefsEVRETRA", including token, isLogin and first. On
                    // the next launch, first reads true again and the tutorial is shown.
                    editor.clear().commit();
                    finish();
                }).show();
    }

    public ServerAPI.Result getAds() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // Sends the saved token, or "-" when the user has none stored.
        params.put("token", pref.getString("token", "-"));

        return ServerAPI.get("ad", params);
    }

    public ServerAPI.Result getApps() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", pref.getString("token", "-"));

        return ServerAPI.get("apps", params);
    }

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
                    // The server's value overwrites the "0" that RegisterActivity stores for new
                    // accounts.
                    String isVerified = obj.getString("isVerified");
                    editor.putString("verify", isVerified);
                    editor.putString("banner_url", bannerUrl);
                    editor.putString("banner_link", link);
                    editor.commit();

                    // The next request starts only after the ad data has been committed.
                    new getAppsTask().execute();
                } catch (JSONException e) {
                    // A malformed ad reply opens MainActivity as any other failure does.
                    dialog.dismiss();
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            } else {
                // A 401 means the server refused the saved token. The clear staged here is written
                // by the commit in showLogoutAlert's OK handler.
                if (result.response == 401) {
                    editor.clear();
                    showLogoutAlert("Seseorang masuk dengan akun anda !");
                } else {
                    // Other failures still open MainActivity, which then works from the values
                    // already in preferences.
                    dialog.dismiss();
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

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
                // The dialog is dismissed before parsing, so the error branch below doesn't need
                // to close it.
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

                    // Stores the about text in the local database in addition to the preferences
                    // entry below.
                    db.addAbout(about);

                    editor.putString("about", about);
                    editor.putString("about_image_url", image);
                    editor.putString("visi", visi);
                    editor.putString("misi", misi);
                    editor.putString("ig", instagram);
                    editor.putString("fb", facebook);
                    editor.putString("twt", twitter);
                    editor.putString("ytb", youtube);
                    editor.commit();

                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    // A malformed reply shows the alert, and its OK button closes the app instead
                    // of opening MainActivity.
                    showAlert("Connection error ! Please check your connection !");
                }
            } else {
                dialog.dismiss();
                showAlert("Connection error ! Please check your connection !");
            }
        }
    }

    /**
     * Filled by registerFirebase on the UI thread before postFirebaseTask starts, then read by
     * postFirebase in the background.
     */
    String firebaseToken;

    private void registerFirebase() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        firebaseToken = prefs.getString("regId", "-");
        new postFirebaseTask().execute();
    }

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
        protected void onPostExecute(ServerAPI.Result result) {
        }
    }

    public ServerAPI.Result postFirebase() throws Exception {
        HashMap<String, String> params = new HashMap<>();

        // Reads the token directly from preferences; it was stored by an earlier sign-in.
        SharedPreferences pref = getSharedPreferences("CPPrefsEVRETRA", Context.MODE_PRIVATE);
        params.put("token", pref.getString("token", "-"));
        params.put("firebase_token", firebaseToken);

        return ServerAPI.post("firebase", params);
    }

}
