/*
 * Sizes an empty Space widget from a Spacer component's style, so it only takes up room in its
 * parent's layout.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.ViewGroup
import android.widget.Space
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.template.models.Spacer
import java.lang.reflect.Type

internal class SpaceView(override val context: Context) : ChildView<Spacer>(context) {

    override val view = Space(context)

    override fun setup(component: Spacer, parent: Type) {
        super.setup(component, parent)

        // A set size wins over width and height, and the same size value feeds both the width and
        // the height computation.
        val width = if(component.style()?.size != null) computeWidth(view, component.style()?.size) else computeWidth(view, component.style()?.width)
        val height = if(component.style()?.size != null) computeHeight(view, component.style()?.size) else computeHeight(view, component.style()?.height)

        view.layoutParams = ViewGroup.LayoutParams(width, height)
    }
}
