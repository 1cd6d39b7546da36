package io.fenteno.views.template.children

import android.content.Context
import android.view.View
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.models.Component

/**
 * A leaf of the template tree: one platform view, given by [view].
 */
internal abstract class ChildView<T : Component>(override val context: Context) : FentenoView<T>(context) {

    /**
     * The leaf's platform view is itself the component view; nothing wraps it.
     */
    override fun getComponentView(): View = view
}
