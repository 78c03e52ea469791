package com.norsaria.jo3an

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.Signature
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import backend.Backend
import com.norsaria.jo3an.api.base.BaseApi
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File
import java.time.Duration
import java.util.Locale
import javax.sound.sampled.AudioSystem

/**
 * Plays the phone's part around the app under Robolectric: the backend stand-in, GPS on, the location
 * permission granted, a location fix, time passing on the main looper, and the activities the app starts.
 */
class Phone(val latitude: Double = 40.9903, val longitude: Double = 29.0290) {
    val backend: Backend = Backend.start()
    val app = RuntimeEnvironment.getApplication()
    private val stack = mutableListOf<Launched>()
    private class Launched(val controller: ActivityController<out Activity>, val parent: Activity?, val requestCode: Int) {
        var resumed = true
    }

    init {
        BaseApi.url = backend.apiUrl()
        BaseApi.socketUrl = backend.socketUrl()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e31")
        // An installed app carries its signing certificate.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("3082010a0282010100c0ffee5e1f0c2a9b7d4e31"))
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // The media player plays the app's sounds (res/raw) for as long as each lasts.
        for (field in R.raw::class.java.fields) {
            val id = field.getInt(null)
            val format = app.resources.openRawResource(id).buffered().use { AudioSystem.getAudioFileFormat(it) }
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/$id"),
                ShadowMediaPlayer.MediaInfo((format.frameLength * 1000 / format.format.frameRate).toInt(), 0))
        }
    }

    val activity: Activity? get() = stack.lastOrNull()?.controller?.get()

    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Opens the launcher activity the manifest names, as the home screen does. */
    fun start(): Phone {
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!, null, -1)
        return settle()
    }

    fun launch(intent: Intent, parent: Activity?, requestCode: Int) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) while (stack.isNotEmpty()) close(stack.removeLast())
        val existing = stack.indexOfLast { it.controller.get().javaClass == cls }
        if (existing >= 0 && (cls.name.endsWith(".MainActivity") || intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)) {
            while (stack.size > existing + 1) close(stack.removeLast())
            stack.last().controller.newIntent(intent)
            resumeTop()
            return
        }
        stack.lastOrNull()?.let { if (it.resumed) { it.controller.pause(); it.resumed = false } }
        stack += Launched(Robolectric.buildActivity(cls, intent).setup(), parent, requestCode)
    }

    /** Delivers a location fix from each provider to whoever listens. */
    fun fix() {
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            val location = Location(provider).apply {
                latitude = this@Phone.latitude; longitude = this@Phone.longitude; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = System.nanoTime()
            }
            // Each context has its own LocationManager: the fix reaches the app's and every open activity's.
            for (context in listOf(app) + stack.map { it.controller.get() })
                shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(location)
        }
    }

    private fun close(launched: Launched) {
        if (launched.resumed) launched.controller.pause()
        launched.controller.stop().destroy()
    }

    private fun resumeTop() {
        stack.lastOrNull()?.let { if (!it.resumed) { it.controller.resume(); it.resumed = true } }
    }

    /** Lets time pass: the main looper runs, network answers arrive, started activities open, finished ones close. */
    fun settle(millis: Long = 1500): Phone {
        val end = System.currentTimeMillis() + millis
        fix()
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            while (true) {
                val i = stack.indexOfLast { it.controller.get().isFinishing }
                if (i < 0) break
                val done = stack.removeAt(i)
                close(done)
                // finishAffinity closes the whole task under it, as on a phone.
                if ((shadowOf(done.controller.get()) as ShadowTaskActivity).finishedTask) while (stack.isNotEmpty()) close(stack.removeLast())
                if (done.requestCode >= 0 && done.parent != null) {
                    val s = shadowOf(done.controller.get())
                    ReflectionHelpers.callInstanceMethod<Any>(done.parent, "onActivityResult",
                        ClassParameter.from(Int::class.javaPrimitiveType, done.requestCode),
                        ClassParameter.from(Int::class.javaPrimitiveType, s.resultCode),
                        ClassParameter.from(Intent::class.java, s.resultIntent))
                }
                resumeTop()
            }
            while (true) {
                val intent = shadowOf(app).nextStartedActivity ?: break
                val top = activity
                val forResult = top?.let { shadowOf(it).peekNextStartedActivityForResult() }
                val code = if (forResult != null && forResult.intent === intent) {
                    shadowOf(top).nextStartedActivityForResult; forResult.requestCode
                } else -1
                if (intent.component != null && intent.component!!.packageName == app.packageName) launch(intent, top, code)
                else println("(outside the app: ${intent.action} ${intent.dataString ?: ""})")
            }
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
        return this
    }

    private fun roots(): List<View> = listOfNotNull(dialog?.window?.decorView, activity?.window?.decorView)

    private fun views(root: View): Sequence<View> = sequence {
        if (!root.isShown) return@sequence
        yield(root)
        if (root !is ViewGroup) return@sequence
        val children = (0 until root.childCount).map { root.getChildAt(it) }
            .filter { it.visibility == View.VISIBLE && !(it is ViewGroup && it.childCount == 0) }
        // Screens stacked full-size in one container (fragments): only the top one is seen.
        val full = ViewGroup.LayoutParams.MATCH_PARENT
        val stacked = root is FrameLayout && children.size > 1 && children.all { it.layoutParams.width == full && it.layoutParams.height == full }
        for (child in if (stacked) children.takeLast(1) else children) yieldAll(views(child))
    }

    fun find(idName: String): View {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        return roots().firstNotNullOfOrNull { root -> views(root).firstOrNull { it.id == id } }
            ?: throw NoSuchElementException("no visible view with id $idName")
    }

    /** The view showing that text, or else the view described by it (an image such as a map marker). */
    fun findText(text: String): View = roots().firstNotNullOfOrNull { root ->
        views(root).firstOrNull { it is TextView && it.text.toString().trim().equals(text.trim(), true) }
    } ?: roots().firstNotNullOfOrNull { root -> views(root).firstOrNull { it.contentDescription?.toString()?.trim().equals(text.trim(), true) } }
    ?: throw NoSuchElementException("no visible view shows \"$text\"")

    /** Taps the view, or the nearest clickable view around it. */
    fun tap(view: View): Phone {
        var v: View? = view
        while (v != null && !v.isClickable) v = v.parent as? View
        (v ?: view).performClick()
        return settle()
    }

    fun tap(idName: String) = tap(find(idName))

    fun tapText(text: String) = tap(findText(text))

    fun type(idName: String, text: String): Phone {
        val field = find(idName) as EditText
        field.requestFocus()
        field.setText(text)
        return settle()
    }

    /** Scrolls the list (or scroll view) with that id to its end, as a finger flinging it does. */
    fun scroll(idName: String): Phone {
        find(idName).scrollBy(0, 100000)
        return settle()
    }

    /** Presses the Back key: through an open dialog (its key listener first), else the activity's back. */
    fun back(): Phone {
        val d = dialog
        if (d != null) listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { d.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        else activity?.onBackPressed()
        return settle()
    }

    /** The texts a person sees now: the dialog's, then the screen's, then a toast shown since the last look. */
    fun texts(): List<String> = roots().flatMap { root ->
        views(root).filterIsInstance<TextView>().map { it.text.toString().trim() }
            .filter { it.isNotEmpty() }.toList()
    } + listOfNotNull(ShadowToast.getTextOfLatestToast()?.takeIf { ShadowToast.shownToastCount() > toastsSeen }?.let { "(toast) $it" })
        .also { toastsSeen = ShadowToast.shownToastCount() }

    private var toastsSeen = 0

    /** Draws the screen (and a dialog over it) into a PNG file. */
    fun screenshot(file: File): File {
        val root = activity!!.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        dialog?.window?.decorView?.let { d ->
            canvas.save()
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
            canvas.restore()
        }
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    fun stop() {
        while (stack.isNotEmpty()) close(stack.removeLast())
        backend.stop()
    }
}

/** On a phone Activity.finishAffinity closes the activities under it in the task too; Robolectric's only marks this one. */
@Implements(Activity::class)
class ShadowTaskActivity : ShadowActivity() {
    var finishedTask = false

    @Implementation
    public override fun finishAffinity() {
        super.finishAffinity()
        finishedTask = true
    }
}

/** The phone's geocoder (for the tests that name it, and the start): every point is in Moda Cd. 10, Caferaga, Kadikoy. */
@Implements(Geocoder::class)
class KadikoyGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> = List(maxResults) {
        Address(Locale.ENGLISH).apply { thoroughfare = "Moda Cd."; subThoroughfare = "10"; subLocality = "Caferaga"
            subAdminArea = "Kadikoy"; adminArea = "Istanbul"; countryName = "Turkey"; this.latitude = latitude; this.longitude = longitude }
    }
}

/**
 * In NATIVE graphics a circular reveal waits for a render thread that never draws here, so it never
 * ends and a dialog closing through it stays; on a phone it ends after its duration, as this one does.
 */
@Implements(ViewAnimationUtils::class)
class ShadowEndingReveal {
    companion object {
        @JvmStatic
        @Implementation
        fun createCircularReveal(view: View, centerX: Int, centerY: Int, startRadius: Float, endRadius: Float): Animator =
            ValueAnimator.ofFloat(startRadius, endRadius)
    }
}

/** Signs in from the Account tab with the code the backend sent, as a person would. */
internal fun Phone.signIn(number: String = "5321234567"): Phone {
    start().tap("imageAccount").tapText("Log in").type("phone2", number).tap("cl_aa_send")
    return enterCode(number)
}

/** Types the code the backend sent to the number; the last digit submits it. */
internal fun Phone.enterCode(number: String = "5321234567"): Phone {
    backend.lastSmsCode("(+90) $number").forEachIndexed { i, digit -> type("code${i + 1}", digit.toString()) }
    return this
}
