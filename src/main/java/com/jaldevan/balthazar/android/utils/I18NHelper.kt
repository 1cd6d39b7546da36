/*
 * Resolves string resources either as given or as a variant whose entry name has the "formal_"
 * prefix, keeping the original when no such variant exists. useFormalLabels is shared global
 * state: it starts true for the BilanCompetences and TestsConcours flavors and false otherwise.
 * Those flavors stay formal whatever setUseFormalLabels receives. Variants are found by entry name
 * through getIdentifier, which returns 0 when the name is missing.
 */
package com.jaldevan.balthazar.android.utils

import android.content.Context
import android.content.res.Resources

/**
 *  Helper to allow per-context translations
 */
object I18NHelper {

    const val LABEL_PREFIX_FORMAL = "formal_"

    private var useFormalLabels = (FlavorUtils.isAppBilanCompetences() || FlavorUtils.isAppTestsConcours())

    fun setUseFormalLabels(shouldUseFormalLabel: Boolean) {
        useFormalLabels = shouldUseFormalLabel

        if(FlavorUtils.isAppBilanCompetences() || FlavorUtils.isAppTestsConcours()) {
            useFormalLabels = true
        }
    }

    /**
     * Returns a resource id rather than text, e.g. entry "welcome" is mapped to the id of
     * "formal_welcome" if that string exists in the given package.
     */
    fun getStringLabelResourceId(resources: Resources, originalStringResourceId: Int, packageName: String) : Int {
        if(useFormalLabels) {
            val newKey = LABEL_PREFIX_FORMAL + resources.getResourceEntryName(originalStringResourceId)
            val formalResourceId = resources.getIdentifier(newKey, "string", packageName)
            if(formalResourceId > 0) {
                return formalResourceId
            }
        }

        return originalStringResourceId
    }

    fun getStringLabel(context: Context, originalStringResourceId: Int) : String {
        // The entry name is looked up even when formal labels are off, so an invalid id throws
        // Resources.NotFoundException here.
        val defaultStringKey = context.resources.getResourceEntryName(originalStringResourceId)

        if(useFormalLabels) {
            return getStringResourceWithKeyPrefix(context, LABEL_PREFIX_FORMAL, defaultStringKey, originalStringResourceId, emptyArray())
        }

        return context.getString(originalStringResourceId)
    }

    fun getStringLabel(context: Context, originalStringResourceId: Int, formatArgs: Array<Any?>) : String {
        val defaultStringKey = context.resources.getResourceEntryName(originalStringResourceId)

        if(useFormalLabels) {
            return getStringResourceWithKeyPrefix(context, LABEL_PREFIX_FORMAL, defaultStringKey, originalStringResourceId, formatArgs)
        }

        return context.getString(originalStringResourceId, *formatArgs)
    }

    /**
     * The prefixed name is looked up in the context's own package; with empty formatArgs the
     * unformatted getString is used for both the variant and the fallback.
     */
    fun getStringResourceWithKeyPrefix(context: Context, prefix: String, defaultStringResourceName: String, originalStringResourceId: Int, formatArgs: Array<Any?>) : String {
        val newKey = prefix + defaultStringResourceName
        val formalResourceId = context.resources.getIdentifier(newKey, "string", context.packageName)
        if(formalResourceId > 0) {
            return if(formatArgs.isNotEmpty()) {
                context.getString(formalResourceId, *formatArgs)
            } else {
                context.getString(formalResourceId)
            }
        }

        return if(formatArgs.isNotEmpty()) {
            context.getString(originalStringResourceId, *formatArgs)
        } else {
            context.getString(originalStringResourceId)
        }
    }

}
