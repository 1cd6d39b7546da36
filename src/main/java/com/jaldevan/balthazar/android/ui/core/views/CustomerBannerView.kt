/*
 * Shows a customer baseline text and logo for a discipline category, in a layout chosen at
 * construction. init reads two boolean styleable attributes and inflates the vertical or
 * horizontal layout into this view. It then looks up the icon and description views.
 * initForDiscipline later fills them from the category and loads the logo through the content
 * datasource and Picasso.
 */
package com.jaldevan.balthazar.android.ui.core.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.CategoryWithIcon
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.utils.UIUtils
import com.squareup.picasso.Picasso

import timber.log.Timber

class CustomerBannerView: ConstraintLayout {
    private lateinit var txtMessage: TextView

    private lateinit var image: ImageView

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    @SuppressLint("Recycle", "InflateParams")
    private fun init(attrs: AttributeSet?) {
        val isVertical: Boolean
        val isDarkTheme: Boolean
        // Without attributes, as in the code-only constructor, the banner is vertical and uses the
        // light theme.
        if (attrs != null) {
            val typedArray = context?.obtainStyledAttributes(attrs,
                R.styleable.CustomerBannerView
            )
            // index 1: vertical orientation, index 0: dark theme
            isVertical = typedArray?.getBoolean(
                1,
                true) ?: true
            isDarkTheme = typedArray?.getBoolean(
                0,
                false) ?: false

            typedArray?.recycle()
        } else {
            isVertical = true
            isDarkTheme = false
        }

        // Both layouts must contain R.id.icon and R.id.txt_description, because the lookups below
        // expect them.
        if (isVertical) {
            LayoutInflater.from(context).inflate(R.layout.view_customer_banner_vertical, this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_customer_banner_horizontal, this, true)
        }

        image = findViewById(R.id.icon)
        txtMessage = findViewById(R.id.txt_description)

        // Only the dark theme changes the text color; otherwise the color from the layout is kept.
        if (isDarkTheme) {
            txtMessage.setTextColor(Color.WHITE)
        }
    }

    fun initForDiscipline(disciplineCategory: CategoryWithIcon?) {
        // A null category leaves the banner untouched; a missing baseline sets the text to an
        // empty string.
        disciplineCategory?.let {
            val customerMessage = disciplineCategory.category?.customerBaseline ?: ""
            txtMessage.text = customerMessage

            val customerMediaId = disciplineCategory.category?.customerMedia
            // With no media id, the image view keeps whatever it showed before.
            if (!TextUtils.isEmpty(customerMediaId)) {
                try {
                    val contentDatasource = DatasourceFactory.contentDatasource(context)
                    val logoMedia = contentDatasource.getMedia(disciplineCategory.category?.customerMedia)
                    // A width of 0 in resize keeps the aspect ratio while fixing the height at
                    // 60dp, and centerInside fits the image without cropping. Lookup or load
                    // errors are logged and the icon is left as it was.
                    logoMedia?.mediaFile?.also {mediaFile ->
                        val picasso = Picasso.get()
                            .load(mediaFile)
                            .resize(0, UIUtils.dpToPx(context, 60))
                            .centerInside()
                        picasso.into(image)
                    }
                } catch (e: Exception) {
                    Timber.e("Error initializing icon")
                }
            }
        }
    }
}
