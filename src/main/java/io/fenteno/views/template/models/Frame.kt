package io.fenteno.views.template.models

/**
 * Components laid over each other, each placed by its own alignment.
 */
data class Frame(val components: List<Component> = emptyList()) : Component()
