/*
 * Shows a header image scaled to the screen width and one icon for each social link saved in the
 * "CPPrefsEVRETRA" preferences. A link equal to "-", the default when a key was never saved, hides
 * its icon. Tapping a visible icon opens its link through an app chooser.
 */
package com.evretra.companyprofile.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evretra.companyprofile.R;
import com.squareup.picasso.Picasso;

public class SocialMediaActivity extends AppCompatActivity {
    String fb, twt, ig, ytb;
    ImageView facebookIV, instagramIV, twitterIV, youtubeIV;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_media);

        pref = getSharedPreferences("CPPrefsEVRETRA", Context.MODE_PRIVATE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Social Media");
        }

        ImageView image = findViewById(R.id.image);
        String imageSTR = pref.getString("about_image_url", "-");
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        // Keeps a 600:391 width-to-height ratio. For example, a width of 1080 gives 1080 × 391 =
        // 422280, and 422280 / 600 = 703 after integer division drops the .8.
        int height = (width * 391) / 600;

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(width,height);
        // Replaces the image's layout params with an exact pixel size taken from the display
        // width.
        image.setLayoutParams(parms);

        // The fotodiabout drawable shows while loading and stays if the URL can't be loaded, for
        // example when "about_image_url" was never saved and "-" is passed.
        Picasso.get().
                load(imageSTR).
                placeholder(R.drawable.fotodiabout).
                error(R.drawable.fotodiabout).
                into(image);

        fb = pref.getString("fb", "-");
        twt = pref.getString("twt", "-");
        ytb = pref.getString("ytb", "-");
        ig = pref.getString("ig", "-");

        facebookIV = findViewById(R.id.facebookIV);
        instagramIV = findViewById(R.id.instagramIV);
        twitterIV = findViewById(R.id.twitterIV);
        youtubeIV = findViewById(R.id.youtubeIV);

        // "-" is the default passed to getString above, so a link that was never saved hides its
        // icon. Each of the four checks is independent.
        if (ig.equals("-")){
            instagramIV.setVisibility(View.GONE);
        }if (fb.equals("-")){
            facebookIV.setVisibility(View.GONE);
        }if (twt.equals("-")){
            twitterIV.setVisibility(View.GONE);
        }if (ytb.equals("-")){
            youtubeIV.setVisibility(View.GONE);
        }

        facebookIV.setOnClickListener(view -> openSocialMedia(fb));
        twitterIV.setOnClickListener(view -> openSocialMedia(twt));
        instagramIV.setOnClickListener(view -> openSocialMedia(ig));
        youtubeIV.setOnClickListener(view -> openSocialMedia(ytb));

    }

    /**
     * The VIEW intent itself is checked, so the toast appears when no installed app can handle the
     * link.
     */
    private void openSocialMedia(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Intent chooser = Intent.createChooser(intent, "Buka dengan");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(chooser);
        } else {
            Toast.makeText(this,"Tidak bisa membuka sosial media.",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate ends this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
