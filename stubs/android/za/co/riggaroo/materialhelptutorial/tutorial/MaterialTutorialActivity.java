// Stands in for the unavailable material-help-tutorial library (package za.co.riggaroo.materialhelptutorial.tutorial).
package za.co.riggaroo.materialhelptutorial.tutorial;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import za.co.riggaroo.materialhelptutorial.TutorialItem;

/**
 * Shows the items of the "tutorial_items" extra one page at a time. "Lanjut" goes to the next page;
 * "Selesai" on the last page finishes with RESULT_OK.
 */
public class MaterialTutorialActivity extends AppCompatActivity {
    private ArrayList<TutorialItem> items;
    private int page = 0;

    private LinearLayout root;
    private ImageView imageIV;
    private TextView titleTV;
    private TextView subTitleTV;
    private Button nextBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        items = getIntent().getParcelableArrayListExtra("tutorial_items");

        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);

        imageIV = new ImageView(this);
        imageIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageIV, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        titleTV = new TextView(this);
        titleTV.setTextColor(Color.WHITE);
        titleTV.setTextSize(22);
        titleTV.setTypeface(Typeface.DEFAULT_BOLD);
        titleTV.setGravity(Gravity.CENTER);
        titleTV.setPadding(0, pad, 0, pad / 2);
        root.addView(titleTV);

        subTitleTV = new TextView(this);
        subTitleTV.setTextColor(Color.WHITE);
        subTitleTV.setTextSize(16);
        subTitleTV.setGravity(Gravity.CENTER);
        subTitleTV.setPadding(0, 0, 0, pad);
        root.addView(subTitleTV);

        nextBtn = new Button(this);
        nextBtn.setOnClickListener(v -> {
            if (page < items.size() - 1) {
                page++;
                showPage();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        });
        root.addView(nextBtn);

        setContentView(root);
        showPage();
    }

    private void showPage() {
        TutorialItem item = items.get(page);
        root.setBackgroundColor(ContextCompat.getColor(this, item.getBackgroundColor()));
        imageIV.setImageResource(item.getDrawable());
        titleTV.setText(item.getTitle());
        subTitleTV.setText(item.getSubTitle());
        nextBtn.setText(page < items.size() - 1 ? "Lanjut" : "Selesai");
    }
}
