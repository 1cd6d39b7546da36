package io.fenteno.models

/**
 * An error the purchase API answers with: a code and its messages.
 */
data class PLYApiError(val code: String? = null, val messages: Array<String>? = null) {
    /**
     * A data class compares arrays by reference, so messages is compared by content; two null
     * arrays are equal.
     */
    override fun equals(other: Any?): Boolean =
        other is PLYApiError && code == other.code && messages.contentEquals(other.messages)

    /**
     * Kept in step with equals: equal content gives an equal hash.
     */
    override fun hashCode(): Int = 31 * (code?.hashCode() ?: 0) + messages.contentHashCode()
}

/**
 * The body of an API error response.
 */
data class PLYApiErrorResponse(val error: PLYApiError? = null)
