/*
 * Fills a team member's detail screen from three string extras. The photo is loaded through
 * Picasso and cropped round; the name is shown as it is; the description is rendered from HTML.
 * The title is fixed to "Tim".
 */
package com.evretra.companyprofile.view;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.utils.CircleTransform;
import com.squareup.picasso.Picasso;

/**
 * Shows one team member from the extras "foto" (image url), "nama" and "desc" (HTML) that
 * MemberAdapter sends.
 */
public class TeamDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_detail);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Tim");
        }

        // The default avatar serves both as the placeholder while loading and as the error image,
        // so a failed load still leaves an avatar showing.
        Picasso.get().load(getIntent().getStringExtra("foto"))
                .transform(new CircleTransform())
                .placeholder(R.drawable.avatar_default)
                .error(R.drawable.avatar_default)
                .into((ImageView) findViewById(R.id.fotoIV));
        ((TextView) findViewById(R.id.namaTV)).setText(getIntent().getStringExtra("nama"));
        ((TextView) findViewById(R.id.descTV)).setText(Html.fromHtml(getIntent().getStringExtra("desc")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes this screen instead of starting a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
