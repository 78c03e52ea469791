/*
 * Lets the user score an order on three 1–10 scales (speed, service and taste), attach photos, add
 * a comment and post it all as one multipart form. onCreate reads the restaurant JSON and order id
 * from the intent, and initViews fills the header with the restaurant's current ratings and wires
 * every button. Each score tap runs a reset-then-highlight pair such as speed()/speed(n), stores
 * the score and calls mainRating to refresh the average. The `image` list is shared by the picker
 * launcher, which appends to it, by ImageAdapter, which shows it, and by sendReview, which uploads
 * it. A successful post sets `rated` before finish, and onDestroy reads that flag to ask a visible
 * HomeFragment to reload.
 */
package com.norsaria.jo3an.main.restaurants.restaurant.about.writeReview

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.gson.Gson
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.main.home.HomeFragment
import com.norsaria.jo3an.main.home.model.HomeModel
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.dissmisLoading
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.setStatusBarColor
import com.norsaria.jo3an.utils.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_write_review.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class WriteReviewActivity : AppCompatActivity() {

    /**
     * Restaurant parsed by Gson from the "Restaurant" extra; it can be null, so every read in
     * initViews goes through safe calls.
     */
    private var restaurant: HomeModel.Data.RecentOrder.Restaurant? = null
    /**
     * Set to true only after the server reports success; onDestroy reads it to decide whether the
     * home screen should reload.
     */
    private var rated = false
    /**
     * Each of these three scores stays 0 until its row is tapped, and the submit button refuses to
     * send while any of them is still 0.
     */
    private var speed = 0
    private var taste = 0
    private var service = 0
    /**
     * Mean of the three scores, kept up to date by mainRating and sent as the "rating" form field.
     */
    private var rating = 0f
    /**
     * File paths of the chosen photos. The same list instance is handed to ImageAdapter, so every
     * change here must be followed by notifyDataSetChanged on image_service_view's adapter.
     */
    val image = arrayListOf<String>()
    /**
     * Order id from the "id" extra. Because toString is called on a nullable String, a missing
     * extra becomes the text "null" rather than an empty string.
     */
    private var orderId = ""


    /**
     * Passes the context returned by LocaleManager.setLocale to super, so that this activity's
     * resources and strings are resolved through that context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before initViews and market, because both reach the layout's views through the
        // synthetic properties.
        setContentView(R.layout.fragment_write_review)

        restaurant = Gson().fromJson(intent.getStringExtra("Restaurant") , HomeModel.Data.RecentOrder.Restaurant::class.java)
        orderId = intent.getStringExtra("id").toString()

        // market runs after initViews and sets the app bar color, status bar color and title text
        // according to the App.market flag.
        initViews()
        market()
    }

    private fun market() {
        if (App.market) {
            al_fwr_app_bar.setBackgroundColor(ContextCompat.getColor(this, R.color.market))
            setStatusBarColor(this, R.color.BarColor)
            tv_fwr_title.text = resources.getString(R.string.Market_ratings)
        } else {
            al_fwr_app_bar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            setStatusBarColor(this, R.color.colorPrimary)
            tv_fwr_title.text = resources.getString(R.string.selectReviews)
        }
    }

    /**
     * Clears the whole taste row, stores the new score, then fills only the tapped circle. Scores
     * 1–5 get the red circle, 6–7 the yellow one and 8–10 the green one, always with white text.
     * For example, taste(7) resets all ten buttons, sets taste = 7 and paints bu_fwr_taste_7
     * yellow. A status outside 1..10 is stored but highlights nothing.
     */
    private fun taste(status: Int) {
        taste()
        taste = status

        when (status) {

            1 -> {
                bu_fwr_taste_1.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_taste_1.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            2 -> {
                bu_fwr_taste_2.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_taste_2.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            3 -> {
                bu_fwr_taste_3.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_taste_3.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            4 -> {
                bu_fwr_taste_4.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_taste_4.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            5 -> {
                bu_fwr_taste_5.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_taste_5.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            6 -> {
                bu_fwr_taste_6.setBackgroundResource(R.drawable.circel_review_yellow)
                bu_fwr_taste_6.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            7 -> {
                bu_fwr_taste_7.setBackgroundResource(R.drawable.circel_review_yellow)
                bu_fwr_taste_7.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            8 -> {
                bu_fwr_taste_8.setBackgroundResource(R.drawable.circel_review_green)
                bu_fwr_taste_8.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            9 -> {
                bu_fwr_taste_9.setBackgroundResource(R.drawable.circel_review_green)
                bu_fwr_taste_9.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            10 -> {
                bu_fwr_taste_10.setBackgroundResource(R.drawable.circel_review_green)
                bu_fwr_taste_10.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        }

        // Recomputes the average only after the new score has been stored, so the average always
        // reflects the latest tap.
        mainRating()
    }

    /**
     * Returns all ten taste buttons to the white circle, with text colored by band: red for 1–5,
     * backgroundButtons for 6–7 and newGreenColor for 8–10. This matches the bands used for
     * highlighting.
     */
    private fun taste() {

        bu_fwr_taste_1.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_taste_1.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        bu_fwr_taste_2.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_taste_2.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        bu_fwr_taste_3.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_taste_3.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        bu_fwr_taste_4.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_taste_4.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        bu_fwr_taste_5.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_taste_5.setTextColor(ContextCompat.getColor(this, R.color.redColor))

        bu_fwr_taste_6.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_taste_6.setTextColor(ContextCompat.getColor(this, R.color.backgroundButtons))
        bu_fwr_taste_7.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_taste_7.setTextColor(ContextCompat.getColor(this, R.color.backgroundButtons))

        bu_fwr_taste_8.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_taste_8.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
        bu_fwr_taste_9.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_taste_9.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
        bu_fwr_taste_10.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_taste_10.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))

    }

    /**
     * Same reset, store, highlight and average sequence as taste(status), applied to the service
     * row and the service field.
     */
    private fun service(status: Int) {
        service()
        service = status
        when (status) {

            1 -> {
                bu_fwr_service_1.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_service_1.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            2 -> {
                bu_fwr_service_2.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_service_2.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            3 -> {
                bu_fwr_service_3.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_service_3.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            4 -> {
                bu_fwr_service_4.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_service_4.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            5 -> {
                bu_fwr_service_5.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_service_5.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            6 -> {
                bu_fwr_service_6.setBackgroundResource(R.drawable.circel_review_yellow)
                bu_fwr_service_6.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            7 -> {
                bu_fwr_service_7.setBackgroundResource(R.drawable.circel_review_yellow)
                bu_fwr_service_7.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            8 -> {
                bu_fwr_service_8.setBackgroundResource(R.drawable.circel_review_green)
                bu_fwr_service_8.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            9 -> {
                bu_fwr_service_9.setBackgroundResource(R.drawable.circel_review_green)
                bu_fwr_service_9.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            10 -> {
                bu_fwr_service_10.setBackgroundResource(R.drawable.circel_review_green)
                bu_fwr_service_10.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        }

        mainRating()
    }

    /**
     * Unselected look for the service row, using the same three color bands as the taste row.
     */
    private fun service() {
        bu_fwr_service_1.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_service_1.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        bu_fwr_service_2.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_service_2.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        bu_fwr_service_3.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_service_3.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        bu_fwr_service_4.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_service_4.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        bu_fwr_service_5.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_service_5.setTextColor(ContextCompat.getColor(this, R.color.redColor))

        bu_fwr_service_6.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_service_6.setTextColor(ContextCompat.getColor(this, R.color.backgroundButtons))
        bu_fwr_service_7.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_service_7.setTextColor(ContextCompat.getColor(this, R.color.backgroundButtons))

        bu_fwr_service_8.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_service_8.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
        bu_fwr_service_9.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_service_9.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
        bu_fwr_service_10.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_service_10.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
    }

    /**
     * Same reset, store, highlight and average sequence as taste(status), applied to the speed row
     * and the speed field.
     */
    private fun speed(status: Int) {
        speed()
        speed = status
        when (status) {
            1 -> {
                bu_fwr_speed_1.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_speed_1.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            2 -> {
                bu_fwr_speed_2.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_speed_2.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            3 -> {
                bu_fwr_speed_3.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_speed_3.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            4 -> {
                bu_fwr_speed_4.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_speed_4.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            5 -> {
                bu_fwr_speed_5.setBackgroundResource(R.drawable.circel_review_red)
                bu_fwr_speed_5.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            6 -> {
                bu_fwr_speed_6.setBackgroundResource(R.drawable.circel_review_yellow)
                bu_fwr_speed_6.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            7 -> {
                bu_fwr_speed_7.setBackgroundResource(R.drawable.circel_review_yellow)
                bu_fwr_speed_7.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            8 -> {
                bu_fwr_speed_8.setBackgroundResource(R.drawable.circel_review_green)
                bu_fwr_speed_8.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            9 -> {
                bu_fwr_speed_9.setBackgroundResource(R.drawable.circel_review_green)
                bu_fwr_speed_9.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
            10 -> {
                bu_fwr_speed_10.setBackgroundResource(R.drawable.circel_review_green)
                bu_fwr_speed_10.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        }

        mainRating()

    }

    /**
     * Unselected look for the speed row, using the same three color bands as the other rows.
     */
    private fun speed() {
        bu_fwr_speed_1.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_speed_1.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        bu_fwr_speed_2.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_speed_2.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        bu_fwr_speed_3.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_speed_3.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        bu_fwr_speed_4.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_speed_4.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        bu_fwr_speed_5.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_speed_5.setTextColor(ContextCompat.getColor(this, R.color.redColor))

        bu_fwr_speed_6.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_speed_6.setTextColor(ContextCompat.getColor(this, R.color.backgroundButtons))
        bu_fwr_speed_7.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_speed_7.setTextColor(ContextCompat.getColor(this, R.color.backgroundButtons))

        bu_fwr_speed_8.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_speed_8.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
        bu_fwr_speed_9.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_speed_9.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
        bu_fwr_speed_10.setBackgroundResource(R.drawable.circel_white2)
        bu_fwr_speed_10.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
    }

    /**
     * Fills the restaurant header, colors the three existing averages, wires the thirty score
     * buttons plus back, submit and the image picker, and sets up the photo strip.
     */
    private fun initViews() {

        // Joins the category titles with " - ", so titles "Pizza" and "Burgers" give "Pizza -
        // Burgers". If the restaurant or its category list is null, the text is set to null.
        categories.text =
            restaurant?.categories?.map { temp ->
                temp?.title
            }?.joinToString(" - ")

        restaurant_image.loadLocalImage2(restaurant?.logo)

        restaurant_name.text = restaurant?.title

        // The exact string "0.0" counts as "no ratings yet" and is shown greyed with "-". Any
        // other value is parsed and banded: ≤5 is red, ≤7.9 uses backgroundButtons and anything
        // higher is green. For example, "6.5" falls in the middle band.
        if (restaurant?.speed_rating == "0.0") {
            tv_fwr_speed_title.setTextColor(ContextCompat.getColor(this, R.color.hintColor))
            tv_fwr_speed_number.setTextColor(ContextCompat.getColor(this, R.color.hintColor))
            tv_fwr_speed_number.text = "-"
        } else if ((restaurant?.speed_rating?.toFloat() ?: 0.0f) <= 5.0f) {
            tv_fwr_speed_title.setTextColor(ContextCompat.getColor(this, R.color.redColor))
            tv_fwr_speed_number.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        } else if ((restaurant?.speed_rating?.toFloat() ?: 0.0f) <= 7.9f) {
            tv_fwr_speed_title.setTextColor(ContextCompat.getColor(this, R.color.backgroundButtons))
            tv_fwr_speed_number.setTextColor(ContextCompat.getColor(this, R.color.backgroundButtons))
        } else {
            tv_fwr_speed_title.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
            tv_fwr_speed_number.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
        }

        // Same "0.0" check and color bands as the speed header, applied to service_rating.
        if (restaurant?.service_rating == "0.0") {
            tv_fwr_service_title.setTextColor(ContextCompat.getColor(this, R.color.hintColor))
            tv_fwr_service_number.setTextColor(ContextCompat.getColor(this, R.color.hintColor))
            tv_fwr_service_number.text = "-"
        } else if ((restaurant?.service_rating?.toFloat() ?: 0.0f) <= 5.0f) {
            tv_fwr_service_title.setTextColor(ContextCompat.getColor(this, R.color.redColor))
            tv_fwr_service_number.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        } else if ((restaurant?.service_rating?.toFloat() ?: 0.0f) <= 7.9f) {
            tv_fwr_service_title.setTextColor(ContextCompat.getColor(this, R.color.backgroundButtons))
            tv_fwr_service_number.setTextColor(ContextCompat.getColor(this, R.color.backgroundButtons))
        } else {
            tv_fwr_service_title.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
            tv_fwr_service_number.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
        }


        // Same "0.0" check and color bands as the speed header, applied to food_rating, which is
        // shown in the taste row.
        if (restaurant?.food_rating == "0.0") {
            tv_fwr_taste_title.setTextColor(ContextCompat.getColor(this, R.color.hintColor))
            tv_fwr_taste_number.setTextColor(ContextCompat.getColor(this, R.color.hintColor))
            tv_fwr_taste_number.text = "-"
        } else if ((restaurant?.food_rating?.toFloat() ?: 0.0f) <= 5.0f) {
            tv_fwr_taste_title.setTextColor(ContextCompat.getColor(this, R.color.redColor))
            tv_fwr_taste_number.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        } else if ((restaurant?.food_rating?.toFloat() ?: 0.0f) <= 7.9f) {
            tv_fwr_taste_title.setTextColor(ContextCompat.getColor(this, R.color.backgroundButtons))
            tv_fwr_taste_number.setTextColor(ContextCompat.getColor(this, R.color.backgroundButtons))
        } else {
            tv_fwr_taste_title.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
            tv_fwr_taste_number.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
        }

        tv_fwr_taste_number.text = restaurant?.food_rating
        tv_fwr_service_number.text = restaurant?.service_rating
        tv_fwr_speed_number.text = restaurant?.speed_rating

        // Each of the thirty buttons passes a fixed score to its row's handler. The suffix _n on a
        // button is the score it sets.
        bu_fwr_speed_1.setOnClickListener(View.OnClickListener {
            speed(1)

        })
        bu_fwr_speed_2.setOnClickListener(View.OnClickListener {
            speed(2)

        })
        bu_fwr_speed_3.setOnClickListener(View.OnClickListener {
            speed(3)

        })
        bu_fwr_speed_4.setOnClickListener(View.OnClickListener {
            speed(4)

        })
        bu_fwr_speed_5.setOnClickListener(View.OnClickListener {
            speed(5)

        })

        bu_fwr_speed_6.setOnClickListener(View.OnClickListener {
            speed(6)

        })
        bu_fwr_speed_7.setOnClickListener(View.OnClickListener {
            speed(7)

        })

        bu_fwr_speed_8.setOnClickListener(View.OnClickListener {
            speed(8)

        })
        bu_fwr_speed_9.setOnClickListener(View.OnClickListener {
            speed(9)

        })
        bu_fwr_speed_10.setOnClickListener(View.OnClickListener {
            speed(10)

        })

        bu_fwr_service_1.setOnClickListener(View.OnClickListener {
            service(1)

        })
        bu_fwr_service_2.setOnClickListener(View.OnClickListener {
            service(2)

        })
        bu_fwr_service_3.setOnClickListener(View.OnClickListener {
            service(3)

        })
        bu_fwr_service_4.setOnClickListener(View.OnClickListener {
            service(4)

        })
        bu_fwr_service_5.setOnClickListener(View.OnClickListener {
            service(5)

        })

        bu_fwr_service_6.setOnClickListener(View.OnClickListener {
            service(6)

        })
        bu_fwr_service_7.setOnClickListener(View.OnClickListener {
            service(7)

        })

        bu_fwr_service_8.setOnClickListener(View.OnClickListener {
            service(8)

        })
        bu_fwr_service_9.setOnClickListener(View.OnClickListener {
            service(9)

        })
        bu_fwr_service_10.setOnClickListener(View.OnClickListener {
            service(10)

        })

        bu_fwr_taste_1.setOnClickListener(View.OnClickListener {
            taste(1)

        })
        bu_fwr_taste_2.setOnClickListener(View.OnClickListener {
            taste(2)

        })
        bu_fwr_taste_3.setOnClickListener(View.OnClickListener {
            taste(3)

        })
        bu_fwr_taste_4.setOnClickListener(View.OnClickListener {
            taste(4)

        })
        bu_fwr_taste_5.setOnClickListener(View.OnClickListener {
            taste(5)

        })

        bu_fwr_taste_6.setOnClickListener(View.OnClickListener {
            taste(6)

        })
        bu_fwr_taste_7.setOnClickListener(View.OnClickListener {
            taste(7)

        })

        bu_fwr_taste_8.setOnClickListener(View.OnClickListener {
            taste(8)

        })
        bu_fwr_taste_9.setOnClickListener(View.OnClickListener {
            taste(9)

        })
        bu_fwr_taste_10.setOnClickListener(View.OnClickListener {
            taste(10)

        })

        // The adapter is attached here so it already exists by the time the picker launcher calls
        // notifyDataSetChanged on it.
        viewImage()

        back.setOnClickListener {
            finish()
        }

        // Sending is allowed only when all three scores are non-zero. The comment and photos are
        // optional.
        submit.setOnClickListener {

            if (speed == 0 || service == 0 || taste == 0) {
                showToast(resources.getString(R.string.Please_select_a_rating), ToastableType.Warning)
            } else {
                sendReview()
            }
        }

        // The picker opens only while the list holds at most four paths. Each result adds one
        // path, so this path can reach at most five photos. Images are cropped square, compressed,
        // capped at 800×800 and limited to PNG/JPEG gallery types.
        image_picker_multi.setOnClickListener(View.OnClickListener {
            if (image.size <= 4) {
                ImagePicker.with(this)
                    .crop(1f, 1f)
                    .compress(1024)
                    .maxResultSize(800, 800)
                    .galleryMimeTypes(arrayOf("image/png", "image/jpg", "image/jpeg")).createIntent {
                        launcher.launch(it)
                    }
            }
        })

        // Horizontal strip of thumbnails. The item animator is cleared so the full
        // notifyDataSetChanged refreshes redraw without change animations.
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        image_service_view.layoutManager = linearLayoutManager
        image_service_view.itemAnimator = null
    }

    /**
     * Registered in a property initializer so that registration happens while the activity is
     * being constructed, before it starts, as the Activity Result API requires. On success it
     * appends the returned Uri's path, which sendReview later opens as a File. On
     * ImagePicker.RESULT_ERROR it shows the library's error text.
     */
    val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            val uri = it.data?.data?.path
            image.add(uri!!)
            image_service_view.adapter?.notifyDataSetChanged()

        } else if (it.resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(this, ImagePicker.getError(it.data), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds a multipart/form-data request from the comment, the three scores, their average and
     * the order id, plus one file part per photo. For example, speed 8, service 6 and taste 7 send
     * "8", "6", "7" and a rating of "7.0", since Float.toString prints one decimal for whole
     * values.
     */
    private fun sendReview() {
        val body = MultipartBody.Builder()
        body.setType(MultipartBody.FORM)

        body.addFormDataPart("comment", comment.text.toString().trim())
        body.addFormDataPart("service_rating", service.toString().trim())
        body.addFormDataPart("speed_rating", speed.toString().trim())
        body.addFormDataPart("food_rating", taste.toString().trim())
        body.addFormDataPart("rating", rating.toString().trim())
        body.addFormDataPart("order_id", orderId)

        // Every photo goes under the same "images[]" key, named by its file name. The parts follow
        // the order of the `image` list.
        for (i in 0 until image.size) {
            val file = File(image[i])
            body.addFormDataPart(
                "images[]",
                file.name,
                file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            )

        }


        val finalBody: MultipartBody = body.build()

        var disposable: Disposable? = null

        // The request runs on the IO scheduler and its result is handled on the main thread. The
        // Disposable is held in a local variable that both callbacks capture, so each callback can
        // dispose its own subscription once the single result has been handled.
        disposable = ApiService.create().writeReview(finalBody).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).distinctUntilChanged().subscribe({ res ->
                if (res.message.equals("success", ignoreCase = true)) {
                    showToast(resources.getString(R.string.add_review_success), ToastableType.Success)
                    // Set before finish so that onDestroy, which follows finish, sees it and
                    // refreshes the home screen.
                    rated = true
                    finish()
                } else if (res.errors.global.equals("user_not_defined", ignoreCase = false)) {
                    logout(this)
                } else if (res.errors.global.equals("token_invalid", ignoreCase = false)) {
                    logout(this)
                } else if (res.errors.global.equals("token_expired", ignoreCase = false)) {
                    logout(this)
                } else if (res.errors.global.equals("token_not_provided", ignoreCase = false)) {
                    logout(this)
                } else if (res.errors.global.equals("this_account_does_not_exist", ignoreCase = false)) {
                    logout(this)
                } else if (res.errors.global.equals("validation_error", ignoreCase = false)) {
                    showToast(resources.getString(R.string.validation_error))
                } else if (res.errors.global.equals("you_do_not_have_permission_to_do_this", ignoreCase = false)) {
                    showToast(resources.getString(R.string.you_do_not_have_permission_to_do_this))
                } else {
                    showToast(resources.getString(R.string.someError))
                }
                disposable?.dispose()
                dissmisLoading(this)
            }, { error ->
                disposable?.dispose()
                dissmisLoading(this)
                showToast(resources.getString(R.string.noInternet))
            })
    }

    /**
     * Plain mean of the three scores, in which rows not yet tapped count as 0. After only speed 8
     * is chosen, the result is 8/3 ≈ 2.67 and shows red. With 8, 6 and 7 it is 7.00 in the middle
     * color. The bands are the same as in the header: ≤5, ≤7.9, above.
     */
    private fun mainRating() {
        rating = ((speed + taste + service).toFloat() / 3)
        if (rating <= 5) {
            main_rating_text.setTextColor(ContextCompat.getColor(this, R.color.redColor))
        } else if (rating <= 7.9) {
            main_rating_text.setTextColor(ContextCompat.getColor(this, R.color.backgroundButtons))
        } else {
            main_rating_text.setTextColor(ContextCompat.getColor(this, R.color.newGreenColor))
        }
        String.format("%.2f", rating)
        // Locale.ENGLISH keeps the decimal separator a dot whatever locale the app is running in,
        // so 7.0 is always shown as "7.00".
        main_rating_text.text = String.format(Locale.ENGLISH, "%.2f", rating)

    }

    /**
     * Called from ImageAdapter's delete callback with an adapter position. Because the adapter
     * shares this list, removing the item and doing a full refresh keeps the two in step.
     */
    private fun deleteImage(pos: Int) {
        image.removeAt(pos)
        image_service_view.adapter?.notifyDataSetChanged()
    }

    /**
     * Gives the adapter the live `image` list rather than a copy, together with a lambda that
     * routes delete taps back to deleteImage.
     */
    private fun viewImage() {
        val itemAdapter = ImageAdapter(this, image
        ) { pos ->
            deleteImage(
                pos
            )
        }

        image_service_view!!.adapter = itemAdapter


    }

    /**
     * After a successful review, looks through the fragments of App.currentDisplayedActivity and
     * calls getData on each HomeFragment so its data is requested again. If no review was sent,
     * nothing is reloaded.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (rated) {
            for (frag in App.currentDisplayedActivity.supportFragmentManager.fragments) {
                if (frag is HomeFragment) {
                    frag.getData()
                }
            }
        }
    }
}
