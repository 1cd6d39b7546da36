/*
 * Shows a Carousel component's children as horizontally scrolling, page-snapping tiles in a
 * RecyclerView inside a ConstraintLayout, with an optional page indicator. setup creates the
 * RecyclerView and adapter. It then posts the rest of the work until the container has a measured
 * width, and only then fills the list, sets tile spacing and width, and lays out constraints. Each
 * bound tile builds its child view, and that view is passed back so it is tracked in the
 * container's children. A scroll listener records the snapped page's variable identifier in
 * selectedIndexes and the first visible position in lastPosition.
 */
package io.fenteno.views.template.containers

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import io.fenteno.common.getDeviceType
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.PagerIndicator
import io.fenteno.views.template.FentenoView
import io.fenteno.views.template.children.ImageView
import io.fenteno.views.template.children.LabelView
import io.fenteno.views.template.children.VideoView
import io.fenteno.views.template.models.Carousel
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Image
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.models.Stack
import io.fenteno.views.template.models.Video
import java.lang.reflect.Type

internal class CarouselView(override val context: Context) : ContainerView<Carousel>(context) {

    override val view = androidx.constraintlayout.widget.ConstraintLayout(context)
    /**
     * Shared by setup's RecyclerView and by the snap lookups in the scroll listener and page
     * indicator.
     */
    val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    val snapHelper = PagerSnapHelper()

    /**
     * One tile: a FrameLayout reused across positions. Each bind replaces its content with a
     * freshly built child view.
     */
    internal class Holder(val frameLayout: FrameLayout, val carousel: Carousel) : RecyclerView.ViewHolder(frameLayout) {
        fun bind(component: Component, containerWidth: Int, space: Int, childCreated: (fentenoView: FentenoView<*>) -> Unit) {
            val context = frameLayout.context
            // Unknown component types fall back to a LabelView. That fallback is only set up
            // further down when the component really is a Label.
            val childView = getComponentView(context, component, false, frameLayout.javaClass) ?: LabelView(context)
            childCreated(childView)

            val view = childView.componentView
            // A positive tileWidth is used as is. Zero or a negative value is added to the
            // container width: with containerWidth 1000, a tileWidth computing to -100 gives 900.
            // Without tileWidth, the component's own width is used, defaulting to -1.
            val width = carousel.tileWidth?.let { width ->
                val tileWidth = computeWidth(view, width)
                if (tileWidth > 0) {
                    tileWidth
                } else tileWidth + containerWidth
            } ?: computeWidth(view, component.style()?.width, -1)
            frameLayout.layoutParams = RecyclerView.LayoutParams(
                width,
                computeHeight(view, component.style()?.height, -1)
            ).apply {
                marginStart = space
                marginEnd = space
            }

            // Recycled holders still contain the previous position's view, which must be removed
            // first. The emptied view then has no parent and is pruned from children on the next
            // childCreated.
            frameLayout.removeAllViews()

            frameLayout.addView(view)
            view.layoutParams = FrameLayout.LayoutParams(
                width,
                computeHeight(view, component.style()?.height, -1)
            )

            // Each child is set up with the ViewPager2 class as its parent type, and only after it
            // has been added to the tile with FrameLayout params.
            when (childView) {
                is StackView -> childView.setup(component as Stack, androidx.viewpager2.widget.ViewPager2::class.java)
                is FrameView -> childView.setup(component as Frame, androidx.viewpager2.widget.ViewPager2::class.java)
                is LabelView -> if (component is Label) childView.setup(component, androidx.viewpager2.widget.ViewPager2::class.java)
                is ImageView -> childView.setup(component as Image, androidx.viewpager2.widget.ViewPager2::class.java)
                is VideoView -> childView.setup(component as Video, androidx.viewpager2.widget.ViewPager2::class.java)
            }
            // On TV, only tiles with an action become focusable. Focus scales them to 105% and
            // raises them by 8.px(), unless their alpha is 0. clipToPadding is turned off on the
            // tile so the enlarged view is not cut.
            if(getDeviceType(context) == "TV") {
                if(component.action != null) {
                    view.isFocusable = true
                    view.isFocusableInTouchMode = true
                    (view.parent as? ViewGroup)?.clipToPadding = false
                    view.setOnFocusChangeListener { _, hasFocus ->
                        if(hasFocus && component.style()?.alpha != 0f) {
                            view.animate().scaleX(1.05f).scaleY(1.05f).start()
                            view.elevation = 8.px().toFloat()
                        } else {
                            view.animate().scaleX(1f).scaleY(1f).start()
                            view.elevation = 0f
                        }
                    }
                    // Selecting the focused tile runs the action through the click listener that
                    // setup (handleAction) put on the view.
                }
            }
        }
    }

    /**
     * Binds components by position. The container width and spacing stay 0 until setup's posted
     * block sets them, which happens before the list is filled and notifyDataSetChanged runs.
     */
    internal class Adapter(val carousel: Carousel, val list: MutableList<Component> = mutableListOf(), val childCreated: (fentenoView: FentenoView<*>) -> Unit) : RecyclerView.Adapter<Holder>() {

        private var containerWidth: Int = 0
        private var space: Int = 0

        override fun getItemCount(): Int {
            return list.size
        }
        fun setContainerWidth(containerWidth: Int){
            this.containerWidth = containerWidth
        }
        /**
         * Receives spaceBetweenTiles as given and uses it directly as each tile's start and end
         * margin.
         */
        fun setSpace(space: Int){
            this.space = space
        }
        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.bind(list[position], containerWidth, space, childCreated)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val frameLayout = FrameLayout(parent.context)

