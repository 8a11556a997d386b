/*
 * Declares the Retrofit HTTP calls of the ticket service: user and admin login, fetching ticket
 * lists and details, creating, updating, rating, filtering and deleting tickets, and uploading an
 * image. Each method returns a Call that does nothing until the caller executes or enqueues it.
 * Request bodies are Gson JsonObject or NewTicketModel, while several responses are typed as
 * org.json JSONObject.
 */
package com.main.acube.olive.service;

import com.google.gson.JsonObject;
import com.main.acube.olive.model.AdminLogin.AdminLoginResponseModel;
import com.main.acube.olive.model.AdminTicketList.AdminTicketListResponseModel;
import com.main.acube.olive.model.ImageResponseModel;
import com.main.acube.olive.model.Login.LoginResponseModel;
import com.main.acube.olive.model.NewTicketModel;
import com.main.acube.olive.model.TicketDetail.TicketDetailResponseModel;
import com.main.acube.olive.model.TicketList.TicketListResponeModel;

import okhttp3.MultipartBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface APIInterface {

    /**
     * Paths that begin with '/' resolve from the host root of the base URL; doGetTicketDetail,
     * doDeleteService and doFilterServices lack it, so they resolve relative to the base URL's
     * path.
     */
    @GET("/api/v1/open-tickes/{userId}")
    Call<TicketListResponeModel> doGetUserOpenTicketList(@Path("userId") Integer userId);


    @GET("/api/v1/close-tickes/{userId}")
    Call<TicketListResponeModel> doGetUserClosedTicketList(@Path("userId") Integer userId);

    @GET("/api/v1/rate-tickes/{userId}")
    Call<TicketListResponeModel> doGetUserRateTickets(@Path("userId") Integer userId);

    @GET("api/v1/ticket/{ticketId}")
    Call<TicketDetailResponseModel> doGetTicketDetail(@Path("ticketId") Integer ticketId);

    @POST("/api/v1/userLogin")
    Call<LoginResponseModel> doCheckLogin (@Body JsonObject postData);


    @POST("/api/v1/auth")
    Call<AdminLoginResponseModel> doCheckAdminLogin (@Body JsonObject postData);


    @DELETE("api/v1/ticket/{ticketId}")
    Call<JSONObject>doDeleteService(@Path("ticketId") Integer ticketId);


    @PUT("/api/v1/ticket/{ticketID}")
    Call<JSONObject> doUpdateTicket(@Path("ticketID") Integer ticketID,@Body JsonObject jsonObject);


    @GET("/api/v1/getTickets")
    Call<AdminTicketListResponseModel> doGetAdminTicketList();


    @POST("/api/v1/createNew")
    Call<JSONObject> doCreateTicket(@Body NewTicketModel newTicketModel);

    /**
     * Sends the single file part that the caller builds as one multipart form-data part.
     */
    @Multipart
    @POST("/api/v1/imageUpload")
    Call<ImageResponseModel>doUploadImage(@Part MultipartBody.Part file);


    @PUT("/api/v1/rating/{ticketID}")
    Call<JSONObject> doRateTicket(@Path("ticketID") Integer ticketID, @Body JsonObject jsonObject);

    /**
     * Takes an Integer status in the path and returns the same model type as doGetAdminTicketList.
     */
    @GET("api/v1/ticketFilter/{status}")
    Call<AdminTicketListResponseModel> doFilterServices(@Path("status") Integer status);



}
