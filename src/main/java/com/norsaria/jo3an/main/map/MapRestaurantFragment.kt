/*
 * Shows nearby restaurants as clustered markers on a Google map, and the card for a tapped one.
 * onMapReady picks a start point, asks for location permission and wires the ClusterManager and
 * its renderer. getData then runs for each camera stop, search edit or reload tap. It replaces the
 * previous request, rebuilds the items as each logo loads and reclusters once all have loaded.
 * Marker taps come back through the ClusterManager: a cluster zooms to its bounds and a single
 * item fills the card, from which the restaurant screen opens. The renderer reads the same list
 * that cover bitmaps are appended to.
 */
package com.norsaria.jo3an.main.map

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import com.mcxiaoke.koi.ext.KoiTextWatcher
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.ActivationResult
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.restaurants.model.RestaurantList
import com.norsaria.jo3an.main.restaurants.model.RestaurantMap
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import com.norsaria.jo3an.utils.addFragment
import com.norsaria.jo3an.utils.createCustomMarker2
import com.norsaria.jo3an.utils.getUser
import com.norsaria.jo3an.utils.removeFragment
import com.norsaria.jo3an.utils.showToast
import com.orhanobut.hawk.Hawk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder

class MapRestaurantFragment : Fragment(), OnMapReadyCallback, ClusterManager.OnClusterClickListener<RestaurantMap>, ClusterManager.OnClusterItemClickListener<RestaurantMap> {

