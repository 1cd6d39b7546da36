// Stand-in for the purchase SDK's core (io.fenteno): the states, actions and directions that the
// template components (in the tree) use.
package io.fenteno.ext

@Suppress("EnumEntryName")
enum class ComponentState { normal, selected, highlighted, loading, disabled }

@Suppress("EnumEntryName")
enum class ActionType { select_plan, select_presentation, login, purchase, restore, close, navigate, promo_code, open_presentation }

@Suppress("EnumEntryName")
enum class Direction { vertical, horizontal }
