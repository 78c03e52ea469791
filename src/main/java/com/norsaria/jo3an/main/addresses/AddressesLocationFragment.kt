/*
 * Shows a form for creating or updating one address and sends it to the server. Arguments from
 * newInstance carry the mode, a type index, the source screen and an optional address as JSON.
 * onViewCreated decodes that JSON into model before initView runs, because the edit-mode fill and
 * the text watchers both read and write that object. The area list lives in a bottom sheet and is
 * fetched page by page into dataArea, guided by currentPage and canLoadMore. The ok button runs
 * createAndEdit, which checks the required fields and calls the create or update endpoint; on
 * success the stored user is saved and MainActivity is started again, with the basket opened when
 * the source was "CART".
 */
package com.norsaria.jo3an.main.addresses

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.mcxiaoke.koi.ext.KoiTextWatcher
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ActivationResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.addresses.model.AddressModel
import com.norsaria.jo3an.main.addresses.model.Area
import com.norsaria.jo3an.main.basket.BasketFragment
import com.norsaria.jo3an.utils.*
import com.norsaria.jo3an.utils.component.spinner.NorsariaSpinner
import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_addresses_location.view.*

import java.net.URLEncoder

/**
 * The text watchers, the area picker and the spinner all write into the single model instance, and
 * the create and update calls send that same object.
 */
class AddressesLocationFragment : Fragment() {
    /**
     * Read from the "edit" argument in onViewCreated and defaults to false. When true, initView
     * fills the form from model and labels the ok button as an update.
     */
    var edit = false

    lateinit var mainActivity: MainActivity
    var myLocationLatLng: LatLng? = null
    lateinit var root: View
    /**
     * Holds the pending create or update request. The request's own callbacks dispose it, and
     * onDestroy disposes it if the request is still running.
     */
    private var disposable: Disposable? = null
    var mMap: GoogleMap? = null
    /**
     * Set in onViewCreated from model's coordinates. A new address without coordinates gives
     * LatLng(0.0, 0.0).
     */
    var centerLocation: LatLng? = null
    /**
     * Created in initView around the shared dataArea list, so later changes to that list show up
     * after notifyDataSetChanged.
     */
    private var mAdapterArea: AreaAdapter? = null
    /**
     * Stays null until bottomSheet() runs. Until then the back2 button and the area pick callback
     * leave the sheet unchanged, because they use safe calls.
     */
    private var sheetBehavior: BottomSheetBehavior<View>? = null
    /**
     * Last text typed in the search field. getArea URL-encodes it into the query, so the empty
     * default sends an empty search value.
     */
    private var searchText: String = ""

    /**
     * Creates a separate fragment rather than setting up this one. The four bundle keys must match
     * the ones onViewCreated reads: "source", "data", "edit" and "index".
     */
    fun newInstance(
        cart: String,
        edit: Boolean = false,
        index: Int,
        data: String,
    ): AddressesLocationFragment {
        val fragment = AddressesLocationFragment()
        val bundle = Bundle()
        bundle.putString("source", cart)
        bundle.putString("data", data)
        bundle.putBoolean("edit", edit)
        bundle.putInt("index", index)
        fragment.arguments = bundle
        return fragment
    }

    var firstCurrentLocation = true
    var firstArea = true

