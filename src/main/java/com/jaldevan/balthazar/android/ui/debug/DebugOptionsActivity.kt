/*
 * Hosts the debug screens and finishes at once unless DebugModeManager reports debug mode allowed.
 * When it is allowed, the activity sets its layout and, on first creation only, puts the light
 * debug fragment in the first container; the extra options fragment goes in the second container
 * only when full debugging is allowed.
 */
package com.jaldevan.balthazar.android.ui.debug

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

class DebugOptionsActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, DebugOptionsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun isConnectedActivity(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Show activity only in debug mode
        val debugModeManager = DebugModeManager.getInstance(this)
        // The check runs before setContentView, so a blocked launch never inflates the layout.
        if (!debugModeManager.isDebugModeAllowed()) {
            finish()
            return
        }

        setContentView(R.layout.activity_debug_options)

        // On recreation the fragment manager restores the fragments added before, so the
        // transactions run only on first creation.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, DebugLightFragment.newInstance())
                    .commit()

            if (DebugModeManager.getInstance(this).isFullDebuggingAllowed()) {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container_2, DebugMoreOptionsFragment.newInstance())
                        .commit()
            }
        }
    }

    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }
}
