/*
 * Extension helpers for views: IME-action, focus and key listeners on edit texts, a RecyclerView
 * paging trigger and smooth snap scroll, text watchers, grid column and margin arithmetic, a radio
 * tint and URL opening. The setOn… helpers replace the view's single listener, so calling onDone
 * and then onSearch on one EditText leaves only the search handler. The text-watcher and
 * pagination helpers add listeners instead, so calling them again stacks another one.
 */
package com.norsaria.jo3an.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import br.com.sapereaude.maskedEditText.MaskedEditText

import com.google.android.material.textfield.TextInputLayout
import com.norsaria.jo3an.R

/**
 * Builds a new Typeface from the asset path on every call.
 */
fun TextInputLayout.loadFont(font: String) = setTypeface(Typeface.createFromAsset(context.assets, font))

fun MaskedEditText.onDone(callback: () -> Unit) {

    setOnEditorActionListener(object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                callback()
            }

            // Returning false leaves the Done action unconsumed, so the editor's default handling
            // still runs after the callback.
            return false
        }
    })
}

fun MaskedEditText.onFocus(callbackFocus: () -> Unit, callbackUnFocus: () -> Unit) {
    setOnFocusChangeListener(object : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus)
                callbackFocus()
            else
                callbackUnFocus()
        }
    })
}

fun EditText.onDone(callback: () -> Unit) {

    setOnEditorActionListener(object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                callback()
            }

            return false
        }
    })
}

fun EditText.onSearch(callback: () -> Unit) {

    setOnEditorActionListener(object : TextView.OnEditorActionListener {
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                callback()
                // Only the search action is consumed; every other action falls through to the
                // default handling.
                return true
            }

            return false
        }
    })
}

fun EditText.onFocus(callbackFocus: () -> Unit, callbackUnFocus: () -> Unit) {
    setOnFocusChangeListener(object : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus)
                callbackFocus()
            else
                callbackUnFocus()
        }
    })
}


fun EditText.backspacePressed() {
    setOnKeyListener(object : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Only the press deletes, not the release, and only the character before the cursor.
                val cursor = this@backspacePressed.selectionStart
                if (event?.action == KeyEvent.ACTION_DOWN && cursor > 0) {
                    var text = this@backspacePressed.text.toString()
                    text = java.lang.StringBuilder().append(text.substring(0, cursor - 1))
                        .append(text.substring(cursor)).toString()
                    this@backspacePressed.setText(text)
                    this@backspacePressed.setSelection(cursor - 1)
                }
                // Every DEL event is consumed, press and release alike, so the view's own deletion
                // never also runs. For example, "abc" with the cursor at 2 becomes "ac" with the
                // cursor at 1.
                return true
            }
            return false
        }
    })
}

fun RecyclerView.pagination(
    layoutManager: LinearLayoutManager,
    callback: () -> Unit
) {
    // These locals are captured by the listener, so each call to pagination gets its own loading
    // state, shared only between isLoading and loadMoreItems.
    var loading = false
    var loadingCount = 0
    addOnScrollListener(object : PaginationScrollListener(layoutManager) {
        override fun isLastPage(): Boolean {
            // With this always false, the listener never reports a last page.
            return false
        }

        // A page counts as loading from the callback until the list's item count changes or the
        // list leaves its end: scrolling at the end while it loads asks for no second page, and a
        // page that failed is asked for again on coming back to the end.
        override fun isLoading(): Boolean {
            // Example: loadMoreItems runs at 20 items, so loadingCount is 20. When a page arrives
            // and itemCount becomes 40, loading clears. If itemCount stays 20 but the last visible
            // position drops to 15, below 19, it clears as well.
            if (layoutManager.itemCount != loadingCount || layoutManager.findLastVisibleItemPosition() < loadingCount - 1)
                loading = false
            return loading
        }

        override fun loadMoreItems() {
            loading = true
            loadingCount = layoutManager.itemCount
            callback()
        }


    })

}

fun RecyclerView.smoothSnapToPosition(position: Int, snapMode: Int = LinearSmoothScroller.SNAP_TO_START) {
    val smoothScroller = object : LinearSmoothScroller(this.context) {
        // The same snap mode applies to both axes, so the helper works for vertical and horizontal
        // lists.
        override fun getVerticalSnapPreference(): Int = snapMode
        override fun getHorizontalSnapPreference(): Int = snapMode
        val millisecondsPerPixel = 0.02f
        // LinearSmoothScroller treats this as milliseconds per pixel, so a 1000-pixel scroll takes
        // about 20 ms, which is near instant.
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            return millisecondsPerPixel
        }

    }
    smoothScroller.targetPosition = position
    // Nothing happens when no layout manager is attached.
    layoutManager?.startSmoothScroll(smoothScroller)
}

fun EditText.textChangedListener(
    returnBlankText: Boolean = false,
    callbackStep: () -> Unit,
    callback: (str: String) -> Unit
) {
    // onTextChanged runs before afterTextChanged. So with returnBlankText set, clearing the field
    // calls callback("") first and then callbackStep.
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            if (s.toString().isEmpty()) {
                callbackStep()
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (s.toString().isNotEmpty() ||
                returnBlankText
            )
                callback(s.toString())
        }
    })
}

fun RecyclerView.getItemVisible(): Int {
    // Returns the adapter position of the last child currently attached, which is the last visible
    // item in layout order.
    return getChildAdapterPosition(getChildAt(childCount - 1))
}

/**
 * Example: 1080 px at density 3 is 360 dp. With a 160 dp column and a 10 dp margin, 360 / 170
 * gives 2 columns, truncated.
 */
fun calculateNoOfColumns(context: Context, columnWidthDp: Float, margin: Float): Int { // For example columnWidthdp=180
    val displayMetrics = context.resources.displayMetrics
    val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
    return (screenWidthDp / (columnWidthDp + margin)).toInt()
}

fun calculateOfMargin(context: Context, columnWidthDp: Float, column: Float): Int { // For example columnWidthdp=180
    val displayMetrics = context.resources.displayMetrics
    val screenWidthDp = displayMetrics.widthPixels / displayMetrics.density
    val spareWidthDp = screenWidthDp - (columnWidthDp * column)
    // The inputs are in dp but the result is in pixels. Example: 360 dp wide with two 160 dp
    // columns leaves 40 dp, which is 20 dp per column, or 60 px at density 3.
    return ((spareWidthDp / column) * displayMetrics.density).toInt()
}

fun AppCompatRadioButton.colorStateList(activity: Activity) {

    // The negated attribute matches "not checked", so unchecked buttons take the hint colour and
    // checked ones take the button colour.
    val states = arrayOf(
        intArrayOf(-android.R.attr.state_checked),
        intArrayOf(android.R.attr.state_checked)
    )
    val colors = intArrayOf(
        ContextCompat.getColor(activity, R.color.hintColor),
        ContextCompat.getColor(activity, R.color.backgroundButtons)
    )

    val primaryColorStateList = ColorStateList(states, colors)
    supportButtonTintList = primaryColorStateList
}

fun openBrowser(activity: Activity, url: String) {
    // Tries Chrome's navigate scheme first. If no activity resolves it, the intent falls back to
    // the plain URL for whichever browser handles it.
    val uri = Uri.parse("googlechrome://navigate?url=$url")
    val intent = Intent(Intent.ACTION_VIEW, uri)
    if (intent.resolveActivity(activity.packageManager) == null) {
        intent.data = Uri.parse(url)
    }
    activity.startActivity(intent)

}
