/*
 * Renders a Component into an Android View and turns its taps, touches and TV focus into component
 * states and actions. setup stores the component, wires input through handleAction and then calls
 * draw. draw reads the size limits from the style, and applyForView applies minimum sizes,
 * padding, alpha, visibility and, through displayBackground, the background. Touch and click
 * handling move the component between states through updateState, which redraws after each
 * accepted change, while startAction sends the action to PLYViewController inside this class's
 * main-thread coroutine scope. component is lateinit, so setup must run before draw, updateState
 * or startAction.
 */
package io.fenteno.views.template

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.graphics.ColorUtils

import io.fenteno.common.deviceType
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.models.Action
import io.fenteno.views.template.models.Component

import java.lang.reflect.Type
import java.util.TreeSet

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal abstract class FentenoView<T : Component> internal constructor(open val context: Context) : CoroutineScope {
    /**
     * A SupervisorJob keeps one failed action coroutine from cancelling the scope or its other
     * children.
     */
    private val job: CompletableJob = SupervisorJob()
    /**
     * Action coroutines run on the main dispatcher, so they can update views directly.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    var componentMinWidth: Int = 0
        private set
    var componentMaxWidth: Int = 0
        private set
    var componentMinHeight: Int = 0
        private set
    var componentMaxHeight: Int = 0
        private set
    private lateinit var parent: Type
    lateinit var component: T
        private set

    abstract val view: View

    abstract fun getComponentView() : View

    // the Kotlin callers read it as a property: another JVM name than the function's getter
    @get:JvmName("componentViewProperty")
    val componentView: View
        get() = getComponentView()

    /**
     * component must be assigned before handleAction and draw, because both read it and reading an
     * unset lateinit throws.
     */
    open fun setup(component: T, parent: Type) {
        this.component = component
        this.parent = parent
        getComponentView().tag = component.type
        getComponentView().isFocusableInTouchMode = false
        getComponentView().isFocusable = false

        if (getComponentView().id == -1) {
            getComponentView().id = -1
        }

        handleAction(component)
        draw()
    }

    open fun draw() {
        // Style sizes are strings: "48" becomes 48.px, while a missing or non-numeric value
        // becomes 0. Only the minimums are applied to the view; the maximums are just stored in
        // these properties.
        componentMaxWidth = component.style().maxWidth?.toIntOrNull()?.px ?: 0
        componentMinWidth = component.style().minWidth?.toIntOrNull()?.px ?: 0
        componentMaxHeight = component.style().maxHeight?.toIntOrNull()?.px ?: 0
        componentMinHeight = component.style().minHeight?.toIntOrNull()?.px ?: 0

        applyForView(getComponentView())
    }

    fun applyForView(view : View) {
        // A value of 0 means unset, so the view keeps its current minimum.
        if (componentMinHeight > 0)
            view.minimumHeight = componentMinHeight
        if (componentMinWidth > 0)
            view.minimumWidth = componentMinWidth

        component.style().padding?.let {
            if (it > 0) {
                // Padding is applied only to start and end, which are relative so they swap in
                // right-to-left layouts. Top and bottom are set to 0.
                view.setPaddingRelative(it.px,0,it.px,0)
            }
        }

        // Set visibility
        val alpha = component.style().alpha ?: 1.0f
        view.alpha = alpha
        // Only an alpha of exactly 0 hides the view with GONE, so it takes no layout space. Any
        // other value, even 0.01, stays VISIBLE.
        view.visibility = if (view.alpha == 0.0f) View.GONE else View.VISIBLE

        // Set background
        displayBackground(view)
    }

    fun displayBackground(view: View) {
        // Each property falls back to defaultStyle when the component's style leaves it null.
        val cornerRadius = component.style().cornerRadius ?: component.defaultStyle().cornerRadius
        val height = component.style().height ?: component.defaultStyle().height
        val backgroundColor = component.style().backgroundColor ?: component.defaultStyle().backgroundColor
        val borderWidth = component.style().borderWidth ?: component.defaultStyle().borderWidth
        val borderColor = component.style().borderColor ?: component.defaultStyle().borderColor

        // Set background color
        (component.style().backgroundGradient ?: component.defaultStyle().backgroundGradient).let {
            // A positive corner radius wins over a gradient, so a rounded component gets a solid
            // colour even if a gradient is set. The gradient comes next, and a plain colour is
            // last.
            if (cornerRadius != null && cornerRadius > 0) {
                val heightValue = if (height?.toIntOrNull() != null) height.toInt().px
                else if (view.measuredHeight > 0) view.measuredHeight
                else cornerRadius.px

                val drawable = GradientDrawable()
                drawable.cornerRadius = cornerRadius.px.toFloat()
                drawable.setColor(ColorStateList.valueOf(backgroundColor.parseColor()))

                // With no border width the stroke is 0. The parsed background colour is passed to
                // borderColor.parseColor.
                drawable.setStroke((borderWidth?.px) ?: 0, borderColor.parseColor(backgroundColor.parseColor()))

                val mask = GradientDrawable()
                mask.cornerRadius = cornerRadius.px.toFloat()
                // The mask limits the ripple to the rounded shape. Forcing alpha to 255 keeps the
                // mask fully opaque even when the background colour is translucent.
                mask.setColor(ColorStateList.valueOf(ColorUtils.setAlphaComponent(backgroundColor.parseColor(), 255)))

                // The ripple uses the background colour itself.
                val rippleColor = ColorStateList.valueOf(backgroundColor.parseColor())

                val ripple = RippleDrawable(rippleColor, drawable, mask)

                view.background = ripple
                // Clips the view's content to the drawable's outline, so children follow the
                // rounded corners.
                view.clipToOutline = true
            } else if (it?.colors != null) {
                val drawable = GradientDrawable()
                // The gradient colours are parsed in the order they are listed.
                drawable.colors = it.colors.map { color -> color.parseColor() }.toIntArray()
                drawable.orientation = getGradientOrientation(it.angle)

                val mask = GradientDrawable()
                mask.colors = it.colors.map { color -> color.parseColor() }.toIntArray()
                mask.orientation = getGradientOrientation(it.angle)

                val rippleColor = ColorStateList.valueOf(backgroundColor.parseColor())
                view.background = RippleDrawable(rippleColor, drawable, mask)
                view.clipToOutline = true
            } else {
                // With no radius and no gradient, only a solid colour is set. A null colour leaves
                // the existing background untouched.
                backgroundColor?.let {
                    view.setBackgroundColor(it.parseColor())
                }
            }
        }
    }

    fun getGradientOrientation(angle: Float?): GradientDrawable.Orientation {
        if (angle == null) return GradientDrawable.Orientation.TOP_BOTTOM

        // Snap the angle to the nearest of the supported orientations
        val angleMapping = mapOf(
            -90f to GradientDrawable.Orientation.RIGHT_LEFT,
            90f to GradientDrawable.Orientation.LEFT_RIGHT,
            0f to GradientDrawable.Orientation.TOP_BOTTOM,
            180f to GradientDrawable.Orientation.BOTTOM_TOP
        )

        // ceiling and floor return null outside the range -90..180, and the elvis defaults then
        // pick that edge.
        val angles = TreeSet(listOf(-90f, 90f, 0f, 180f))
        val nearestBiggerAngle = angles.ceiling(angle) ?: 180f
        val nearestSmallerAngle = angles.floor(angle) ?: -90f

        // Ties go to the smaller angle. For 30, the bigger angle is 90 and the smaller is 0, and
        // 60 < 30 is false, so the result is 0, TOP_BOTTOM. For 45 the same check gives 0. For
        // 200, ceiling is null, so the bigger angle is 180 and the floor is 180, giving
        // BOTTOM_TOP. For -120, the result is -90, RIGHT_LEFT.
        val nearestAngle = if (nearestBiggerAngle - angle < angle - nearestSmallerAngle) {
            nearestBiggerAngle
        } else {
            nearestSmallerAngle
        }

        return angleMapping[nearestAngle] ?: GradientDrawable.Orientation.TOP_BOTTOM
    }


    fun handleAction(component: T) {
        component.action.let { action ->
            if (action == null) return
            // A tap on an invisible component resets its state to normal instead of running the
            // action.
            getComponentView().setOnClickListener { _ ->
                if (component.style().alpha == 0.0f) {
                    // if the component is not visible, we should not do any action
                    updateState(ComponentState.normal)
                } else {
                    startAction(action)
                }
            }

            // Returning true consumes every event, so the click listener fires only through
            // performClick on ACTION_UP. While the component is invisible or loading, the events
            // are swallowed and nothing happens.
            getComponentView().setOnTouchListener { view, event ->
                // dont allow to start actions when we are in invisible-mode displayed
                if (component.style().alpha == 0.0f) return@setOnTouchListener true
                // dont allow to start actions when we are in loading state
                if (component.state == ComponentState.loading) return@setOnTouchListener true

                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // A press does not downgrade a selected component to highlighted.
                        if (component.state != ComponentState.selected && component.state != ComponentState.highlighted) {
                            updateState(ComponentState.highlighted)
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        // Routes the release into the click listener, which checks alpha again
                        // before calling startAction.
                        view.performClick()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        // Only a highlighted state is reverted, so a cancelled gesture leaves
                        // selected or loading unchanged.
                        if (component.state == ComponentState.highlighted) {
                            updateState(ComponentState.normal)
                        }
                    }
                }
                true
            }
            // check if the action targets the currently selected plan or presentation
            if
                (
                (PLYViewController.getCurrent()?.selectedPlanId != null && action.planVendorId == PLYViewController.getCurrent()?.selectedPlanId) ||
                (PLYViewController.getCurrent()?.selectedPresentationId != null && action.presentationVendorId == PLYViewController.getCurrent()?.selectedPresentationId)
            ) {
                // Marks the component selected at setup when its plan or presentation matches the
                // controller's current selection.
                updateState(ComponentState.selected)
            }

            // Set focus
            if (context.deviceType == "TV") {
                // Only TV devices get focus handling, because they are driven by focus navigation
                // rather than touch.
                handleFocusForTv(component)
            }
        }
    }

    fun handleFocusForTv(component: T) {
        // select_presentation components stay unfocusable.
        if (component.action?.type == ActionType.select_presentation) {
            // we don't need to focus select presentations components
            return
        }
        getComponentView().isFocusable = true
        getComponentView().isFocusableInTouchMode = true
        (getComponentView().parent as ViewGroup?)?.clipToPadding = false
        getComponentView().onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && component.style().alpha != 0.0f) {
                // A focused, visible component grows by 5% and is raised 8dp. On focus loss, or
                // when invisible, it returns to normal scale and zero elevation.
                getComponentView().animate().scaleX(1.05f).scaleY(1.05f).start()
                getComponentView().elevation = 8.px.toFloat()
            } else {
                getComponentView().animate().scaleX(1.0f).scaleY(1.0f).start()
                getComponentView().elevation = 0f
            }
        }
    }


    /**
     * launch returns the Job, so callers can cancel or wait for the dispatched action.
     */
    internal fun startAction(action: Action): Job = launch {
        when (action.type) {
            ActionType.select_plan -> {
                PLYViewController.applySelectedForPlan(component, action.planVendorId)
            }
            ActionType.select_presentation -> {
                PLYViewController.applySelectedForPresentation(component, action.presentationVendorId)
            }
            ActionType.login -> {
                PLYViewController.login()
            }
            ActionType.purchase -> {
                // Pairs this view with selected before switching to loading, then starts the
                // purchase.
                PLYViewController.viewWithAction = Pair(this@FentenoView, ComponentState.selected)
                updateState(ComponentState.loading)
                PLYViewController.onPurchase(action.planVendorId)
            }
            ActionType.restore -> {
                // component.state is read here before updateState sets it to loading, so the
                // stored pair keeps the state the view had before the restore.
                PLYViewController.viewWithAction = Pair(this@FentenoView, component.state)
                updateState(ComponentState.loading)
                PLYViewController.restore()
            }
            ActionType.close -> {
                PLYViewController.close()
            }
            ActionType.navigate -> {
                PLYViewController.navigate(action)
            }
            ActionType.promo_code -> {
                PLYViewController.openPromoCode()
            }
            ActionType.open_presentation -> {
                PLYViewController.openPresentation(action.presentationVendorId)
            }
            else -> Unit
        }
    }

    open fun updateState(state: ComponentState) {
        // States the component does not declare are ignored, with no assignment and no redraw.
        if (!component.hasState(state)) return

        component.state = state
        // Redrawing re-reads style(), so the new state can change the look, the visibility and the
        // background.
        draw()
    }
}
