/*
 * Shows the signed-in member's profile from values cached in shared preferences, then refreshes
 * them from the server on every resume and writes the reply back into both the cache and the text
 * views. The email, phone and password actions open dialogs that copy their input into activity
 * fields and then start an AsyncTask; its background step reads those fields to build a request,
 * and its onPostExecute dismisses the shared progress dialog and shows either success or the
 * server's "message". The avatar flow runs from a gallery-or-camera dialog through
 * onActivityResult, which turns the picture into PNG bytes in avatarBA before postAvatarTask
 * uploads them. The data-change action first fetches provinces and passes them, with the current
 * profile fields, to ChangeProfileActivity. Every request carries the token stored under "token"
 * in the same preferences file.
 */
package com.evretra.companyprofile.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.utils.CircleTransform;
import com.evretra.companyprofile.utils.ServerAPI;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity{
    TextView changeAvatarTV, changePasswordTV, changeEmailTV, changePhoneTV, changeDataTV, copyPinTV, pinTV, nameTV, emailTV, phoneTV, addressTV, birthdayTV;
    ImageView avatarIV;
    /**
     * Fields shared between the dialogs and the tasks: a dialog sets newEmail, newPhone, password
     * or oldPassword before calling execute, and doInBackground reads them. The password field
     * serves two flows, as the confirmation password for an email change and as the new password
     * for a password change.
     */
    String selectedImagePath, name, birthday, gender, phone, email, pin, address, avatar_url, sub_district_id,
            sub_district_name, district_id, district_name, city_id, city_name, province_id, province_name, password, oldPassword, newEmail, newPhone;
    /**
     * pref and editor refer to the same preferences file, so values committed through editor are
     * what pref returns on the next read and what onCreate loads next time.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * PNG bytes of the last picked or captured avatar; postAvatar sends this array, so it must be
     * filled before postAvatarTask runs.
     */
    byte[] avatarBA;
    private Intent pictureActionIntent = null;
    Bitmap bitmap;
    /**
     * One non-cancelable dialog for the whole screen; each show is paired with a dismiss in the
     * matching task's onPostExecute, while getProfileTask runs without it.
     */
    ProgressDialog progressDialog;
    Context context;
    /**
     * Twelve month names in calendar order, indexed by the 0-based Calendar.MONTH value in
     * getBirthday.
     */
    String[] bulan = {"Januari","Februari","Maret","April","Mei","Juni","Juli","Agustus","September","Oktober","November","Desember"};
    /**
     * Request codes that onActivityResult compares to tell a camera result from a gallery result.
     */
    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The up arrow is handled in onOptionsItemSelected, which finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Mohon tunggu..");

        changeAvatarTV  = findViewById(R.id.changeAvatarTV);
        changePasswordTV = findViewById(R.id.changePasswordTV);
        changeEmailTV = findViewById(R.id.changeEmailTV);
        changePhoneTV = findViewById(R.id.changePhoneTV);
        changeDataTV = findViewById(R.id.changeDataTV);
        copyPinTV = findViewById(R.id.copyPinTV);
        pinTV = findViewById(R.id.pinTV);
        addressTV = findViewById(R.id.addressTV);
        emailTV = findViewById(R.id.emailTV);
        phoneTV = findViewById(R.id.phoneTV);
        birthdayTV = findViewById(R.id.birthdayTV);
        nameTV = findViewById(R.id.nameTV);
        avatarIV = findViewById(R.id.avatarIV);
        // Every cached value defaults to "-", so on a first launch the views show dashes until
        // getProfileTask fills them.
        pref = getSharedPreferences("CPPrefsEVRETRA",MODE_PRIVATE);
        editor = getSharedPreferences("CPPrefsEVRETRA",MODE_PRIVATE).edit();
        name = pref.getString("name","-");
        birthday = pref.getString("profile_birthday","-");
        gender = pref.getString("profile_gender","-");
        pin = pref.getString("profile_pin","-");
        address = pref.getString("profile_address","-");
        sub_district_id = pref.getString("profile_sub_district_id","-");
        sub_district_name = pref.getString("profile_sub_district_name","-");
        district_id = pref.getString("profile_district_id","-");
        district_name = pref.getString("profile_district_name","-");
        city_id = pref.getString("profile_city_id","-");
        city_name = pref.getString("profile_city_name","-");
        province_id = pref.getString("profile_province_id","-");
        province_name = pref.getString("profile_province_name","-");
        email = pref.getString("profile_email","-");
        phone = pref.getString("phone","-");
        avatar_url = pref.getString("profile_avatar_url","-");


        // Memory and network caching are turned off so that a new avatar uploaded to the same URL
        // is fetched fresh each time; if the load fails, avatar_default is shown instead.
        Picasso.get()
                .load(avatar_url)
                .transform(new CircleTransform())
                .error(R.drawable.avatar_default)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .resize(250, 250)
                .centerCrop()
                .into(avatarIV);

        nameTV.setText(name);
        emailTV.setText(email);
        phoneTV.setText(phone);
        addressTV.setText(address);
        pinTV.setText(pin);
        // getBirthday throws ParseException for the "-" default or any text that is not
        // yyyy-MM-dd; the catch leaves birthdayTV as it was.
        try {
            birthdayTV.setText(getBirthday(birthday));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        changeAvatarTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startDialog();
            }
        });

        // Email change needs the new address and the current password in one dialog; both go to
        // postEmailTask through the newEmail and password fields.
        changeEmailTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                final EditText emailTempET = new EditText(context);
                final EditText passwordTempET = new EditText(context);
                emailTempET.setHint("Masukan email baru");
                passwordTempET.setHint("Masukan kata sandi");
                // The password field uses a masked text input type.
                passwordTempET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Ten dp of padding on each side, converted by dpToPx.
                linearLayout.setPadding(dpToPx(10),dpToPx(10),dpToPx(10),dpToPx(10));
                linearLayout.addView(emailTempET);
                linearLayout.addView(passwordTempET);
                alert.setMessage("Masukan alamat email baru dan kata sandi anda");
                alert.setView(linearLayout);
                alert.setPositiveButton("Proses", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Both inputs must be non-empty or only a toast is shown; the dialog
                        // closes either way, because an AlertDialog button dismisses it after its
                        // listener runs.
                        if(emailTempET.getText().toString().length()>0&&passwordTempET.getText().toString().length()>0) {
                            newEmail = emailTempET.getText().toString();
                            password = passwordTempET.getText().toString();
                            // The progress dialog stays up until postEmailTask's onPostExecute
                            // dismisses it.
                            progressDialog.show();
                            new postEmailTask().execute();
                        }else{
                            Toast.makeText(context,"Masukan email baru dan kata sandi !",Toast.LENGTH_LONG).show();
                        }

                    }
                });

                alert.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        });
        copyPinTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the pin field, which getProfileTask refreshes together with pinTV.
                setClipboard(context, pin);
                Toast.makeText(context,"PIN telah disalin",Toast.LENGTH_LONG).show();
            }
        });

        // Phone change sends only the new number, with no password check in this dialog.
        changePhoneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                final EditText phoneTempET = new EditText(context);
                phoneTempET.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneTempET.setHint("Masukan no. telp baru");
                linearLayout.setPadding(dpToPx(10),dpToPx(10),dpToPx(10),dpToPx(10));
                linearLayout.addView(phoneTempET);
                alert.setMessage("Masukan no. telp baru yang anda inginkan");
                alert.setView(linearLayout);
                alert.setPositiveButton("Proses", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty input shows a toast and starts no request.
                        if(phoneTempET.getText().toString().length()>0) {
                            newPhone = phoneTempET.getText().toString();
                            progressDialog.show();
                            new postPhoneTask().execute();
                        }else{
                            Toast.makeText(context,"Masukan no. telp baru !",Toast.LENGTH_LONG).show();
                        }

                    }
                });

                alert.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        });

        // Password change takes the old and the new password; the new one is stored in password,
        // which postPassword sends as new_password.
        changePasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                final EditText oldPasswordTempET = new EditText(context);
                final EditText newPasswordTempET = new EditText(context);
                oldPasswordTempET.setHint("Masukan kata sandi lama");
                newPasswordTempET.setHint("Masukan kata sandi baru");
                oldPasswordTempET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                newPasswordTempET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                linearLayout.setPadding(dpToPx(10),dpToPx(10),dpToPx(10),dpToPx(10));
                linearLayout.addView(oldPasswordTempET);
                linearLayout.addView(newPasswordTempET);
                alert.setMessage("Masukan kata sandi lama dan baru anda");
                alert.setView(linearLayout);
                alert.setPositiveButton("Proses", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Both inputs must be non-empty before the task starts.
                        if(oldPasswordTempET.getText().toString().length()>0&&newPasswordTempET.getText().toString().length()>0) {
                            oldPassword = oldPasswordTempET.getText().toString();
                            password = newPasswordTempET.getText().toString();
                            progressDialog.show();
                            new postPasswordTask().execute();
                        }else{
                            Toast.makeText(context,"Masukan kata sandi lama dan baru !",Toast.LENGTH_LONG).show();
                        }

                    }
                });

                alert.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                alert.show();
            }
        });

        // The provinces are loaded before ChangeProfileActivity opens, so that screen gets the
        // list as an extra.
        changeDataTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();
                new getProvinceTask().execute();
            }
        });
    }

    /**
     * Loads the province list and, on success, opens ChangeProfileActivity with it and the current
     * profile fields.
     */
    private class getProvinceTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Void... strings) {
            ServerAPI.Result res = new ServerAPI.Result();
            try {
                // Any exception during the request becomes response 400, with body left as a fresh
                // Result holds it.
                res = getProvince();
            }
            catch (Exception e) {
                res.response = 400;
            }
            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result res) {
            progressDialog.dismiss();
            // On 200 the raw response body is passed unparsed as the "province" extra.
            if (res.response == 200) {
                Intent intent = new Intent(ProfileActivity.this, ChangeProfileActivity.class);
                intent.putExtra("province",res.body);
                intent.putExtra("address",address);
                intent.putExtra("birthday",birthday);
                intent.putExtra("gender",gender);
                intent.putExtra("name",name);
                startActivity(intent);

            }
            else  {
                // For an error, the body is read as JSON with a "message" key; a body that does
                // not parse, or has no such key, shows nothing.
                try {
                    JSONObject obj = new JSONObject(res.body);
                    String message = obj.getString("message");
                    Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                } catch (Exception e1) {

                }
            }
        }

    }

    /**
     * GET to "provinces" with the token alone; with no stored token the "-" default is sent.
     */
    public ServerAPI.Result getProvince() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("token", pref.getString("token", "-"));
        return ServerAPI.get("provinces", data);
    }

    /**
     * Sends the old and new password; on success it only confirms with a toast, since no password
     * is cached.
     */
    private class postPasswordTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Void... strings) {
            ServerAPI.Result res = new ServerAPI.Result();
            try {
                // Exceptions are turned into response 400 so that onPostExecute always runs with a
                // result.
                res = postPassword();
            }
            catch (Exception e) {
                res.response = 400;
            }
            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result res) {
            progressDialog.dismiss();
            if (res.response == 200) {
                Toast.makeText(context,"Sukses mengganti password !",Toast.LENGTH_LONG).show();

            }
            else  {
                try {
                    JSONObject obj = new JSONObject(res.body);
                    String message = obj.getString("message");
                    Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                } catch (Exception e1) {

                }
            }
        }

    }

    /**
     * Sends the new phone number and, on success, caches and shows it.
     */
    private class postPhoneTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Void... strings) {
            ServerAPI.Result res = new ServerAPI.Result();
            try {
                res = postPhone();
            }
            catch (Exception e) {
                res.response = 400;
            }
            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result res) {
            progressDialog.dismiss();
            if (res.response == 200) {
                // Stored under "phone", the same key that onCreate reads and getProfileTask
                // writes.
                editor.putString("phone",newPhone);
                editor.commit();
                phoneTV.setText(newPhone);
                Toast.makeText(context,"Sukses mengganti no. telp. !",Toast.LENGTH_LONG).show();

            }
            else  {
                try {
                    JSONObject obj = new JSONObject(res.body);
                    String message = obj.getString("message");
                    Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                } catch (Exception e1) {

                }
            }
        }

    }

    /**
     * Sends the new email with the password and, on success, caches and shows the new address.
     */
    private class postEmailTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Void... strings) {
            ServerAPI.Result res = new ServerAPI.Result();
            try {
                res = postEmail();
            }
            catch (Exception e) {
                res.response = 400;
            }
            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result res) {
            progressDialog.dismiss();
            if (res.response == 200) {
                // Stored under "profile_email", the key that onCreate reads, so the new address
                // persists across launches.
                editor.putString("profile_email",newEmail);
                editor.commit();
                emailTV.setText(newEmail);
                Toast.makeText(context,"Sukses mengganti email !",Toast.LENGTH_LONG).show();

            }
            else  {
                try {
                    JSONObject obj = new JSONObject(res.body);
                    String message = obj.getString("message");
                    Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * POST to "members/change-password", reading oldPassword and password as the dialog left them.
     */
    public ServerAPI.Result postPassword() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("token", pref.getString("token", "-"));
        data.put("old_password", oldPassword);
        data.put("new_password", password);
        return ServerAPI.post("members/change-password", data);
    }

    /**
     * POST to "members/change-email" with the password as confirmation.
     */
    public ServerAPI.Result postEmail() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("token", pref.getString("token", "-"));
        data.put("password", password);
        data.put("email", newEmail);
        return ServerAPI.post("members/change-email", data);
    }

    /**
     * POST to "members/change-phone" with the token and the new number.
     */
    public ServerAPI.Result postPhone() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("token", pref.getString("token", "-"));
        data.put("phone", newPhone);
        return ServerAPI.post("members/change-phone", data);
    }

    /**
     * Offers Gallery as the positive button and Camera as the negative one; both start activities
     * whose results come back to onActivityResult.
     */
    private void startDialog() {
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
                this);
        myAlertDialog.setTitle("Upload Pictures Option");
        myAlertDialog.setMessage("How do you want to set your picture?");

        myAlertDialog.setPositiveButton("Gallery",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // ACTION_PICK on external images returns a content URI, which
                        // onActivityResult turns into a file path through the DATA column.
                        Intent pictureActionIntent = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        startActivityForResult(
                                pictureActionIntent,
                                GALLERY_PICTURE);

                    }
                });

        myAlertDialog.setNegativeButton("Camera",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes to temp.jpg at the root of external storage, and
                        // onActivityResult looks for that exact name, so the two must stay in
                        // sync.
                        File file = new File(Environment.getExternalStorageDirectory(),
                                "temp.jpg");
                        Uri myUri = Uri.fromFile(file);
                        // Below API 24 the file URI is passed to the camera app directly.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, myUri);
                        } else {
                            // From API 24 on, the file must be shared through the FileProvider
                            File imageFile = new File(myUri.getPath());
                            // The authority packageName + ".provider" has to match the
                            // FileProvider the app registers, or getUriForFile throws.
                            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                                    getApplicationContext().getPackageName() + ".provider",
                                    imageFile);
                            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        }
                        intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // If no app can handle the capture intent, nothing happens and no message
                        // is shown.
                        if (intentCamera.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                            startActivityForResult(intentCamera, CAMERA_REQUEST);
                        }
                    }
                });
        myAlertDialog.show();
    }

    /**
     * Turns a camera or gallery result into a scaled PNG byte array, previews the image in
     * avatarIV and starts the upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Clearing these first keeps a previous pick from being reused when this result fails.
        bitmap = null;
        selectedImagePath = null;
        // Results other than RESULT_OK, such as a cancelled camera, are ignored with no message.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {
                // Scans the external storage root for temp.jpg; if it is not found, f stays the
                // directory, so isFile is false and the error toast is shown.
                File f = new File(Environment.getExternalStorageDirectory()
                        .toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                if (!f.isFile()) {
                    Toast.makeText(getBaseContext(),
                            "Error while capturing image", Toast.LENGTH_LONG)
                            .show();

                    return;
                }
                try {
                    // The image is forced to 400x400 whatever its aspect ratio, so a 4000x3000
                    // photo is squeezed to a square; if decoding returns null, createScaledBitmap
                    // throws and the outer catch swallows it without a message.
                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, true);
                    // Only the three rotation tags map to degrees; normal, flipped or undefined
                    // orientation and any Exif read error leave rotate at 0.
                    int rotate = 0;
                    try {
                        ExifInterface exif = new ExifInterface(
                                f.getAbsolutePath());
                        int orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Rotating the square 400x400 bitmap by 90, 180 or 270 degrees keeps it
                    // 400x400.
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, true);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect on the bytes
                    // produced.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    avatarBA = stream.toByteArray();

                    // The preview is loaded from the file on disk, while the upload uses the
                    // rotated bytes in avatarBA.
                    Picasso.get()
                            .load(f)
                            .transform(new CircleTransform())
                            .resize(250, 250)
                            .centerCrop()
                            .into(avatarIV);
                    // postAvatarTask dismisses this dialog when the upload finishes.
                    progressDialog.show();
                    new postAvatarTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == GALLERY_PICTURE) {
                if (intent != null) {
                    Uri selectedImageUri = intent.getData();
                    // Asks the media provider for the DATA column, which holds the image's file
                    // path.
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImageUri,
                            filePath, null, null, null);
                    if (c != null) {
                        // A query with no rows leaves selectedImagePath null, which the check
                        // below reports.
                        if (c.moveToFirst()) {
                            selectedImagePath = c.getString(c.getColumnIndex(filePath[0]));
                        }
                        c.close();
                    }

                    bitmap = BitmapFactory.decodeFile(selectedImagePath);
                    // No row or path, or a file that does not decode, leaves nothing to upload.
                    if (selectedImagePath == null || bitmap == null) {
                        Toast.makeText(getBaseContext(),
                                "Error while picking image", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                    // The gallery path scales without filtering and applies no Exif rotation,
                    // unlike the camera path.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, false);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    avatarBA = stream.toByteArray();

                    Picasso.get()
                            .load(new File(selectedImagePath))
                            .transform(new CircleTransform())
                            .resize(250, 250)
                            .centerCrop()
                            .into(avatarIV);
                    progressDialog.show();
                    new postAvatarTask().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Cancelled",
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Runs on every return to this screen, including back from ChangeProfileActivity, so edits
     * made there show up once the server returns them.
     */
    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().setTitle("Profil");
        new getProfileTask().execute();
    }

    /**
     * Fetches the profile and, on success, updates fields, cache and views together; any failure
     * is silent and the cached values stay on screen.
     */
    private class getProfileTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Void... strings) {
            ServerAPI.Result res = new ServerAPI.Result();
            try {
                res = getProfile();
            }
            catch (Exception e) {
                res.response = 400;
            }
            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result res) {
            if (res.response == 200) {
                try {
                    // getString throws JSONException on the first missing key; fields assigned
                    // before it keep their new values in memory, but nothing is committed or
                    // shown.
                    JSONObject obj = new JSONObject(res.body);
                    name = obj.getString("name");
                    birthday = obj.getString("birthday");
                    gender = obj.getString("gender");
                    pin = obj.getString("pin");
                    address = obj.getString("address");
                    sub_district_id = obj.getString("sub_district_id");
                    sub_district_name = obj.getString("sub_district_name");
                    district_id = obj.getString("district_id");
                    district_name = obj.getString("district_name");
                    city_id = obj.getString("city_id");
                    city_name = obj.getString("city_name");
                    province_id = obj.getString("province_id");
                    province_name = obj.getString("province_name");
                    email = obj.getString("email");
                    phone = obj.getString("phone");
                    avatar_url = obj.getString("avatar_url");
                    try {
                        birthdayTV.setText(getBirthday(birthday));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Written with the same keys onCreate reads, so the next launch starts from
                    // this reply.
                    editor.putString("name",name);
                    editor.putString("profile_birthday",birthday);
                    editor.putString("profile_gender",gender);
                    editor.putString("profile_pin",pin);
                    editor.putString("profile_address",address);
                    editor.putString("profile_sub_district_id",sub_district_id);
                    editor.putString("profile_sub_district_name",sub_district_name);
                    editor.putString("profile_district_id",district_id);
                    editor.putString("profile_district_name",district_name);
                    editor.putString("profile_city_id",city_id);
                    editor.putString("profile_city_name",city_name);
                    editor.putString("profile_province_id",province_id);
                    editor.putString("profile_province_name",province_name);
                    editor.putString("profile_email",email);
                    editor.putString("phone",phone);
                    editor.putString("profile_avatar_url",avatar_url);
                    editor.commit();

                    // avatarIV is not reloaded here and keeps the image loaded in onCreate or from
                    // the last pick.
                    nameTV.setText(name);
                    emailTV.setText(email);
                    phoneTV.setText(phone);
                    addressTV.setText(address);
                    pinTV.setText(pin);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * GET to "profile" with the stored token.
     */
    public ServerAPI.Result getProfile() throws Exception {
        HashMap<String, String> data = new HashMap<>();
        data.put("token", pref.getString("token", "-"));
        return ServerAPI.get("profile", data);
    }

    /**
     * Uploads avatarBA; on success it caches the returned avatar_url, and a failed upload only
     * dismisses the dialog, leaving the local preview in avatarIV.
     */
    private class postAvatarTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Void... strings) {
            ServerAPI.Result res = new ServerAPI.Result();
            try {
                res = postAvatar();
            }
            catch (Exception e) {
                res.response = 400;
            }
            return res;
        }

        @Override
        protected void onPostExecute(ServerAPI.Result res) {
            progressDialog.dismiss();
            if (res.response == 200) {
                try {
                    JSONObject obj = new JSONObject(res.body);
                    // Caching the new URL lets the next onCreate load the uploaded image, since
                    // the cache is bypassed there.
                    avatar_url = obj.getString("avatar_url");
                    editor.putString("profile_avatar_url",avatar_url);
                    editor.commit();
                } catch (Exception e) {

                }

            }
        }

    }

    /**
     * Multipart POST to "members/avatar" with the token as a field and the bytes as a part named
     * "avatar" with file name "avatar.png".
     */
    public ServerAPI.Result postAvatar() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", pref.getString("token", "-"));
        ArrayList<ServerAPI.PostFile> filesToSend = new ArrayList<>();
        ServerAPI.PostFile someFile = new ServerAPI.PostFile();
        someFile.name = "avatar";
        someFile.fileName = "avatar.png";
        someFile.fileBytes = avatarBA;
        filesToSend.add(someFile);
        return ServerAPI.post("members/avatar", params, filesToSend);
    }

    /**
     * Shows a message with one confirm button that only closes the dialog.
     */
    public void showAlert(String message) {
        new AlertDialog.Builder(context).setMessage(message)

                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Scales by physical horizontal dpi over the 160 dpi baseline: with xdpi 320, 10 dp gives
     * Math.round(10 * 2.0) = 20 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Parses yyyy-MM-dd and formats it as day, month name and year: "1990-03-07" has month index
     * 2, so it returns "7 Maret 1990", with the day left unpadded. Parsing and Calendar both use
     * the default time zone, so the day does not shift.
     */
    private String getBirthday(String birthday) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date d = sdf.parse(birthday);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int year = c.get(Calendar.YEAR);
        return Integer.toString(day)+" "+bulan[month]+" "+Integer.toString(year);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id comes from the up arrow enabled in onCreate.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Picks the clipboard API by platform level: the old text ClipboardManager before Honeycomb,
     * otherwise a plain-text ClipData labelled "Copied Text".
     */
    private void setClipboard(Context context, String text) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
    }

}
