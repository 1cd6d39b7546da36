/*
 * Lays out a Stack model as a LinearLayout: setup picks vertical or horizontal orientation from
 * the model type and sets the stack's gravity, then posts displayChildren so the children are
 * built after setup returns. Each child view is wrapped in its own FrameLayout container. The
 * container gets LinearLayout params along the stack's axis: either a fixed computed size, or size
 * 0 with weight 1 to fill leftover space. The child gets FrameLayout params aligned by its own
 * hAlign and vAlign. The same fill rules decide both container and child sizes, and onMeasure
 * clamps incoming specs to the component's min and max bounds.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import io.fenteno.common.getDeviceType
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.template.models.Carousel
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Image
import io.fenteno.views.template.models.Separator
import io.fenteno.views.template.models.Stack
import java.lang.reflect.Type

/**
 * The componentMin/Max fields read in onMeasure and the component read by the fill rules are not
 * declared here, so they come from ContainerView.
 */
internal class StackView(override val context: Context): ContainerView<Stack>(context) {
    override val view: LinearLayout = object : LinearLayout(context) {
        override fun onMeasure(wSpecWidth: Int, wSpecHeight: Int) {
            val wMeasured = MeasureSpec.getSize(wSpecWidth)
            val hMeasured = MeasureSpec.getSize(wSpecHeight)

            // A positive max below the offered size replaces the size and keeps the mode, while a
            // zero or negative max leaves the spec as it is; for example, 800 AT_MOST with max 600
            // becomes 600 AT_MOST.
            val wSpec = if (!(componentMaxWidth > 0 && componentMaxWidth < MeasureSpec.getSize(wSpecWidth))) {
                wSpecWidth
            } else {
                MeasureSpec.makeMeasureSpec(componentMaxWidth, MeasureSpec.getMode(wSpecWidth))
            }

            // Min is applied after max, so min wins when they conflict: with max 600 and min 700,
            // an 800 offer becomes 600 and then 700. The mode is read from the original parameter,
            // because the new local only shadows it after this declaration.
            val wSpecWidth = if (componentMinWidth > 0 && componentMinWidth > MeasureSpec.getSize(wSpec)) {
                MeasureSpec.makeMeasureSpec(componentMinWidth, MeasureSpec.getMode(wSpecWidth))
            } else wSpec

            // Height goes through the same max-then-min clamp as width.
            val hSpec = if (!(componentMaxHeight > 0 && componentMaxHeight < MeasureSpec.getSize(wSpecHeight))) {
                wSpecHeight
            } else {
                MeasureSpec.makeMeasureSpec(componentMaxHeight, MeasureSpec.getMode(wSpecHeight))
            }

            val hSpecHeight = if (componentMinHeight > 0 && componentMinHeight > MeasureSpec.getSize(hSpec)) {
                MeasureSpec.makeMeasureSpec(componentMinHeight, MeasureSpec.getMode(wSpecHeight))
            } else hSpec

            // LinearLayout's own measuring sees only the clamped specs.
            super.onMeasure(wSpecWidth, hSpecHeight)


        }
    }

    /**
     * Maps a child's hAlign and vAlign to the gravity of its FrameLayout params; missing or
     * unknown values centre the child on that axis, so the default is centred on both axes.
     */
    fun getGravityOfComponent(component: Component): Int {
        val horizontalGravity = when (component.style().hAlign) {
            "leading" ->  {
                Gravity.START
            }

            "trailing" -> {
                Gravity.END
            }
            "center", "middle" -> Gravity.CENTER_HORIZONTAL
            else -> Gravity.CENTER_HORIZONTAL
        }

        val verticalGravity = when (component.style().vAlign) {
            "top" ->  {
                Gravity.TOP
            }

            "bottom" -> {
                Gravity.BOTTOM
            }
            "center", "middle" -> Gravity.CENTER_VERTICAL
            else -> Gravity.CENTER_VERTICAL
        }

        // Horizontal and vertical gravity constants use separate bits, so xor here combines them
        // as or would.
        return horizontalGravity xor verticalGravity
    }


