/*
 * Holds an optional string id and an optional bitmap icon.
 */
package com.norsaria.jo3an.main.map

import android.graphics.Bitmap

data class LocationModel(var id : String? = null , var icon : Bitmap? = null)