    /**
     * Keeps the inflated view in root, which every other method reads through the synthetic view
     * accessors.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_addresses_location, container, false)
        // The view was inflated with attachToRoot false and has no parent yet, so rootView is root
        // itself.
        return root.rootView
    }

    /**
     * The order matters here. Arguments and model have to be set before initView, because the edit
     * branch and the watchers in initView use them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        // Takes the stored user. The create or update success handlers later change this object
        // and save it again.
        user = getUser()
        index = arguments?.getInt("index")
        // A missing bundle or a missing key both give false.
        edit = arguments?.getBoolean("edit", false) ?: false
        sourceCart = arguments?.getString("source", "") ?: ""
        data = arguments?.getString("data", "")
        // Edit callers pass the address as JSON. A non-empty string replaces the default empty
        // AddressModel with the decoded one, and that includes address_id, which later chooses
        // update over create.
        if (data != "") {
            model = Gson().fromJson(data, AddressModel::class.java)
        }
        basketFragment = BasketFragment()
        // Coordinates are kept as strings in the model. A null latitude or longitude becomes 0.0
        // instead of failing.
        centerLocation = LatLng(model.latitude?.toDouble() ?: 0.0, model.longitude?.toDouble() ?: 0.0)
        initView()
    }

    /**
     * Shared form state. createAndEdit validates it and createAddress or editAddress send it.
     */
    var model = AddressModel()
    /**
     * Starts as an empty User and is replaced in onViewCreated by getUser().
     */
    private var user: ActivationResult.Data.User? = ActivationResult.Data.User()
    /**
     * Comes from the "index" argument. initView compares it with 9 to decide how to set the
     * spinner selection.
     */
    private var index: Int? = null
    private var basketFragment: BasketFragment? = null
    /**
     * Raw JSON from the "data" argument. It is decoded into model only when it is not empty.
     */
    private var data: String? = null
    /**
     * These are the type values stored in the model. The spinner callback maps a position straight
     * into this list, so its order must match addressTypeLabels.
     */
    private var addressTypes: List<String> = mutableListOf("HOME", "WORK", "UNIVERSITY", "OTHER")
    /**
     * Set from the "source" argument. Only the value "CART" makes a successful save open
     * BasketFragment after MainActivity restarts.
     */
    private var sourceCart = ""
    /**
     * Chosen once when the fragment is built, from the "Lang" value stored in Hawk, which defaults
     * to "ar". With "en" the labels are the same strings as addressTypes. Any other value gives
     * the four Arabic labels in the same order.
     */
    private var addressTypeLabels: MutableList<String> =
        if (Hawk.get("Lang", "ar") == "en") mutableListOf(
            "HOME",
            "WORK",
            "UNIVERSITY",
            "OTHER"
        ) else mutableListOf("منزل", "عمل", "جامعة", "عنوان آخر")

