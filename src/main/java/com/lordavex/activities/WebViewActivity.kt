/*
 * Shows a web page inside the shared base layout. onCreate inflates the page layout into the base
 * frame and reads the URL and a mode flag from the launching intent. It then sets up the toolbar
 * and loads the page. loadBundle must run before setupToolbar and init, because both read the
 * fields it fills. A progress dialog follows page loading through the chrome client.
 */
package com.lordavex.activities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.network.ApiParser

class WebViewActivity : BaseActivity(), View.OnClickListener {
    var key_image_url = 0;
    var url = "";
    /**
     * 0 selects back-arrow mode and 1 selects drawer mode; any other value leaves the toolbar
     * icons as the layout defines them.
     */
    var isFrom = 0
    lateinit var context: Context
    lateinit var pref: PreferenceHelper
    lateinit var image_back2: ImageView
    lateinit var image_back: ImageView
    lateinit var txt_name_toolbar: TextView
    lateinit var img_dawer_click: ImageView
    lateinit var imgNotification: ImageView
    lateinit var webView: WebView
    override val layoutId get() = R.layout.activity_base

    /**
     * Inflates without a parent and appends the result to main_frame, so findViewById for page
     * views only works after this call.
     */
    private fun setXmlContentView(tabsTabLayout: Int) {
        val inflater = LayoutInflater.from(this)
        val viewChild = inflater.inflate(tabsTabLayout, null)
        val frameLayout = findViewById<FrameLayout>(R.id.main_frame)
        frameLayout.addView(viewChild)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_webview)
        context=this
        pref= PreferenceHelper(context)
        loadBundle()
        setupToolbar()
        init()
    }

    private fun loadBundle() {
        try {
            // Without this extra, url keeps its initial value; a null string here throws on !! and
            // is caught below.
            if (intent.hasExtra("termsCondition")) {
                url = intent.getStringExtra("termsCondition")!!
            }
            if (intent.hasExtra(AppConstants.PAGE_NO)) {
                // A missing extra or a default of 0 both mean back-arrow mode.
                isFrom = intent.getIntExtra(AppConstants.PAGE_NO, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setupToolbar() {
        txt_name_toolbar=findViewById(R.id.txt_name_toolbar)
        img_dawer_click=findViewById(R.id.img_dawer_click)
        imgNotification=findViewById(R.id.img_notification)
        txt_name_toolbar.text= getString(R.string.terms_title)
        // For example, isFrom 0 shows a back arrow that closes the screen, while 1 shows the
        // drawer icon and notification bell with no click action set here.
        if (isFrom==0) {
            img_dawer_click.setImageResource(R.drawable.back_arrow)
            imgNotification.visibility=View.INVISIBLE
            img_dawer_click.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    finish()
                }
            })
        } else if (isFrom==1) {
            img_dawer_click.setImageResource(R.drawable.blue_drawer_icon)
            imgNotification.visibility=View.VISIBLE
        }
    }

    fun init() {
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webView.webChromeClient = object : WebChromeClient() {
            // One ApiParser is created per chrome client, when init runs.
            val apiParser = ApiParser(context)

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // Runs on every progress update, including 100, where the dialog is dismissed
                // right after.
                apiParser.showDialog()
                if (newProgress == 100) {
                    // WebView finished loading
                    apiParser.dismissDialog()
                }
            }

        }
        webView.loadUrl(url);
    }

    override fun onClick(view: View?) {
        // Only image_back is handled; any other id does nothing.
        when (view!!.id) {
            R.id.image_back -> {
                finish();
            }
        }
    }
}
