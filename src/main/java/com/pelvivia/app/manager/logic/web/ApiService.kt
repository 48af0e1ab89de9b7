package com.pelvivia.app.manager.logic.web

import android.content.Context
import com.brirotia.app.utilmaster.AesEncryptor
import com.brirotia.app.utilmaster.ApiFactory
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The backend's two reports; each body is the report's JSON encrypted by [AesEncryptor].
 */
interface ApiService {
    @POST("start")
    suspend fun start(@Body data: String): Response<Unit>

    @POST("token")
    suspend fun token(@Body data: String): Response<Unit>
}

/**
 * Encrypts [data] as JSON and sends it with [call]; true once the backend has accepted it.
 */
internal suspend fun send(context: Context, data: Map<String, String?>, call: suspend ApiService.(String) -> Response<Unit>): Boolean {
    val body = AesEncryptor(context).encrypt(ApiFactory.gson.toJson(data)) ?: return false
    return ApiFactory.createService(ApiService::class.java).call(body).isSuccessful
}
