/*
 * Shows the signed-in user's saved addresses as a paged list and lets the user make one the
 * default, edit one, delete one or start a new one. onViewCreated reads the arguments, wires the
 * views, builds an adapter over the shared `data` list, then calls getData, which appends each
 * fetched page to that list and notifies the adapter. Row callbacks from the adapter go to
 * changeDefault, edit and delete. Edit and new-address flows open AddressesLocationFragment in
 * content_frame2. getData and delete share the `disposable` field, so starting one cancels any
 * request still held there.
 */
package com.norsaria.jo3an.main.addresses

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ActivationResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.addresses.model.AddressModel
import com.norsaria.jo3an.main.addresses.model.AddressesList
import com.norsaria.jo3an.main.basket.BasketFragment
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.ToastableType
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.dissmisLoading
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.logout
import com.norsaria.jo3an.utils.pagination
import com.norsaria.jo3an.utils.removeAllFragmentExceptTheBasicFragment
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.removeLastFragment
import com.norsaria.jo3an.utils.revealShow
import com.norsaria.jo3an.utils.SaveUser
import com.norsaria.jo3an.utils.showLoading
import com.norsaria.jo3an.utils.showToast

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.dialog_delete_confirmation.view.confirm
import kotlinx.android.synthetic.main.fragment_my_addresses.view.*

class MyAddressesFragment : Fragment() {
    // Inflated layout, assigned in onCreateView; every view lookup goes through it, so it must not
    // be read before then.
    private lateinit var root: View
    // Set in onViewCreated by casting the host activity, so this fragment only works when hosted
    // by MainActivity.
    private lateinit var mainActivity: MainActivity

    private var addressesLocationFragment: AddressesLocationFragment? = null
    private var basketFragment: BasketFragment? = null
    private var disposable: Disposable? = null

    // The adapter holds this same list instance, so any change here must be followed by the
    // matching adapter notify call to keep rows in sync.
    private var data = mutableListOf<AddressesList.Data.Addresse>()
    private var model = AddressModel()
    // Set to true when an editor screen is opened and reset to false in initNewItem.
    private var isViable = false
    // Taken from the "edit" argument; while true, each successful page load opens the editor for
    // the default address.
    private var editHome = false
    // Updated from the server's more_available flag on each page; the scroll-pagination callback
    // only fetches another page while this is true.
    private var canLoadMore = false
    // Sent as the source query parameter and compared with "CART" after a default change, to
    // decide where to navigate next.
    private var sourceCart = ""
    // One-based page number for the addresses request; pagination increments it, and getData
    // resets it to 1 whenever the list is empty.
    private var currentPage = 1
    private var user: ActivationResult.Data.User? = ActivationResult.Data.User()

    // Called on an existing instance but returns a new fragment; the "source" and "edit" keys
    // stored here are read back in onViewCreated.
    fun newInstance(cart: String, edit: Boolean = false): MyAddressesFragment {
        val f = MyAddressesFragment()
        val args = Bundle()
        args.putString("source", cart)
        args.putBoolean("edit", edit)
        f.arguments = args
        return f
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after the super call removes everything written to the bundle, including what
        // the superclass stored, so nothing from this fragment is restored later.
        outState.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        root = inflater.inflate(R.layout.fragment_my_addresses, container, false)
        // The layout is inflated with attachToRoot false, so it has no parent yet and its rootView
        // is the inflated view itself.
        return root.rootView
    }

    override fun onAttach(context: Context) {
        // The superclass is attached with the context returned by LocaleManager.setLocale rather
        // than the raw one.
        super.onAttach(LocaleManager.setLocale(context))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: mainActivity must be set before market and initViews use it, and
        // initRecycler must install the adapter before getData's results call notify on it.
        user = getUser()
        mainActivity = activity as MainActivity
        market()
        sourceCart = arguments?.getString("source", "") ?: ""
        editHome = arguments?.getBoolean("edit", false) ?: false
        basketFragment = BasketFragment()
        initViews()
        initRecycler()
        getData()
    }

