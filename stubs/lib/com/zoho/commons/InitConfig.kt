// Stand-in for Zoho SalesIQ's InitConfig (com.zoho.commons): a vendor's support chat that cannot be reached here.
package com.zoho.commons

/** Start-up options: the font asset path for each font slot. */
class InitConfig {
    val fonts = linkedMapOf<Int, String>()

    fun setFont(fontType: Int, path: String) {
        fonts[fontType] = path
    }
}
