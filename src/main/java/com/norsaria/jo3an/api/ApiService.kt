/*
 * Declares the app's HTTP endpoints as a Retrofit interface and builds its implementation through
 * the companion's create(). A caller gets an instance from create(), calls one of the declared
 * methods and subscribes to the returned RxJava Observable. Retrofit then fills the request from
 * the annotations, sends it through OkHttp and parses the JSON reply into the declared type with
 * Gson. Most methods take their Authorization, locale and Application-Type headers from Hawk
 * storage through default arguments. The values stored under those keys are therefore shared state
 * that each such call reads at the moment it is made.
 */
package com.norsaria.jo3an.api

import android.util.Log

import com.google.gson.GsonBuilder
import com.norsaria.jo3an.account.activation.model.ActivationModel
import com.norsaria.jo3an.account.activation.model.ActivationResult
import com.norsaria.jo3an.account.activation.model.LoginModel
import com.norsaria.jo3an.account.activation.model.LoginPasswordResult
import com.norsaria.jo3an.account.activation.model.LoginResult
import com.norsaria.jo3an.account.activation.model.ResendCodeModel
import com.norsaria.jo3an.account.activation.model.ResendCodeResult
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.api.base.MainReplay
import com.norsaria.jo3an.main.Pager.model.PageReply
import com.norsaria.jo3an.main.addresses.model.AddressModel
import com.norsaria.jo3an.main.addresses.model.AddressesList
import com.norsaria.jo3an.main.addresses.model.Area
import com.norsaria.jo3an.main.addresses.model.ChangeAddressResult
import com.norsaria.jo3an.main.addresses.model.CreateAddressResult
import com.norsaria.jo3an.main.basket.model.BasketOrderModel
import com.norsaria.jo3an.main.blog.model.BlogModel
import com.norsaria.jo3an.main.coupons.model.CouponModel
import com.norsaria.jo3an.main.coupons.model.OfferModel
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.main.home.model.Nav
import com.norsaria.jo3an.main.home.search.model.TrendingModel
import com.norsaria.jo3an.main.markets.searchMarket.model.DishesByRestaurants
import com.norsaria.jo3an.main.notifications.model.Notifications
import com.norsaria.jo3an.main.orders.model.CancelOrderResult
import com.norsaria.jo3an.main.orders.model.OrderCartResult
import com.norsaria.jo3an.main.orders.model.OrderListResult
import com.norsaria.jo3an.main.orders.model.UpdateItem
import com.norsaria.jo3an.main.profile.model.ProfileModel
import com.norsaria.jo3an.main.restaurants.model.DishesCategories
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.main.restaurants.restaurant.about.reviews.model.Reviews
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesDetails
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResult
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DishesListResultV2
import com.norsaria.jo3an.main.settings.model.UpdatePhoneNumber
import com.norsaria.jo3an.main.settings.model.UpdatePhoneNumberResult
import com.norsaria.jo3an.main.settings.model.UpdateSettingsResult
import com.norsaria.jo3an.notification.model.SendNotificationModel
import com.orhanobut.hawk.Hawk

import io.reactivex.Observable

