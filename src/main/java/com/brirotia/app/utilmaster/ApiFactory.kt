package com.brirotia.app.utilmaster

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient as HttpClient
import okhttp3.logging.HttpLoggingInterceptor as LoggingInterceptor
import retrofit2.Retrofit.Builder as RetrofitBuilder
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

internal object ApiFactory {
    val client: HttpClient
    val loggingInterceptor = LoggingInterceptor()

    /**
     * Init blocks run in order, so the client is built with the interceptor before its level is
     * set below.
     */
    init {
        client = HttpClient.Builder().addInterceptor(loggingInterceptor).build()
    }

    val gson = GsonBuilder()
        .create()

    init {
        // Logging stays switched off
        loggingInterceptor.level = LoggingInterceptor.Level.NONE
    }

    /** The backend's address: the system property api.base.url where it is set. */
    val baseUrl: String
        get() = System.getProperty("api.base.url", "https://api.example")

    fun <T> createService(serviceClass: Class<T>): T {
        return RetrofitBuilder().baseUrl(baseUrl).client(
            client
        ).addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(ScalarsConverterFactory.create()).build().create(serviceClass)
    }
}
