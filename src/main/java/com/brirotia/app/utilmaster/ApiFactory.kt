package com.brirotia.app.utilmaster

import com.google.gson.GsonBuilder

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

    fun <T> createService(serviceClass: Class<T>): T {
        return RetrofitBuilder().baseUrl("https://api.example").client(
            client
        ).addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(ExtraConverterFactory()).build().create(serviceClass)
    }
}
