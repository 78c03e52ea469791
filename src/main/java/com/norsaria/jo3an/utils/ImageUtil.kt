package com.norsaria.jo3an.utils

import android.widget.ImageView

import com.bumptech.glide.Glide

import java.io.File

/**
 * Loads an image URL with Glide. A placeholder of 0 shows none while loading.
 */
fun ImageView.loadImage(url: String?, placeholder: Int = 0) {
    Glide.with(context).load(url).placeholder(placeholder).into(this)
}

fun ImageView.loadLocalImage2(url: String?, placeholder: Int = 0) = loadImage(url, placeholder)

fun ImageView.loadImageDialog(url: String?) = loadImage(url)

/**
 * Loads an image file from local storage, given its path.
 */
fun ImageView.loadLocalImage(path: String) {
    Glide.with(context).load(File(path)).into(this)
}

fun ImageView.loadResourceImage(resId: Int) {
    Glide.with(context).load(resId).into(this)
}

fun ImageView.loadResourceImage2(resId: Int) = loadResourceImage(resId)
