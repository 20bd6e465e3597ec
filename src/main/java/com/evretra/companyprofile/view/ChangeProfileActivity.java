/*
 * Lets the user edit a profile of name, address, birthday, gender and a four-level region, and
 * posts it to the server. onCreate fills the form from intent extras, the province spinner from a
 * JSON extra, and the saved region ids from shared preferences. Each lower level is fetched by an
 * AsyncTask using the id chosen one level up; when the saved id appears in the new list it is
 * selected and the next fetch starts, chaining the restore. Request builders read the id fields,
 * so each id is set before its task starts. A successful save writes the values back to those
 * preferences and closes.
 */
package com.evretra.companyprofile.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.adapter.ProvinceAdapter;
import com.evretra.companyprofile.retrofit.model.ProvinsiModel;
import com.evretra.companyprofile.utils.ServerAPI;
import com.evretra.companyprofile.utils.ServerAPI.Result;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeProfileActivity extends AppCompatActivity {

    /**
     * Holds this activity so the inner listeners and tasks can build adapters, toasts and dialogs
     * without qualifying the outer instance.
     */
    Context context;
    /**
     * Both pref and editor open the same preferences file, so ids read in onCreate are the ones
     * postProfileTask writes after a successful save.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * One shared, non-cancelable dialog: each lookup and the save show it before starting a task,
     * and that task's onPostExecute dismisses it, blocking input while a request runs.
     */
    ProgressDialog progDialog;
    EditText alamatET, namaET;
    Spinner provinceSpn, kotaSpn, kecamatanSpn, kelurahanSpn;
    TextView birthdayTV, changeBirthdayTV, simpanTV;
    /**
     * Indexed by Calendar.MONTH, which runs 0 to 11, so getBirthday can use the month field
     * directly as the array index.
     */
    String[] bulan = new String[]{"Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli",
            "Agustus", "September", "Oktober", "November", "Desember"};
    RadioGroup genderRG;
    RadioButton wanitaRB, priaRB;
    /**
     * Every region list keeps a ("-", "-") placeholder at index 0, so a spinner position equals
     * the list index and position 0 means nothing picked. defaultList only ever holds that
     * placeholder and is used to blank the lower spinners.
     */
    ArrayList<ProvinsiModel> provinceList = new ArrayList<>(), cityList = new ArrayList<>(), kecamatanList = new ArrayList<>(), kelurahanList = new ArrayList<>(), defaultList = new ArrayList<>();
    /**
     * An id of "-" means the user has not picked a value, and save is blocked on it. The value "0"
     * comes from preferences when nothing was stored and means "no saved selection to restore";
     * save is blocked on it too.
     */
    String birthday, gender, name, address, province, provinceId = "-", cityId = "-", kecamatanId = "-", kelurahanId = "-";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        progDialog = new ProgressDialog(this);
        progDialog.setCancelable(false);
        progDialog.setMessage("Mohon tunggu..");

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry these extras: getExtras() is dereferenced at once, and
        // gender must be non-null because equals is called on it below.
        province = extras.getString("province");
        address = extras.getString("address");
        birthday = extras.getString("birthday");
        gender = extras.getString("gender");

        // Filled once here; the province listener reuses it for the district and sub-district
        // spinners.
        defaultList.add(new ProvinsiModel("-", "-"));
        name = extras.getString("name");

        pref = getSharedPreferences("CPPrefsEVRETRA", MODE_PRIVATE);
        editor = getSharedPreferences("CPPrefsEVRETRA", MODE_PRIVATE).edit();

        alamatET = findViewById(R.id.alamatET);
        namaET = findViewById(R.id.namaET);
        birthdayTV = findViewById(R.id.birthdayTV);
        changeBirthdayTV = findViewById(R.id.changeBirthdayTV);
        simpanTV = findViewById(R.id.simpanTV);
        genderRG = findViewById(R.id.genderRG);
        wanitaRB = findViewById(R.id.wanitaRB);
        priaRB = findViewById(R.id.priaRB);
        provinceSpn = findViewById(R.id.provinceSpn);
        kotaSpn = findViewById(R.id.kotaSpn);
        kecamatanSpn = findViewById(R.id.kecamatanSpn);
        kelurahanSpn = findViewById(R.id.kelurahanSpn);

        // These reads replace the "-" initial values, so until the user picks something the ids
        // are either a saved id or "0".
        provinceId = pref.getString("profile_province_id", "0");
        cityId = pref.getString("profile_city_id", "0");
        kecamatanId = pref.getString("profile_district_id", "0");
        kelurahanId = pref.getString("profile_sub_district_id", "0");

        alamatET.setText(address);
        namaET.setText(name);

        // birthday keeps the yyyy-MM-dd value sent to the server; only the label shows the readable date
        String birthdayText = birthday;
        try {
            // Any exception, for instance a birthday that is not yyyy-MM-dd, is swallowed and the
            // label keeps the raw string.
            birthdayText = getBirthday(birthday);
        } catch (Exception e) {

        }
        birthdayTV.setText(birthdayText);

        // "0" is the male code; postProfile uses the same mapping when it sends the gender.
        if(gender.equals("0")){
            priaRB.setChecked(true);
        }else{
            wanitaRB.setChecked(true);
        }

        changeBirthdayTV.setOnClickListener(view -> {
            // Both the label and the change link open the same date picker, built by
            // onCreateDialog for id 0.
            showDialog(0);
        });

        birthdayTV.setOnClickListener(view -> {
            showDialog(0);
        });

        simpanTV.setOnClickListener(view -> {
            // Checks run in form order and stop at the first failure, so only one alert shows per
            // tap; the task starts only when every check passes.
            if (namaET.getText().toString().length() < 1) {
                showAlert("Isi nama !");
            } else if (alamatET.getText().toString().length() < 1) {
                showAlert("Isi alamat !");
            } else if (provinceId.equals("-") || provinceId.equals("0")) {
                showAlert("Pilih provinsi !");
            } else if (cityId.equals("-") || cityId.equals("0")) {
                showAlert("Pilih kota !");
            } else if (kecamatanId.equals("-") || kecamatanId.equals("0")) {
                showAlert("Pilih kecamatan !");
            } else if (kelurahanId.equals("-") || kelurahanId.equals("0")) {
                showAlert("Pilih kelurahan !");
            } else {
                progDialog.show();
                new postProfileTask().execute();
            }

        });

        try {
            // The city, district and sub-district spinners start with only the placeholder until
            // their lists arrive from the server.
            cityList.add(new ProvinsiModel("-", "-"));
            kotaSpn.setAdapter(new ProvinceAdapter(context, cityList));

            kelurahanList.add(new ProvinsiModel("-", "-"));
            kelurahanSpn.setAdapter(new ProvinceAdapter(context, kelurahanList));

            kecamatanList.add(new ProvinsiModel("-", "-"));
            kecamatanSpn.setAdapter(new ProvinceAdapter(context, kecamatanList));

            // The province extra is a JSON array of objects with "id" and "name". If it fails to
            // parse, the catch below skips the province adapter, its listener and the restore.
            JSONArray jsonArray = new JSONArray(province);
            provinceList.clear();
            provinceList.add(new ProvinsiModel("-", "-"));
            for (int i = 0; i < jsonArray.length(); i++) {
                String tempId = jsonArray.getJSONObject(i).getString("id");
                String tempValue = jsonArray.getJSONObject(i).getString("name");
                provinceList.add(new ProvinsiModel(tempId, tempValue));
            }
            provinceSpn.setAdapter(new ProvinceAdapter(context, provinceList));

            provinceSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Any province change blanks the two lowest spinners at once; the city spinner
                    // is replaced when the new cities arrive.
                    kecamatanSpn.setAdapter(new ProvinceAdapter(context, defaultList));
                    kelurahanSpn.setAdapter(new ProvinceAdapter(context, defaultList));

                    // Position 0 is the placeholder, so choosing it starts no request.
                    if (i != 0) {
                        getCity(i);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // restore the saved province selection
            if (!provinceId.equals("0")) {
                // On restore the selected entry's id equals provinceId, so getCity keeps the saved
                // city, district and sub-district ids and the later tasks can select them in turn.
                for (int i = 0; i < provinceList.size(); i++) {
                    if (provinceList.get(i).getId().equals(provinceId)) {
                        provinceSpn.setSelection(i);
                        getCity(i);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * provinceId must be set before the task starts, because getCity() reads the field rather than
     * taking a parameter. Another province clears the ids picked below it.
     */
    private void getCity(int i) {
        // getCityTask.onPostExecute dismisses this dialog whether the request succeeds or fails.
        progDialog.show();
        if (!provinceList.get(i).getId().equals(provinceId)) {
            cityId = kecamatanId = kelurahanId = "-";
        }
        provinceId = provinceList.get(i).getId();
        new getCityTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().setTitle("Ganti Data Diri");
    }

    /**
     * Converts a yyyy-MM-dd string into a day, Indonesian month name and year; for example
     * "1990-03-05" parses to MONTH 2, giving "5 Maret 1990". Throws ParseException when the string
     * does not match the pattern.
     */
    private String getBirthday(String str) throws ParseException {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = fmt.parse(str);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);

        return Integer.toString(day) + " " + bulan[month] + " " + Integer.toString(year);
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        // The picker always opens on today's date; its month is zero-based, matching what
        // DatePickerDialog expects.
        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        return new DatePickerDialog(this, datePickerListener, today.year, today.month, today.monthDay);
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // selectedMonth is zero-based like Calendar.MONTH, so picking 5 March 1990 arrives as
            // (1990, 2, 5) and formats to "1990-03-05".
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, selectedYear);
            calendar.set(Calendar.MONTH, selectedMonth);
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // The server value is stored before the label is rebuilt from it, so birthday and the
            // visible text stay in step.
            birthday = fmt.format(calendar.getTime());

            try {
                birthdayTV.setText(getBirthday(birthday));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Pairs with setDisplayHomeAsUpEnabled in onCreate: the up arrow closes the screen without
        // saving.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the background thread of getCityTask. A missing token is sent as "-", and
     * province_id is whatever provinceId holds when the task runs.
     */
    public Result getCity() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", pref.getString("token", "-"));
        params.put("province_id", provinceId);

        return ServerAPI.get("cities", params);
    }

    /**
     * Loads the cities of provinceId, rebuilds the city spinner and, when the saved city is in the
     * list, continues the restore into districts.
     */
    private class getCityTask extends AsyncTask<Void, Void, Result> {

        @Override
        protected Result doInBackground(Void... voids) {
            // A fresh Result lets the catch return an error code even when the request throws
            // before producing one.
            Result result = new Result();
            try {
                result = getCity();
                return result;

            } catch (Exception e) {
                // Forcing 400 sends any exception down the error branch of onPostExecute.
                result.response = 400;
                return result;
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            progDialog.dismiss();
            if (result.response == 200) {
                try {
                    // The body must be a JSON array of objects with "id" and "name"; a missing key
                    // throws before setAdapter, leaving the spinner on its previous adapter.
                    JSONArray jsonArray = new JSONArray(result.body);
                    cityList.clear();
                    cityList.add(new ProvinsiModel("-", "-"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String tempId = jsonArray.getJSONObject(i).getString("id");
                        String tempValue = jsonArray.getJSONObject(i).getString("name");
                        cityList.add(new ProvinsiModel(tempId, tempValue));
                    }
                    kotaSpn.setAdapter(new ProvinceAdapter(context, cityList));

                    // The listener is attached after the adapter is set and replaced on every
                    // reload, so each city list has its own handler.
                    kotaSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if(i != 0){
                                getKecamatanList(i);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // cityId is "0" only when no city was saved, and then no city is selected
                    // automatically.
                    if (!cityId.equals("0")) {
                        for (int i = 0; i < cityList.size(); i++) {
                            if (cityList.get(i).getId().equals(cityId)) {
                                kotaSpn.setSelection(i);
                                getKecamatanList(i);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // For a failed lookup the server's "message" is shown; if the body holds no
                    // such JSON field, nothing is shown.
                    String res = new JSONObject(result.body).getString("message");
                    Toast.makeText(context, res, Toast.LENGTH_LONG).show();
                } catch (Exception e1) {

                }
            }
        }

        /**
         * Runs on the background thread of getKecamatanTask and sends the cityId field, so
         * getKecamatanList must set it first.
         */
        public Result getKecamatan() throws Exception {
            HashMap<String, String> params = new HashMap<>();
            params.put("token", pref.getString("token", "-"));
            params.put("city_id", cityId);

            return ServerAPI.get("districts", params);
        }

        /**
         * The id is stored before the task starts because getKelurahan() reads kecamatanId from
         * the field. Another district clears the sub-district id.
         */
        public void getKelurahanList(int i) {
            progDialog.show();
            if (!kecamatanList.get(i).getId().equals(kecamatanId)) {
                kelurahanId = "-";
            }
            kecamatanId = kecamatanList.get(i).getId();
            new getKelurahanTask().execute();
        }

        /**
         * Called from the city spinner and from the city restore; the progress dialog shown here
         * is dismissed by getKecamatanTask.
         */
        public void getKecamatanList(int i) {
            progDialog.show();
            // Another city clears the district and sub-district ids.
            if (!cityList.get(i).getId().equals(cityId)) {
                kecamatanId = kelurahanId = "-";
            }
            cityId = cityList.get(i).getId();
            new getKecamatanTask().execute();
        }

        /**
         * Nested in getCityTask so its listener can reach getKelurahanList and its request can
         * reach getKecamatan.
         */
        public class getKecamatanTask extends AsyncTask<Void, Void, Result> {

            @Override
            protected Result doInBackground(Void... voids) {
                Result result = new Result();
                try {
                    result = getKecamatan();
                    return result;

                } catch (Exception e) {
                    // As with the city lookup, a thrown request is turned into a 400 result.
                    result.response = 400;
                    return result;
                }
            }

            @Override
            protected void onPostExecute(Result result) {
                progDialog.dismiss();
                if (result.response == 200) {
                    try {
                        // Same rebuild as the city list: clear, placeholder first, then one entry
                        // per object, then a new adapter.
                        JSONArray jsonArray = new JSONArray(result.body);
                        kecamatanList.clear();
                        kecamatanList.add(new ProvinsiModel("-", "-"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String tempId = jsonArray.getJSONObject(i).getString("id");
                            String tempValue = jsonArray.getJSONObject(i).getString("name");
                            kecamatanList.add(new ProvinsiModel(tempId, tempValue));
                        }
                        kecamatanSpn.setAdapter(new ProvinceAdapter(context, kecamatanList));
                        kecamatanSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if(i != 0){
                                    getKelurahanList(i);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });

                        // Selecting the saved district also starts the sub-district request, the
                        // last step of the restore chain.
                        if (!kecamatanId.equals("0")) {
                            for (int i = 0; i < kecamatanList.size(); i++) {
                                if (kecamatanList.get(i).getId().equals(kecamatanId)) {
                                    kecamatanSpn.setSelection(i);
                                    getKelurahanList(i);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String res = new JSONObject(result.body).getString("message");
                        Toast.makeText(context, res, Toast.LENGTH_LONG).show();
                    } catch (Exception e1) {

                    }
                }
            }

        }
    }

    /**
     * Loads the sub-districts of kecamatanId and rebuilds the lowest spinner; no further request
     * follows from this level.
     */
    private class getKelurahanTask extends AsyncTask<Void, Void, Result> {

        @Override
        protected Result doInBackground(Void... voids) {
            Result result = new Result();
            try {
                result = getKelurahan();
                return result;

            } catch (Exception e) {
                result.response = 400;
                return result;
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            progDialog.dismiss();
            if (result.response == 200) {
                try {
                    JSONArray jsonArray = new JSONArray(result.body);
                    kelurahanList.clear();
                    // The placeholder is added after clear so index 0 still means nothing picked
                    // once the list is rebuilt.
                    kelurahanList.add(new ProvinsiModel("-", "-"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String tempId = jsonArray.getJSONObject(i).getString("id");
                        String tempValue = jsonArray.getJSONObject(i).getString("name");
                        kelurahanList.add(new ProvinsiModel(tempId, tempValue));
                    }
                    kelurahanSpn.setAdapter(new ProvinceAdapter(context, kelurahanList));
                    kelurahanSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if(i != 0){
                                // At the lowest level a choice only records the id that
                                // postProfile later sends.
                                kelurahanId = kelurahanList.get(i).getId();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });


                    // Restores the saved sub-district by position; the id itself already holds the
                    // saved value.
                    if (!kelurahanId.equals("0")) {
                        for (int i = 0; i < kelurahanList.size(); i++) {
                            if (kelurahanList.get(i).getId().equals(kelurahanId)) {
                                kelurahanSpn.setSelection(i);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String res = new JSONObject(result.body).getString("message");
                    Toast.makeText(context, res, Toast.LENGTH_LONG).show();
                } catch (Exception e1) {

                }
            }
        }

    }

    /**
     * Runs on the background thread of getKelurahanTask and sends the kecamatanId field that
     * getKelurahanList stored.
     */
    public Result getKelurahan() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", pref.getString("token", "-"));
        params.put("district_id", kecamatanId);

        return ServerAPI.get("sub-districts", params);
    }

    /**
     * Posts the form and, on success, saves it locally so the next opening of this screen restores
     * the same values.
     */
    private class postProfileTask extends AsyncTask<Void, Void, Result> {

        @Override
        protected Result doInBackground(Void... voids) {
            Result result = new Result();
            try {
                result = postProfile();
                return result;

            } catch (Exception e) {
                result.response = 400;
                return result;
            }
        }

        @Override
        protected void onPostExecute(Result result) {
            progDialog.dismiss();
            if (result.response == 200) {
                // The keys written here are the ones onCreate reads for the region ids, and the
                // region ids are the ones just sent.
                editor.putString("name", namaET.getText().toString());
                editor.putString("profile_birthday", birthday);
                editor.putString("profile_gender", gender);
                editor.putString("profile_address", alamatET.getText().toString());
                editor.putString("profile_sub_district_id", kelurahanId);
                editor.putString("profile_district_id", kecamatanId);
                editor.putString("profile_city_id", cityId);
                editor.putString("profile_province_id", provinceId);
                // commit writes synchronously, so the values are on disk before finish closes the
                // screen.
                editor.commit();

                finish();
            } else {
                try {
                    String res = new JSONObject(result.body).getString("message");
                    Toast.makeText(context, res, Toast.LENGTH_LONG).show();
                } catch (Exception e1) {
                    // A body that is not JSON with a "message", including the 400 set after an
                    // exception, is reported as a connection error.
                    showAlert("Connection error ! Please check your connection !");
                }
            }
        }

    }

    /**
     * Derives gender from the radio buttons, male as "0" and female as "1", matching the mapping
     * in onCreate, and stores it in the field that onPostExecute saves. Every parameter is taken
     * from the current fields and views.
     */
    public Result postProfile() throws Exception {
        if (priaRB.isChecked()) {
            gender = "0";
        } else {
            gender = "1";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("token", pref.getString("token", "-"));
        params.put("name", namaET.getText().toString());
        params.put("birthday", birthday);
        params.put("gender", gender);
        params.put("address", alamatET.getText().toString());
        params.put("sub_district_id", kelurahanId);
        params.put("district_id", kecamatanId);
        params.put("city_id", cityId);
        params.put("province_id", provinceId);
        return ServerAPI.post("profile", params);
    }

    /**
     * Shows a message with one button whose listener does nothing; the dialog closes when the
     * button is pressed.
     */
    public void showAlert(String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }
}
