/*
 * Robolectric tests that drive the search and map screens through Phone and check what the screen
 * shows against the backend's fixed data. Each test builds its own Phone and starts the app from
 * the splash, and the After hook stops it. To force a failed call, a test points the shared static
 * BaseApi.url, or the fragment's url2, at a local address that refuses connections, then restores
 * it before the step that must succeed. The fragment fields mMap and url2 are reached by
 * reflection, so renaming either one breaks these tests at run time, not at compile time.
 */
package com.norsaria.jo3an

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.orders.order.OrderActivity
import com.norsaria.jo3an.main.restaurants.restaurant.RestaurantFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SearchAndMapTest {
    private val phone = Phone()

    @After
    fun stop() = phone.stop()

    private fun texts() = phone.texts().toString()

    /**
     * Each visible ImageView directly under the map view counts as one marker, so the asserted
     * sizes leave out hidden views and children of other types.
     */
    private fun markers() = (phone.find("map") as MapView).let { map ->
        (0 until map.childCount).map { map.getChildAt(it) }.filter { it is ImageView && it.visibility == View.VISIBLE }
    }

    /**
     * Looks up the id by its name at run time; if there is no current fragment, the !! throws
     * instead of returning false.
     */
    private fun shown(id: String) = MainActivity.currentFragment!!.requireView()
        .findViewById<View>(phone.app.resources.getIdentifier(id, "id", phone.app.packageName)).visibility == View.VISIBLE

    @Test
    fun trendingKeywordsShowAndATapSearchesIt() {
        phone.start().tap("tv_fh_search")
        assertTrue(texts(), listOf("burger (12)", "pide (7)", "kebab (5)").all { it in phone.texts() })
        // The tap puts only the word, without its count, into the search box and runs the search,
        // which leaves out restaurants that don't match.
        phone.tapText("pide (7)")
        assertEquals("pide", (phone.find("search") as EditText).text.toString())
        assertTrue(texts(), "Pide House" in phone.texts() && "Burger Corner" !in phone.texts())
    }

    @Test
    fun typingSearchesTheVisibleTabAroundTheGuestsLocationAndNothingFoundShowsTheEmptyState() {
        phone.start().tap("tv_fh_search").tap("meal_tab").type("search", "burger")
        assertTrue(texts(), "Classic Burger" in phone.texts() && "Chicken Burger" in phone.texts())
        phone.type("search", "kebab")
        // No dish in the backend data matches "kebab", so the no_meal_data view shows instead of
        // rows.
        assertTrue(texts(), "Adana Kebab" !in phone.texts() && shown("no_meal_data"))
        // A new query whose request fails leaves no rows of the last one.
        phone.type("search", "burger")
        // url2 changes only after the "burger" rows are on screen, so the failing "pide" request
        // starts while the old rows are still shown.
        ReflectionHelpers.setField(MainActivity.currentFragment, "url2", "http://127.0.0.1:1/api/dishes?")
        phone.type("search", "pide")
        assertTrue(texts(), "Classic Burger" !in phone.texts())
    }

    @Test
    fun dishResultsPageInWhileMoreAreAvailable() {
        phone.start().tap("tv_fh_search").tap("meal_tab")
        val list = phone.find("search_meal_recycler") as RecyclerView
        // The count after the first scroll must be over ten, and a second scroll must add no rows,
        // so paging stops once every result is in.
        val all = phone.scroll("search_meal_recycler").let { list.adapter!!.itemCount }
        assertTrue("$all", all > 10)
        assertEquals(all, phone.scroll("search_meal_recycler").let { list.adapter!!.itemCount })
    }

    @Test
    fun aResultRowOpensItsScreenAndBackClosesSearch() {
        phone.start().tap("tv_fh_search").type("search", "burger")
        phone.tap("restContainer")
        assertTrue(MainActivity.currentFragment is RestaurantFragment)
        phone.back().tap("meal_tab")
        // On the dishes tab, a row's container (named continer) opens OrderActivity rather than a
        // fragment.
        phone.tap("continer")
        assertTrue(phone.activity is OrderActivity)
        phone.activity!!.finish()
        phone.settle().tap("back")
        assertTrue(phone.find("tv_fh_search").isShown)
    }

    @Test
    fun aFailedTrendingCallShowsReloadWhichReloads() {
        phone.start()
        val url = BaseApi.url
        // The URL is swapped only for the trending call made when search opens, and restored
        // before reload, so the reload reaches the backend.
        BaseApi.url = "http://127.0.0.1:1/api/"
        phone.tap("tv_fh_search")
        BaseApi.url = url
        phone.tap("reload_button")
        assertTrue(texts(), "burger (12)" in phone.texts())
        assertFalse(shown("reload_button"))
    }

    @Test
    fun theMapStartsAtTheStoredLocationWithTheNearRestaurantsAndFollowsTheCamera() {
        phone.start().tap("tv_fh_map")
        val map = ReflectionHelpers.getField<GoogleMap>(MainActivity.currentFragment, "mMap")
        // 40.9903 is the latitude the splash stores (see StartTest), so the camera starts at the
        // stored location, within 1e-4.
        assertEquals(40.9903, map.cameraPosition.target.latitude, 1e-4)
        // This single marker is the one the cluster test below taps, zooming in to find two.
        assertEquals(1, markers().size)
        // Moving the camera elsewhere and settling makes the map load the restaurants around the
        // new centre, which here give one marker.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(39.9208, 32.8541), 12.5f))
        phone.settle()
        phone.tap(markers().single())
        assertTrue(texts(), "Capital Kebab" in phone.texts())
    }

    @Test
    fun aClusterTapZoomsInAndThenAMarkerShowsItsCard() {
        phone.start().tap("tv_fh_map").tap(markers().single())
        val map = ReflectionHelpers.getField<GoogleMap>(MainActivity.currentFragment, "mMap")
        assertTrue("${map.cameraPosition.zoom}", map.cameraPosition.zoom > 12.5f)
        assertEquals(2, markers().size)
        // Which restaurant the last marker shows depends on marker order, so either name passes.
        phone.tap(markers().last())
        assertTrue(texts(), phone.texts().any { it == "Burger Corner" || it == "Pide House" })
    }

    @Test
    fun aRefusedLocationPermissionIsExplained() {
        shadowOf(phone.start().app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // Robolectric records the permission request but shows no dialog, so the test delivers the
        // answer by calling onRequestPermissionsResult itself.
        val asked = shadowOf(phone.tap("tv_fh_map").activity!!).lastRequestedPermission
        phone.activity!!.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        val seen = phone.settle().texts()
        assertTrue(seen.toString(), "(toast) We cannot show restaurants without your location" in seen)
    }

    @Test
    fun aGrantedLocationPermissionShowsTheUsersPlaceAndTheStartPoint() {
        shadowOf(phone.start().app).denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val asked = shadowOf(phone.tap("tv_fh_map").activity!!).lastRequestedPermission
        // Granting before the result arrives means any permission check the app makes after the
        // result finds both permissions held.
        shadowOf(phone.app).grantPermissions(*asked.requestedPermissions)
        phone.activity!!.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        phone.settle()
        val map = ReflectionHelpers.getField<GoogleMap>(MainActivity.currentFragment, "mMap")
        assertTrue(map.isMyLocationEnabled)
        assertEquals(40.9903, map.cameraPosition.target.latitude, 1e-4)
        assertEquals(1, markers().size)
    }

    @Test
    fun aMarkersCardShowsTheRestaurantOpensItAndCloses() {
        phone.start().tap("tv_fh_map").type("search", "pide")
        phone.tap(markers().single())
        assertTrue(texts(), listOf("Pide House", "Open").all { it in phone.texts() })
        phone.tap("close")
        assertFalse(shown("card"))
        phone.tap(markers().single()).tap("restContainer")
        assertTrue(MainActivity.currentFragment is RestaurantFragment)
    }

    @Test
    fun aSearchWithNoMatchLeavesTheMapWithoutMarkers() {
        phone.start().tap("tv_fh_map").type("search", "zzz")
        assertEquals(0, markers().size)
    }

    @Test
    fun aFailedMapCallShowsReloadWhichReloads() {
        phone.start().tap("tv_fh_map")
        val url = BaseApi.url
        BaseApi.url = "http://127.0.0.1:1/api/"
        phone.type("search", "pide")
        // After the URL is restored, reload repeats the "pide" search, so exactly its one marker
        // comes back.
        assertTrue(shown("no_internet_linearlayout"))
        BaseApi.url = url
        phone.tap("reload_button")
        assertFalse(shown("no_internet_linearlayout"))
        assertEquals(1, markers().size)
    }
}
