/*
 * Shows one blog entry. newInstance serializes a Content object to JSON in the fragment arguments,
 * and onViewCreated parses it back to fill the title, image, date and an HTML body in a web view.
 * The toolbar color follows the App.market flag, and the back button removes the fragment through
 * MainActivity. onViewCreated relies on root being set by onCreateView and on the host activity
 * being a MainActivity.
 */
package com.norsaria.jo3an.main.blog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedImageView
import com.norsaria.jo3an.App
import com.norsaria.jo3an.R
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.main.blog.model.BlogModel.Data.Content
import com.norsaria.jo3an.utils.LocaleManager
import com.norsaria.jo3an.utils.loadLocalImage2
import com.norsaria.jo3an.utils.removeFragment
import im.delight.android.webview.AdvancedWebView

class BlogDetailsFragment : Fragment(){

    private lateinit var root: View
    private var data : Content? = null
    private lateinit var mainActivity: MainActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.fragment_blog_details, container, false)
        return root.rootView
    }

    override fun onAttach(context: Context) {
        // Super receives the context returned by LocaleManager.setLocale rather than the original
        // one.
        super.onAttach(LocaleManager.setLocale(context))
    }

    /**
     * This is an instance method, so a caller needs an existing fragment to build a new one. A
     * null Content serializes to "null" and parses back to null.
     */
    fun newInstance(data: Content?) = BlogDetailsFragment().apply {
        arguments = Bundle().apply {
            putString("data",Gson().toJson(data,Content::class.java))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the host is not a MainActivity. It must run before market(), which
        // reads colors through mainActivity.
        mainActivity = activity as MainActivity
        market()

        // If the arguments lack "data", getString returns null and Gson returns null. Every field
        // below is then set to null.
        data  = Gson().fromJson(arguments?.getString("data"),Content::class.java)

        root.findViewById<TextView>(R.id.tv_fbd_blog_title).text = data?.title
        root.findViewById<RoundedImageView>(R.id.iv_fbd_blog_image).loadLocalImage2(data?.image)
        root.findViewById<TextView>(R.id.tv_fbd_blog_date).text = data?.created_at

        // Arabic content is rendered right-to-left
        val htmlString = if (LocaleManager.getLanguage(mainActivity) == "ar") {
            "<body style=\"direction:rtl\" >${data?.body}</body>"

        }else {
            data?.body
        }
        // For non-Arabic locales the body is passed unwrapped, or null if the content has none.
        root.findViewById<AdvancedWebView>(R.id.awv_fbd_pageContent).loadHtml(htmlString)
        root.findViewById<ImageView>(R.id.iv_fbd_back).setOnClickListener{
            removeFragment(mainActivity,this)
        }
    }
    /**
     * Picks the market color when App.market is true and the primary color otherwise.
     */
    private fun market() {
        if (App.market) {
            root.findViewById<Toolbar>(R.id.tb_fbd_toolbar).setBackgroundColor(
                ContextCompat.getColor(mainActivity, R.color.market)
            )
        } else {
            root.findViewById<Toolbar>(R.id.tb_fbd_toolbar).setBackgroundColor(
                ContextCompat.getColor(mainActivity, R.color.colorPrimary)
            )
        }

    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Clearing after super also drops everything the superclass just wrote, so the bundle is
        // handed back empty.
        outState.clear()
    }

}
