/*
 * An ImageView that shows the user's theme logo and hides itself when no logo is available. It
 * resolves the logo at construction and again each time it is attached to a window. A local file
 * that exists is loaded straight away. Otherwise, if the media has a non-empty download URL, the
 * view is shown and a forced download is started, and the resulting file is loaded when it
 * succeeds. With neither, the view is set to GONE.
 */
package com.jaldevan.balthazar.android.ui.core.views.theme

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.SponsorUtils
import com.squareup.picasso.Picasso

import java.io.File

class ThemedLogoImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ImageView(context, attrs, defStyle) {

    init {
        initView()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Running this again on attach picks up a logo that was set or downloaded after the view
        // was constructed.
        initView()
    }

    private fun initView() {
        val userThemeLogo: MediaWithFile? = AppThemeManager.getUserThemeLogoMedia()
        if (userThemeLogo?.mediaFile != null && userThemeLogo.mediaFile!!.exists()) {
            visibility = View.VISIBLE
            setLogoImage(userThemeLogo.mediaFile)
        } else if (userThemeLogo?.media != null && !TextUtils.isEmpty(userThemeLogo.media!!.downloadUrl())) {
            // The view becomes visible before the download finishes. If the download fails,
            // nothing is loaded and the view stays visible with whatever image it already had.
            visibility = View.VISIBLE
            SponsorUtils.forceMediaDownloading(context, userThemeLogo.media!!, object : NetworkCallback<File> {
                override fun onSuccess(response: File) {
                    setLogoImage(response)
                }

                override fun onError(error: Error) {}
            })
        } else {
            visibility = View.GONE
        }
    }

    private fun setLogoImage(logoFile: File?) {
        if (logoFile != null) {
            // Picasso loads the file asynchronously into this view. A null file leaves the current
            // image unchanged.
            Picasso.get().load(logoFile).into(this)
        }
    }
}
