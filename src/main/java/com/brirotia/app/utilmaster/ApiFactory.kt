/*
 * Builds Retrofit services that share one OkHttpClient and one Gson instance, with a logging
 * interceptor attached but set to log nothing.
 */
package com.brirotia.app.utilmaster

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

internal object ApiFactory {
    val client: OkHttpClient
    val loggingInterceptor = HttpLoggingInterceptor()

    init {
        client = OkHttpClient.Builder().addInterceptor(loggingInterceptor).build()
    }

    val gson = GsonBuilder()
        .create()

    init {
        // Logging stays switched off
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
    }

    /** The backend's address: the system property api.base.url where it is set. */
    val baseUrl: String
        get() = System.getProperty("api.base.url", "https://api.example")

    /**
     * Each call builds a new Retrofit and reads the base URL again; converters are tried in the
     * order added, Gson first.
     */
    fun <T> createService(serviceClass: Class<T>): T {
        return Retrofit.Builder().baseUrl(baseUrl).client(
            client
        ).addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(ScalarsConverterFactory.create()).build().create(serviceClass)
    }
}
