/*
 * Shows the audio list fetched from the backend with the stored token, and plays one item at a
 * time through AudioStreamingManager. A tap on a row toggles pause or play, and the manager's
 * playback callbacks then keep the adapter's row state in step with the player, always on the last
 * tapped index. The callback is subscribed in onStart and removed in onStop, and onDestroy cancels
 * the request and releases the player.
 */
package com.evretra.companyprofile.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.adapter.AudiosAdapter;
import com.evretra.companyprofile.retrofit.ApiClient;
import com.evretra.companyprofile.retrofit.model.Audio;
import com.evretra.companyprofile.utils.DialogUtil;
import com.evretra.companyprofile.utils.Prefs;

import dm.audiostreamer.AudioStreamingManager;
import dm.audiostreamer.CurrentSessionCallback;
import dm.audiostreamer.MediaMetaData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AudioActivity extends AppCompatActivity implements CurrentSessionCallback {
    private static final String TAG = "AudioActivity";

    /**
     * audio and current hold the last tapped item and its index; every playback callback updates
     * the row at current.
     */
    private Audio audio;
    private int current;
    private Call<List<Audio>> call;
    private AudioStreamingManager streamingManager;

    AudiosAdapter adapter;
    List<Audio> list = new ArrayList<>();
    RecyclerView audioLV;
    String audios;
    String fileName;
    String audioURL;
    /**
     * pos and fileName are read by DownloadTask; neither is assigned within this class.
     */
    int pos;

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing here and unsubscribing in onStop means player callbacks only touch the
        // adapter while the activity is visible.
        if (streamingManager != null) {
            streamingManager.subscribesCallBack(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (streamingManager != null) {
            streamingManager.unSubscribeCallBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Audios");
        }

        streamingManager = AudioStreamingManager.getInstance(this);
        // Only one stream plays at a time, and the player shows a notification.
        streamingManager.setPlayMultiple(false);
        streamingManager.setShowPlayerNotification(true);

        audioLV = findViewById(R.id.audioLV);
        audioLV.setLayoutManager(new LinearLayoutManager(this));
        // Adapter item states: 1 = loading, 2 = playing, 3 = paused
        adapter = new AudiosAdapter(this, list, pos -> {
            audio = list.get(pos);
            current = pos;

            // A row with no URL shows a toast and nothing plays, though audio and current already
            // point to it.
            if (audio.getUrl() == null) {
                Toast.makeText(this, "File tidak valid", Toast.LENGTH_SHORT).show();
                return;
            }

            // State 2 means playing, so a second tap pauses; any other state, a paused row
            // included, starts playback with the URL as both media id and stream URL. The row is
            // marked at once, before the player reports back through updatePlaybackState.
            if (audio.getState() == 2) {
                adapter.setState(current, 3);
                streamingManager.onPause();
            } else {
                adapter.setState(current, 2);
                MediaMetaData currentAudio = new MediaMetaData();
                currentAudio.setMediaId(audio.getUrl());
                currentAudio.setMediaUrl(audio.getUrl());
                currentAudio.setMediaTitle(audio.getTitle());
                streamingManager.onPlay(currentAudio);
            }
        });
        audioLV.setAdapter(adapter);

        DialogUtil.showProgress(AudioActivity.this);
        // The request is kept in call so onDestroy can cancel it if the screen closes first.
        call = ApiClient.getClient().getAudios(Prefs.getToken(this));
        Log.d(TAG, "onCreate: " + call.request().toString());
        call.enqueue(new Callback<List<Audio>>() {
            @Override
            public void onResponse(Call<List<Audio>> call, Response<List<Audio>> response) {
                // A successful body is appended to the list; 401 and 404 show dialogs, and any
                // other error code only hides the progress dialog.
                if (response.isSuccessful()) {
                    adapter.addAll(response.body());
                } else if (response.code() == 401) {
                    DialogUtil.authAlert(AudioActivity.this, "Seseorang masuk dengan akun anda !");
                } else if (response.code() == 404) {
                    DialogUtil.msgAlert(AudioActivity.this, "Connection error ! Please check your connection !");
                }
                DialogUtil.hideProgress(AudioActivity.this);
            }

            @Override
            public void onFailure(Call<List<Audio>> call, Throwable t) {
                DialogUtil.hideProgress(AudioActivity.this);
                Log.e(TAG, "onFailure: ", t);
                DialogUtil.msgAlert(AudioActivity.this, "Connection error ! Please check your connection !");
            }
        });
        DialogUtil.showBanner(AudioActivity.this, findViewById(R.id.adsIV));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isExecuted turns true as soon as enqueue runs, so cancel is called whether or not the
        // response has already arrived.
        if (call.isExecuted()) {
            call.cancel();
        }
        streamingManager.onStop();
        streamingManager.cleanupPlayer(this, true, true);
    }

    @Override
    public void updatePlaybackState(int i) {
        // Only buffering, playing and paused change the row at current; none and stopped just log
        // and leave that row's last state.
        switch (i) {
            case PlaybackStateCompat.STATE_NONE:
                Log.d(TAG, "updatePlaybackState: STATE_NONE");
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                Log.d(TAG, "updatePlaybackState: STATE_STOPPED");
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                adapter.setState(current, 3);
                Log.d(TAG, "updatePlaybackState: STATE_PAUSED");
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                adapter.setState(current, 2);
                Log.d(TAG, "updatePlaybackState: STATE_PLAYING");
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                adapter.setState(current, 1);
                Log.d(TAG, "updatePlaybackState: STATE_BUFFERING");
                break;
        }
    }

    @Override
    public void playSongComplete() {
        // When a track finishes, the adapter's cleanState is called instead of setting a state on
        // the current row.
        adapter.cleanState();
    }

    @Override
    public void currentSeekBarPosition(int i) {

    }

    @Override
    public void playCurrent(int i, MediaMetaData mediaMetaData) {

    }

    @Override
    public void playNext(int i, MediaMetaData mediaMetaData) {

    }

    @Override
    public void playPrevious(int i, MediaMetaData mediaMetaData) {

    }

    /**
     * Copies the file at the URL of list.get(pos) into a folder named after the app name on
     * external storage, saved under fileName, in 1 KB chunks. It returns the same string on every
     * path, and onPostExecute does nothing with it.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... arg0) {

            try {

                URL url = new URL(list.get(pos).getUrl());
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                c.setDoOutput(true);

                c.connect();

                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name));
                // mkdirs also creates any missing parent folders.
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File outputFile = new File(folder, fileName);
                FileOutputStream fos = new FileOutputStream(outputFile);

                InputStream is = c.getInputStream();

                int total_size = c.getContentLength();
                byte[] buffer = new byte[1024];
                int len = 0;
                // read returns -1 at end of stream; this loop also stops on a zero-byte read.
                while ((len = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);

                }
                fos.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
            return "Download failed";
        }

        @Override
        protected void onPostExecute(String json) {

        }

    }
}
