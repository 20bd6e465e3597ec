/*
 * Lays out the home screen and wires its buttons; nothing is fetched here. The about, visi and
 * misi texts are read from the shared preferences as they are when the screen opens and rendered
 * as HTML. News and gallery both start NewsActivity, told apart by the boolean "gallery" extra.
 * Seven sections go through openSection to SectionActivity, each with a path and a title.
 */
package com.evretra.companyprofile.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.utils.DialogUtil;

/**
 * Home screen. Shows the ad banner and the about, visi and misi texts stored by start, login and
 * register, and one button for each section.
 */
public class MainActivity extends AppCompatActivity {
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Missing keys give an empty string, so an absent text shows as an empty view.
        pref = getSharedPreferences("CPPrefsEVRETRA", Context.MODE_PRIVATE);

        // The banner's image address and tap link come from the same preferences file.
        DialogUtil.showBanner(this, findViewById(R.id.adsIV));
        ((TextView) findViewById(R.id.aboutTV)).setText(Html.fromHtml(pref.getString("about", "")));
        ((TextView) findViewById(R.id.visiTV)).setText(Html.fromHtml(pref.getString("visi", "")));
        ((TextView) findViewById(R.id.misiTV)).setText(Html.fromHtml(pref.getString("misi", "")));

        findViewById(R.id.profileTV).setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class)));
        findViewById(R.id.socialTV).setOnClickListener(v -> startActivity(new Intent(this, SocialMediaActivity.class)));
        findViewById(R.id.audioTV).setOnClickListener(v -> startActivity(new Intent(this, AudioActivity.class)));
        findViewById(R.id.notifTV).setOnClickListener(v -> startActivity(new Intent(this, NotifActivity.class)));
        findViewById(R.id.newsTV).setOnClickListener(v -> startActivity(new Intent(this, NewsActivity.class)));
        // The gallery reuses NewsActivity; the extra switches it to the three-column photo grid
        // and the gallery request.
        findViewById(R.id.galleryTV).setOnClickListener(v ->
                startActivity(new Intent(this, NewsActivity.class).putExtra("gallery", true)));
        // The first argument is sent as the backend path, so it must match the server's name
        // exactly, e.g. "agendas".
        findViewById(R.id.agendaTV).setOnClickListener(v -> openSection("agendas", "Agenda"));
        findViewById(R.id.teamTV).setOnClickListener(v -> openSection("teams", "Tim"));
        findViewById(R.id.videoTV).setOnClickListener(v -> openSection("videos", "Video"));
        findViewById(R.id.serviceTV).setOnClickListener(v -> openSection("services", "Layanan"));
        findViewById(R.id.portofolioTV).setOnClickListener(v -> openSection("portofolios", "Portofolio"));
        findViewById(R.id.workTV).setOnClickListener(v -> openSection("works", "Karya"));
        findViewById(R.id.testimonialTV).setOnClickListener(v -> openSection("testimonials", "Testimoni"));
    }

    /**
     * The section is the backend path that SectionActivity loads.
     */
    private void openSection(String section, String title) {
        Intent i = new Intent(this, SectionActivity.class);
        // The extra keys "section" and "title" are the ones SectionActivity must read.
        i.putExtra("section", section);
        i.putExtra("title", title);
        startActivity(i);
    }
}