    lateinit var root: View
    lateinit var mainActivity: MainActivity
    var mClusterManager: ClusterManager<RestaurantMap>? = null
    private var mMap: GoogleMap? = null
    private var user: ActivationResult.Data.User? = null
    /**
     * Used by getData if the search box or reload button fires before onMapReady sets it;
     * afterwards it follows the camera centre.
     */
    private var location: LatLng? = LatLng(37.100, 37.37)
    // The start point, kept for a permission granted later, as camera moves change location.
    private var start: LatLng? = null
    /**
     * Trimmed text from the search box, URL-encoded when the request is built.
     */
    private var searchText: String = ""
    /**
     * Each createCustomMarker2 callback appends to this list and nothing here clears it; the
     * renderer holds the same list object, so later additions reach it.
     */
    var markerBitmaps: MutableList<Bitmap>? = ArrayList()
    /**
     * The request in flight, disposed before a new one starts so that only the latest response is
     * applied.
     */
    private var disposable: Disposable? = null
    // The response whose markers are shown; logos of an older one that load later are not added.
    private var shown: RestaurantList? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.fragment_map_restaurant, container, false)
        // The inflated view is not attached yet, so rootView is the inflated view itself.
        return root.rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainActivity = activity as MainActivity
        user = getUser()

        val mapView = root.findViewById<View>(R.id.map) as MapView
        // MapView needs its lifecycle calls forwarded before it draws; null means no saved map
        // state is restored.
        mapView.onCreate(null)
        mapView.onResume()
        // A failure here is only printed; getMapAsync still runs.
        try {
            MapsInitializer.initialize(mainActivity)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        mapView.getMapAsync(this)


        // Retries with the current location and search text, such as after the no-internet layout
        // has appeared.
        root.findViewById<Button>(R.id.reload_button).setOnClickListener {
            getData()
        }

        root.findViewById<ImageView>(R.id.back).setOnClickListener {
            removeFragment(mainActivity, this@MapRestaurantFragment)
        }

        val search = root.findViewById<EditText>(R.id.search)

        search.addTextChangedListener(object : KoiTextWatcher() {
            // Each keystroke starts a new request; getData disposes the previous one.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                searchText = s.trim().toString()
                getData()
            }
        })
    }

    override fun onMapReady(mgoogleMap: GoogleMap?) {
        mMap = mgoogleMap

        // A signed-in user's saved address wins; otherwise stored "Latitude"/"Longitude" strings
        // are used, defaulting to 0.0. Missing address parts become 0.0.
        location = if (getUser() == null) {
            val latitude = Hawk.get("Latitude", "0.0").toDouble()
            val longitude = Hawk.get("Longitude", "0.0").toDouble()

            LatLng(latitude, longitude)
        } else {
            LatLng(user?.address?.latitude?.toDouble()
                    ?: 0.toDouble(), user?.address?.longitude?.toDouble() ?: 0.toDouble())
        }
        start = location
        // Both fine and coarse permission are needed before the my-location layer is turned on and
        // the camera is moved to the start point at zoom 12.5.
        if (ContextCompat.checkSelfPermission(mainActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mainActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap?.isMyLocationEnabled = true
            mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12.5f))
        } else {
            // Answered in onRequestPermissionsResult under code 1001; setup below continues
            // without waiting for it.
            requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION), 1001)
        }
        mClusterManager = ClusterManager(mainActivity, mMap)
        // The renderer receives markerBitmaps by reference, so bitmaps added later can still be
        // read by it.
        mClusterManager?.renderer = RestaurantRenderer(markerBitmaps, mainActivity, mMap, mClusterManager!!)
        // Marker taps go to the ClusterManager, which dispatches them to onClusterClick or
        // onClusterItemClick.
        mMap?.setOnMarkerClickListener(mClusterManager)

        // Whenever the camera stops, its centre becomes the search location and the restaurants
        // are fetched again.
        mMap?.setOnCameraIdleListener {
            val cameraPosition = mMap?.cameraPosition
            location = cameraPosition?.target
            getData()
        }
        mClusterManager?.setOnClusterClickListener(this)
        mClusterManager?.setOnClusterItemClickListener(this)
        // First render, with no items yet.
        mClusterManager?.cluster()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1001) {
            // If either permission is refused, only a toast is shown; camera stops still fetch
            // restaurants, but the my-location layer stays off.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                showToast(mainActivity, resources.getString(R.string.we_can_not_display_restaurant_with_out_get_your_location))
            } else {
                mMap?.isMyLocationEnabled = true
                // Uses start, not location, because camera moves may have changed location since
                // onMapReady.
                mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 12.5f))
            }
        }
    }

    fun getData() {
        var service: ApiService? = ApiService.Factory.create()
        disposable?.dispose()
        // Latitude and longitude are interpolated directly, while the search text is URL-encoded
        // so spaces or '&' do not break the query. Work runs on the io scheduler and results
        // arrive on the main thread.
        disposable = service?.restaurants(BaseApi.url + "restaurants?latitude=${location?.latitude}&longitude=${location?.longitude}&search=${URLEncoder.encode(searchText, "UTF-8")}")?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.distinctUntilChanged()?.subscribe({
            // Any message other than "success" is treated like a failed request and shows the
            // no-internet layout.
            if (it.message == "success") {
                // Old markers are dropped at once; new ones are added only as each logo finishes
                // loading.
                mClusterManager?.clearItems()
                // Marks this response as current; logo callbacks belonging to any older response
                // return early.
                shown = it
                // Counts down once per finished logo, whether it loaded or failed. For 3
                // restaurants the callbacks leave 2, 1, then 0, and only the third calls
                // cluster().
                var count = it.data?.restaurants?.size
                if ((count ?: 0) > 0) {
                    for (h in it.data?.restaurants!!) {
                        // Once the fragment is detached, activity is null and no cover bitmap is
                        // made.
                        val context = activity
                        if (context != null) {
                            createCustomMarker2(context, h.cover_image
                                    ?: "") {
                                markerBitmaps?.add(it)
                            }
                        }
                        // Loaded with the application context, so the load is not tied to this
                        // fragment's lifecycle.
                        Glide.with(mainActivity.applicationContext).load(h.logo).into(object : CustomTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                // Here it is the response, not a bitmap, so this is an identity
                                // check against the current response.
                                if (shown !== it) return
                                // A missing coordinate becomes 0.0, and missing texts become empty
                                // strings.
                                mClusterManager?.addItem(RestaurantMap(LatLng(h.latitude?.toDouble()
                                        ?: 0.0, h.longitude?.toDouble()
                                        ?: 0.0), h.title ?: "", resource, h.id ?: "", h.delivery_time
                                        ?: "", h.online, h.categories, h.rating, h.minimun_order
                                        ?: ""))
                                count = count?.minus(1)
                                if (count == 0) {
                                    mClusterManager?.cluster()
                                    // Hidden only after the last logo of the current response has
                                    // loaded.
                                    root.findViewById<LinearLayout>(R.id.no_internet_linearlayout).visibility = View.GONE
                                }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            // A restaurant whose logo does not load still gets its marker, with a plain one.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                // Falls back to Glide's error drawable, or a colorPrimary fill
                                // when there is none, so the countdown still reaches zero.
                                onResourceReady(errorDrawable ?: ColorDrawable(ContextCompat.getColor(mainActivity, R.color.colorPrimary)), null)
                            }
                        })
                    }
                } else {
                    // No restaurants: reclustering the cleared manager removes the old markers
                    // from the map.
                    mClusterManager?.cluster()
                    root.findViewById<LinearLayout>(R.id.no_internet_linearlayout).visibility = View.GONE
                }
            } else {
                root.findViewById<LinearLayout>(R.id.no_internet_linearlayout).visibility = View.VISIBLE
            }
            // The response has been handled, so the subscription is released.
            disposable?.dispose()
        }, {
            // Network or parsing errors show the no-internet layout, which offers the reload
            // button.
            root.findViewById<LinearLayout>(R.id.no_internet_linearlayout).visibility = View.VISIBLE
            disposable?.dispose()
        })
    }


    /**
     * Draws single restaurants with a shared cover bitmap and clusters with a count icon; bitmap
     * is the fragment's markerBitmaps list.
     */
    private class RestaurantRenderer constructor(var bitmap: List<Bitmap>?, val context: Context, map: GoogleMap?, clusterManager: ClusterManager<RestaurantMap>) : DefaultClusterRenderer<RestaurantMap>(context.applicationContext, map, clusterManager) {

        /**
         * Generates icons from mImageView, which is set up below.
         */
        private val mIconGenerator: IconGenerator = IconGenerator(context.applicationContext)
        private val mClusterIconGenerator: IconGenerator
        private val mClusterImageView: ImageView
        private val mImageView: ImageView
        private val mDimension: Int

        init {


            mClusterIconGenerator = IconGenerator(context.applicationContext)

            // Cluster icons are drawn from the custom_marker layout.
            val multiProfile = LayoutInflater.from(context).inflate(R.layout.custom_marker, null)
            mClusterIconGenerator.setContentView(multiProfile)
            mClusterImageView = multiProfile.findViewById(R.id.image)

            mImageView = ImageView(context.applicationContext)
            // The side of the square restaurant image, taken from resources, or 0 if resources are
            // null.
            mDimension = context.resources?.getDimension(R.dimen.custom_profile_image)?.toInt()
                    ?: 0
            mImageView.layoutParams = ViewGroup.LayoutParams(mDimension, mDimension)
            // Equal padding on all four sides, also taken from resources.
            val padding = context.resources?.getDimension(R.dimen.custom_profile_padding)?.toInt()
                    ?: 0
            mImageView.setPadding(padding, padding, padding, padding)
            mIconGenerator.setContentView(mImageView)
        }

        override fun onBeforeClusterItemRendered(item: RestaurantMap, markerOptions: MarkerOptions) {
            // Single items use the fifth bitmap once the list holds five; until then the default
            // marker.
            val bitmap1 = bitmap?.getOrNull(4) ?: return
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(bitmap1)))
        }

        override fun onBeforeClusterRendered(cluster: Cluster<RestaurantMap>, markerOptions: MarkerOptions) {
            // Holds at most four logos, such as four for a cluster of 7 restaurants.
            val profilePhotos = ArrayList<Drawable?>(Math.min(4, cluster.size))
            val width = mDimension
            val height = mDimension

            for (restaurant in cluster.items) {
                // Draw 4 at most.
                if (profilePhotos.size == 4) break
                val drawable = restaurant.profilePhoto
                // Changes the bounds on the item's own drawable, which the card's restLogo also
                // shows.
                drawable.setBounds(0, 0, width, height)
                profilePhotos.add(drawable)
                val multiDrawable = MultiDrawable(profilePhotos)
                multiDrawable.setBounds(0, 0, width, height)
                // The icon shows the cluster's item count; it is remade on each pass and the last
                // one is used, so a cluster of 7 shows "7".
                val icon = mClusterIconGenerator.makeIcon(cluster.size.toString())
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon))
            }
        }

        override fun shouldRenderAsCluster(cluster: Cluster<RestaurantMap>): Boolean {
            // Two restaurants close together are already drawn as one cluster.
            return cluster.size > 1
        }
    }

    override fun onClusterClick(cluster: Cluster<RestaurantMap>?): Boolean {
        // Zoom in the cluster. Need to create LatLngBounds and including all the cluster items
        // inside of bounds, then animate to center of the bounds.

        // Create the builder to collect all essential cluster items for the bounds.
        val builder = LatLngBounds.builder()
        for (item in cluster!!.items) {
            builder.include(item.position)
        }
        // Get the LatLngBounds
        val bounds = builder.build()

        // Animate camera to the bounds
        try {
            // Padding is 100 px around the bounds; an exception from the camera update is printed
            // and the tap is still consumed.
            mMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // True consumes the tap, so the map's default marker handling does not run.
        return true
    }

    override fun onClusterItemClick(item: RestaurantMap?): Boolean {
        root.findViewById<View>(R.id.overlayNew).visibility = View.VISIBLE
        root.findViewById<CardView>(R.id.card).visibility = View.VISIBLE
        // An empty listener makes the overlay take taps, so they do not reach the map underneath.
        root.findViewById<View>(R.id.overlayNew).setOnClickListener { }
        root.findViewById<TextView>(R.id.restaurant_name).text = item?.name
        root.findViewById<TextView>(R.id.restaurant_deliver_time).text = "${item?.delivery_time} ${mainActivity.resources.getString(R.string.MIN)}"
        // Replaced on every item tap, so the container always opens the restaurant tapped last. It
        // adds RestaurantFragment to content_frame and records it as the current fragment.
        root.findViewById<RelativeLayout>(R.id.restContainer).setOnClickListener {
            val nextFrag = RestaurantFragment().newInstance(item?.id)
            addFragment(mainActivity, R.id.content_frame, nextFrag, "RestaurantFragment")
            MainActivity.setCurrentFragment(nextFrag)
        }

        val isOpenView = root.findViewById<TextView>(R.id.isOpen)

        // Only the exact string "1" counts as open; any other value, null included, shows closed.
        if (item?.online == "1") {
            isOpenView.text = mainActivity.resources.getString(R.string.open)
            isOpenView.setTextColor(ContextCompat.getColor(mainActivity, R.color.newGreenColor))
        } else {
            isOpenView.text = mainActivity.resources.getString(R.string.closed)
            isOpenView.setTextColor(ContextCompat.getColor(mainActivity, R.color.colorPrimaryDark))
        }


        root.findViewById<TextView>(R.id.min_order).text = mainActivity.resources.getString(R.string.min) + " " + item?.minimun_order + " " + mainActivity.resources.getString(R.string.currency)

        // A null rating shows as zero stars.
        root.findViewById<RatingBar>(R.id.restaurant_rating).rating = item?.rating?.toFloat()
                ?: 0f

        // Shows the same drawable that cluster icons use for this restaurant.
        root.findViewById<ImageView>(R.id.restLogo).setImageDrawable(item?.profilePhoto)

        // Hides the card and its overlay; the map takes taps again.
        root.findViewById<ImageView>(R.id.close).setOnClickListener {
            root.findViewById<CardView>(R.id.card).visibility = View.GONE
            root.findViewById<View>(R.id.overlayNew).visibility = View.GONE
        }

        // Category titles are joined with " - ".
        root.findViewById<TextView>(R.id.categories).text = item?.type?.map { it?.title }?.joinToString(" - ")



        // False lets the map's default marker-click handling run after the card is filled.
        return false
    }

}
