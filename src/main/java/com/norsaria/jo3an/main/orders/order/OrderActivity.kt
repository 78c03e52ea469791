/*
 * Shows one dish, lets the user pick options, side dishes and quantity, and then either adds the
 * dish to the cart or, in edit mode, updates an existing cart item. onCreate reads the intent
 * extras and loads the dish through getData for a new item or getItem for a cart item. Both store
 * the result in dishe, seed options and call initViews, which fills the views, attaches one
 * SideDishesFragment per side-dish group, builds the options list and wires the buttons. The
 * fields options, sideDishes, quantity, deliveryType and areaDelivery are shared by calcPrice,
 * addCart and updateItem, and sideDishes is filled only by calcPrice. If an update is refused
 * because the branch does not deliver, dialogOrderType switches to takeaway, deleteCart empties
 * the whole cart and addCart then adds the dish again.
 */
package com.norsaria.jo3an.main.orders.order

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.like.LikeButton
import com.like.OnLikeListener
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.orders.model.OrderCartResult
import com.norsaria.jo3an.main.orders.model.UpdateItem
import com.norsaria.jo3an.main.orders.order.adapter.MealsOptionsAdapter
import com.norsaria.jo3an.main.restaurants.restaurant.deals.SideDishesFragment
import com.norsaria.jo3an.main.restaurants.restaurant.deals.model.DealsList
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.dissmisLoading
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.refresh
import com.norsaria.jo3an.utils.refreshDishes
import com.norsaria.jo3an.utils.revealShow
import com.norsaria.jo3an.utils.setStatusBarColor
import com.norsaria.jo3an.utils.showImage
import com.norsaria.jo3an.utils.showLoading
import com.norsaria.jo3an.utils.showLogIn
import com.norsaria.jo3an.utils.showToast
import com.norsaria.jo3an.utils.loadImage
import com.norsaria.jo3an.utils.logViewContentEvent
import com.norsaria.jo3an.utils.logAddToWishlistEvent
import com.norsaria.jo3an.utils.Log_WishlistProductAddedtoCart
import com.norsaria.jo3an.utils.Log_ProductAdded
import com.norsaria.jo3an.utils.Log_ProductViewed
import com.norsaria.jo3an.utils.Log_ProductAddedtoWishlist
import com.norsaria.jo3an.utils.Log_ProductRemovedfromWishlist
import com.norsaria.jo3an.utils.Log_OrderUpdated
import com.norsaria.jo3an.utils.IntercomLogWishlistProductAddedtoCart
import com.norsaria.jo3an.utils.IntercomLogProductAdded
import com.norsaria.jo3an.utils.IntercomLogProductViewed
import com.norsaria.jo3an.utils.IntercomLogProductAddedtoWishlist
import com.norsaria.jo3an.utils.IntercomLogProductRemovedfromWishlist
import com.norsaria.jo3an.utils.IntercomLogOrderUpdated
import com.zoho.livechat.android.MbedableComponent
import com.zoho.livechat.android.ZohoLiveChat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlinx.android.synthetic.main.activity_order.*

class OrderActivity : AppCompatActivity() {

    // Subscription of getData or getItem. Each of them disposes it in its own callbacks, and
    // onDestroy disposes whatever it still holds. The other requests keep their subscriptions in
    // locals or in a Ref instead.
    private var disposable: Disposable? = null
    // Taken from the "IsEdit" extra. It selects getItem or getData at start, and updateItem or
    // addCart when the basket button is tapped.
    private var isEdit = false
    // Loaded dish, null until a request returns one. It is changed in place afterwards: calcPrice
    // copies side-dish values into it, changeOptionState flips is_included and addRemoveFavorite
    // sets is_favorite.
    var dishe: DealsList.Data.Dishe? = null


    // One fragment per entry of dishe.side_dishes, in list order. calcPrice reads each fragment's
    // sideDisheAfterUpdate. initSideDishesRecyclers only appends to this list.
    private var fragments: MutableList<SideDishesFragment> = mutableListOf()

    // Holds the "id" extra. In edit mode it is the cart dish id that getItem fetches and
    // UpdateItem sends back.
    private var itemId: String? = "0"
    // Copied from dishe.is_open in initViews, where a null or empty value becomes "1".
    private var isOpen: String? = "1"
    // Holds "DELIVERY" or "TAKEAWAY". addCart rewrites it from areaDelivery on every call, and
    // dialogOrderType uses it to preselect its radio buttons.
    private var deliveryType: String? = "DELIVERY"

