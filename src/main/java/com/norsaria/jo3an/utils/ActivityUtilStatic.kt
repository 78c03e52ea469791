/*
 * Lets each Activity, View, Context and ImageView helper be called in either form, as an extension
 * on the object or as a plain function taking it first. Only arguments cross each call, and every
 * value is passed on explicitly. So a default declared here is the one a caller of this form gets,
 * whatever default the other form has. Each wrapper returns whatever its target returns.
 */
package com.norsaria.jo3an.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.norsaria.jo3an.main.MainActivity

/**
 * The helpers of ActivityUtil.kt, TextUtil.kt, ToastUtil.kt and ImageUtil.kt in their other call
 * form: the receiver passed as the first argument, or the first argument taken as the receiver.
 * Each one only delegates.
 */
fun Activity.changeLanguage(startView: View, isLogin: Boolean = false) = changeLanguage(this, startView, isLogin)

/**
 * cancellable defaults to true in this form.
 */
fun showLoading(activity: Activity, cancellable: Boolean = true) = activity.showLoading(cancellable)

fun dissmisLoading(activity: Activity) = activity.dissmisLoading()

fun revealShow(activity: Activity, viewStartAnim: View?, dialogView: View?, show: Boolean, dialog: Dialog?) =
        activity.revealShow(viewStartAnim, dialogView, show, dialog)

fun dialogPermissions(activity: Activity, view: View, body: String, callBack: () -> Unit) =
        activity.dialogPermissions(view, body, callBack)

fun setStatusBarColor(activity: Activity, color: Int) = activity.setStatusBarColor(color)

fun refreshDishes(activity: Activity) = activity.refreshDishes()

fun refresh(activity: Activity) = activity.refresh()

fun logout(activity: Activity) = activity.logout()

fun showLogIn(activity: Activity, view: View) = activity.showLogIn(view)

fun hideKeyboard(activity: Activity) = activity.hideKeyboard()

fun animateGone(view: View, callBack: () -> Unit) = view.animateGone(callBack)

/**
 * Needs a MainActivity rather than any Activity, as do the other fragment helpers below except the
 * two that take AppCompatActivity.
 */
fun reorder(activity: MainActivity, order_id: String, view: View) = activity.reorder(order_id, view)

fun createCustomMarker2(activity: Activity, url: String, funResult: ((Bitmap) -> Unit)) =
        activity.createCustomMarker2(url, funResult)

fun showImage(activity: Activity, view: View, url: String?) = activity.showImage(view, url)

fun addFragment(activity: MainActivity, idContainer: Int, fragment: Fragment, tag: String) =
        activity.addFragment(idContainer, fragment, tag)

fun removeLastFragment(activity: AppCompatActivity) = activity.removeLastFragment()

fun removeFragment(activity: MainActivity, fragment: Fragment) = activity.removeFragment(fragment)

/**
 * number defaults to 1 here and is passed on unchanged.
 */
fun removeAllFragmentExceptTheBasicFragment(activity: MainActivity, number: Int = 1) =
        activity.removeAllFragmentExceptTheBasicFragment(number)

fun removeAllFragment(activity: AppCompatActivity) = activity.removeAllFragment()

/**
 * With no toastType given, ToastableType.Error is what reaches the target.
 */
fun showToast(context: Context, message: String, toastType: ToastableType = ToastableType.Error) =
        context.showToast(message, toastType)

fun initToastable(context: Context) = context.initToastable()

/**
 * afterTextChanged is declared before onTextChanged, so a trailing lambda at the call site binds
 * to onTextChanged and afterTextChanged must be passed inside the parentheses.
 */
fun textChangedListener(
        editText: EditText,
        returnBlankText: Boolean = false,
        afterTextChanged: () -> Unit,
        onTextChanged: (str: String) -> Unit
) = editText.textChangedListener(returnBlankText, afterTextChanged, onTextChanged)

/**
 * This form and the one below go the other way: the extension delegates to the function that takes
 * the Context first.
 */
fun Context.calculateNoOfColumns(columnWidthDp: Float, margin: Float) = calculateNoOfColumns(this, columnWidthDp, margin)

/**
 * column arrives as an Int and is widened to Float, so 3 is passed on as 3.0f.
 */
fun Context.calculateOfMargin(columnWidthDp: Float, column: Int) = calculateOfMargin(this, columnWidthDp, column.toFloat())

fun Activity.openBrowser(url: String) = openBrowser(this, url)

fun getDefaultSpinnerAdapter(activity: Activity, hint: String, data: MutableList<String>) =
        activity.getDefaultSpinnerAdapter(hint, data)

/**
 * placeholder defaults to 0 here and in loadLocalImage2.
 */
fun loadImage(view: ImageView, url: String?, placeholder: Int = 0) = view.loadImage(url, placeholder)

fun loadLocalImage2(view: ImageView, url: String?, placeholder: Int = 0) = view.loadLocalImage2(url, placeholder)

fun loadImageDialog(view: ImageView, url: String?) = view.loadImageDialog(url)

fun loadLocalImage(view: ImageView, path: String) = view.loadLocalImage(path)

fun loadResourceImage(view: ImageView, resId: Int) = view.loadResourceImage(resId)

fun loadResourceImage2(view: ImageView, resId: Int) = view.loadResourceImage2(resId)
