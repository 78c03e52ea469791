package com.norsaria.jo3an.utils.component.spinner

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Shows items in the layout resource, each in its TextView itemResID. getDefaultSpinnerAdapter puts
 * the hint at position 0.
 */
class NorsariaSpinnerAdapter(
        context: Context,
        resource: Int,
        items: MutableList<String>,
        itemResID: Int
) : ArrayAdapter<String>(context, resource, itemResID, items)