            return Holder(frameLayout, carousel)
        }
    }

    /**
     * onScrolled fires repeatedly while scrolling, so selectedIndexes is rewritten with the
     * current snap position each time. A snap view that cannot be found gives a null position and
     * reports nothing.
     */
    class CarouselScrollListener(val carouselView: CarouselView, private val component: Carousel) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Only the component on the page the snap helper currently shows is reported.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val position = carouselView.snapHelper.findSnapView(layoutManager)?.let { layoutManager.getPosition(it) }
            component.components.forEachIndexed { index, component ->
                if(index == position && component.variableIdentifier != null){
                    carouselView.onComponentSelected(component.variableIdentifier!!, index)
                }
            }
        }
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // lastPosition is updated only once scrolling stops, from the first visible item
            // rather than the snapped one.
            if(newState ==  RecyclerView.SCROLL_STATE_IDLE){
                carouselView.lastPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            }
        }
    }
    var lastPosition = 0
    /**
     * The last index reported for each variable identifier of the carousel's components.
     */
    val selectedIndexes = mutableMapOf<String, Int>()

    fun onComponentSelected(variableIdentifier: String, index: Int) {
        selectedIndexes[variableIdentifier] = index
    }

    /**
     * Rebuilds the constraints from the layout's current ones. The RecyclerView spans the full
     * width (0 means match constraints) and is pinned to the top. Its bottom is tied to the
     * indicator when the page control is "outside", otherwise to the parent.
     */
    fun drawViewPager(view: androidx.recyclerview.widget.RecyclerView, carousel: Carousel){
        val constraintSet = androidx.constraintlayout.widget.ConstraintSet();
        constraintSet.clone(this.view)
        constraintSet.connect(view.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        constraintSet.connect(view.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        constraintSet.connect(view.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        constraintSet.constrainWidth(view.id, 0)
        constraintSet.constrainHeight(view.id, -1)

        // The indicator always sits at the parent's bottom with a 10.px() margin. With "outside"
        // it is also chained 10.px() below the RecyclerView, so it takes its own space instead of
        // overlaying the pages.
        carousel.pageControl?.let { pageControl ->
            val pageIndicatorView = PagerIndicator(context)
            pageIndicatorView.id = View.generateViewId()
            pageIndicatorView.setSelectedColor(pageControl.style().selectedColor.parseColor(Color.WHITE))
            pageIndicatorView.setUnselectedColor(pageControl.style().unSelectedColor.parseColor(Color.LTGRAY))

            if(carousel.pageControlPosition == "outside"){
                constraintSet.connect(pageIndicatorView.id, ConstraintSet.TOP, view.id, ConstraintSet.BOTTOM, 10.px());
                constraintSet.connect(view.id, ConstraintSet.BOTTOM, pageIndicatorView.id, ConstraintSet.TOP);
            } else {
                constraintSet.connect(view.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            }

            constraintSet.connect(pageIndicatorView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(pageIndicatorView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.connect(pageIndicatorView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 10.px());
            constraintSet.constrainWidth(pageIndicatorView.id, -1)
            constraintSet.constrainHeight(pageIndicatorView.id, -2)

            pageIndicatorView.setRecyclerView(view)
            pageIndicatorView.setSnapHelper(snapHelper)
            // The indicator is added before applyTo, so that its constraints, keyed by its
            // generated id, take effect.
            this.view.addView(pageIndicatorView)
        } ?: run {
            constraintSet.connect(view.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }

        constraintSet.applyTo(this.view)
    }

    override fun setup(component: Carousel, parent: Type) {
        super.setup(component, parent)

        // Needs a generated id because drawViewPager constrains it by id.
        val viewPager = androidx.recyclerview.widget.RecyclerView(context)
        viewPager.layoutManager = layoutManager
        viewPager.id = View.generateViewId()
        // Each bound tile reports its child view here, and children keeps only views that are
        // still attached to a tile.
        val adapter = Adapter(component, childCreated = {
            // Views that a rebind took out of their tile are dropped before the new one is added.
            children.removeAll { child -> child.componentView.parent == null }
            if (!children.contains(it)) {
                children.add(it)
            }
        })

        snapHelper.attachToRecyclerView(viewPager)

        viewPager.adapter = adapter
        view.addView(viewPager)
        view.layoutParams = ViewGroup.LayoutParams(
            computeWidth(view, component.style()?.width, -1),
            computeHeight(view, component.style()?.height, -2)
        )

        // Deferred until the layout has a width. For example, a width of 1000 and a spacing whose
        // px() is 20 give tiles a container width of 960. The list is empty until this runs, so
        // nothing binds earlier.
        view.post {
            component.spaceBetweenTiles?.let { space ->
                viewPager.clipChildren = false;
                viewPager.clipToPadding = false;
                adapter.setSpace(space)
            }
            adapter.setContainerWidth(view.width - (2 * (component.spaceBetweenTiles?.px() ?: 0)))
            adapter.list.addAll(component.components)
            adapter.notifyDataSetChanged()
            drawViewPager(viewPager, component)
        }

        // Added after the adapter and snap helper are attached, so snap lookups in the listener
        // use the same helper.
        viewPager.addOnScrollListener(CarouselScrollListener(this, component))
    }
}
