/*
 * Shows one content page fetched by id. onCreate reads the PageId extra, and getData requests the
 * page through ApiService; on success it puts the title in the toolbar and the HTML body into an
 * AdvancedWebView. The loading overlay is shown before the request and hidden in both the success
 * and error callbacks, which also dispose the subscription. Bar colours follow App.market, the
 * locale comes from LocaleManager, and a tap outside a focused EditText hides the keyboard.
 */
package com.norsaria.jo3an.main.Pager

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.api.ApiService
import com.norsaria.jo3an.api.base.BaseApi
import com.norsaria.jo3an.main.Pager.model.PageReply
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.hideKeyboard
import com.norsaria.jo3an.utils.setStatusBarColor
import com.norsaria.jo3an.utils.showToast
import com.zoho.livechat.android.MbedableComponent
import com.zoho.livechat.android.ZohoLiveChat
import im.delight.android.webview.AdvancedWebView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PageActivity : AppCompatActivity() {

  /**
   * Disposed from inside the success or error callback once a result arrives.
   */
  private var disposable: Disposable? = null
  /**
   * HTML last handed to the web view, wrapped in an RTL body for Arabic.
   */
  private var html : String? = ""



  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_page)

    applyModeColors()

    ZohoLiveChat.Chat.setVisibility(MbedableComponent.CHAT, false) // for hiding zoho
    // Without a PageId extra no request is made.
    val pageId  = intent.getStringExtra("PageId")
    if (pageId != null) {
      getData(pageId)
    }

    findViewById<ImageView>(R.id.back).setOnClickListener {
      finish()
    }



  }

  private fun applyModeColors(){
    // Market mode gets the market toolbar colour with the BarColor status bar; otherwise both bars
    // use the primary colour.
    if (App.market)
    {
      findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.market))
      setStatusBarColor(this, R.color.BarColor)
    } else {
      findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
      setStatusBarColor(this, R.color.colorPrimary)
    }
  }

  // this for hiding keyboard
  @SuppressLint("ClickableViewAccessibility")
  override fun dispatchTouchEvent(event: MotionEvent): Boolean {
    // Only the start of a press is checked, so moves and lifts pass straight through.
    if (event.action == MotionEvent.ACTION_DOWN) {
      val v = currentFocus
      if (v is EditText) {
        val outRect = Rect()
        v.getGlobalVisibleRect(outRect)
        // Raw coordinates are screen-based, matching the field's global rect; a press outside it
        // clears focus and hides the keyboard.
        if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
          v.clearFocus()
          hideKeyboard(this@PageActivity)
        }
      }
    }
    // The event is always passed on, so the tapped view still receives it.
    return super.dispatchTouchEvent(event)
  }

  /**
   * Wraps the context before resources load, so strings resolve in LocaleManager's language.
   */
  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(LocaleManager.setLocale(newBase))
  }

  fun getData(pageId: String) {
    showLoading()
    hideKeyboard(this)
    // The full URL is built from BaseApi.url, e.g. page id 7 gives .../api/contents/show/7; work
    // runs on the IO scheduler and results return on the main thread for view updates.
    disposable = ApiService.create().getPage(BaseApi.url + "contents/show/"+pageId)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .distinctUntilChanged()
      .subscribe({ it: PageReply ->

        disposable?.dispose()
        // Any message other than exactly "success" is treated as failure and shows a generic error
        // toast.
        if (it.message.equals("success").not()) {

          showToast(this, resources.getString(R.string.someError))

        } else {
          findViewById<TextView>(R.id.titleName).text=it.data?.content?.title
          // For Arabic the body is wrapped in an RTL-directed body tag so the text flows right to
          // left.
          if (LocaleManager.getLanguage(this)=="ar"){
           html = "<body style=\"direction:rtl\">${it.data?.content?.body}</body>"
          }else{
            html = it.data?.content?.body

          }
            findViewById<AdvancedWebView>(R.id.pageContent).loadHtml(html)



        }

        // Reached on both branches, so the overlay hides whether or not the reply succeeded.
        dismissLoading()

      }, { t: Throwable? ->
        disposable?.dispose()
        // Any error, not only lost connectivity, shows the no-internet toast.
        dismissLoading()
        showToast(this, resources.getString(R.string.noInternet))

      })
  }

  fun showLoading() {
    findViewById<RelativeLayout>(R.id.loading_section).visibility = View.VISIBLE

  }

  fun dismissLoading() {
    // INVISIBLE rather than GONE, so the overlay keeps its layout space.
    findViewById<RelativeLayout>(R.id.loading_section).visibility = View.INVISIBLE
  }

}
