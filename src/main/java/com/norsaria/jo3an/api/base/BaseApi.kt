/*
 * Builds Retrofit service proxies for the REST API from a shared, mutable base URL, using RxJava2
 * call adapters, a lenient Gson converter and an OkHttp client that follows redirects with
 * 10-second read and connect timeouts. Each create call builds a fresh client and Retrofit
 * instance, so a change to url only reaches services created afterwards.
 */
package com.norsaria.jo3an.api.base

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object BaseApi {
  /**
   * Read on every create call and by callers that build full request URLs from it; Retrofit's
   * baseUrl needs it to end with a slash.
   */
  var url = "https://tr.shop-app.example/api/"

  var socketUrl = "http://node.services.tr.shop-app.example:3000"
  const val urlWebsite = "https://shop-app.example"


  inline fun <reified T> create(): T {
    val gson = GsonBuilder().setLenient().create()
    val retrofit = Retrofit.Builder().baseUrl(url)
      .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
      .client(
        OkHttpClient.Builder()
          .followRedirects(true)
          .readTimeout(10, TimeUnit.SECONDS)
          .connectTimeout(10, TimeUnit.SECONDS)
          .build()
      )
      .addConverterFactory(GsonConverterFactory.create(gson))
      .build()

     retrofit.responseBodyConverter<Error>(Error::class.java, arrayOf(object : Annotation {}))
    // The reified T lets the service interface be named at the call site without passing a Class.
    return retrofit.create(T::class.java)
  }
}
