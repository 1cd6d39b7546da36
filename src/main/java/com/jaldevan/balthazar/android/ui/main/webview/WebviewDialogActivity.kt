/*
 * Shows the page whose URL arrives in the intent, in a WebView with JavaScript and DOM storage on.
 * The toolbar's up arrow closes the screen, and its title comes from an optional extra. A
 * WebViewClient keeps http and https links in the page, hands other schemes to an intent, and
 * shows the progress bar while a page loads. Back walks the page history before leaving, and with
 * no URL the screen closes at once. There is no presenter.
 */
package com.jaldevan.balthazar.android.ui.main.webview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.utils.IntentUtils
import timber.log.Timber

/**
 * Opens a web page inside the app (links from push notifications and from content), over the
 * current screen. Web links stay in the page; other schemes (mail, app deeplinks) leave it.
 */
open class WebviewDialogActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    companion object {
        /**
         * Keys of the intent extras read in onCreate; the full-screen subclass reuses them in its
         * own start method.
         */
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_TITLE = "EXTRA_TITLE"

        /**
         * No title extra is put here, so the toolbar title is set to null and shows no text.
         */
        fun start(context: Context, url: String?) {
            context.startActivity(Intent(context, WebviewDialogActivity::class.java).putExtra(EXTRA_URL, url))
        }
    }

    /**
     * Assigned in onCreate and read by onBackPressed for the page history.
     */
    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        val toolbar = findViewById<Toolbar>(R.id.activity_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The up arrow closes the screen outright, instead of walking the page history as back
        // does.
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.activity_toolbar_title).text = intent.getStringExtra(EXTRA_TITLE)

        val progressBar = findViewById<View>(R.id.progress_bar)
        webView = findViewById(R.id.webview_webview)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The prefix test matches both http and https; returning false lets the WebView
                // load the link itself.
                if (url.startsWith("http")) {
                    return false
                }
                // Any other scheme goes to another activity through an intent; when none can open
                // it, the failure is only logged.
                try {
                    startActivity(IntentUtils.createUrlIntent(url))
                } catch (e: Exception) {
                    Timber.e("Could not open url $url")
                }
                // True tells the WebView not to load the link, whether or not the intent started.
                return true
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progressBar.visibility = View.GONE
            }
        }
        // With no URL extra there is nothing to show, so the screen finishes.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) } ?: finish()
    }

    override fun onBackPressed() {
        // Back goes to the previous page first, and leaves the screen only when the history is
        // empty.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * No presenter: all the logic of this screen is in the activity.
     */
    override fun createPresenter(): Mvp.IPresenter<*>? = null

    override fun isConnectedActivity(): Boolean = false
}