    // Picks the toolbar color from the App.market flag: the market color when set, otherwise
    // colorPrimary.
    private fun market() {
        if (App.market)
            root.toolbar.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.market))
        else
            root.toolbar.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.colorPrimary))
    }

    private fun getData() {
        // An empty list means a fresh load (first open, pull-to-refresh or initNewItem), so paging
        // restarts from page 1.
        if (data.isEmpty())
            currentPage = 1
        hideKeyboard(mainActivity)
        // Cancels any list or delete request still running, so that only the newest request can
        // update `data`.
        disposable?.dispose()
        disposable = ApiService.create()
            .addresses(BaseApi.url + "v2/addresses?source=$sourceCart&page=$currentPage")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                when (it.message) {
                    "success" -> {
                        // Only the exact string "1" enables further paging; a null data object or
                        // any other value stops it.
                        canLoadMore = it.data?.more_available == "1"
                        val startLength = data.size
                        // A missing addresses array is treated as an empty page, so the list stays
                        // unchanged.
                        data.addAll(it.data?.addresses ?: arrayListOf())
                        // Runs on every successful page while the flag is set, so the editor opens
                        // using the default address found among the rows loaded so far.
                        if (editHome)
                            editHome()
                        // A first page redraws everything; later pages insert only the new range.
                        // Example: 10 rows held and a page of 10 arrives, giving
                        // notifyItemRangeInserted(10, 10).
                        if (startLength == 0)
                            root.recycler.adapter?.notifyDataSetChanged()
                        else
                            root.recycler.adapter?.notifyItemRangeInserted(
                                startLength,
                                it.data?.addresses?.size ?: 0
                            )
                    }
                    else -> {
                        // Server error codes for a missing user, a token problem or a missing
                        // account all log the user out; a validation error shows its own message;
                        // anything else shows a generic error.
                        when (it.errors?.global) {
                            "user_not_defined" -> logout(mainActivity)
                            "token_invalid" -> logout(mainActivity)
                            "token_expired" -> logout(mainActivity)
                            "token_not_provided" -> logout(mainActivity)
                            "this_account_does_not_exist" -> logout(mainActivity)
                            "validation_error" -> showToast(
                                mainActivity,
                                resources.getString(R.string.validation_error)
                            )
                            else -> showToast(
                                mainActivity,
                                resources.getString(R.string.someError)
                            )
                        }
                    }
                }
                // Each request disposes its own subscription once its single result has been
                // handled; a newer request has already disposed the older one before starting.
                disposable?.dispose()
                dismissLoading()
            }, {
                disposable?.dispose()
                dismissLoading()
                // The error callback covers transport failures and shows the no-internet message
                // whatever the cause.
                showToast(mainActivity, resources.getString(R.string.noInternet))
            })
    }

    private fun initViews() {

        root.back.setOnClickListener {
            removeLastFragment(mainActivity)
        }

        root.swipeRefreshLayout.setOnRefreshListener {

            // Clearing first makes getData treat this as a fresh load and reset to page 1.
            data.clear()
            root.recycler.adapter?.notifyDataSetChanged()
            showLoading()
            getData()

            // The swipe spinner is stopped at once; progress is then shown by the loading_section
            // overlay until getData's callback hides it.
            root.swipeRefreshLayout.isRefreshing = false
        }

        // The four title rows each open a new-address screen, passing 3, 2, 1 or 0 as the index
        // argument.
        root.linerAddressTitle5.setOnClickListener {
            this.applyIfLocationEnabled(3)
        }

        root.linerAddressTitle4.setOnClickListener {
            this.applyIfLocationEnabled(2)
        }

        root.linerAddressTitle3.setOnClickListener {
            this.applyIfLocationEnabled(1)
        }

        root.linerAddressTitle2.setOnClickListener {
            this.applyIfLocationEnabled(0)
        }
    }

    // Drops any edit model and the loaded rows, then reloads from page 1, because the list is now
    // empty.
    private fun initNewItem() {
        isViable = false
        model = AddressModel()
        data.clear()
        getData()
    }

    // Opens the location screen in create mode (edit false, empty JSON) with the given index, and
    // records it as MainActivity's current fragment.
    private fun applyIfLocationEnabled(index: Int) {
        addressesLocationFragment = AddressesLocationFragment().newInstance(sourceCart, false, index, "")
        addFragment(
            mainActivity,
            R.id.content_frame2,
            addressesLocationFragment as Fragment,
            "MyAddressesFragment"
        )
        MainActivity.currentFragment = addressesLocationFragment as Fragment
    }

    private fun changeActivation(position: Int) {
        changeDefault(position)
    }

    // Asks the server to make the tapped address the default, then saves it into the stored user
    // and navigates away.
    private fun changeDefault(position: Int) {
        hideKeyboard(mainActivity)
        showLoading(mainActivity)
        // Clamp to the last item when the position is past the end of the list
        var myPosition = position
        // Example: with 5 rows loaded and position 7, the request uses row 4.
        if (position >= data.size)
            myPosition = data.size - 1

        // A local variable, not the field, so getData and delete cannot cancel this request and
        // this request does not cancel theirs.
        var disposable: Disposable? = null
        disposable = ApiService.create()
            .makeDefault(data[myPosition].id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe({
                disposable?.dispose()
                dismissLoading()
                when (it.message) {
                    "success" -> {
                        // The saved user copy is updated only after the server confirms, so the
                        // stored default matches the server.
                        user?.address = data[myPosition]
                        SaveUser(user)
                        // Coming from the cart, the fragment stack is cleared, MainActivity is
                        // started again and a new BasketFragment is shown in content_frame with
                        // icon "2" active. From anywhere else, this fragment is just removed and
                        // MainActivity is started.
                        if (sourceCart == "CART") {
                            removeAllFragmentExceptTheBasicFragment(mainActivity)
                            mainActivity.startActivity(
                                Intent(
                                    mainActivity,
                                    MainActivity::class.java
                                )
                            )
                            basketFragment = BasketFragment()
                            mainActivity.changeActiveIcon("2")

                            addFragment(
                                mainActivity,
                                R.id.content_frame,
                                basketFragment as Fragment,
                                "BasketFragment"
                            )
                            MainActivity.currentFragment = basketFragment as Fragment
                        } else {
                            removeFragment(mainActivity, this)
                            mainActivity.startActivity(Intent(mainActivity, MainActivity::class.java))
                        }
                    }
                    else -> {
                        when (it.errors?.global) {
                            "user_not_defined" -> logout(mainActivity)
                            "token_invalid" -> logout(mainActivity)
                            "token_expired" -> logout(mainActivity)
                            "token_not_provided" -> logout(mainActivity)
                            "this_account_does_not_exist" -> logout(mainActivity)
                            "validation_error" -> showToast(
                                mainActivity,
                                resources.getString(R.string.validation_error)
                            )
                            else -> showToast(
                                mainActivity,
                                resources.getString(R.string.someError)
                            )
                        }
                    }
                }
                // Both loading indicators are hidden: the activity-level one shown at the start
                // and the fragment overlay.
                dissmisLoading(mainActivity)
                // Redraws only the affected row so its default marker reflects the outcome.
                root.recycler.adapter?.notifyItemChanged(myPosition)
            }, {
                // On failure every row is redrawn, because the tapped row may already show a
                // change the server never made.
                root.recycler.adapter?.notifyDataSetChanged()
                disposable?.dispose()
                dissmisLoading(mainActivity)
                dismissLoading()
                showToast(mainActivity, resources.getString(R.string.noInternet))
            })
    }

    // Copies the tapped row into an AddressModel, with the unused slots set to false and four
    // empty strings, and passes it as JSON to the location screen in edit mode with index 9.
    private fun edit(position: Int) {
        isViable = true
        val oldAddress = data[position]
        model = AddressModel(
            oldAddress.name,
            oldAddress.title,
            oldAddress.address,
            oldAddress.postal_code,
            oldAddress.longitude,
            oldAddress.latitude,
            oldAddress.phone_number,
            oldAddress.email,
            oldAddress.type,
            oldAddress.id,
            oldAddress.address_description,
            false,
            "", "", "", "",
            oldAddress.building,
            oldAddress.floor,
            oldAddress.apartment,
            oldAddress.completed,
            oldAddress.more_details
        )

        addressesLocationFragment = AddressesLocationFragment().newInstance(sourceCart, true, 9, Gson().toJson(model))
        addFragment(
            mainActivity,
            R.id.content_frame2,
            addressesLocationFragment as Fragment,
            "MyAddressesFragment"
        )
        MainActivity.currentFragment = addressesLocationFragment as Fragment
    }

    // Builds the edit model from the row flagged default; if several are flagged, the last one
    // wins, and if none is, `model` keeps its previous value.
    private fun editHome(){
        isViable = true
        for (address in data)
            if (address.default) {
                model = AddressModel(
                    address.name,
                    address.title,
                    address.address,
                    address.postal_code,
                    address.longitude,
                    address.latitude,
                    address.phone_number,
                    address.email,
                    address.type,
                    address.id,
                    address.address_description,
                    false,
                    "", "", "", "",
                    address.building,
                    address.floor,
                    address.apartment,
                    address.completed,
                    address.more_details
                )
            }

        addressesLocationFragment = AddressesLocationFragment().newInstance(sourceCart, true, 9, Gson().toJson(model))
        addFragment(
            mainActivity,
            R.id.content_frame2,
            addressesLocationFragment as Fragment,
            "MyAddressesFragment"
        )
        MainActivity.currentFragment = addressesLocationFragment as Fragment
    }

    // The default address can never be deleted; any other row is deleted only after the user
    // confirms in the dialog.
    private fun delete(position: Int) {
        if (data[position].default)
            showToast(mainActivity, resources.getString(R.string.you_can_not_delete_default_address))
        else {
            deleteConfirmation {
                hideKeyboard(mainActivity)
                showLoading()
                disposable?.dispose()
                disposable = ApiService.create()
                    .deleteAddress(BaseApi.url + "v2/addresses/delete?address_id=${data[position].id}")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .distinctUntilChanged()
                    .subscribe({
                        disposable?.dispose()
                        dismissLoading()
                        when (it.message) {
                            "success" -> {
                                showToast(
                                    mainActivity,
                                    resources.getString(R.string.deleteAddressSuccessfully),
                                    ToastableType.Success
                                )
                                // After removing the row, the stored user's address is set to the
                                // remaining default row; if none is flagged, the stored address is
                                // left unchanged.
                                data.removeAt(position)
                                for (address in data)
                                    if (address.default) {
                                        user?.address = address
                                        SaveUser(user)
                                    }
                                // A single-row removal keeps the positions of the other rows valid
                                // for their click callbacks.
                                root.recycler.adapter?.notifyItemRemoved(position)
                            }
                            else -> {
                                when (it.errors?.global) {
                                    "user_not_defined" -> logout(mainActivity)
                                    "token_invalid" -> logout(mainActivity)
                                    "token_expired" -> logout(mainActivity)
                                    "token_not_provided" -> logout(mainActivity)
                                    "this_account_does_not_exist" -> logout(
                                        mainActivity
                                    )
                                    "validation_error" -> showToast(
                                        mainActivity,
                                        resources.getString(R.string.validation_error)
                                    )
                                    else -> showToast(
                                        mainActivity,
                                        resources.getString(R.string.someError)
                                    )
                                }
                            }
                        }
                    }, {
                        disposable?.dispose()
                        dismissLoading()
                        showToast(mainActivity, resources.getString(R.string.noInternet))
                    })
            }
        }
    }

    // Shows a non-cancelable confirmation dialog with a transparent background. Confirm, the
    // dialog's own back button and the hardware back key all call revealShow with false and the
    // dialog to animate it closed; only confirm then runs onConfirm.
    private fun deleteConfirmation(onConfirm: () -> Unit) {
        val mBuilder = AlertDialog.Builder(mainActivity, R.style.MyAlertDialogStyle)
        val mView = layoutInflater.inflate(R.layout.dialog_delete_confirmation, null)
        mBuilder.setView(mView)
        val alertDialog = mBuilder.create()
        alertDialog.setCancelable(false)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        mView.confirm.setOnClickListener {
            revealShow(mainActivity, root.recycler, mView, false, alertDialog)
            onConfirm()
        }

        mView.findViewById<Button>(R.id.back).setOnClickListener {
            revealShow(mainActivity, root.recycler, mView, false, alertDialog)
        }

        // Opening animation runs once the dialog is shown, with no dialog to dismiss.
        alertDialog.setOnShowListener {
            revealShow(mainActivity, root.recycler, mView, true, null)
        }

        alertDialog.setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                // Returning true consumes the back key, so the dialog closes only through the
                // animation and not by default dismissal.
                KeyEvent.KEYCODE_BACK -> {
                    revealShow(
                        mainActivity,
                        root.recycler,
                        mView,
                        false,
                        alertDialog
                    ); true; }
                else -> false
            }
        }
        alertDialog.show()
    }


    private fun initRecycler() {
        // The adapter gets the shared `data` list and one callback each for the default, edit and
        // delete actions, each given the row position.
        val adapter = AddressesAdapter(
            data,
            mainActivity,
            { position -> changeActivation(position) },
            { position -> edit(position) },
            { position -> delete(position) }
        )
        val layoutManager = LinearLayoutManager(mainActivity)
        root.recycler.layoutManager = layoutManager
        // Item animations are off, so range inserts and removals apply without animation.
        root.recycler.itemAnimator = null
        root.recycler.adapter = adapter
        // On reaching the end of the list the next page is requested, but only when the last
        // response said more were available.
        root.recycler.pagination(layoutManager, {
            if (canLoadMore) {
                currentPage++
                getData()
            }
        })
    }

    override fun onDestroy() {
        // Cancels whichever list or delete request is still held in the shared field.
        disposable?.dispose()
        super.onDestroy()
    }

    internal fun showLoading() {
        root.loading_section.visibility = View.VISIBLE
    }

    internal fun dismissLoading() {
        // INVISIBLE rather than GONE keeps the overlay's space in the layout.
        root.loading_section.visibility = View.INVISIBLE
    }

}
