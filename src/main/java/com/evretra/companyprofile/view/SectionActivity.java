/*
 * Loads one backend list for a section and shows it with the matching adapter; a tap opens a text
 * dialog or a YouTube link. onCreate shows a progress dialog, picks the adapter and API call from
 * the "section" extra, and enqueues the call with a ListCallback that holds the same list given to
 * that adapter. The callback appends the answer, redraws listRV's adapter and hides the progress.
 * Any section other than the three named cases is sent as the path to getContentable. The banner
 * is shown right after the call is enqueued, without waiting for the answer.
 */
package com.evretra.companyprofile.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.adapter.ContentAdapter;
import com.evretra.companyprofile.adapter.EventAdapter;
import com.evretra.companyprofile.adapter.TeamAdapter;
import com.evretra.companyprofile.adapter.VideosAdapter;
import com.evretra.companyprofile.retrofit.ApiClient;
import com.evretra.companyprofile.retrofit.ApiService;
import com.evretra.companyprofile.retrofit.model.Content;
import com.evretra.companyprofile.retrofit.model.Event;
import com.evretra.companyprofile.retrofit.model.Team;
import com.evretra.companyprofile.retrofit.model.Video;
import com.evretra.companyprofile.utils.DialogUtil;
import com.evretra.companyprofile.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One list from the backend, chosen by the extra "section": "agendas", "teams", "videos", or a
 * content path ("services", "portofolios", "works", "testimonials"). The extra "title" names it.
 */
public class SectionActivity extends AppCompatActivity {
    private static final String TAG = "SectionActivity";

    /**
     * There is one list per adapter type. Only the list that matches the section is ever filled;
     * the others stay empty.
     */
    List<Event> events = new ArrayList<>();
    List<Team> teams = new ArrayList<>();
    List<Video> videos = new ArrayList<>();
    List<Content> contents = new ArrayList<>();
    RecyclerView listRV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }

        listRV = findViewById(R.id.listRV);
        listRV.setLayoutManager(new LinearLayoutManager(this));

        DialogUtil.showProgress(this);
        ApiService api = ApiClient.getClient();
        String token = Prefs.getToken(this);
        // The extra must be present, because a Java switch on a null String throws
        // NullPointerException.
        String section = getIntent().getStringExtra("section");
        switch (section) {
            case "agendas":
                // A tap on an event shows its name and its description, rendered as HTML, in a
                // dialog.
                listRV.setAdapter(new EventAdapter(this, events, pos ->
                        showText(events.get(pos).getName(), events.get(pos).getDescription())));
                api.getEvents(token).enqueue(new ListCallback<>(events));
                break;
            case "teams":
                // A member's tap is handled by MemberAdapter inside each team row.
                listRV.setAdapter(new TeamAdapter(this, teams));
                api.getTeams(token).enqueue(new ListCallback<>(teams));
                break;
            case "videos":
                // A tap passes the video's url field to openVideo.
                listRV.setAdapter(new VideosAdapter(this, videos, pos -> openVideo(videos.get(pos).getUrl())));
                api.getVideos(token).enqueue(new ListCallback<>(videos));
                break;
            default:
                // Any other value is used as the content path, so "works" requests that path and
                // fills contents.
                listRV.setAdapter(new ContentAdapter(this, contents, pos ->
                        showText(contents.get(pos).getTitle(), contents.get(pos).getDescription())));
                api.getContentable(section, token).enqueue(new ListCallback<>(contents));
                break;
        }

        DialogUtil.showBanner(this, findViewById(R.id.adsIV));
    }

    /**
     * The text is parsed as HTML, so tags such as <b> are rendered rather than shown as raw text.
     */
    private void showText(String title, String text) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(Html.fromHtml(text))
                .setPositiveButton(android.R.string.yes, null)
                .show();
    }

    /**
     * The video's url is a YouTube video id. As in SocialMediaActivity, resolution is checked on
     * the bare intent, because a chooser intent would always resolve.
     */
    private void openVideo(String id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + id));
        Intent chooser = Intent.createChooser(intent, "Buka dengan");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(chooser);
        } else {
            Toast.makeText(this, "Tidak bisa membuka video.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a list answer to the list the adapter holds and redraws it.
     */
    private class ListCallback<T> implements Callback<List<T>> {
        /**
         * This is the same list the adapter was given, so appending to it is what the adapter then
         * draws.
         */
        private final List<T> list;

        ListCallback(List<T> list) {
            this.list = list;
        }

        @Override
        public void onResponse(Call<List<T>> call, Response<List<T>> response) {
            if (response.isSuccessful()) {
                // The answer is appended rather than replacing the list. The list starts empty and
                // the request runs once per creation, so after that one call it holds just this
                // answer.
                list.addAll(response.body());
                // This redraws whatever adapter listRV holds, which is the one set in onCreate
                // before the call was enqueued.
                listRV.getAdapter().notifyDataSetChanged();
            } else if (response.code() == 401) {
                DialogUtil.authAlert(SectionActivity.this, "Seseorang masuk dengan akun anda !");
            } else if (response.code() == 404) {
                DialogUtil.msgAlert(SectionActivity.this, "Connection error ! Please check your connection !");
            }
            // The progress is hidden on every response, whether it succeeded or failed.
            DialogUtil.hideProgress(SectionActivity.this);
        }

        @Override
        public void onFailure(Call<List<T>> call, Throwable t) {
            // On a network failure the progress is hidden, the error is logged, and the same
            // connection message as a 404 is shown.
            DialogUtil.hideProgress(SectionActivity.this);
            Log.e(TAG, "onFailure: ", t);
            DialogUtil.msgAlert(SectionActivity.this, "Connection error ! Please check your connection !");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