    /**
     * True when this child should take leftover height with weight 1. That happens when it is the
     * only child without a height, or it is an Image, a Carousel, or a Frame whose first component
     * is an Image; the child must also have no height, and the stack's own vAlign must not be
     * center or middle. For example, two children with heights plus one without gives a count of
     * 1, so the third one fills the rest.
     */
    fun shouldTakeRemainingSpaceVertically(child: Component, numberOfChildWithNoHeight: Int): Boolean {
        return (numberOfChildWithNoHeight == 1 || child is Image || child is Carousel || (child is Frame && child.components.firstOrNull() is Image)) &&
                !child.hasHeight() && component.style().vAlign != "center" && component.style().vAlign != "middle"
    }

    /**
     * Horizontal filling is stricter and has no type exceptions: only the single child lacking a
     * width fills, and only when the stack's hAlign is not center or middle. Two width-less
     * children therefore both get weight 0.
     */
    fun takeRemainingSpaceHorizontally(child: Component, numberOfChildWithNoWidth: Int): Boolean {
        return (numberOfChildWithNoWidth == 1 && !child.hasWidth() && component.style().hAlign != "center" && component.style().hAlign != "middle")

    }

    fun adjustLayoutParamsHorizontally(
        child: Component,
        view: View,
        container: FrameLayout,
        numberOfChildWithNoWidth: Int
    ) {

        // Width 0 with weight 1 makes LinearLayout give this container all the width left after
        // its fixed siblings.
        val (width, weight) = if (takeRemainingSpaceHorizontally(child, numberOfChildWithNoWidth)) {
            0 to 1f
        } else
            container.computeWidth(child.style().width) to 0f

        // The container always spans the stack's full height.
        container.layoutParams = LinearLayout.LayoutParams(
            width,
            ViewGroup.LayoutParams.MATCH_PARENT,
            weight,
        )
        // Separators get no FrameLayout params here; every other child is aligned inside its
        // container by gravity.
        if (child !is Separator) {
            // When the container is weighted, MATCH_PARENT rather than WRAP_CONTENT is passed to
            // computeWidth as the second argument.
            view.layoutParams = FrameLayout.LayoutParams(
                container.computeWidth(
                    child.style().width,
                    if (weight == 1f) ViewGroup.LayoutParams.MATCH_PARENT
                    else ViewGroup.LayoutParams.WRAP_CONTENT
                ),
                container.computeHeight(child.style().height, ViewGroup.LayoutParams.MATCH_PARENT),
                getGravityOfComponent(child),
            )
        }
    }

    /**
     * If the child should take remaining space, we set the weight to 1f and the height to 0dp
     */
    fun adjustLayoutParamsVertical(
        child: Component,
        view: View,
        container: FrameLayout,
        numberOfChildWithHeight: Int
    ) {

        // The last parameter receives the count of children without a height, since that is what
        // displayChildren passes, and it goes unchanged to the fill rule.
        val (height, weight) = if (shouldTakeRemainingSpaceVertically(child, numberOfChildWithHeight)) {
            0 to 1f
        } else
            container.computeHeight(child.style().height) to 0f

        container.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height,
            weight,
        )

