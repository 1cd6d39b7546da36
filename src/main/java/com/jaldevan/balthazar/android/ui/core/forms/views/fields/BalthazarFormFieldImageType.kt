/*
 * Implements a form field whose value is a media id string. setValue resolves the id through the
 * content datasource to a file and loads it with Picasso, and an empty id shows a theme-tinted
 * user icon instead. The smallVersion constructor picks a compact layout, and the other
 * constructors use the standard one. A listener set through setOnValueChangedListener is notified
 * from setValue whenever a non-empty id arrives.
 */
package com.jaldevan.balthazar.android.ui.core.forms.views.fields

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValue
import com.jaldevan.balthazar.android.core.model.form.values.FormFieldValueString
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.squareup.picasso.Picasso

class BalthazarFormFieldImageType : FrameLayout, BalthazarFormFieldView {

    private var mediaId: String? = null
    private var imageView: ImageView? = null
    private var contentDatasource: IContentDatasource? = null
    private var onValueChangedListener: OnValueChangedListener? = null

    /**
     * The !! makes a null context throw NullPointerException before any layout is inflated.
     */
    constructor(context: Context?, smallVersion: Boolean) : super(context!!) {
        initView(smallVersion)
    }

    constructor(context: Context?) : super(context!!) {
        initView(false)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        initView(false)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context!!, attrs, defStyleAttr) {
        initView(false)
    }

    /**
     * Both layouts are searched for the same image id. If it is missing, imageView stays null and
     * every image call below is skipped through safe calls.
     */
    private fun initView(smallVersion: Boolean) {
        if (smallVersion) {
            LayoutInflater.from(context).inflate(R.layout.form_field_image_small, this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.form_field_image, this, true)
        }
        imageView = findViewById(com.jaldevan.fonctionpublique.R.id.icon_user)
        contentDatasource = DatasourceFactory.contentDatasource(context)
        imageView?.setImageDrawable(AppThemeManager.getThemeTintedDrawable(context, R.drawable.ic_user))
    }

    /**
     * An empty or null id yields null rather than an empty string value.
     */
    override fun getValue(): FormFieldValue<*>? {
        return if (!TextUtils.isEmpty(mediaId)) {
            FormFieldValueString.create(mediaId)
        } else null
    }

    override fun setValue(value: FormFieldValue<*>?) {
        // Null or values of any other type clear the previous mediaId and show the placeholder
        // icon again.
        mediaId = (value as? FormFieldValueString)?.value()
        if (TextUtils.isEmpty(mediaId)) {
            imageView?.setImageDrawable(AppThemeManager.getThemeTintedDrawable(context, R.drawable.ic_user))
        } else {
            // If the datasource has no media for the id, or the media has no file, the previously
            // shown image stays in place while mediaId still changes.
            val media: MediaWithFile? = contentDatasource?.getMedia(mediaId)
            media?.let {
                val f = media.mediaFile
                f?.let {
                    Picasso.get().load(it).into(imageView)
                }
            }
            // The listener is called for any non-empty id, even when no image could be loaded.
            // Clearing the value does not notify it.
            onValueChangedListener?.onValueChanged(this, getValue())
        }
    }

    fun setOnValueChangedListener(onValueChangedListener: OnValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener
    }

    /**
     * Left empty, so this field shows no error state.
     */
    override fun setErrorState(isInError: Boolean, errorMessage: String) {

    }
}
