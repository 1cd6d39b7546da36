/*
 * Wraps a single child component in a vertical ScrollView or a HorizontalScrollView, chosen by
 * direction. setup sizes the scroller from its style, hides both scroll bars and makes it fill the
 * viewport. It then adds the child only if that child's view is a LinearLayout, FrameLayout or
 * ConstraintLayout.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import io.fenteno.ext.Direction
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.template.models.Scroll
import java.lang.reflect.Type

internal class ScrollContainerView(override val context: Context, private val direction: Direction) : ContainerView<Scroll>(context) {

    /**
     * Both scroll view types extend FrameLayout, so the cast holds for either direction.
     */
    override val view = (if (direction == Direction.vertical) ScrollView(context) else HorizontalScrollView(context)) as FrameLayout

    override fun setup(component: Scroll, parent: Type) {
        super.setup(component, parent)
        // A missing style width or height falls back to MATCH_PARENT.
        view.layoutParams = ViewGroup.LayoutParams(
            computeWidth(view,component.style().width, ViewGroup.LayoutParams.MATCH_PARENT),
            computeHeight(view, component.style().height, ViewGroup.LayoutParams.MATCH_PARENT)
        )

        view.isVerticalScrollBarEnabled = false;
        view.isHorizontalScrollBarEnabled = false;

        // With fill viewport on, content shorter than the scroller is stretched to fill it.
        if (view is ScrollView) (view as ScrollView).isFillViewport = true
        else if (view is HorizontalScrollView) (view as HorizontalScrollView).isFillViewport = true

        getComponentView(context, component.child, true, ScrollView::class.java)?.let { fentenoView ->
            fentenoView.componentView.let { child ->
                if (child is LinearLayout || child is FrameLayout || child is ConstraintLayout) {
                    // Width matches the parent and height wraps, so the content can grow past the
                    // scroller. A child of any other view type is never added.
                    fentenoView.componentView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    addChild(fentenoView)
                }
            }
        }
    }
}