        if (child !is Separator) {
            // The child's params are applied in a posted task on a later pass of the UI thread,
            // not right away.
            container.post {
                // MATCH_PARENT is used only when the child has no height and fills leftover space;
                // otherwise the height is computed on the child view, not on the container.
                val computedHeight = if (
                    child.style().height == null &&
                    shouldTakeRemainingSpaceVertically(child, numberOfChildWithHeight)
                ) ViewGroup.LayoutParams.MATCH_PARENT
                    else view.computeHeight(child.style().height)
                view.layoutParams = FrameLayout.LayoutParams(
                    container.computeWidth(child.style().width, ViewGroup.LayoutParams.MATCH_PARENT),
                    computedHeight,
                    getGravityOfComponent(child),
                )
            }
        }
    }

    override fun setup(component: Stack, parent: Type) {
        super.setup(component, parent)
        // Any type other than vstack, including a missing or unknown one, gives a horizontal
        // stack.
        view.orientation = when(component.type) {
            "vstack" -> LinearLayout.VERTICAL
            else -> LinearLayout.HORIZONTAL
        }

        if(view.orientation == LinearLayout.VERTICAL) {
            view.tag = "vstack"
        } else {
            view.tag = "hstack"
        }

        // Unlike child gravity, which defaults to centred, stack gravity falls back to START.
        val horizontalGravity = when (component.style().hAlign) {
            "trailing" -> Gravity.END
            "center", "middle" -> Gravity.CENTER_HORIZONTAL
            else -> Gravity.START
        }

        val verticalGravity = when (component.style().vAlign) {
            "top" -> Gravity.TOP
            "bottom" -> Gravity.BOTTOM
            "center", "middle" -> Gravity.CENTER_VERTICAL
            else -> Gravity.START
        }

        view.gravity = horizontalGravity xor verticalGravity
        // This keeps only the horizontal bits of CENTER and replaces the horizontal part set just
        // above, so children are centred horizontally whatever hAlign says, while the vertical
        // part from vAlign stays.
        view.setHorizontalGravity(Gravity.CENTER)

        // Children are built in a posted task, after setup has returned.
        view.post {
            displayChildren(component)
        }
    }

    fun displayChildren(component: Stack) {
        // Children are added in model order; when getComponentView returns null for a child, that
        // child is skipped and no container is added.
        component.components.forEachIndexed { index, it ->
            val componentView = getComponentView(
                context, it, true, FrameLayout::class.java
            )
            if (componentView != null) {
                if(componentView.componentView.id == View.NO_ID) {
                    componentView.componentView.id = View.NO_ID
                }
                // The wrapper lets the LinearLayout size the container while the child is
                // positioned inside it by gravity.
                val container = FrameLayout(context).apply {
                    id = View.NO_ID
                    addView(componentView.componentView)
                }
                // On TV, children other than images may draw outside their container's bounds.
                if(context.getDeviceType() == "TV" && it !is Image) {
                    container.clipChildren = false
                }

                // The stack's state is pushed to each child before it is added.
                componentView.updateState(component.state)
                addChild(componentView, container)

                // The counts cover every sibling in the model, including any whose view came back
                // null, and they are recomputed for each child.
                if (view.orientation == LinearLayout.VERTICAL) {
                    adjustLayoutParamsVertical(
                        it,
                        componentView.componentView,
                        container,
                        component.components.filter { child -> !child.hasHeight() }.size
                    )
                } else {
                    adjustLayoutParamsHorizontally(
                        it,
                        componentView.componentView,
                        container,
                        component.components.filter { child -> !child.hasWidth() }.size
                    )
                }

                if (view.orientation == LinearLayout.VERTICAL) {
                    container.apply {
                        // The cast relies on the adjust call above having given the container
                        // LinearLayout.LayoutParams. This block sets again the size and weight
                        // that call chose, using the same fill rule, and reassigns the params so
                        // the container requests a new layout.
                        val layoutParams = (layoutParams as LinearLayout.LayoutParams)
                        if (shouldTakeRemainingSpaceVertically(it, component.components.filter { child -> !child.hasHeight() }.size)) {
                            layoutParams.height = 0
                            layoutParams.weight = 1f
                        } else {
                            layoutParams.height = container.computeHeight(it.style().height)
                            layoutParams.weight = 0f
                        }
                        setLayoutParams(layoutParams)
                    }
                } else {
                    container.apply {
                        val layoutParams = (layoutParams as LinearLayout.LayoutParams)
                        // Width and weight are reapplied by the same single-fill rule used in
                        // adjustLayoutParamsHorizontally.
                        if (takeRemainingSpaceHorizontally(it, component.components.filter { child -> !child.hasWidth() }.size)) {
                            layoutParams.width = 0
                            layoutParams.weight = 1f
                        } else {
                            layoutParams.width = container.computeWidth(it.style().width)
                            layoutParams.weight = 0f
                        }
                        setLayoutParams(layoutParams)
                    }
                }
            }
        }
    }
}
