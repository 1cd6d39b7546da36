/*
 * Wraps a Context so that getResources returns one lazily built Resources subclass, which remaps
 * string ids through I18NHelper before looking them up. getText and getString pass the requested
 * id and the package name to I18NHelper.getStringLabelResourceId and load the id it returns. If
 * that call or the lookup throws, they log the error and load the original id instead.
 */
package com.jaldevan.balthazar.android.ui.core.baseActivity

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import com.jaldevan.balthazar.android.utils.I18NHelper
import timber.log.Timber

class BalthazarContextWrapper(base: Context) : ContextWrapper(base) {

    private class BalthzarResources(base: Resources, private val packageName: String) : Resources(base.assets, base.displayMetrics, base.configuration) {

        override fun getText(stringResId: Int): CharSequence {

            return try {
                super.getText(I18NHelper.getStringLabelResourceId(this, stringResId, this.packageName))
            } catch (e: Exception) {
                Timber.e("Error getting string resourceId from I18NHelper")
                super.getText(stringResId)
            }

        }

        override fun getString(stringResId: Int, vararg formatArgs: Any): String {

            return try {
                super.getString(I18NHelper.getStringLabelResourceId(this, stringResId, packageName), *formatArgs)
            } catch (e: Exception) {
                Timber.e("Error getting string resourceId from I18NHelper")
                super.getString(stringResId, *formatArgs)
            }

        }

    }

    private val resourcesWrapper: BalthzarResources by lazy {
        // Built on the first getResources call from the base resources' assets, metrics and
        // configuration; base.packageName fixes the package used in every remapping.
        BalthzarResources(super.getResources(), base.packageName)
    }

    override fun getResources(): Resources {
        return resourcesWrapper
    }
}
