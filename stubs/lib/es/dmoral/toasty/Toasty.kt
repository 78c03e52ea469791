// Stand-in for Toasty (es.dmoral.toasty): not served by the registry.
package es.dmoral.toasty

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast

/** Real Toasts in a coloured box per kind: red error, blue info, green success, orange warning. */
object Toasty {
    private val ERROR = Color.rgb(211, 47, 47)
    private val INFO = Color.rgb(63, 81, 181)
    private val SUCCESS = Color.rgb(56, 142, 60)
    private val WARNING = Color.rgb(245, 124, 0)
    private var lastToast: Toast? = null

    @JvmStatic
    fun error(context: Context, message: CharSequence, duration: Int, withIcon: Boolean) =
        custom(context, message, ERROR, duration, withIcon)

    @JvmStatic
    fun info(context: Context, message: CharSequence, duration: Int, withIcon: Boolean) =
        custom(context, message, INFO, duration, withIcon)

    @JvmStatic
    fun success(context: Context, message: CharSequence, duration: Int, withIcon: Boolean) =
        custom(context, message, SUCCESS, duration, withIcon)

    @JvmStatic
    fun warning(context: Context, message: CharSequence, duration: Int, withIcon: Boolean) =
        custom(context, message, WARNING, duration, withIcon)

    /** A toast with white text on [tint]; the icon is a dot before the text, white when tinted. */
    private fun custom(context: Context, message: CharSequence, tint: Int, duration: Int, withIcon: Boolean): Toast {
        val density = context.resources.displayMetrics.density
        val text = TextView(context).apply {
            this.text = message
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER_VERTICAL
            Config.currentTypeface?.let { typeface = it }
            textSize = Config.currentTextSize.toFloat()
            setPadding((16 * density).toInt(), (10 * density).toInt(), (16 * density).toInt(), (10 * density).toInt())
            background = GradientDrawable().apply {
                setColor(tint)
                cornerRadius = 24 * density
            }
            if (withIcon) {
                val size = (Config.currentTextSize * density).toInt()
                val icon = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    // Without tinting, the dot is drawn black; Toasty itself leaves its per-kind
                    // icon drawable untinted in that case rather than recolouring it.
                    setColor(if (Config.currentTint) Color.WHITE else Color.BLACK)
                    setSize(size, size)
                }
                setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
                compoundDrawablePadding = (8 * density).toInt()
            }
        }
        if (!Config.currentAllowQueue) lastToast?.cancel()
        @Suppress("DEPRECATION")
        return Toast.makeText(context.applicationContext, message, duration).apply {
            view = text
            lastToast = this
        }
    }

    /** Settings for every toast; apply() makes the built ones current. */
    class Config private constructor() {
        private var tint = true
        private var face: Typeface? = null
        private var size = 16
        private var queue = true

        fun tintIcon(tintIcon: Boolean): Config {
            tint = tintIcon
            return this
        }

        fun setToastTypeface(typeface: Typeface): Config {
            face = typeface
            return this
        }

        fun setTextSize(sizeInSp: Int): Config {
            size = sizeInSp
            return this
        }

        fun allowQueue(allowQueue: Boolean): Config {
            queue = allowQueue
            return this
        }

        fun apply() {
            currentTint = tint
            currentTypeface = face
            currentTextSize = size
            currentAllowQueue = queue
        }

        companion object {
            internal var currentTint = true
            internal var currentTypeface: Typeface? = null
            internal var currentTextSize = 16
            internal var currentAllowQueue = true

            @JvmStatic
            fun getInstance() = Config()
        }
    }
}
