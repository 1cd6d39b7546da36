package com.jaldevan.balthazar.android.core.model.content

/**
 * Anything of the content tree that is known by its server id.
 */
interface Content {
    /**
     * Null when the content has no server id.
     */
    fun id(): String?
}