import java.lang.annotation.Annotation
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    /**
     * Because the companion is named Factory, callers can reach the builder as ApiService.create()
     * or as ApiService.Factory.create().
     */
    companion object Factory {
        // Counts how many services have been created; logged on each call.
        private var createdCount = 0
        /**
         * Builds a fresh Gson, OkHttpClient and Retrofit on every call and returns a new proxy.
         * Nothing is cached here, so callers that want to share one client must keep the returned
         * instance themselves.
         */
        fun create(): ApiService {
            // The count is logged before it is incremented, so the first call logs 0 and the third
            // call logs 2.
            Log.d("Api", createdCount.toString())
            createdCount++
            val gson = GsonBuilder()
                    .setLenient()
                    .create()
            // The base URL must end in a slash, or build() throws IllegalArgumentException. The
            // adapter made by RxJava2CallAdapterFactory.create() runs each request synchronously
            // on the subscribing thread. Callers therefore need subscribeOn with a background
            // scheduler; on the Android main thread the call fails with
            // NetworkOnMainThreadException. A server that connects but stays silent for more than
            // 10 seconds fails the Observable with a timeout error. The lenient Gson above accepts
            // loosely formed JSON, such as unquoted names, instead of failing the parse.
            val retrofit = Retrofit.Builder()
                    .baseUrl(BaseApi.url)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(OkHttpClient.Builder().
                            followRedirects(true)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .build())

                    .addConverterFactory(GsonConverterFactory.create(gson))


                    .build()

            // Looks up the error body converter once; the result is not kept.
            retrofit
                    .responseBodyConverter<Error>(Error::class.java, arrayOf<kotlin.Annotation>(object : Annotation, kotlin.Annotation {
                        // The array holds one anonymous annotation whose annotationType() reports
                        // kotlin.Annotation. The Gson converter factory ignores annotations, so
                        // the lookup still returns a converter.
                        override fun annotationType(): Class<out kotlin.Annotation> = kotlin.Annotation::class.java
                    }))
            // create() checks that ApiService is an interface. Each method's annotations are
            // parsed when that method is first called, so a malformed annotation surfaces at that
            // call rather than here.
            return retrofit.create(ApiService::class.java)
        }
    }

    /**
     * Sends the LoginModel as a JSON body and attaches only the locale header; no Authorization or
     * Application-Type header is declared for this call. The locale falls back to "ar" when Hawk
     * has no "Lang" entry.
     */
    @POST("auth/v2/enter_phone_number")
    @JvmSuppressWildcards
    fun enterPhoneNumber(
            @Body model: LoginModel, @Header("locale") lang: String = Hawk.get("Lang", "ar"))
            : Observable<LoginResult>

    /**
     * Application-Type is nullable here, as in getNav and getTrend. Retrofit leaves out a header
     * whose value is null, so passing null sends the request without it. Hawk defaults are
     * evaluated on each call that omits the argument, so a value stored under "Token" later is
     * used by the next call without rebuilding the service.
     */
    @POST("auth/v2/send_code")
    @JvmSuppressWildcards
    fun sendCode(
            @Body model: ResendCodeModel, @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String? = Hawk.get("Grocery", "restaurant")

    )
            : Observable<ResendCodeResult>

    /**
     * Same body-plus-headers shape as sendCode, but locale comes before Authorization here.
     * Callers that pass headers positionally must follow this order.
     */
    @POST("auth/v2/verify_code")
    @JvmSuppressWildcards
    fun verifyCode(
            @Body model: ActivationModel,
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<ActivationResult>

    @FormUrlEncoded
    @POST("auth/v2/verify_via_evtetra")
    @JvmSuppressWildcards
    fun verifyEvteTra(
            @Field("session_id") session_id: String,
            @Field("latitude") lat: String = Hawk.get("Latitude", ""),
            @Field("longitude") lng: String = Hawk.get("Longitude", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<ActivationResult>

    /**
     * A GET that carries only the three headers. The reply parses into the same
     * LoginPasswordResult type that logout and updateAccount return.
     */
    @GET("auth/v2/get_user")
    @JvmSuppressWildcards
    fun getUser(
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<LoginPasswordResult>

    @GET
    @JvmSuppressWildcards
    fun getPage(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<PageReply>

    /**
     * The path is fixed under v2/index and the reply parses into Nav; a null Application-Type
     * drops that header.
     */
    @GET("v2/index/nav")
    @JvmSuppressWildcards
    fun getNav(
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String? = Hawk.get("Grocery", "restaurant")
    )
            : Observable<Nav>


    @GET("v2/index/trending_searches")
    @JvmSuppressWildcards
    fun getTrend(
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String? = Hawk.get("Grocery", "restaurant")
    )
            : Observable<TrendingModel>

    @GET
    @JvmSuppressWildcards
    fun getHome(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<HomeModel>

    @GET
    @JvmSuppressWildcards
    fun getOffers(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<OfferModel>


    @GET
    @JvmSuppressWildcards
    fun getCoupons(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<CouponModel>

    /**
     * The URL is supplied whole, so any paging or filtering of the order list is whatever the
     * caller encodes into it. The interface adds no query parameters of its own.
     */
    @GET
    @JvmSuppressWildcards
    fun orders(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    ): Observable<OrderListResult>

    @GET
    @JvmSuppressWildcards
    fun getNotifications(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    ): Observable<Notifications>

    @GET
    @JvmSuppressWildcards
    fun getBlog(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    ): Observable<BlogModel>


    @GET
    @JvmSuppressWildcards
    fun getBranchReviews(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<Reviews>

    @GET
    @JvmSuppressWildcards
    fun restaurants(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<RestaurantList>

    @GET
    @JvmSuppressWildcards
    fun dishes(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<DishesListResult>

    @GET
    @JvmSuppressWildcards
    fun dishesByRestaurants(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<DishesByRestaurants>

    @GET
    @JvmSuppressWildcards
    fun dishesV2(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<DishesListResultV2>

    /**
     * branch_id goes as a query parameter; the path stays fixed.
     */
    @GET("dishes/categories")
    @JvmSuppressWildcards
    fun dishesCategories(
            @Query("branch_id") branchId: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<DishesCategories>

    @GET
    @JvmSuppressWildcards
    fun dishesDetails(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<DishesDetails>

    @GET
    @JvmSuppressWildcards
    fun cart(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    ): Observable<BasketOrderModel>

    /**
     * Declares Response<ResponseBody> instead of a model, so the Observable emits the Response for
     * every HTTP status, 4xx and 5xx included. For a non-2xx status body() is null and the content
     * is in errorBody(). The raw body can be read only once.
     */
    @GET
    @JvmSuppressWildcards
    fun getfavorite(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<Response<ResponseBody>>

    @GET
    @JvmSuppressWildcards
    fun addresses(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<AddressesList>

    @GET
    @JvmSuppressWildcards
    fun getAreaInformation(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<MainReplay>

    @GET
    @JvmSuppressWildcards
    fun getAllNeighborhoods(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<Area>


    @GET
    @JvmSuppressWildcards
    fun getReorder(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<MainReplay>

    /**
     * The AddressModel is serialized to JSON by the Gson converter, and Gson leaves null fields
     * out of the JSON by default. Update and create share one body type and one result type and
     * differ only in path.
     */
    @POST("v2/addresses/update")
    @JvmSuppressWildcards
    fun addressesUpdate(
            @Body model: AddressModel
            , @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<CreateAddressResult>

    @POST("v2/addresses/create")
    @JvmSuppressWildcards
    fun addressesCreate(
            @Body model: AddressModel
            , @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<CreateAddressResult>

    @FormUrlEncoded
    @POST("v2/addresses/make_default")
    fun makeDefault(
            @Field("address_id") address_id: String?,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<ChangeAddressResult>

    /**
     * All three fields are non-null Strings, so every order request carries payment_method,
     * customer_notes and order_agent pairs.
     */
    @FormUrlEncoded
    @POST("v2/orders/create")
    fun ordersCreate(
            @Field("payment_method") payment_method: String,
            @Field("customer_notes") customer_notes: String,
            @Field("order_agent") order_agent: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<MainReplay>


    @POST
    fun deleteAddress(
            @Url url: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<CreateAddressResult>

    /**
     * Unlike the address calls, this path has no v2 prefix. The UpdatePhoneNumber model is sent as
     * JSON.
     */
    @POST("auth/update_phone_number")
    fun updatePhoneNumber(
            @Body model: UpdatePhoneNumber,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<UpdatePhoneNumberResult>

    /**
     * A null order_id is dropped from the form body, leaving it with no pairs at all.
     */
    @FormUrlEncoded
    @POST("orders/cancel")
    fun cancelOrder(
            @Field("order_id") order_id: String?,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<CancelOrderResult>

    /**
     * Has no body parameter, so the POST carries an empty body and only the three headers. The
     * token sent is whatever Hawk holds at the moment of the call.
     */
    @POST("auth/logout")
    fun logout(
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<LoginPasswordResult>

    /**
     * The ProfileModel goes out as JSON, and the reply parses into LoginPasswordResult, as with
     * getUser.
     */
    @POST("auth/update_account")
    fun updateAccount(
            @Body model: ProfileModel,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<LoginPasswordResult>

    /**
     * delete_type is always sent. cart_dish_id may be null and is then left out, so the form
     * carries only delete_type.
     */
    @FormUrlEncoded
    @POST("v2/cart/delete")
    fun deleteCart(
            @Field("delete_type") delete_type: String,
            @Field("cart_dish_id") cart_dish_id: String?,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<MainReplay>

    /**
     * Quantity is passed as a String, so the caller converts the number: a quantity of 3 goes out
     * as quantity=3 beside the cart_dish_id pair.
     */
    @FormUrlEncoded
    @POST("v2/cart/change_quantity")
    fun changeQuantity(
            @Field("quantity") quantity: String,
            @Field("cart_dish_id") cart_dish_id: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<MainReplay>


    /**
     * The RequestBody is passed through as the caller built it, without Gson. Its own content type
     * becomes the request's Content-Type.
     */
    @POST("reviews/rate_order")
    fun writeReview(
            @Body body: RequestBody,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<MainReplay>

    /**
     * The SendNotificationModel is sent as JSON with the same three headers as the other calls.
     */
    @POST("tokens/set_token")
    fun setToken(
            @Body model: SendNotificationModel,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<MainReplay>

    /**
     * Both options travel as strings in the form body, so the caller decides how each value is
     * written.
     */
    @FormUrlEncoded
    @POST("auth/update_options")
    fun updateOptions(
            @Field("receive_notifications") receive_notifications: String,
            @Field("notification_mode") notification_mode: String,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<UpdateSettingsResult>

    /**
     * entity_type and entity_id are always sent; branch_id is dropped from the form when it is
     * null.
     */
    @FormUrlEncoded
    @POST("favorites/store")
    fun addRemoveFavorite(
            @Field("entity_type") entity_type: String,
            @Field("entity_id") entity_id: String,
            @Field("branch_id") branch_id: String?,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    ): Observable<MainReplay>


    /**
     * addToCart and updateItem both post JSON bodies and parse the reply into ResendCodeResult.
     */
    @POST("v2/cart/add")
    fun addToCart(

            @Body model: OrderCartResult,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    ): Observable<ResendCodeResult>

    @POST("v2/cart/update_item")
    fun updateItem(

            @Body model: UpdateItem,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    ): Observable<ResendCodeResult>

    /**
     * The four text fields are always present in the form, while a null latitude or longitude is
     * left out.
     */
    @FormUrlEncoded
    @POST("restaurants/suggest_restaurant")
    @JvmSuppressWildcards
    fun suggestionRestaurant(
            @Field("title") title: String,
            @Field("phone") phone: String,
            @Field("notes") notes: String,
            @Field("address") address: String,
            @Field("latitude") latitude: String?,
            @Field("longitude") longitude: String?,
            @Header("Authorization") authorization: String = Hawk.get("Token", ""),
            @Header("locale") lang: String = Hawk.get("Lang", "ar"),
            @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")
    )
            : Observable<MainReplay>


    @POST("v2/coupons/get_coupon")
    @FormUrlEncoded
    fun getNewCoupons(@Field("code") code: String,
                      @Header("Authorization") authorization: String = Hawk.get("Token", ""),
                      @Header("locale") lang: String = Hawk.get("Lang", "ar"),
                      @Header("Application-Type") type: String = Hawk.get("Grocery", "restaurant")

    ): Observable<MainReplay>


}
