/*
 * Provides the base for views that hold other FentenoView children inside a ViewGroup. addChild
 * puts a child's view (or a given wrapper group) into the layout and records the child once in
 * children. updateLabels and updateState then walk that list, recursing into nested containers, so
 * a change reaches every descendant that was added.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import io.fenteno.common.getDeviceType
import io.fenteno.ext.ComponentState
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.children.LabelView
import io.fenteno.views.template.models.Component
import java.lang.reflect.Type

internal abstract class ContainerView<T : Component>(override val context: Context) : FentenoView<T>(context) {

    abstract override val view: ViewGroup

    val children = mutableListOf<FentenoView<*>>()

    /**
     * A nested ContainerView is also registered with PLYViewController before its view is
     * attached.
     */
    fun addChild(child: FentenoView<*>, group: ViewGroup? = null) {
        if (child is ContainerView<*>) {
            PLYViewController.addContainer(child)
        }
        // When a wrapper group is passed, only the group is attached here; the child is still
        // recorded in children.
        if (group != null) {
            view.addView(group)
        } else {
            view.addView(child.componentView)
        }
        // The contains check keeps each child once in the list, but the view is added to the
        // layout on every call.
        if (!children.contains(child)) {
            children.add(child)
        }
    }

    override fun getComponentView(): View {
        return view
    }

    override fun setup(component: T, parent: Type) {
        super.setup(component, parent)
        // On a "TV" device type, clipping is turned off so children may draw past this view's
        // bounds and padding.
        if(context.getDeviceType() == "TV") {
            view.clipChildren = false
            view.clipToPadding = false
        }
    }

    fun updateLabels() {
        children.forEach {
            if (it is ContainerView<*>) {
                it.updateLabels()
            } else if (it is LabelView) {
                it.updateText()
            }
        }
    }

    override fun updateState(state: ComponentState) {
        super.updateState(state)

        children.forEach {
            it.updateState(state)
        }
    }
}
