/*
 * Declares the app's HTTP calls for Retrofit, relative to the Retrofit base URL. Each method
 * returns a Call that the caller executes or enqueues. Login and register send a request body and
 * read the reply as a String. The GET calls pass the session token as the "token" query parameter.
 * The region lookups chain: provinces first, then cities by province_id, districts by city_id and
 * sub-districts by district_id. Gallery and news are paged by an int page number.
 */
package com.evretra.companyprofile.retrofit;

import com.evretra.companyprofile.retrofit.model.Ad;
import com.evretra.companyprofile.retrofit.model.App;
import com.evretra.companyprofile.retrofit.model.Audio;
import com.evretra.companyprofile.retrofit.model.City;
import com.evretra.companyprofile.retrofit.model.Content;
import com.evretra.companyprofile.retrofit.model.District;
import com.evretra.companyprofile.retrofit.model.Event;
import com.evretra.companyprofile.retrofit.model.GalleryModel;
import com.evretra.companyprofile.retrofit.model.LoginRequest;
import com.evretra.companyprofile.retrofit.model.NewsModel;
import com.evretra.companyprofile.retrofit.model.Portofolio;
import com.evretra.companyprofile.retrofit.model.Profile;
import com.evretra.companyprofile.retrofit.model.Province;
import com.evretra.companyprofile.retrofit.model.RegisterRequest;
import com.evretra.companyprofile.retrofit.model.Services;
import com.evretra.companyprofile.retrofit.model.SubDistrict;
import com.evretra.companyprofile.retrofit.model.Team;
import com.evretra.companyprofile.retrofit.model.Testimonials;
import com.evretra.companyprofile.retrofit.model.Video;
import com.evretra.companyprofile.retrofit.model.Work;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    @POST("login")
    Call<String> postLogin(
        @Body LoginRequest body
    );

    @POST("register")
    Call<String> postRegister(
        @Body RegisterRequest body
    );

    @GET("profile")
    Call<Profile> getProfile(
        @Query("token") String token
    );

    /**
     * Retrofit puts path into the URL and encodes it by default, so a value such as "a/b" becomes
     * one encoded segment rather than two path segments.
     */
    @GET("{path}")
    Call<List<Content>> getContentable(
        @Path("path") String path,
        @Query("token") String token
    );

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null provinceId sends the
     * request without province_id.
     */
    @GET("cities")
    Call<List<City>> getCities(
        @Query("token") String token,
        @Query("province_id") String provinceId
    );

    @GET("districts")
    Call<List<District>> getDistricts(
        @Query("token") String token,
        @Query("city_id") String cityId
    );

    @GET("sub-districts")
    Call<List<SubDistrict>> getSubdistricts(
        @Query("token") String token,
        @Query("district_id") String districtId
    );

    @GET("ad")
    Call<Ad> getAd(
        @Query("token") String token
    );

    @GET("apps")
    Call<App> getApp(
        @Query("token") String token
    );

    @GET("testimonials")
    Call<Testimonials> getTestimonials(
        @Query("token") String token
    );

    @GET("agendas")
    Call<List<Event>> getEvents(
        @Query("token") String token
    );

    @GET("teams")
    Call<List<Team>> getTeams(
        @Query("token") String token
    );

    @GET("works")
    Call<Work> getWorks(
        @Query("token") String token
    );

    @GET("audios")
    Call<List<Audio>> getAudios(
        @Query("token") String token
    );

    @GET("portofolios")
    Call<Portofolio> getPortofolio(
        @Query("token") String token
    );

    @GET("services")
    Call<Services> getServices(
        @Query("token") String token
    );

    /**
     * Retrofit writes the int page as text in the query, so page 2 is sent as page=2.
     */
    @GET("galleries")
    Call<GalleryModel> getGallery(
        @Query("token") String token,
        @Query("page") int page
    );

    @GET("videos")
    Call<List<Video>> getVideos(
        @Query("token") String token
    );

    @GET("provinces")
    Call<List<Province>> getProvinces(
        @Query("token") String token
    );

    /**
     * News uses the same token-plus-page query as galleries and is read into a NewsModel rather
     * than a list.
     */
    @GET("news")
    Call<NewsModel> getNews(
        @Query("token") String token,
        @Query("page") int page
    );

}
