/*
 * Renders a template label as a TextView. Its text may hold plan pricing placeholders and styled,
 * clickable highlight ranges. updateText picks intro or regular text for the plan found by vendor
 * id. It fills or blanks the {{...}} tags through computeText, then lays highlight spans over the
 * result. draw applies the component style to the whole view: color, size, named font, weight,
 * padding and gravity. Highlight spans sit on the text itself, so within their ranges they take
 * precedence over those view-wide settings.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.AlignmentSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import io.fenteno.R
import io.fenteno.common.getDeviceType
import io.fenteno.common.plyString
import io.fenteno.ext.ComponentState
import io.fenteno.models.PLYPlan
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.models.Font
import io.fenteno.views.template.models.Highlight
import io.fenteno.views.template.models.HighlightRange
import io.fenteno.views.template.models.Label
import java.lang.reflect.Type

internal class LabelView(override val context: Context) : ChildView<Label>(context) {

    override val view: TextView = TextView(context)

    override fun setup(component: Label, parent: Type) {
        super.setup(component, parent)
        updateText()
    }

    fun updateText() {
        // A null plan is a valid outcome here. It leads computeText to replace every tag with "-".
        val product = PLYViewController.getPlan(component.planVendorId)

        // The intro text is chosen only when the plan has an introductory price or a free trial.
        // If that text is null, the plain text is used. For example, a plan with a free trial and
        // no introText still shows text.
        val introText = if(product?.hasIntroductoryPrice() == true || product?.hasFreeTrial() == true) component.introText ?: component.text else component.text

        // A null result from both texts becomes an empty string, so a label with no text renders
        // blank instead of failing.
        val text = computeText(introText ?: "", product)

        // The text must be a Spannable before it is assigned, because the spans are set on the
        // object that becomes view.text.
        applyHighlights(component, text)

        view.text = text
        view.setSingleLine(false)
    }

    fun applyHighlights(label: Label, spannable : Spannable) {
        // Each highlight is handled on its own. A highlight without a range gets no spans, but its
        // action still enables link movement below.
        label.highlights?.forEach { highlight ->
            highlight.range?.let { range ->
                setClickableSpan(spannable, highlight, range)
                view.highlightColor = Color.parseColor("#00FFFFFF")/*.TRANSPARENT*/

                // Style spans are skipped when the range does not fit the text.
                if (range.start < 0 || range.end > spannable.length || range.start > range.end) return@let

                // The font span goes on before color, strike, underline and alignment. All of
                // these spans share the same start and end, so they cover exactly the same
                // characters.
                highlight.style().font?.let {
                    setHighlightFont(it,spannable, range)
                }
                highlight.style().color?.let {
                    spannable.setSpan(
                        ForegroundColorSpan(it.parseColor(Color.BLACK)),
                        range.start,
                        range.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }

                highlight.style().strike?.let {
                    spannable.setSpan(StrikethroughSpan(),
                        range.start,
                        range.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }

                highlight.style().underline?.let {
                    spannable.setSpan(UnderlineSpan(),
                        range.start,
                        range.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }

                highlight.style().alignment?.let {
                    // Only "center" centers the paragraph; every other value uses normal
                    // alignment. Because AlignmentSpan acts on whole paragraphs, it takes effect
                    // only when the range covers a paragraph.
                    val alignment = when(it) {
                        "center" -> AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER)
                        else -> AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL)
                    }

                    spannable.setSpan(alignment,
                        range.start,
                        range.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }

            }
            // ClickableSpan receives taps only when the TextView uses LinkMovementMethod. So any
            // highlight with an action switches the view to it, even if its span could not be set.
            if (highlight.action != null) {
                view.movementMethod = LinkMovementMethod.getInstance()

                if (context?.getDeviceType() == "TV") {
                    //Handle focus in sheet
                    handleFocusForTv(label)
                }
            }
        }
    }

    /**
     * A Spannable is returned so applyHighlights can attach spans. When a plan exists, the text
     * goes into a builder after placeholder filling. Without a plan, every tag becomes "-".
     */
    fun computeText(text : String, product: PLYPlan?) : Spannable {

        return product?.let {
            SpannableStringBuilder().apply {
                append(fillProductInfo(text, it))
            }
        } ?: SpannableString(removeTags(text))

    }

    fun setClickableSpan(spannable: Spannable, highlight: Highlight, range: HighlightRange) {
        // A range past the end of the text makes setSpan throw; the click span is guarded here and
        // the style spans are skipped by the caller.
        try {
            // The click handler captures this highlight, so each range runs its own action through
            // startAction.
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    highlight.action?.let { startAction(it) }
                }

                // Link color, background and underline are cleared. The clickable range then looks
                // like the surrounding text, and the style spans alone decide its appearance.
                override fun updateDrawState(ds: TextPaint) {
                    ds.linkColor = Color.parseColor("#00FFFFFF")//.TRANSPARENT
                    ds.bgColor = Color.parseColor("#00FFFFFF")//.TRANSPARENT
                    ds.isUnderlineText = false
                }
            }, range.start, range.end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        } catch (e : Exception) {
            // ignore: highlight.range.end is out of range of text
        }
    }

    /**
     * Highlight-level font settings are applied only within the range. The size is set in
     * density-independent units, because the span's dip flag is true.
     */
    fun setHighlightFont(font: Font, spannable: Spannable, range: HighlightRange) {
        font.size?.let {
            // Any fraction is dropped by the Int conversion, so a size of 14.5 becomes 14.
            spannable.setSpan(AbsoluteSizeSpan(it.toFloat().toInt(), true),
                range.start,
                range.end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // On Android P and later, a numeric-weight typeface derived from the view's current
        // typeface is used. Earlier versions can only do bold or italic through StyleSpan; other
        // weights are ignored there.
        font.weight?.let { weight ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                spannable.setSpan(TypefaceSpan(getTypeFace(weight, view)),
                    range.start,
                    range.end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            } else {
                when(weight) {
                    "bold" -> Typeface.BOLD
                    "italic" -> Typeface.ITALIC
                    else -> null
                }?.let {
                    spannable.setSpan(StyleSpan(it),
                        range.start,
                        range.end,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }

    /**
     * The ordering decides which value wins. State-based defaults come first, then style values
     * override them, and gravity from alignment replaces the centered default.
     */
    override fun draw() {
        super.draw()

        val style = component.style()

        // In the normal state, black centered text is the baseline. Without it, a recycled view
        // could keep its previous color and gravity.
        if(component.state == ComponentState.normal) {
            view.setTextColor(Color.BLACK)
            view.gravity = Gravity.CENTER
        }

        style.color?.let {
            view.setTextColor(it.parseColor(Color.BLACK))
        }
        style.font?.size?.let {
            // TextView.setTextSize with one float argument treats the value as scaled pixels.
            view.textSize = it.toFloat()
        }

        var typeface: Typeface? = null

        style.font?.name?.let {
            if(it.isNotEmpty()) {
                // The font name is looked up as a resource of type "font" in the app's own
                // package. An unknown name yields id 0.
                val fontId = context.resources.getIdentifier(it, "font", context.packageManager.getPackageInfo(context.packageName, 0).packageName)
                // ResourcesCompat.getFont throws for a missing id, which triggers the asset
                // lookup. If both lookups fail, typeface stays null and the view keeps its current
                // face.
                try {
                    //Look if font exists in res/font
                    typeface = ResourcesCompat.getFont(context, fontId)
                } catch (e: Exception) {
                    //Look if font exists in assets/fonts
                    try {
                        typeface = Typeface.createFromAsset(
                            context.assets,
                            "fonts/$it.ttf"
                        )
                    } catch (e: Exception) { }
                }

                typeface?.let { view.typeface = it }
            }
        }

        // Weight is applied after the named font. On P and later, and for bold or italic before P,
        // it builds on that font. Before P, semibold and light switch to sans-serif families,
        // which replaces the named font.
        style.font?.weight?.let { weight ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                view.typeface = getTypeFace(weight, view)
            } else {
                view.typeface = getTypeFaceBeforeAndroidP(weight, view)
            }
        }

        // Padding is a single value applied to all four sides after conversion through px. Null or
        // non-positive values leave the existing padding unchanged.
        if(style.padding != null && style.padding!! > 0) {
            view.setPaddingRelative(style.padding!!.px, style.padding!!.px, style.padding!!.px, style.padding!!.px)
        }

        style.alignment?.let {
            view.gravity = when(it) {
                "start", "left" -> Gravity.START or Gravity.CENTER_VERTICAL
                "end", "right" -> Gravity.END or Gravity.CENTER_VERTICAL
                else -> Gravity.CENTER
            }
        }
    }

    /**
     * This uses the Typeface.create overload that takes a weight and an italic flag, which exists
     * only on API 28 and later. Both callers check the SDK version first. Unknown styles return
     * the current typeface unchanged.
     */
    fun getTypeFace(style: String, textView: TextView): Typeface =
        when (style) {
            "semibold" -> Typeface.create(textView.typeface, 600, false)
            "bold" -> Typeface.create(textView.typeface, 700, false)
            "medium" -> Typeface.create(textView.typeface, 500, false)
            "light" -> Typeface.create(textView.typeface, 300, false)
            "italic" -> Typeface.create(textView.typeface, 400, true)
            else -> textView.typeface
        }

    /**
     * This uses the pre-API 28 approximation. "medium" has no case here and falls through to the
     * current typeface.
     */
    fun getTypeFaceBeforeAndroidP(style : String, textView : TextView) =
        when (style) {
            "semibold" -> Typeface.create("sans-serif-medium", Typeface.NORMAL)
            "light" -> Typeface.create("sans-serif-light", Typeface.NORMAL)
            "bold" -> Typeface.create(textView.typeface, Typeface.BOLD)
            "italic" -> Typeface.create(textView.typeface, Typeface.ITALIC)
            else -> textView.typeface
        }

    /**
     * The {{...}} tags are filled from the plan. A free trial takes precedence over an
     * introductory price for both {{INTRO_DURATION}} and {{INTRO_PRICE}}. For example, with a free
     * trial, "Try {{INTRO_DURATION}} for {{INTRO_PRICE}}" gets the trial duration and the
     * localized "free" string.
     */
    fun fillProductInfo(text: String?, product: PLYPlan): String {
        text?.let { text ->
            val period =
                    if (product.hasFreeTrial()) {
                        product.localizedTrialDuration()
                    }
                    else if (product.hasIntroductoryPrice()) {
                        product.localizedIntroductoryDuration()
                    }
                    else {
                        product.localizedPeriod()
                    }
            val price = when {
                product.hasFreeTrial() -> plyString(context, R.string.ply_price_free)
                product.hasIntroductoryPrice() -> product.localizedFullIntroductoryPrice()
                else -> product.localizedFullPrice()
            }


            // Without a store product the localized values are not used, and the tags are blanked
            // with "-", just as for a missing plan.
            return product.storeProduct?.let {
                text.replace("{{INTRO_DURATION}}", period)
                    .replace("{{INTRO_PRICE}}", price)
                    .replace("{{INTRO_AMOUNT}}", product.localizedIntroductoryPrice())
                    .replace("{{INTRO_PERIOD}}", product.localizedIntroductoryPeriod())
                    .replace("{{PRICE}}", product.localizedFullPrice())
                    .replace("{{AMOUNT}}", product.localizedPrice())
                    .replace("{{PERIOD}}", product.localizedPeriod())
                    .replace("{{DAILY_AMOUNT}}", product.dailyEquivalentPrice())
                    .replace("{{WEEKLY_AMOUNT}}", product.weeklyEquivalentPrice())
                    .replace("{{MONTHLY_AMOUNT}}", product.monthlyEquivalentPrice())
                    .replace("{{YEARLY_AMOUNT}}", product.yearlyEquivalentPrice())
            } ?: run {
                removeTags(text)
            }
        }

        // This is reached only when text is null, because the let block always returns.
        return ""
    }

    /**
     * Each known tag is replaced with "-". Unknown {{...}} tags stay as literal text.
     */
    fun removeTags(text : String) : String {
        return text
            .replace("{{INTRO_DURATION}}", "-")
            .replace("{{INTRO_PRICE}}", "-")
            .replace("{{INTRO_AMOUNT}}", "-")
            .replace("{{INTRO_PERIOD}}", "-")
            .replace("{{PRICE}}", "-")
            .replace("{{AMOUNT}}", "-")
            .replace("{{PERIOD}}", "-")
            .replace("{{DAILY_AMOUNT}}", "-")
            .replace("{{WEEKLY_AMOUNT}}", "-")
            .replace("{{MONTHLY_AMOUNT}}", "-")
            .replace("{{YEARLY_AMOUNT}}", "-")
    }
}
