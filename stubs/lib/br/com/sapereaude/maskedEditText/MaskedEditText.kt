// Stand-in for egslava's MaskedEditText (br.com.sapereaude.maskedEditText): not served by the registry.
package br.com.sapereaude.maskedEditText

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that lays what is typed into [mask], where each '#' takes one typed character and
 * every other character is shown as is; [rawText] is the typed characters alone. With no mask
 * the text is kept as typed.
 */
class MaskedEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatEditText(context, attrs) {

    private var formatting = false

    var mask: String? = null
        set(value) {
            val raw = rawText
            field = value
            setText(raw)
        }

    val rawText: String
        get() {
            val typed = text?.toString() ?: ""
            val m = mask ?: return typed
            return typed.filterIndexed { i, c -> i >= m.length || m[i] == '#' || c != m[i] }
        }

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                val m = mask ?: return
                if (formatting) return
                formatting = true
                val formatted = format(m, rawText)
                if (formatted != s.toString()) s.replace(0, s.length, formatted)
                formatting = false
            }
        })
    }

    private fun format(mask: String, raw: String): String {
        val out = StringBuilder()
        var next = 0
        for (c in mask) {
            if (next >= raw.length) break
            if (c == '#') out.append(raw[next++]) else out.append(c)
        }
        return out.toString()
    }
}
