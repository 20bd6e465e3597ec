/*
 * Fetches news or gallery pages with Retrofit and appends each page to its adapter. onCreate picks
 * the mode from the extra, sets a list or a three-column grid, attaches the scroll listener, shows
 * the progress dialog and requests page 1. loadPage sets isLoading and enqueues the matching call.
 * PageCallback runs on the main thread: it removes the loading row, records the page numbers,
 * appends the items, clears isLoading and hides the progress. The scroll listener asks for the
 * next page only when no request is pending, pages remain and the last row is visible, so one page
 * request runs at a time.
 */
package com.evretra.companyprofile.view;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.adapter.NewsAdapter;
import com.evretra.companyprofile.adapter.PhotosAdapter;
import com.evretra.companyprofile.retrofit.ApiClient;
import com.evretra.companyprofile.retrofit.model.GalleryModel;
import com.evretra.companyprofile.retrofit.model.NewsModel;
import com.evretra.companyprofile.utils.DialogUtil;
import com.evretra.companyprofile.utils.Prefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paged list of news, or with the boolean extra "gallery" a three-column photo grid. The first page
 * loads on open; the next one when the list is scrolled to its end while pages remain.
 */
public class NewsActivity extends AppCompatActivity {
    private static final String TAG = "NewsActivity";

    /**
     * isLoading is set by loadPage and cleared in every callback path; while it is true, scrolling
     * starts no further request.
     */
    boolean gallery, isLoading;
    /**
     * Both start at 0, so scrolling requests nothing until the first reply sets them; a reply with
     * current 1 and last 3 allows pages 2 and 3.
     */
    int currentPage, lastPage;
    /**
     * The click handlers look items up in these lists by the tapped position.
     */
    List<NewsModel.News> news = new ArrayList<>();
    List<GalleryModel.Photo> photos = new ArrayList<>();
    NewsAdapter newsAdapter;
    PhotosAdapter photosAdapter;
    RecyclerView listRV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        gallery = getIntent().getBooleanExtra("gallery", false);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(gallery ? "Galeri" : "Berita");
        }

        listRV = findViewById(R.id.listRV);
        if (gallery) {
            listRV.setLayoutManager(new GridLayoutManager(this, 3));
            // A tapped photo opens in a dialog showing the image at its own proportions.
            photosAdapter = new PhotosAdapter(this, photos, pos -> showPhoto(photos.get(pos).getImageUrl()));
            listRV.setAdapter(photosAdapter);
        } else {
            listRV.setLayoutManager(new LinearLayoutManager(this));
            // A tapped news row shows its full description, rendered as HTML, in a dialog.
            newsAdapter = new NewsAdapter(this, news, pos ->
                    new AlertDialog.Builder(this)
                            .setTitle(news.get(pos).getTitle())
                            .setMessage(Html.fromHtml(news.get(pos).getDescription()))
                            .setPositiveButton(android.R.string.yes, null)
                            .show());
            listRV.setAdapter(newsAdapter);
        }

        // GridLayoutManager extends LinearLayoutManager, so one listener serves both lists.
        listRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int last = recyclerView.getAdapter().getItemCount() - 1;
                // Fires only when the very last row is on screen; partial scrolling does nothing.
                if (!isLoading && currentPage < lastPage && manager.findLastVisibleItemPosition() == last) {
                    if (gallery) {
                        // A loading row is appended while the next page loads; the callback
                        // removes it before adding the items.
                        photosAdapter.addLoading();
                    } else {
                        newsAdapter.addLoading();
                    }
                    loadPage(currentPage + 1);
                }
            }
        });

        // The blocking progress dialog is shown only for the first page; later pages use the
        // loading row instead.
        DialogUtil.showProgress(this);
        loadPage(1);
        DialogUtil.showBanner(this, findViewById(R.id.adsIV));
    }

    private void loadPage(int page) {
        // Set before enqueueing, so scroll events arriving before the reply cannot start a second
        // request.
        isLoading = true;
        if (gallery) {
            // The token is "-" when none is stored; a 401 reply leads to the auth alert.
            ApiClient.getClient().getGallery(Prefs.getToken(this), page).enqueue(new PageCallback<GalleryModel>() {
                @Override
                void show(GalleryModel model) {
                    // The page numbers come from the server's reply, not from the page that was
                    // requested.
                    currentPage = model.getCurrentPage();
                    lastPage = model.getLastPage();
                    photosAdapter.addItems(model.getData());
                }
            });
        } else {
            ApiClient.getClient().getNews(Prefs.getToken(this), page).enqueue(new PageCallback<NewsModel>() {
                @Override
                void show(NewsModel model) {
                    currentPage = model.getCurrentPage();
                    lastPage = model.getLastPage();
                    newsAdapter.addItems(model.getData());
                }
            });
        }
    }

    private void showPhoto(String url) {
        ImageView image = new ImageView(this);
        image.setAdjustViewBounds(true);
        // The placeholder image also stays in place when the download fails.
        Picasso.get().load(url).placeholder(R.drawable.noimgdefault).error(R.drawable.noimgdefault).into(image);
        new AlertDialog.Builder(this)
                .setView(image)
                .setPositiveButton(android.R.string.yes, null)
                .show();
    }

    private void removeLoading() {
        if (gallery) {
            photosAdapter.removeLoading();
        } else {
            newsAdapter.removeLoading();
        }
    }

    /**
     * Answers of both page kinds: the loading row goes away, then a page goes to show(), or the
     * same alerts as the other list screens are shown.
     */
    private abstract class PageCallback<T> implements Callback<T> {
        abstract void show(T model);

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // Runs for every reply, including the first page, where the scroll listener added no
            // loading row.
            removeLoading();
            if (response.isSuccessful()) {
                show(response.body());
            } else if (response.code() == 401) {
                DialogUtil.authAlert(NewsActivity.this, "Seseorang masuk dengan akun anda !");
            } else if (response.code() == 404) {
                DialogUtil.msgAlert(NewsActivity.this, "Connection error ! Please check your connection !");
            }
            // Cleared after every reply, so a failed page can be asked for again by scrolling to
            // the end.
            isLoading = false;
            DialogUtil.hideProgress(NewsActivity.this);
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Covers network errors and bodies that could not be converted. currentPage is
            // unchanged, so the next scroll to the end retries the same page.
            removeLoading();
            isLoading = false;
            DialogUtil.hideProgress(NewsActivity.this);
            Log.e(TAG, "onFailure: ", t);
            DialogUtil.msgAlert(NewsActivity.this, "Connection error ! Please check your connection !");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen and returns to the one that opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
