// Stand-in for Booking's RtlViewPager (com.booking.rtlviewpager): not served by the registry.
package com.booking.rtlviewpager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/** A ViewPager; pages keep the adapter's order in both layout directions. */
class RtlViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)
