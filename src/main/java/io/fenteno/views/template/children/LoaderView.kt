/*
 * Shows an indeterminate spinner whose measured size is clamped to the component's min and max
 * dimensions. setup turns on indeterminate mode with a gray tint. draw swaps in the style color
 * when that color looks like a hex string.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ProgressBar
import io.fenteno.views.parseColor
import io.fenteno.views.template.models.Loader
import java.lang.reflect.Type

internal class LoaderView(override val context: Context): ChildView<Loader>(context) {

    override val view: ProgressBar = object : ProgressBar(context) {

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Only the size part of each spec is rewritten, and the mode is kept. For example, a
            // max width of 100 against an incoming 300 gives 100 in the same mode.
            var wms = widthMeasureSpec
            var hms = heightMeasureSpec
            // Adjust max width measurement
            if (componentMaxWidth > 0 && componentMaxWidth < MeasureSpec.getSize(wms)) {
                wms = MeasureSpec.makeMeasureSpec(componentMaxWidth, MeasureSpec.getMode(wms))
            }

            // Adjust min width measurement
            if (componentMinWidth > 0 && componentMinWidth > MeasureSpec.getSize(wms)) {
                wms = MeasureSpec.makeMeasureSpec(componentMinWidth, MeasureSpec.getMode(wms))
            }

            // Adjust max height measurement
            if (componentMaxHeight > 0 && componentMaxHeight < MeasureSpec.getSize(hms)) {
                hms = MeasureSpec.makeMeasureSpec(componentMaxHeight, MeasureSpec.getMode(hms))
            }

            // Adjust min height measurement
            if (componentMinHeight > 0 && componentMinHeight > MeasureSpec.getSize(hms)) {
                hms = MeasureSpec.makeMeasureSpec(componentMinHeight, MeasureSpec.getMode(hms))
            }

            super.onMeasure(wms, hms)
        }

    }

    override fun setup(component: Loader, parent: Type) {
        super.setup(component, parent)
        view.isIndeterminate = true
        view.indeterminateTintList = ColorStateList.valueOf(Color.GRAY)
    }

    override fun draw() {
        super.draw()

        var color = component.style().color
        // The tint changes only for strings starting with "#" that have at least seven characters.
        // Anything else leaves the current tint, which starts out gray from setup.
        if(color != null && color.length >= 7 && color.startsWith("#")) {
            try {
                view.indeterminateTintList = ColorStateList.valueOf(color.parseColor(Color.GRAY))
            } catch (e: Exception) {
                // A parse failure falls back to gray.
                view.indeterminateTintList = ColorStateList.valueOf(Color.GRAY)
            }
        }
    }

}
