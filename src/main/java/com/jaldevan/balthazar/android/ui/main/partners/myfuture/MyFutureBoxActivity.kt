/*
 * Shows one MyFutureBox in a MyFutureFragment. The box is not put in the Intent; it is passed
 * through SharedBundle.tempMapData, keyed by the box id. getStartingIntent stores the box in that
 * map and puts only the id under "EXTRA_ID". onCreate reads the id back, looks up the box,
 * attaches the fragment and sets the toolbar title. onDestroy removes the map entry only when the
 * activity is finishing, so a recreated instance can still find the box. The box title goes into a
 * custom toolbar TextView, because the action bar's own title is turned off.
 */
package com.jaldevan.balthazar.android.ui.main.partners.myfuture

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.SharedBundle
import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp

class MyFutureBoxActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    private var myFutureBoxId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_fragment)

        val toolbar = findViewById<Toolbar>(R.id.activity_toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(false)
        // Keeps the title's left, top and bottom padding and sets its right padding to the big
        // navigation icon size.
        findViewById<TextView>(R.id.activity_toolbar_title)?.run {
            setPadding(
                findViewById<TextView>(R.id.activity_toolbar_title).paddingLeft,
                findViewById<TextView>(R.id.activity_toolbar_title).paddingTop,
                resources.getDimensionPixelSize(R.dimen.toolbar_navigation_icon_big),
                findViewById<TextView>(R.id.activity_toolbar_title).paddingBottom)
        }

        // The key must match the one written by getStartingIntent.
        myFutureBoxId = intent?.getStringExtra("EXTRA_ID")
        if (myFutureBoxId != null) {
            val myFutureBox = SharedBundle.tempMapData[myFutureBoxId]
            // If the map has no entry for the id, or holds another type, the fragment is not added
            // and the title stays unset.
            if (myFutureBox is MyFutureBox) {
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container, MyFutureFragment.newInstance(myFutureBox))
                    .commit()
                // This goes through the setTitle override below, so the text lands in the toolbar
                // TextView.
                title = myFutureBox.title.toString()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar Up arrow acts the same as the back button.
        return if (android.R.id.home == item.itemId) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A configuration change also destroys the activity, but isFinishing is false then, so the
        // box stays in the map for the new instance.
        if (isFinishing) {
            SharedBundle.tempMapData.remove(myFutureBoxId)
        }
    }

    /**
     * Writes only to the custom title view and does not call super; if the layout has no such
     * view, the title is dropped.
     */
    override fun setTitle(title: CharSequence) {
        val textView = findViewById<TextView>(R.id.activity_toolbar_title)
        textView?.text = title
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    companion object {

        /**
         * Puts the box in the shared map under its id before returning the Intent, so the started
         * activity can look it up. A later box with the same id replaces the entry.
         */
        fun getStartingIntent(context: Context, box: MyFutureBox): Intent {
            val intent = Intent(context, MyFutureBoxActivity::class.java)
            SharedBundle.tempMapData[box.id] = box
            intent.putExtra("EXTRA_ID", box.id)
            return intent
        }
    }
}
