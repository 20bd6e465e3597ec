/*
 * Sends the entered email to the forgot-password endpoint on an AsyncTask and shows the server's
 * reply in an alert. A click checks that the field is not empty, shows the progress dialog and
 * starts the task. doInBackground calls postForgotPassword off the main thread. Any exception
 * there becomes a Result with code 400. onPostExecute then dismisses the dialog on the main thread
 * and picks the message to show.
 */
package com.evretra.companyprofile.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.utils.ServerAPI;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to mail a new password to the given email and shows its answer.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

    EditText emailET;
    TextView requestTV;
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Lupa Kata Sandi");
        }

        emailET = findViewById(R.id.emailET);
        requestTV = findViewById(R.id.requestTV);

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setMessage("Please wait..");

        requestTV.setOnClickListener(view -> {
            // Only emptiness is checked here; the address format is left to the server.
            if (emailET.getText().toString().length() < 1) {
                showAlert("Masukan email !");
            } else {
                dialog.show();
                new postForgotPasswordTask().execute();
            }
        });
    }

    /**
     * Runs inside doInBackground, off the main thread; the server receives the address under the
     * form key "email".
     */
    public ServerAPI.Result postForgotPassword() throws Exception {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("email", emailET.getText().toString());

        return ServerAPI.post("forgot-password", parameter);
    }

    public void showAlert(String m) {
        new AlertDialog.Builder(this)
                .setMessage(m)
                .setPositiveButton(android.R.string.yes, null)
                .show();
    }

    private class postForgotPasswordTask extends AsyncTask<Void, Void, ServerAPI.Result> {

        @Override
        protected ServerAPI.Result doInBackground(Void... voids) {
            ServerAPI.Result result = new ServerAPI.Result();

            try {
                return postForgotPassword();
            } catch (Exception ex) {
                // onPostExecute never reads this code; it chooses the text only by whether a body
                // is present and parses.
                result.response = 400;
                return result;
            }
        }

        /**
         * Success and refusal both carry a "message"; a failed request has no body.
         */
        @Override
        protected void onPostExecute(ServerAPI.Result result) {
            dialog.dismiss();
            String message = "Connection error ! Please check your connection !";
            if (result.body != null) {
                try {
                    // A body that is not JSON or has no "message" key keeps the connection-error
                    // text.
                    message = new JSONObject(result.body).getString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showAlert(message);
        }
    }
}
