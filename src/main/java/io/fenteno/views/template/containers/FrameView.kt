/*
 * Lays out a Frame's children in a ConstraintLayout whose measure specs are clamped by its min and
 * max sizes. setup defers work with post: it builds each child view, gives it an id, adds it,
 * constrains it from its style, and sets its alpha. All of this goes into one ConstraintSet that
 * is applied at the end. draw later reapplies alpha, matching child views to components by
 * position.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import java.lang.reflect.Type

internal class FrameView(override val context: Context): ContainerView<Frame>(context) {

    /**
     * A max or min bound counts only when it is above zero, and each new spec keeps the incoming
     * mode.
     */
    override val view: ConstraintLayout = object : ConstraintLayout(context) {

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val originalWidth = MeasureSpec.getSize(widthMeasureSpec)
            val originalHeight = MeasureSpec.getSize(heightMeasureSpec)

            // Clamp width to maxWidth
            val newWidthSpec = if (maxWidth > 0 && maxWidth < MeasureSpec.getSize(widthMeasureSpec)) {
                val mode = MeasureSpec.getMode(widthMeasureSpec)
                MeasureSpec.makeMeasureSpec(maxWidth, mode)
            } else {
                widthMeasureSpec
            }

            // Override measured width if it's smaller than minWidth
            val finalWidthSpec = if (minWidth > 0 && minWidth > MeasureSpec.getSize(newWidthSpec)) {
                val mode = MeasureSpec.getMode(widthMeasureSpec)
                MeasureSpec.makeMeasureSpec(minWidth, mode)
            } else {
                newWidthSpec
            }

            // Clamp height to maxHeight
            val newHeightSpec = if (maxHeight > 0 && maxHeight < MeasureSpec.getSize(heightMeasureSpec)) {
                val mode = MeasureSpec.getMode(heightMeasureSpec)
                MeasureSpec.makeMeasureSpec(maxHeight, mode)
            } else {
                heightMeasureSpec
            }

            // Override measured height if it's smaller than minHeight
            val finalHeightSpec = if (minHeight > 0 && minHeight > MeasureSpec.getSize(newHeightSpec)) {
                val mode = MeasureSpec.getMode(heightMeasureSpec)
                MeasureSpec.makeMeasureSpec(minHeight, mode)
            } else {
                newHeightSpec
            }

            super.onMeasure(finalWidthSpec, finalHeightSpec)
        }
    }

    /**
     * Horizontal alignment chooses which parent edges the child is pinned to. Width comes from the
     * child's style width, or its maxWidth if width is null, with WRAP_CONTENT as the fallback.
     */
    fun applyConstraintsToChild(set: ConstraintSet, childView: View, component: Component) {
        when (component.style().hAlign) {
            "center", "middle" -> {
                set.connect(childView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                set.connect(childView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                set.constrainWidth(childView.id, computeWidth(childView,
                    component.style().width ?: component.style().maxWidth,
                    ConstraintSet.WRAP_CONTENT)
                )
            }
            "leading" -> {
                set.connect(childView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                set.constrainWidth(childView.id, computeWidth(childView,
                    component.style().width ?: component.style().maxWidth,
                    ConstraintSet.WRAP_CONTENT))
            }
            "trailing" -> {
                set.connect(childView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                set.constrainWidth(childView.id, computeWidth(childView,
                    component.style().width ?: component.style().maxWidth,
                    ConstraintSet.WRAP_CONTENT))
            }
            else -> {
                // Any other hAlign pins both edges and stretches the child (MATCH_CONSTRAINT). It
                // wraps instead only when this frame's own style has no width and the frame has
                // not been laid out yet (width <= 0).
                set.connect(childView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                set.connect(childView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                set.constrainWidth(childView.id, computeWidth(childView,
                    component.style().width ?: component.style().maxWidth,
                    if (this.component.style().width == null && view.width <= 0) ConstraintSet.WRAP_CONTENT else ConstraintSet.MATCH_CONSTRAINT))
            }
        }

        // The vertical pass works the same way as the horizontal one. The frame's measuredHeight
        // is passed as the parent height. "top" and "bottom" pin one edge and wrap. "center" pins
        // both edges and uses the view-type default height.
        when (component.style().vAlign) {
            "top" -> {
                set.connect(childView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                set.constrainHeight(childView.id, computeHeight(childView,
                    component.style().height ?: component.style().maxHeight,
                    ConstraintSet.WRAP_CONTENT,
                    view.measuredHeight))
            }
            "center", "middle" -> {
                set.connect(childView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                set.connect(childView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                set.constrainHeight(childView.id, computeHeight(childView,
                    component.style().height ?: component.style().maxHeight,
                    getDefaultHeightForView(childView),
                    view.measuredHeight))
            }
            "bottom" -> {
                set.connect(childView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                set.constrainHeight(childView.id, computeHeight(childView,
                    component.style().height ?: component.style().maxHeight,
                    ConstraintSet.WRAP_CONTENT,
                view.measuredHeight))
            }
            else -> {
                // Any other vAlign pins both edges. The child stretches when this frame has a
                // style height; otherwise it takes the view-type default height.
                set.connect(childView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                set.connect(childView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                set.constrainHeight(childView.id, computeHeight(childView,
                    component.style().height ?: component.style().maxHeight,
                    if (this.component.style().height == null) getDefaultHeightForView(childView) else ConstraintSet.MATCH_CONSTRAINT,
                view.measuredHeight))
            }
        }
    }

    /**
     * ImageView and LinearLayout children get MATCH_CONSTRAINT, so with top and bottom both pinned
     * they fill the height. Every other view wraps its content.
     */
    fun getDefaultHeightForView(childView: View): Int {
        return when (childView) {
            is ImageView -> ConstraintSet.MATCH_CONSTRAINT
            is LinearLayout -> ConstraintSet.MATCH_CONSTRAINT
            else -> ConstraintSet.WRAP_CONTENT
        }
    }

    override fun draw() {
        super.draw()
        // Child view i is matched to component i, so alpha lands correctly only while child order
        // follows the components list. A missing alpha means fully opaque (1f).
        view.post {
            val set = ConstraintSet()
            set.clone(view)
            component.components.forEachIndexed { index, component ->
                val childView = view.getChildAt(index)
                // Only children that are themselves FentenoView instances get alpha; other
                // views are left unchanged.
                if (childView is FentenoView<*>) {
                    childView.componentView.id.let { id ->
                        set.setAlpha(id, component.style().alpha ?: 1f)
                    }
                }
            }
            set.applyTo(view)
        }
    }

    override fun setup(component: Frame, parent: Type) {
        super.setup(component, parent)

        // Posted, so the children are built later on the UI thread. The measuredHeight and width
        // read in applyConstraintsToChild come from that later point.
        view.post{
            val set = ConstraintSet()
            set.clone(view)
            component.components.forEachIndexed { index, childComponent ->
                getComponentView(context, childComponent, true, ConstraintLayout::class.java)?.let { fentenoView ->
                    if (fentenoView.componentView.id == View.NO_ID) {
                        fentenoView.componentView.id = View.generateViewId()
                    }
                    addChild(fentenoView)

                    applyConstraintsToChild(set, fentenoView.componentView, childComponent)

                    fentenoView.componentView.id.let { id ->
                        set.setAlpha(id, childComponent.style().alpha ?: 1f)
                    }
                }
            }
            // The set was cloned before the children were added. applyTo then applies the
            // constraints gathered for every new child in one step.
            set.applyTo(view)
        }
    }

}
