package io.fenteno.views.template.models

import io.fenteno.ext.ComponentState

/**
 * Base of every template component: its tap action, type, current state, and one style per state
 * keyed by the state's name ("normal", "selected", ...).
 */
abstract class Component {
    /**
     * Open so Highlight can override it with a constructor property read from "on_tap".
     */
    open var action: Action? = null
    var type: String = ""
    var state: ComponentState = ComponentState.normal
    var styles: Map<String, Style>? = null
    var variableIdentifier: String? = null

    /**
     * The style of the current state; a state without its own style uses the normal one.
     */
    fun style(): Style = styles?.get(state.name) ?: defaultStyle()

    /**
     * Never null: with no normal style an empty Style stands in.
     */
    fun defaultStyle(): Style = styles?.get(ComponentState.normal.name) ?: Style()

    /**
     * Normal always exists; other states only when the component declares a style for them.
     */
    fun hasState(state: ComponentState): Boolean = state == ComponentState.normal || styles?.containsKey(state.name) == true

    /**
     * Reads the current state's style, so the answer can change with the state. Normal is used
     * only when that state has no style entry.
     */
    fun hasWidth(): Boolean = style().width != null

    fun hasHeight(): Boolean = style().height != null
}
