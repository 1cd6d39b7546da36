/*
 * Turns template values into pixels and colours, and template models into views. Sizes go through
 * computeWidth or computeHeight. These take a reference length from the parent's laid-out size, or
 * the screen's when there is none yet, and pass it to computeSize, which reads percent or dp
 * strings. Colours parse leniently, giving a default instead of throwing. getComponentView picks
 * the view class from the component's runtime type. The plain-function twins carry a JvmName
 * because on the JVM they would have the same static signature as the extensions they wrap.
 */
package io.fenteno.views

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import io.fenteno.ext.Direction
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.children.ImageView
import io.fenteno.views.template.children.LabelView
import io.fenteno.views.template.children.LoaderView
import io.fenteno.views.template.children.SeparatorView
import io.fenteno.views.template.children.SpaceView
import io.fenteno.views.template.children.VideoView
import io.fenteno.views.template.containers.CarouselView
import io.fenteno.views.template.containers.FrameView
import io.fenteno.views.template.containers.ScrollContainerView
import io.fenteno.views.template.containers.StackView
import io.fenteno.views.template.models.Carousel
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Image
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.models.Loader
import io.fenteno.views.template.models.Scroll
import io.fenteno.views.template.models.Separator
import io.fenteno.views.template.models.Spacer
import io.fenteno.views.template.models.Stack
import io.fenteno.views.template.models.Video
import java.lang.reflect.Type
import kotlin.math.roundToInt

/**
 * Density-independent pixels to pixels.
 */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/**
 * Same rounding as the property: 10 at density 2.625 is 26.25, which becomes 26.
 */
fun Int.px(): Int = px

/**
 * Full display size in pixels, used as the fallback reference for percentage sizes.
 */
fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

fun Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels

/**
 * A colour string as Color.parseColor reads it; a missing or unreadable one gives the default.
 */
fun String?.parseColor(default: Int = Color.TRANSPARENT): Int =
    this?.let { runCatching { Color.parseColor(it.trim()) }.getOrNull() } ?: default

/**
 * Without this name it would compile to the same static parseColor(String, int) as the extension.
 */
@JvmName("parseColorOf")
fun parseColor(color: String?, default: Int): Int = color.parseColor(default)

/**
 * A template size: "120" is in dp, "50%" is a share of the reference size (the parent's, else the
 * screen's), and a missing or unreadable value gives the default, such as MATCH_PARENT.
 */
private fun View.computeSize(value: String?, default: Int, reference: Int): Int {
    // Null returns the default before any parsing; surrounding spaces are ignored.
    val size = value?.trim() ?: return default
    if (size.endsWith("%")) {
        // "50%" with a reference of 1080 gives 540; "abc%" fails toFloatOrNull and gives the
        // default.
        return size.dropLast(1).toFloatOrNull()?.let { (it * reference / 100).roundToInt() } ?: default
    }
    // A bare number is dp: "120" at density 2 gives 240, while "120dp" fails to parse and gives
    // the default.
    return size.toFloatOrNull()?.let { (it * resources.displayMetrics.density).roundToInt() } ?: default
}

/**
 * A parent not yet laid out has width 0, and a parent that is not a View has none, so both fall
 * back to the screen width.
 */
private fun View.parentWidth(): Int = (parent as? View)?.width?.takeIf { it > 0 } ?: context.getScreenWidth()

private fun View.parentHeight(): Int = (parent as? View)?.height?.takeIf { it > 0 } ?: context.getScreenHeight()

/**
 * An explicit reference of 0 or less is replaced by the screen width, so an unlaid-out 0 does not
 * turn every percentage into 0.
 */
fun View.computeWidth(value: String?, default: Int = ViewGroup.LayoutParams.WRAP_CONTENT, reference: Int = parentWidth()): Int =
    computeSize(value, default, reference.takeIf { it > 0 } ?: context.getScreenWidth())

fun View.computeHeight(value: String?, default: Int = ViewGroup.LayoutParams.WRAP_CONTENT, reference: Int = parentHeight()): Int =
    computeSize(value, default, reference.takeIf { it > 0 } ?: context.getScreenHeight())

/**
 * Takes the view as an argument; the JvmName avoids a clash with the extension's identical JVM
 * signature.
 */
@JvmName("computeWidthOf")
fun computeWidth(view: View, value: String?, default: Int = ViewGroup.LayoutParams.WRAP_CONTENT, reference: Int = view.parentWidth()): Int =
    view.computeWidth(value, default, reference)

@JvmName("computeHeightOf")
fun computeHeight(view: View, value: String?, default: Int = ViewGroup.LayoutParams.WRAP_CONTENT, reference: Int = view.parentHeight()): Int =
    view.computeHeight(value, default, reference)

/**
 * The view for a template component, or null for a type with no view. With isRoot it is set up at
 * once for the given parent type; otherwise the caller sets it up (as a carousel page does).
 */
internal fun Context.getComponentView(component: Component, isRoot: Boolean, parent: Type): FentenoView<*>? = when (component) {
    is Stack -> StackView(this).also { if (isRoot) it.setup(component, parent) }
    is Frame -> FrameView(this).also { if (isRoot) it.setup(component, parent) }
    is Carousel -> CarouselView(this).also { if (isRoot) it.setup(component, parent) }
    is Scroll -> ScrollContainerView(this, component.direction ?: Direction.vertical).also { if (isRoot) it.setup(component, parent) }
    is Label -> LabelView(this).also { if (isRoot) it.setup(component, parent) }
    is Image -> ImageView(this).also { if (isRoot) it.setup(component, parent) }
    is Video -> VideoView(this).also { if (isRoot) it.setup(component, parent) }
    is Spacer -> SpaceView(this).also { if (isRoot) it.setup(component, parent) }
    is Separator -> SeparatorView(this).also { if (isRoot) it.setup(component, parent) }
    is Loader -> LoaderView(this).also { if (isRoot) it.setup(component, parent) }
    else -> null
}

/**
 * Renamed for the same reason: the extension compiles to the same static signature.
 */
@JvmName("getComponentViewOf")
internal fun getComponentView(context: Context, component: Component, isRoot: Boolean, parent: Type): FentenoView<*>? =
    context.getComponentView(component, isRoot, parent)
