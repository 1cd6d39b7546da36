/*
 * Sizes and colours a thin bar from a Separator component, where thickness sets the cross-axis and
 * the style's width or height sets the length. The bar's orientation chooses which of the two
 * layout dimensions the thickness controls.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.ViewGroup
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.models.Separator
import java.lang.reflect.Type

internal class SeparatorView(override val context: Context) : ChildView<Separator>(context) {

    override val view = Sep(context)

    override fun setup(component: Separator, parent: Type) {
        super.setup(component, parent)

        component.style().thickness.let {
            val width: Int
            val heigth: Int
            // Only an explicit false makes the bar vertical, so a null isHorizontal lays it out
            // horizontally. Thickness then sets the width, or 1.px() if unset. The length falls
            // back to -1 (MATCH_PARENT) when the style gives none.
            if(component.isHorizontal == false) {
                width = it?.px() ?: 1.px()
                heigth = if(component.style()?.height != null) {
                    computeHeight(view, component.style()?.height, -1)
                } else {
                    -1
                }
            } else {
                width = if(component.style()?.width != null) {
                    computeWidth(view, component.style()?.width, -1)
                } else {
                    -1
                }
                heigth = it?.px() ?: 1.px()
            }
            view.layoutParams = ViewGroup.LayoutParams(width, heigth)
        }

        // Without a colour in the style, the background is left unchanged.
        component.style().color?.let {
            view.setBackgroundColor(it.parseColor())
        }

    }
}