    // Number of portions, starting at 1. getItem replaces it with the server's quantity, and
    // calcPrice treats null as 0.
    private var quantity : Int? = 1




// Ids of the chosen options, sent with both addCart and updateItem. getData adds the id of every
// option, while getItem adds only those marked is_included. changeOptionState adds or removes one
// id. toInt throws NumberFormatException for an id that is not a number.
private var options : MutableList<Int?> = mutableListOf()

    // Ids of the side-dish values whose status is true. calcPrice rebuilds this list from the
    // fragments on every call, so it only reflects the fragments as of the last calcPrice.
    private var sideDishes : MutableList<Int?> = mutableListOf()

    // Branch id from the "BranchId" extra, sent by addCart inside OrderCartResult.
    private var branchId : String? =""
    // Read from the "area_delivery" extra, default true. addCart turns true into "DELIVERY" and
    // false into "TAKEAWAY", and dialogOrderType sets it to false.
    var areaDelivery = true
    // Wraps the base context through LocaleManager.setLocale before anything is inflated, so
    // strings and layouts resolve in the chosen language.
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleManager.setLocale(newBase))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)

        // The colors are applied before any data arrives, so the toolbar and button already match
        // the market or restaurant mode while loading.
        market()
        // Hides the live chat component while this screen is open.
        ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false)

        back.setOnClickListener {
            finish()
        }

        // getStringExtra returns null for a missing key. Any throwable here is only logged, and
        // the fields keep their defaults.
        try {
            itemId = intent.getStringExtra("id")
            branchId = intent.getStringExtra("BranchId")
            areaDelivery = intent.getBooleanExtra("area_delivery", true)

        }catch (e:Throwable){
            Log.e("ERROR:",e.message.toString())
        }

        // A missing extra means add mode.
        isEdit = intent.getBooleanExtra("IsEdit",false)
        if (isEdit){
            getItem(itemId)
            addToBasket.text = resources.getString(R.string.update_order)
        }else {
            // Reads the raw extras again. These match itemId and branchId unless the try block
            // above threw.
            getData(intent.getStringExtra("id"), intent.getStringExtra("BranchId"))
        }
    }

    // Picks toolbar color, button background and status bar color from the App.market flag; the
    // two branches differ only in resources.
    private fun market() {
        if (App.market) {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.market))
            addToBasket.setBackgroundResource(R.drawable.rounded_accent)
            setStatusBarColor(this, R.color.BarColor)

        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            addToBasket.setBackgroundResource(R.drawable.rounded_primary)
            setStatusBarColor(this, R.color.colorPrimary)
        }
    }


    // On a finger-down outside the focused EditText, clears its focus and hides the keyboard. For
    // example, a tap at raw y 900 while the field's global rect spans y 100 to 250 counts as
    // outside. The event is always passed to super, so the tapped view still receives it.
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    hideKeyboard(this)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    // Fetches the dish for a branch by putting both ids into the query string. A null id is
    // written into the URL as the text "null".
    private fun getData(id: String?, branch_id: String?){
        hideKeyboard(this)
        showLoading(this)

        disposable =
            ApiService.create()
                .dishesDetails(BaseApi.url + "dishes/show?branch_id="+branch_id+"&dish_id="+id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(
                    {
                        // observeOn posts this callback to the main thread, which is still busy
                        // with getData when subscribe returns. So the assignment to disposable has
                        // finished before this line reads it.
                        disposable?.dispose()
                        // equals with ignoreCase false needs an exact match, and a null message
                        // falls into the error branch.
                        if ("success".equals(it.message, false)) {

                            if (it.data?.dish != null){
                                // Logs a content-view event with the price, or 0.0 when the dish
                                // has no price.
                                logViewContentEvent(this,"dish","",id,"TRY",it.data.dish.price?.toDouble() ?: 0.0)
                                dishe = it.data.dish

                                    if (it.data.dish.options != null)
                                        // Every option id is preselected here, whether or not the
                                        // option is marked included.
                                        options.addAll(it.data.dish.options.map { it.id?.toInt() })


                            // initViews runs only when a dish came back. A success without a dish
                            // just hides the loader and leaves the screen empty.
                            initViews()
                            }
                        } else {
                            // The five account and token codes log the user out, validation_error
                            // gets a localized toast, and any other code is shown as the raw
                            // global string.
                            when {
                                "user_not_defined".equals(it.errors?.global, false) -> logout(this)
                                "token_invalid".equals(it.errors?.global, false) -> logout(this)
                                "token_expired".equals(it.errors?.global, false) -> logout(this)
                                "token_not_provided".equals(it.errors?.global, false) -> logout(this)
                                "this_account_does_not_exist".equals(
                                    it.errors?.global,
                                    false
                                ) -> logout(this)
                                "validation_error".equals(it.errors?.global, false) -> showToast(
                                    this,
                                    resources.getString(R.string.validation_error)
                                )
                                else -> showToast(this, it.errors?.global.toString())
                            }
                        }


                        // Runs after both the success and the error branch, so the loader always
                        // closes once a response arrives.
                        dissmisLoading(this)

                    },
                    {
                        // Reached on any failed request or parse. Every such failure is shown as
                        // the no-internet message.
                        disposable?.dispose()
                        dissmisLoading(this)
                        showToast(this, resources.getString(R.string.noInternet))
                    }
                )


    }

    // Edit mode: loads the cart line by its cart dish id from the v2 cart endpoint, which returns
    // the same response type as getData.
    private fun getItem(cart_dish_id: String?){
        hideKeyboard(this)
        showLoading(this)

        disposable =
            ApiService.create()
                .dishesDetails(BaseApi.url+ "v2/cart/get_item?cart_dish_id="+cart_dish_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(
                    {
                        disposable?.dispose()
                        if ("success".equals(it.message, false)) {
                            if (it.data?.dish != null){
                                dishe = it.data.dish

                                if (it.data.dish.options != null){
                                    it.data.dish.options.forEach {
                                        // Only options already included in the cart line start out
                                        // selected.
                                        if (it.is_included)
                                            options.add(it.id?.toInt())
                                    }
                                }
                                    // Takes the quantity stored in the cart. toInt throws for a
                                    // value that is not a number.
                                    quantity  = it.data.dish.quantity?.toInt()

                                initViews()
                            }
                        } else {
                            // Same error mapping as getData, except that unknown codes show the
                            // generic error string instead of the raw code.
                            when {
                                "user_not_defined".equals(it.errors?.global, false) -> logout(this)
                                "token_invalid".equals(it.errors?.global, false) -> logout(this)
                                "token_expired".equals(it.errors?.global, false) -> logout(this)
                                "token_not_provided".equals(it.errors?.global, false) -> logout(this)
                                "this_account_does_not_exist".equals(
                                    it.errors?.global,
                                    false
                                ) -> logout(this)
                                "validation_error".equals(it.errors?.global, false) -> showToast(
                                    this,
                                    resources.getString(R.string.validation_error)
                                )
                                else -> showToast(this, resources.getString(R.string.someError))
                            }
                        }


                        dissmisLoading(this)

                    },
                    {
                        disposable?.dispose()
                        dissmisLoading(this)
                        showToast(this, resources.getString(R.string.noInternet))
                    }
                )


    }
    // Attaches the side-dish fragments. The slide direction is mirrored when the language is
    // Arabic.
    private fun initSideDishesRecyclers() {
        val enter: Int
        val exit: Int
        if (LocaleManager.getLanguage(this).equals("ar", true)) {
            enter = R.anim.slide_in_right
            exit = R.anim.slide_out_left
        } else {
            enter = R.anim.slide_in_left
            exit = R.anim.slide_out_right
        }
        // Hides the section only when the list exists and is empty; a null list leaves it visible.
        if (dishe?.side_dishes?.size == 0)
            sideDishesLayoutLinear.visibility = View.GONE
        else
            sideDishesLayoutLinear.visibility = View.VISIBLE

        dishe?.side_dishes?.forEach {
            val fragment = SideDishesFragment().newInstance(it)
            fragments.add(fragment)
            // Every fragment goes into the same container as its own back-stack entry, so they
            // stack in list order.
            supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(enter, exit)
                .addToBackStack(null)
                .add(sideDishesLayout.id, fragment)
                .commitAllowingStateLoss()
            // Runs the commit at once, so each fragment is attached before initViews goes on to
            // calcPrice.
            supportFragmentManager.executePendingTransactions()

        }


    }



    // Recomputes the total from the fragments and the base price. For each fragment it collects
    // the selected value ids into sideDishes, copies the values back into dishe, and adds the sum
    // of the selected priced values times quantity. The base price is then added: price when
    // discount is empty, otherwise cost. For example, quantity 2 with selected values 3.0 and 1.5
    // gives 9.0; with discount "10" and cost "20" it adds 40.0, which shows as "49.00" plus the
    // currency.
    fun calcPrice(){
        var price = 0.0

        // A fresh list, so values that were deselected since the last call drop out.
        sideDishes   = mutableListOf()
        fragments.forEach {

            var sideDish = it.sideDisheAfterUpdate
            sideDish?.values?.forEach {
                if (it.status)
                    sideDishes.add(it.id?.toInt())
            }
            // here I should update dish.
            dishe?.side_dishes?.find {
                // Matches by type, and only the first side dish of that type receives the
                // fragment's values.
                it.type == sideDish?.type
            }?.let {
                it.values = sideDish?.values
            }
            // Values without a price add nothing, and a null quantity makes the whole term 0.
            price += (sideDish?.values?.filter { it.status && it.price != null }?.map { it.price?.toDouble()?:0.0 }?.sum()?:0.0)*(quantity?:0)
        }

        if (dishe?.discount?.isEmpty() == true)
            // A null discount fails the isEmpty check, so the cost branch is used.
            price += (dishe?.price?.toDouble()?:0.0) *(quantity?:0)
        else
            price += (dishe?.cost?.toDouble()?:0.0) *(quantity?:0)

        // Locale.ENGLISH keeps "." as the decimal separator whatever the app language. A missing
        // currency prints as "null".
        meals_details_price.text = "${String.format(Locale.ENGLISH,"%.2f",price)} ${dishe?.restaurant?.currency}"

    }

    // Fills the screen from dishe. The order matters: quantity text, then side-dish fragments,
    // then calcPrice, then the listeners that change quantity, then the options list.
    private fun initViews() {



        // The restaurant_name view gets the dish description, the same text as desc.
        restaurant_name.text = dishe?.description
        // Hides the options row only when the dish is loaded and its option list exists and is
        // empty.
        mealsOptionsLinear.visibility = if(dishe != null && dishe?.options?.size == 0)  View.GONE else View.VISIBLE
        desc.text = dishe?.description

        val fav = dishe?.is_favorite
        // Only the exact string "1" counts as a favorite, and this also logs a wishlist event each
        // time the screen fills.
        if (dishe != null && fav == "1") {
                logAddToWishlistEvent(this,Gson().toJson(dishe),dishe?.id,"detail","TRY",dishe?.price?.toDouble() ?: 0.0)
                restaurant_like.isLiked = true
            } else {
                restaurant_like.isLiked = false
            }


        isOpen = dishe?.is_open

        if (isOpen.isNullOrEmpty())
            isOpen = "1"


        // A closed dish disables the button with the market or restaurant wording. Values other
        // than "0" and "1" leave the button as it was.
        if (isOpen == "0"){
            addToBasket.isEnabled = false



            if (App.market)
                addToBasket.text = resources.getString(R.string.market_is_closed)
            else
                addToBasket.text = resources.getString(R.string.restaurant_is_closed)


        }else if (isOpen == "1"){
            addToBasket.isEnabled = true

        }

        // Both callbacks call the same toggle. The server's answer in addRemoveFavorite then sets
        // the final liked state.
        restaurant_like.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton) {
                addRemoveFavorite()
            }

            override fun unLiked(likeButton: LikeButton) {
                addRemoveFavorite()
            }
        })


        // A missing image hides the view; the click listener below is set either way.
        if (dishe?.image.isNullOrEmpty()) {
            meals_details_image.visibility = View.GONE
        } else {
            meals_details_image.loadImage(dishe?.image, R.drawable.d9)
        }

        meals_details_image.setOnClickListener {
            showImage(this, meals_details_image, dishe?.image)
        }
        meals_details_name.text = dishe?.title

        // This first price text uses cost and the generic currency string. calcPrice a few lines
        // below replaces it with the total and the restaurant's currency.
        meals_details_price.text = "${String.format(Locale.ENGLISH,"%.2f",dishe?.cost?.toDouble())} ${resources.getString(R.string.currency)}"

        // Any discount string other than exactly "0.0" shows the original price struck through.
        // Assigning paintFlags replaces all earlier flags with strike-through alone.
        if (dishe?.discount != "0.0"){
            price.text = "${String.format(Locale.ENGLISH,"%.2f",dishe?.price?.toDouble())} ${dishe?.restaurant?.currency}"
            price.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        // The elvis is evaluated before ==, so a discount that parses to zero, such as "0.00",
        // hides the container, as do null and empty.
        if (dishe?.discount.isNullOrEmpty() || dishe?.discount?.toFloat() ?: 0.0f == 0.0f){
            discountContainer.visibility = View.GONE
        }else{
            discountContainer.visibility = View.VISIBLE
        }



        quantity_text.text = quantity.toString()
        initSideDishesRecyclers()

        calcPrice()

        // Quantity only changes through these two buttons, and each change is followed by
        // calcPrice and a new text.
        increase.setOnClickListener {
            // Quantity can go up only while it is below dish_maximum_order; a dish without one
            // has no limit.
            if ((quantity ?: 0) < (dishe?.dish_maximum_order?.toInt() ?: Int.MAX_VALUE)) {
                quantity = quantity?.plus(1)
                calcPrice()
                quantity_text.text = quantity.toString()
            }else{
                showToast(this@OrderActivity, resources.getString(R.string.Maximum_order_exceeded),ToastableType.Warning)

            }

        }
        // The elvis binds tighter than >, so the test is (quantity or 0) > 1, and quantity never
        // goes below 1 this way.
        minus.setOnClickListener {
            if (quantity ?: 0 > 1) {
                quantity = quantity?.minus(1)
                calcPrice()
                quantity_text.text = quantity.toString()
            }
        }
        // Needs a logged-in user, otherwise it shows the login prompt. In edit mode it updates the
        // cart line; otherwise it adds the dish and logs an event, whose kind depends on the dish
        // being a favorite. The events are logged as soon as the request starts, before the server
        // replies.
        addToBasket.setOnClickListener {



            if (com.norsaria.jo3an.utils.getUser() != null){
                if (isEdit){
                    updateItem()
                }else {
                    addCart()
                    if (dishe?.is_favorite == "1"){
                        if (dishe!= null &&  dishe?.price != null) {
                            Log_WishlistProductAddedtoCart(this@OrderActivity,dishe?.id.toString(),dishe?.title.toString(),dishe?.restaurant?.title.toString(),quantity.toString(),"TRY",dishe?.price?.toDouble()!!)
                            IntercomLogWishlistProductAddedtoCart(this@OrderActivity,dishe?.id.toString(),dishe?.title.toString(),dishe?.restaurant?.title.toString(),quantity.toString(),"TRY",dishe?.price?.toDouble()!!)
                        }


                    }else {
                        if (dishe!= null &&  dishe?.price != null) {
                            Log_ProductAdded(this@OrderActivity,dishe?.id.toString(),dishe?.title.toString(),dishe?.restaurant?.title.toString(),quantity.toString(),"TRY",dishe?.price?.toDouble()!!)
                            IntercomLogProductAdded(this@OrderActivity,dishe?.id.toString(),dishe?.title.toString(),dishe?.restaurant?.title.toString(),quantity.toString(),"TRY",dishe?.price?.toDouble()!!)
                        }

                    }
                }
            }else{
                showLogIn(this,addToBasket)
            }
        }

        // The options list is built after the listeners, and changeOptionState rebuilds it on
        // every toggle.
        initOptionsRecycler()

        // The product-view events are logged every time initViews runs, and only for a dish that
        // has a price.
        if (dishe!= null &&   dishe?.price != null) {
            Log_ProductViewed(
                this,
                dishe?.id.toString(),
                dishe?.title.toString(),
                dishe?.restaurant?.title.toString(),
                "TRY",
                dishe?.price?.toDouble()!!
            )
            IntercomLogProductViewed(
                this,
                dishe?.id.toString(),
                dishe?.title.toString(),
                dishe?.restaurant?.title.toString(),
                "TRY",
                dishe?.price?.toDouble()!!
            )
        }

        // Shares a plain-text string that holds the restaurant id as branch_id and the dish id,
        // through the system chooser.
        fab_ao_share_restaurant.setOnClickListener {



            val restId = dishe?.restaurant?.id
            val id = dishe?.id


            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://dishes.example/share/dish?branch_id=$restId&dish_id=$id")
            sendIntent.type = "text/plain"
            // A null title leaves the chooser heading to the platform.
            val  shareIntent = Intent.createChooser(sendIntent, null)
            startActivity(shareIntent)





        }



    }

    // Toggles the favorite on the server for type "DISH", sending "0" when the dish id is missing.
    // After success, only the result "added_to_favorite_successfully" (any case) marks the dish
    // liked; any other success result marks it unliked.
    private fun addRemoveFavorite() {
        if (com.norsaria.jo3an.utils.getUser() != null){


                // Kept in a local so a quick second tap does not overwrite another subscription.
                // onDestroy does not dispose it.
                var lDisposable: Disposable? = null
                lDisposable =
                    ApiService.create()
                        .addRemoveFavorite("DISH", dishe?.id?:"0", dishe?.restaurant?.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .distinctUntilChanged()
                        .subscribe(
                            {
                                lDisposable?.dispose()
                                if ("success".equals(it.message, false)) {
                                    if ("added_to_favorite_successfully".equals(it.data?.result, true)) {
                                        restaurant_like.isLiked = true
                                        // Kept in step with the server so the basket button logs
                                        // the right event.
                                        dishe?.is_favorite = "1"
                                        if (dishe!= null &&   dishe?.price != null) {
                                            Log_ProductAddedtoWishlist(this,dishe?.id.toString(),dishe?.title.toString(),dishe?.restaurant?.title.toString(),"TRY",dishe?.price?.toDouble()!!,)
                                            IntercomLogProductAddedtoWishlist(this,dishe?.id.toString(),dishe?.title.toString(),dishe?.restaurant?.title.toString(),"TRY",dishe?.price?.toDouble()!!,)

                                        }
                                    } else {
                                        restaurant_like.isLiked = false
                                        dishe?.is_favorite = "0"
                                        if (dishe!= null &&   dishe?.price != null) {
                                            Log_ProductRemovedfromWishlist(this,dishe?.id.toString(),dishe?.title.toString(),dishe?.restaurant?.title.toString(),"TRY",dishe?.price?.toDouble()!!,)
                                            IntercomLogProductRemovedfromWishlist(this,dishe?.id.toString(),dishe?.title.toString(),dishe?.restaurant?.title.toString(),"TRY",dishe?.price?.toDouble()!!,)

                                        }
                                    }
                                } else {
                                    // Same account and validation handling as the loaders, plus a
                                    // toast for the permission error.
                                    when {
                                        "user_not_defined".equals(it.errors.global, false) -> logout(this)
                                        "token_invalid".equals(it.errors.global, false) -> logout(this)
                                        "token_expired".equals(it.errors.global, false) -> logout(this)
                                        "token_not_provided".equals(it.errors.global, false) -> logout(this)
                                        "this_account_does_not_exist".equals(
                                            it.errors.global,
                                            false
                                        ) -> logout(this)
                                        "validation_error".equals(it.errors.global, false) -> showToast(
                                            this,
                                            resources.getString(R.string.validation_error)
                                        )
                                        "you_do_not_have_permission_to_do_this".equals(
                                            it.errors.global,
                                            false
                                        ) -> showToast(
                                            this,
                                            resources.getString(R.string.you_do_not_have_permission_to_do_this)
                                        )
                                        else -> showToast(this, resources.getString(R.string.someError))
                                    }
                                }
                            },
                            {
                                lDisposable?.dispose()
                                showToast(this, resources.getString(R.string.noInternet))
                            }
                        )



        }else{
            // A guest gets the login prompt anchored to the like button, and no request is sent.
            showLogIn(this,restaurant_like)

        }


    }

     // Sends the dish, the current options and sideDishes lists, quantity, branch and delivery
     // type to the cart. deliveryType is recomputed here from areaDelivery, so only areaDelivery
     // carries the takeaway choice from dialogOrderType. Success handling is left to
     // AddCartResultConsumer, which receives this activity and the holder.
     fun addCart() {

        deliveryType = if (areaDelivery) "DELIVERY" else "TAKEAWAY"
        val orderCartBody = OrderCartResult(dishe?.id, options, sideDishes, quantity, branchId, deliveryType)
        // A Kotlin reference box, so the consumer and the error lambda can reach the subscription
        // after subscribe returns and the element has been set.
        val ref = Ref.ObjectRef<Disposable?>()
        ref.element =
            ApiService.create()
                .addToCart(orderCartBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(AddCartResultConsumer(this, ref),
                    {
                        // Any failure disposes the subscription and is shown as no internet.
                        ref.element?.dispose()
                        showToast(this,resources.getString(R.string.noInternet))
                    }
                )
    }

    // Sends the cart dish id with the current options, sideDishes and quantity; no branch or
    // delivery type goes with it.
    private fun updateItem(){

        // A local that hides the field of the same name, so onDestroy does not dispose this
        // request.
        var disposable : Disposable? =null
        val body = UpdateItem(itemId,options,sideDishes,quantity)
        disposable =
            ApiService.create()
                .updateItem(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(
                    {
                        // finish() does not stop this block, so the log, refresh and refreshDishes
                        // calls after it still run. getNav is called only when the current
                        // displayed activity is a MainActivity.
                        if ("success".equals(it.message, false) ) {
                            showToast(this,resources.getString(R.string.update_success),ToastableType.Success)
                            (App.currentDisplayedActivity as? MainActivity)?.getNav()
                            finish()
                            Log_OrderUpdated(this,"TRY",dishe?.id,dishe?.restaurant?.id,"",dishe?.cost)
                            IntercomLogOrderUpdated(this,"TRY",dishe?.id.toString(),dishe?.restaurant?.id.toString(),"",dishe?.cost.toString())
                            refresh(this)
                            refreshDishes(this)
                        }else{
                            when {
                                "the_selected_restaurant_does_not_deliver_to_your_location".equals(it.errors?.global, false) ->{
                                    // Opens the takeaway dialog, whose confirm empties the cart
                                    // and adds this dish again through addCart.
                                    dialogOrderType()
                                }

                                "exceeded_the_dish_maximum_order".equals(it.errors?.global, false) -> showToast(
                                    this,
                                    resources.getString(R.string.Maximum_order_exceeded)
                                )
                                "this_dish_is_not_currently_available".equals(it.errors?.global, false) ->
                                    showToast(
                                        this,
                                        resources.getString(R.string.sorry_this_meal_is_no_longer_available)
                                    )


                                "the_selected_restaurant_is_not_currently_available_please_try_again_later_or_choose_a_different_one".equals(it.errors?.global, false) ->
                                    showToast(
                                        this,
                                        resources.getString(R.string.this_restaurant_is_closed_at_this_time_of_the_day)
                                    )


                                "user_has_no_addresses".equals(it.errors?.global, false) -> showToast(this,resources.getString(R.string.pleaseSelectAddress))

                                "cart_already_has_dishes_from_another_restaurant".equals(it.errors?.global, false) ->
                                    showToast(
                                        this,
                                        resources.getString(R.string.cart_already_has_dishes_from_another_restaurant)
                                    )
                                "user_not_defined".equals(it.errors?.global, false) -> logout(this)
                                "token_invalid".equals(it.errors?.global, false) -> logout(this)
                                "token_expired".equals(it.errors?.global, false) -> logout(this)
                                "token_not_provided".equals(it.errors?.global, false) -> logout(this)
                                "this_account_does_not_exist".equals(it.errors?.global, false) -> logout(this)
                                "validation_error".equals(it.errors?.global, false) -> showToast(this,resources.getString(R.string.validation_error))
                                else ->  showToast(this,resources.getString(R.string.someError))

                            }


                        }
                        // Disposed after both branches have handled the reply.
                        disposable?.dispose()

                    },
                    {
                        disposable?.dispose()

                        showToast(this,resources.getString(R.string.noInternet))

                    }
                )





    }

    // Warning dialog that runs click when the user confirms. The body text depends on market mode.
    fun confirmOrderDialog( click: () -> Unit) {
        val builder = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)

        val dialogView = layoutInflater.inflate(R.layout.dialog_delete_confirmation,null)
        builder.setView(dialogView)
        val alertDialog = builder.create()
        // Not cancelable, so taps outside are ignored; the back key is handled by the key listener
        // below.
        alertDialog.setCancelable(false)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The transparent window background lets the inflated layout draw its own shape.
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        val title = dialogView.findViewById<TextView>(R.id.title)
        val body = dialogView.findViewById<TextView>(R.id.body)

        title.text = resources.getString(R.string.Warning)
        body.text = if (App.market) resources.getString(R.string.WarningMsg3) else resources.getString(R.string.WarningMsg)



        dialogView.findViewById<Button>(R.id.confirm).setOnClickListener {
            // Confirm and back both call revealShow with false and the dialog, and confirm then
            // runs click.
            revealShow(this, addToBasket, dialogView, false, alertDialog)
            click()



        }

        dialogView.findViewById<Button>(R.id.back).setOnClickListener {
            revealShow(this, addToBasket, dialogView, false, alertDialog)
        }

        // On show, revealShow gets true and no dialog.
        alertDialog.setOnShowListener { dialog ->
            revealShow(this, addToBasket, dialogView, true, null)
        }
        // Back is consumed and takes the same closing path as the back button; other keys return
        // false and pass on.
        alertDialog.setOnKeyListener { dialog, keyCode, _ ->
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                revealShow(this, addToBasket, dialogView, false, alertDialog)
                return@setOnKeyListener true
            }
            false
        }


        alertDialog.show()
    }
    // Takeaway prompt shown when the branch does not deliver. Its radio buttons are preselected
    // from deliveryType and then hidden, so confirm uses that preselection. Confirming sets
    // takeaway mode, empties the cart through deleteCart and starts the closing animation.
    fun dialogOrderType() {
        val builder = AlertDialog.Builder(this, R.style.MyAlertDialogStyle)

        val dialogView = layoutInflater.inflate(R.layout.dialog_order_type,null)
        builder.setView(dialogView)
        val alertDialog = builder.create()
        alertDialog.setCancelable(false)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val title = dialogView.findViewById<TextView>(R.id.title)
        val body = dialogView.findViewById<TextView>(R.id.body)
        val takeAway = dialogView.findViewById<RadioButton>(R.id.TAKEAWAY)
        val delivery = dialogView.findViewById<RadioButton>(R.id.DELIVERY)
        // In edit mode addCart has not run, so deliveryType is still its initial "DELIVERY" here.
        when (deliveryType) {
            "DELIVERY" -> {
                delivery.isChecked = true
            }
            "TAKEAWAY" -> {
                takeAway.isChecked = true
            }
        }

        // Both radios are hidden, so the user cannot change the preselected choice.
        delivery.visibility = View.GONE
        takeAway.visibility = View.GONE
        if (App.market) {
            body.text = resources.getString(R.string.Do_you_want_to_continue_ordering_and_receiving_the_order_from_the_market)
            title.text = resources.getString(R.string.market_not_deliver_in_your_area)
            takeAway.text = resources.getString(R.string.TAKEAWAY3)
        } else {
            body.text = resources.getString(R.string.Do_you_want_to_continue_ordering_and_receiving_the_order_from_the_restaurant)
            title.text = resources.getString(R.string.restaurant_not_deliver_in_your_area)
            takeAway.text = resources.getString(R.string.TAKEAWAY2)

        }

        dialogView.findViewById<Button>(R.id.confirm).setOnClickListener {
            var deliveryType = "DELIVERY"
            if (takeAway.isChecked) {
                deliveryType = "TAKEAWAY"
            } else if (delivery.isChecked) {
                deliveryType = "DELIVERY"
            } else {
                showToast(this, getString(R.string.mainPleaseSelectType))
                return@setOnClickListener
            }
            this.deliveryType = deliveryType
            // The dialog offers the order as takeaway, so addCart sends TAKEAWAY from now on.
            areaDelivery = false
            // deleteCart adds the dish again only after the server confirms the cart was emptied.
            deleteCart()
            revealShow(this, addToBasket, dialogView, false, alertDialog)



        }

        dialogView.findViewById<Button>(R.id.back).setOnClickListener {
            revealShow(this, addToBasket, dialogView, false, alertDialog)
        }

        alertDialog.setOnShowListener { dialog ->
            revealShow(this, addToBasket, dialogView, true, null)
        }
        alertDialog.setOnKeyListener { dialog, keyCode, _ ->
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                revealShow(this, addToBasket, dialogView, false, alertDialog)
                return@setOnKeyListener true
            }
            false
        }


        alertDialog.show()
    }

    // Empties the whole cart with the arguments "all" and "". On success it calls addCart, so this
    // dish becomes the only item, and the loader is hidden after that request has started.
    fun deleteCart() {
        showLoading(this)
        var disposable : Disposable? =null
        // Catches only what is thrown while building or subscribing; request failures go to the
        // error lambda.
        try {

            disposable =
                ApiService.create()
                    .deleteCart(
                        "all", ""
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .subscribe(
                        {
                            disposable?.dispose()

                            if ("success".equals(it.message, false)) {

                               addCart()

                            } else {
                                // Unknown codes get the generic toast, and the account codes log
                                // out.
                                when {
                                    "the_selected_restaurant_does_not_deliver_to_your_location".equals(
                                        it.errors.global,
                                        false
                                    ) -> {
                                        // No message is shown for this error
                                    }
                                    "user_not_defined".equals(
                                        it.errors.global,
                                        false
                                    ) -> logout(this)
                                    "token_invalid".equals(it.errors.global, false) -> logout(this)
                                    "token_expired".equals(it.errors.global, false) -> logout(this)
                                    "token_not_provided".equals(it.errors.global, false) -> logout(
                                        this
                                    )
                                    "this_account_does_not_exist".equals(
                                        it.errors.global,
                                        false
                                    ) -> logout(this)
                                    "validation_error".equals(
                                        it.errors.global,
                                        false
                                    ) -> showToast(this, resources.getString(R.string.validation_error))
                                    else -> showToast(this, resources.getString(R.string.someError))
                                }
                            }

                            dissmisLoading(this)


                        },
                        {
                            dissmisLoading(this)
                            disposable?.dispose()

                            showToast(this, resources.getString(R.string.noInternet))

                        }
                    )
        }catch (e:Throwable){
            Log.e("Error:",e.stackTrace.toString())
        }    }

    // Adds or removes the id, sets is_included on the option whose id string matches, then
    // rebuilds the list. For example, checking id 7 adds 7 and sets option "7" to included.
    // calcPrice counts only side dishes and the base price, so this leaves the shown total
    // unchanged.
    private fun changeOptionState(id: Int, status: Boolean){
        if (status) options.add(id) else options.remove(id)

        dishe?.options?.forEach {
            if (it.id == id.toString())
                it.is_included = status
        }
        initOptionsRecycler()
    }

    // Builds a new adapter over dishe.options on each call, with a callback that feeds back into
    // changeOptionState.
    private fun initOptionsRecycler() {
        val adapter =  MealsOptionsAdapter(dishe?.options,this@OrderActivity){id,status->
            changeOptionState(id,status)

        }

        val mealsOptionsLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        meals_options.layoutManager = mealsOptionsLayoutManager
        // No item animator, so swapping in a new adapter redraws without change animations.
        meals_options.itemAnimator = null
        meals_options.adapter = adapter

    }





    override fun onDestroy() {
        super.onDestroy()
        // Disposes only the loader subscription held in the field.
        disposable?.dispose()

    }
    // super pops a side-dish fragment if one is on the back stack. finish then closes the screen
    // anyway, so back always leaves this activity.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

}
