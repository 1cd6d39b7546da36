/*
 * Holds a favorite's id, content type, context id and a delete flag.
 */
package com.jaldevan.balthazar.android.core.model.content.favorite

data class FavoriteToSynchronize(val id: String?, val contentType: String?, val contextId: String?, val delete: Boolean)
