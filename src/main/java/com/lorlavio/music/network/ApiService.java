/*
 * Declares the HTTP endpoints as a Retrofit interface, so Retrofit generates the implementation
 * and each method returns a Call that sends nothing until it is executed or enqueued. Every reply
 * type extends EnhancedResponse, so any of these calls can be enqueued with a GeneralCallBack.
 * Paths are relative and get resolved against the Retrofit instance's base URL.
 */
package com.lorlavio.music.network;

import com.lorlavio.music.models.responses.AppStartResponse;
import com.lorlavio.music.models.responses.ChatsResponse;
import com.lorlavio.music.models.responses.EnhancedResponse;
import com.lorlavio.music.models.responses.MessagesResponse;
import com.lorlavio.music.models.responses.PromptsResponse;
import com.lorlavio.music.models.responses.SendMessageResponse;
import com.lorlavio.music.models.responses.UserRestoreResponse;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    @GET("app/start")
    Call<AppStartResponse> startApp(
            @Query("device_id") String deviceId
    );

    @GET("prompt")
    Call<PromptsResponse> getPrompts();

    @FormUrlEncoded
    @POST("message")
    Call<SendMessageResponse> sendMessage(
            @Field("message") String message,
            @Field("is_new") int isNew,
            @Field("chat_id") String chatId,
            @Field("category") String category
    );

    @GET("chat")
    Call<ChatsResponse> getChats(
            @Query("loaded_count") int loadedCount
    );

    @GET("message")
    Call<MessagesResponse> getMessages(
            @Query("chat_id") String chatId,
            @Query("loaded_count") int loadedCount
    );

    /**
     * All ids travel as one query value named ids, so the caller must pack them into a single
     * string.
     */
    @DELETE("chat")
    Call<EnhancedResponse> deleteChat(
            @Query("ids") String ids
    );

    @FormUrlEncoded
    @POST("user/restore")
    Call<UserRestoreResponse> userRestore(
            @Field("purchase_token") String purchaseToken
    );

    @FormUrlEncoded
    @POST("payment/submit")
    Call<EnhancedResponse> finishPayment(
            @Field("plan_id") String planId,
            @Field("purchase_token") String purchaseToken
    );

}