    /**
     * Sets up the whole form: text watchers, edit or new-address prefill, the map, the area list,
     * focus highlights, the type spinner and the buttons. Each watcher copies trimmed, non-empty
     * text into a model field and cuts it to that field's limit.
     */
    private fun initView() {
        root.search.addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
                searchText = s.toString()
                // Each change clears the list and goes back to the first page before fetching, so
                // results for the new text are not mixed with the old ones.
                currentPage = 1
                dataArea.clear()
                getArea()
            }
        })
        // Whitespace-only text is ignored, so clearing the field keeps the last non-blank value in
        // model.name. A 200-character entry is stored as its first 191 characters.
        root.name.addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
                if (s.trim().isNotEmpty()) {
                    model.name = s.toString()
                    if ((model.name?.length ?: 0) > 191) {
                        model.name = model.name?.substring(0, 191)

                    }

                }

            }

        })
        // Besides copying the title, this watcher removes the required-field border that
        // createAndEdit may have put on the title view.
        root.titleText.addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
                if (s.trim().isNotEmpty()) {
                    root.titleText.background = null
                    model.title = s.toString()
                    if ((model.title?.length ?: 0) > 191) {
                        model.title = model.title?.substring(0, 191)
                    }

                }
            }

        })
        // The street field fills model.more_details. That value is the last part of the dotted
        // address string built in createAddress and editAddress.
        root.street.addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
                if (s.trim().isNotEmpty()) {
                    model.more_details = s.toString()
                    if ((model.more_details?.length ?: 0) > 191) {
                        model.more_details = model.more_details?.substring(0, 191)
                    }
                }

            }

        })
        root.email.addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
                if (s.trim().isNotEmpty()) {
                    model.email = s.toString()
                    if ((model.email?.length ?: 0) > 191) {
                        model.email = model.email?.substring(0, 191)

                    }
                }

            }

        })

        // The model always holds the phone with the "(+90) " prefix added, while the field shows
        // it without the prefix. The edit and new branches remove the prefix before setText, so it
        // is not added twice.
        root.phone.addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
                if (s.trim().isNotEmpty()) {
                    model.phone_number = "(+90) " + s.toString()
                    // The 100-character limit counts the six-character prefix too. That leaves 94
                    // characters of typed text in the stored value.
                    if ((model.phone_number?.length ?: 0) > 100) {
                        model.phone_number = model.phone_number?.substring(0, 100)
                    }
                }
            }

        })

        // Description, building, floor and apartment use a limit of 50 characters, not the 191
        // used by the fields above.
        root.address_description.addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
                if (s.trim().isNotEmpty()) {
                    model.address_description = s.toString()
                    if ((model.address_description?.length ?: 0) > 50) {
                        model.address_description = model.address_description?.substring(0, 50)
                    }
                }
            }

        })


        root.address_Building1.addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
                if (s.trim().isNotEmpty()) {
                    // Clearing the background removes any required-field border that createAndEdit
                    // set on the building view.
                    root.address_Building1.background = null
                    model.building = s.toString()
                    if ((model.building?.length ?: 0) > 50) {
                        model.building = model.building?.substring(0, 50)
                    }
                }
            }

        })
        root.address_Floor1.addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
                if (s.trim().isNotEmpty()) {
                    model.floor = s.toString()
                    if ((model.floor?.length ?: 0) > 50) {
                        model.floor = model.floor?.substring(0, 50)
                    }
                }
            }

        })
        root.address_Apartment1.addTextChangedListener(object : KoiTextWatcher() {
            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
                if (s.trim().isNotEmpty()) {
                    model.apartment = s.toString()
                    if ((model.apartment?.length ?: 0) > 50) {
                        model.apartment = model.apartment?.substring(0, 50)
                    }
                }
            }

        })

        // Only collapses the area bottom sheet. It has no effect until bottomSheet() has created
        // sheetBehavior.
        root.back2.setOnClickListener {
            sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }

        // Closes this fragment through the shared removeFragment helper. Nothing is saved.
        root.back.setOnClickListener { removeFragment(mainActivity, this) }
        // Each setText below fires the watcher registered above, so model gets the same values
        // back. Phone is the exception: it comes back through the watcher with the prefix added
        // again, for example "(+90) 555" is shown as "555" and stored again as "(+90) 555".
        if (edit) {
            root.ok.text = resources.getString(R.string.update_address)
            root.name.setText(model.name)
            // A type not found in addressTypes gives indexOf -1, so the selection becomes position 0.
            root.type_spinner.setSelection(addressTypes.indexOf(model.type) + 1)

            // The icon is set straight from the stored type. The spinner callback later sets the
            // same icons when the selection changes.
            when (model.type) {
                "HOME" -> loadResourceImage2(root.imageType, R.drawable.home)
                "WORK" -> loadResourceImage2(root.imageType, R.drawable.work)
                "OTHER" -> loadResourceImage2(root.imageType, R.drawable.other)
                "UNIVERSITY" -> loadResourceImage2(root.imageType, R.drawable.university)
            }
            root.titleText.setText(model.title)
            root.email.setText(model.email)
            phoneWithoutPrefix = model.phone_number?.replace("(+90) ", "")
            root.phone.setText(phoneWithoutPrefix)
            // searchAddress has no watcher and is disabled further down, so this text is for
            // display only.
            root.searchAddress.setText(model.address)
            root.address_description.setText(model.address_description)
            root.address_Building1.setText(model.building)
            root.address_Floor1.setText(model.floor)
            root.address_Apartment1.setText(model.apartment)
            root.street.setText(model.more_details)

        } else {
            // For a new address the contact fields start with the stored user's values. Their
            // watchers copy them into model, so the user does not have to type them again.
            root.name.setText(this.user?.name)
            root.email.setText(this.user?.email)
            phoneWithoutPrefix = this.user?.phone_number?.replace("(+90) ", "")
            root.phone.setText(phoneWithoutPrefix)
        }
        // Starts the map view before the area adapter is created.
        initMap()
        // Picking an area stores both names in model. Setting model.neighborhood is what lets
        // createAndEdit pass its first check. The area field shows the names as
        // neighborhood(municipality), for example "A(B)".
        mAdapterArea = AreaAdapter(dataArea, mainActivity) { neighborhood_name, municipality_name ->
            root.area.setText(neighborhood_name + "(" + municipality_name + ")")
            model.municipality = municipality_name
            model.neighborhood = neighborhood_name
            root.area.background = null
            sheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        // Has to run after mAdapterArea exists, because the RecyclerView takes that adapter.
        initRecyclerArea()
        // Each form field highlights its container while focused and resets it when focus leaves.
        // This also replaces any required-field border that createAndEdit set on that container.
        root.name.onFocus(
            callbackFocus = {
                root.L1
                    .setBackgroundResource(R.drawable.rounded_addresses_gold)
            },
            callbackUnFocus = {
                root.L1
                    .setBackgroundResource(R.drawable.rounded_addresses)
            })
        root.email.onFocus(
            callbackFocus = {
                root.L2
                    .setBackgroundResource(R.drawable.rounded_addresses_gold)
            },
            callbackUnFocus = {
                root.L2
                    .setBackgroundResource(R.drawable.rounded_addresses)
            })
        root.phone.onFocus(
            callbackFocus = {
                root.L3
                    .setBackgroundResource(R.drawable.rounded_addresses_gold)
            },
            callbackUnFocus = {
                root.L3
                    .setBackgroundResource(R.drawable.rounded_addresses)
            })
        root.titleText.onFocus(
            callbackFocus = {
                root.L4
                    .setBackgroundResource(R.drawable.rounded_addresses_gold)
            },
            callbackUnFocus = {
                root.L4
                    .setBackgroundResource(R.drawable.rounded_addresses)
            })
        root.address_Building1.onFocus(
            callbackFocus = {
                root.L6
                    .setBackgroundResource(R.drawable.rounded_addresses_gold)
            },
            callbackUnFocus = {
                root.L6
                    .setBackgroundResource(R.drawable.rounded_addresses)
            })

        root.address_Floor1.onFocus(
            callbackFocus = {
                root.L7
                    .setBackgroundResource(R.drawable.rounded_addresses_gold)
            },
            callbackUnFocus = {
                root.L7
                    .setBackgroundResource(R.drawable.rounded_addresses)
            })

        root.address_Apartment1.onFocus(
            callbackFocus = {
                root.L8
                    .setBackgroundResource(R.drawable.rounded_addresses_gold)
            },
            callbackUnFocus = {
                root.L8
                    .setBackgroundResource(R.drawable.rounded_addresses)
            })
        root.address_description.onFocus(
            callbackFocus = {
                root.L9
                    .setBackgroundResource(R.drawable.rounded_addresses_gold)
            },
            callbackUnFocus = {
                root.L9
                    .setBackgroundResource(R.drawable.rounded_addresses)
            })

        root.street.onFocus(
            callbackFocus = {
                root.L11
                    .setBackgroundResource(R.drawable.rounded_addresses_gold)
            },
            callbackUnFocus = {
                root.L11
                    .setBackgroundResource(R.drawable.rounded_addresses)
            })
        // The adapter shows addressTypeLabels with the addressType hint string. The callback
        // writes the matching entry of addressTypes into model.type and changes the icon.
        NorsariaSpinner(
            root.type_spinner,
            getDefaultSpinnerAdapter(
                mainActivity,
                resources.getString(R.string.addressType), addressTypeLabels),
            object : NorsariaSpinner.Callback {
                override fun onItemSelected(position: Int) {
                    model.type = addressTypes[position]
                    when (model.type) {
                        "HOME" -> loadResourceImage2(root.imageType, R.drawable.home)
                        "WORK" -> loadResourceImage2(root.imageType, R.drawable.work)
                        "OTHER" -> loadResourceImage2(root.imageType, R.drawable.other)
                        "UNIVERSITY" -> loadResourceImage2(root.imageType, R.drawable.university)
                    }
                }
            }
        )
        // Any index other than 9 selects position index + 1. The callback above reads
        // addressTypes[position] without that offset.
        if ((index != 9)) {
            // For example, index 0 selects position 1.
            root.type_spinner.setSelection(index!! + 1)
        } else root.type_spinner.setSelection(addressTypes.indexOf(model.type) + 1) // the adapter reset the edited type

        // All checks and the choice between create and update happen in createAndEdit.
        root.ok.setOnClickListener {
            createAndEdit()
        }
        // Both fields are disabled, so the user cannot type in them. The edit fill and the area
        // callback set their text from code.
        root.searchAddress.isEnabled = false
        root.area.isEnabled = false
        // Hides the form containers and plays the cl_fal_no_click motion transition to its end
        // state. The listener set just below handles what happens after the transition.
        root.addAddress2.setOnClickListener {
            root.controle.setVisibility(View.INVISIBLE)
            root.content.setVisibility(View.INVISIBLE)
            root.cl_fal_no_click.transitionToEnd()

        }
        root.cl_fal_no_click?.setTransitionListener(AddressesLocationTransitionListener())

    }

    /**
     * Checks model in two steps and then sends either an update or a create. The neighborhood must
     * be set first, otherwise only the area container L10 is marked. Next, every required model
     * field must be non-empty. If one is missing, the matching blank views are marked and nothing
     * is sent.
     */
    private fun createAndEdit() {
        if (model.neighborhood != null) {
            // These checks read the model, while the highlights below read the visible text. A
            // field is outlined only when its view is actually empty.
            if (model.type.isNullOrEmpty() ||
                model.building.isNullOrEmpty() ||
                model.email.isNullOrEmpty() ||
                model.name.isNullOrEmpty() ||
                model.title.isNullOrEmpty() ||
                model.type.isNullOrEmpty() ||
                model.latitude.isNullOrEmpty() ||
                model.longitude.isNullOrEmpty() ||
                model.phone_number.isNullOrEmpty()
            ) {
                if (root.titleText.text.toString().isEmpty())
                    root.L4
                        .setBackgroundResource(R.drawable.required_edit_text_border_style)
                if (root.address_Building1.text.toString().isEmpty())
                    root.L6
                        .setBackgroundResource(R.drawable.required_edit_text_border_style)
                if (root.name.text.toString().isEmpty())
                    root.L1
                        .setBackgroundResource(R.drawable.required_edit_text_border_style)
                if (root.email.text.toString().isEmpty())
                    root.L2
                        .setBackgroundResource(R.drawable.required_edit_text_border_style)
                // The type has no text view, so the spinner itself gets the required-field border.
                if (model.type.isNullOrEmpty()) {
                    root.type_spinner.setBackgroundResource(R.drawable.required_edit_text_border_style)
                }
                // A toast appears only for missing coordinates. The other missing fields are shown
                // by borders alone.
                if (model.latitude.isNullOrEmpty()) {
                    showToast(mainActivity, resources.getString(R.string.allFieldsIsRequired), ToastableType.Warning)
                }
            } else if ((model.address_id?.length ?: 0) > 0) {
                // A non-empty address_id, which only a decoded edit model can carry, sends an
                // update. showLoading runs before each request, and both response callbacks hide
                // it again.
                showLoading(mainActivity)
                editAddress()
            } else {
                showLoading(mainActivity)

                createAddress()
            }
        } else {
            // The area container is marked when no neighborhood has been picked, or after getArea
            // cleared it because of a no_such_record reply.
            root.L10
                .setBackgroundResource(R.drawable.required_edit_text_border_style)
        }

    }

    /**
     * Set only by a successful getArea reply. It stays false until the first page says more
     * results are available.
     */
    private var canLoadMore = false
    /**
     * Reset to 1 by the search watcher and raised by the pagination callback. getArea sends it as
     * the page parameter.
     */
    private var currentPage = 1
    private fun initRecyclerArea() {
        val layoutManager = LinearLayoutManager(mainActivity)
        root.recycler.layoutManager = layoutManager
        // With a null item animator, the full refresh after each notifyDataSetChanged is not
        // animated.
        root.recycler.itemAnimator = null
        root.recycler.adapter = mAdapterArea
        // When the pagination helper fires, the next page is loaded only if the last reply allowed
        // it. For example, page 1 with more_available "1" leads to a request for page 2, and its
        // results are added after page 1.
        root.recycler.pagination(layoutManager) {
            if (canLoadMore) {
                ++currentPage
                getArea()
            }
        }

    }

    /**
     * The MapView lifecycle is started by hand, at once, with no saved state.
     */
    private fun initMap() {
        root.map.onCreate(null)
        root.map.onResume()
        try {
            // If initialization fails, the stack trace is printed and the map request below still
            // goes ahead.
            MapsInitializer.initialize(mainActivity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The callback gets this fragment, so it can reach the fragment's public map and location
        // fields.
        root.map.getMapAsync(AddressesLocationMapReadyCallback(this))

    }

    /**
     * The phone number without its "(+90) " prefix. It is used only to fill the phone field.
     */
    private var phoneWithoutPrefix: String? = null


    /**
     * Sends model to the create endpoint. On success it saves the returned address on the stored
     * user and restarts MainActivity. On an error reply it logs out or shows a toast, depending on
     * errors.global.
     */
    private fun createAddress() {
        hideKeyboard(mainActivity)
        // The parts are joined with dots in a fixed order. In Kotlin string building a null part
        // becomes the text "null", so country "A", city "B", municipality "C", neighborhood "D"
        // with no street details gives "A.B.C.D.null".
        model.address =
            model.country + "." + model.city + "." + model.municipality + "." + model.neighborhood + "." + model.more_details


        disposable = ApiService.create().addressesCreate(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe(
                {
                    // The reply has been received, so the subscription is released before the
                    // reply is handled.
                    disposable?.dispose()
                    // The message has to match "success" exactly, with the same case. getArea
                    // compares without case.
                    if (it.message == "success") {

                        showToast(mainActivity, resources.getString(R.string.addAddressSuccessfully), ToastableType.Success)
                        user?.address = it.data?.address
                        // The model's name and email are copied only when the stored name is
                        // exactly empty. A null name or a null user leaves them unchanged.
                        if (this.user?.name == "") {
                            this.user?.name = model.name
                            this.user?.email = model.email
                        }
                        SaveUser(this.user)

                        // Both branches clear the fragment stack and start MainActivity again. For
                        // the cart source, a new BasketFragment is also added, the icon with id
                        // "2" is made active, and the basket is recorded as the current fragment.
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
                                com.norsaria.jo3aan.R.id.content_frame,
                                basketFragment!!,
                                "BasketFragment"
                            )
                            MainActivity.currentFragment = basketFragment
                        } else {
                            removeAllFragmentExceptTheBasicFragment(mainActivity)
                            mainActivity.startActivity(
                                Intent(
                                    mainActivity,
                                    MainActivity::class.java
                                )
                            )
                        }

                    } else {
                        // Every account or token error ends with logout. The email, validation and
                        // unknown-area errors show their own messages, and any other code shows a
                        // general error toast.
                        when {
                            it.errors?.global == "user_not_defined" -> logout(mainActivity)
                            it.errors?.global == "token_invalid" -> logout(mainActivity)
                            it.errors?.global == "token_expired" -> logout(mainActivity)
                            it.errors?.global == "token_not_provided" -> logout(mainActivity)
                            it.errors?.global == "email_already_exists" ->
                                showToast(mainActivity, mainActivity.resources.getString(R.string.email_already_exists))

                            it.errors?.global == "this_account_does_not_exist" -> logout(mainActivity)

                            it.errors?.global == "validation_error" ->
                                showToast(mainActivity, resources.getString(R.string.validation_error))

                            it.errors?.global == "no_such_record" ->
                                showToast(mainActivity, resources.getString(R.string.Sorry_the_area_is_not_recognized))

                            else ->
                                showToast(mainActivity, resources.getString(R.string.someError))

                        }
                    }


                    // The loading dialog is hidden for each reply, whether it reported success or
                    // an error.
                    dissmisLoading(mainActivity)


                }, {
                    // Any failure of the request, of any kind, is shown to the user as a
                    // no-internet message.
                    Log.e("Error", it.stackTrace.toString())
                    disposable?.dispose()
                    dissmisLoading(mainActivity)
                    showToast(mainActivity, resources.getString(R.string.noInternet))

                }
            )

    }

    /**
     * Like createAddress, but it calls the update endpoint and treats success differently. The
     * stored user is changed, and the screen moves on, only when the returned address is marked
     * default or the stored user's address has filled equal to "0". In every other case only the
     * success toast appears and this fragment stays open.
     */
    private fun editAddress() {
        hideKeyboard(mainActivity)
        model.address =
            model.country + "." + model.city + "." + model.municipality + "." + model.neighborhood + "." + model.more_details


        disposable = ApiService.create().addressesUpdate(model)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe(

                {
                    disposable?.dispose()
                    if (it.message == "success") {


                        showToast(mainActivity, resources.getString(R.string.updateAddressSuccessfully), ToastableType.Success)
                        // The second condition calls getUser() again and reads the stored user,
                        // not the copy kept in this.user.
                        if (it.data?.address?.default == true ||
                            getUser()?.address?.filled == "0"
                        ) {
                            user?.address = it.data?.address
                            if (this.user?.name == "") {

                                this.user?.name = model.name
                                this.user?.email = model.email
                            }
                            SaveUser(this.user)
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
                                    com.norsaria.jo3aan.R.id.content_frame,
                                    basketFragment!!,
                                    "BasketFragment"
                                )
                                MainActivity.currentFragment = basketFragment
                            } else {
                                removeAllFragmentExceptTheBasicFragment(mainActivity)
                                mainActivity.startActivity(
                                    Intent(
                                        mainActivity,
                                        MainActivity::class.java
                                    )
                                )
                            }
                        }

                    } else {

                        // Each error code here leads to the same action as in createAddress.
                        when {
                            it.errors?.global == "user_not_defined" -> logout(mainActivity)
                            it.errors?.global == "token_invalid" -> logout(mainActivity)
                            it.errors?.global == "token_expired" -> logout(mainActivity)
                            it.errors?.global == "token_not_provided" -> logout(mainActivity)
                            it.errors?.global == "this_account_does_not_exist" -> logout(mainActivity)
                            it.errors?.global == "validation_error" ->
                                showToast(mainActivity, resources.getString(R.string.validation_error))

                            it.errors?.global == "email_already_exists" ->
                                showToast(mainActivity, mainActivity.resources.getString(R.string.email_already_exists))

                            it.errors?.global == "no_such_record" ->
                                showToast(mainActivity, resources.getString(R.string.Sorry_the_area_is_not_recognized))

                            else ->
                                showToast(mainActivity, resources.getString(R.string.someError))

                        }
                    }


                    // Hidden after every reply, including updates that leave the fragment open.
                    dissmisLoading(mainActivity)

                }, {
                    // This failure path does not log, unlike the one in createAddress.
                    disposable?.dispose()
                    dissmisLoading(mainActivity)
                    showToast(mainActivity, resources.getString(R.string.noInternet))

                }
            )

    }

    /**
     * Kept separate from the create or update disposable, so that a new search can cancel only the
     * running area request.
     */
    private var getAreaDisposable: Disposable? = null
    /**
     * Fetches one page of neighborhoods for model.city and model.municipality that match
     * searchText, and adds the rows to dataArea. Callers must set currentPage and, when starting a
     * new search, clear dataArea before calling.
     */
    fun getArea() {
        // The previous request is disposed first, so a late reply for older text is never
        // appended after the list was cleared.
        getAreaDisposable?.dispose()
        // The search text is typed by the user, so it is encoded before going into the query string
        getAreaDisposable = ApiService.create().getAllNeighborhoods(
            url = "${BaseApi.url}restaurants/get_all_neighborhoods_by_municipality?city_name=${model.city}&municipality_name=${model.municipality}&page=$currentPage&search=${URLEncoder.encode(searchText, "UTF-8")}"
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .distinctUntilChanged()
            .subscribe(
                {
                    if (it.message.equals("success", ignoreCase = true)) {
                        // Only the exact string "1" allows more pages. Any other value or a null
                        // value stops pagination.
                        canLoadMore = it.data?.more_available == "1"
                        // Rows are added to the end, so the pages build up in order. A null list
                        // adds nothing.
                        dataArea.addAll(it.data?.area_information ?: ArrayList())
                        mAdapterArea?.notifyDataSetChanged()
                    } else if (it.errors?.global == "user_not_defined") {
                        logout(mainActivity)
                    } else if (it.errors?.global == "no_such_record") {
                        // An unknown area clears both names, so the next createAndEdit marks the
                        // area field again and sends nothing.
                        model.municipality = null
                        model.neighborhood = null
                    } else if (it.errors?.global == "token_invalid") {
                        logout(mainActivity)
                    } else if (it.errors?.global == "token_expired") {
                        logout(mainActivity)
                    } else if (it.errors?.global == "token_not_provided") {
                        logout(mainActivity)
                    } else if (it.errors?.global == "this_account_does_not_exist") {
                        logout(mainActivity)
                    }
                    // Reached for every reply, including error codes that match no branch above.
                    // Those codes change nothing else.
                    getAreaDisposable?.dispose()

                }, {
                    getAreaDisposable?.dispose()
                    // The toast is shown only while the fragment is still attached to an activity.
                    activity?.let { context -> showToast(context, resources.getString(R.string.noInternet)) }
                }
            )
    }

    /**
     * The same list instance is given to AreaAdapter. It has to be changed in place with clear and
     * addAll and never reassigned, or the adapter stops showing the new rows.
     */
    private var dataArea: MutableList<Area.Data.AreaInformation?> = ArrayList()

    /**
     * Sets sheetBehavior from root.municipality. It has to run before the back2 button or an area
     * pick can collapse the sheet.
     */
    fun bottomSheet() {
        sheetBehavior = BottomSheetBehavior.from(
            root.municipality
        )
        // With fitToContents set, the expanded sheet takes the height of its content.
        sheetBehavior?.isFitToContents = true
        sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    override fun onDestroy() {
        // A create, update or area request still pending answers no detached screen.
        disposable?.dispose()
        getAreaDisposable?.dispose()
        super.onDestroy()
    }


}
