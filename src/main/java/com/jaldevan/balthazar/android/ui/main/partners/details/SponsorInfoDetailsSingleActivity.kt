/*
 * Hosts a single sponsor details fragment under its own toolbar. The start overloads put some mix
 * of sponsor id, embedded sponsor, title and source type into the intent. readExtras turns these
 * into fields, setupToolbar shows the title, and onCreate adds SponsorInfoDetailsFragment with
 * those values. Through IToolbarActivity, the hosted code can later replace the title and the
 * up-arrow setting.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.main.IToolbarActivity

import kotlin.jvm.JvmStatic

class SponsorInfoDetailsSingleActivity : BaseMvpActivity<Mvp.IPresenter<*>>(), IToolbarActivity {

    /**
     * These four fields are filled by readExtras before onCreate passes them to the fragment; they
     * all stay null when the id extra is absent.
     */
    private var sponsorId: String? = null
    private var sponsorInfo: SponsorInfoWithMedias? = null
    private var sourceType: SponsorLeadEngagmentType? = null
    private var toolbarTitle: String? = null

    override fun createPresenter(): Mvp.IPresenter<*>? {
        return null
    }

    override fun isConnectedActivity(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_partner_details)

        readExtras()
        setupToolbar()
        // savedInstanceState is null only on first creation. After recreation the fragment manager
        // restores the existing fragment, and replacing it here would discard that fragment's
        // state for a fresh instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.partner_details_fragment_container, SponsorInfoDetailsFragment.newInstance(sponsorId, sponsorInfo, sourceType))
                    .commit()
        }
    }

    private fun readExtras() {

        intent.run {

            // Only the presence of the id key is checked, so an intent without it leaves the
            // fragment with null id, sponsor and source type.
            if (hasExtra(SPONSOR_ID_EXTRA_KEY)) {

                sponsorId = getStringExtra(SPONSOR_ID_EXTRA_KEY)
                toolbarTitle = getStringExtra(SPONSOR_TITLE_EXTRA_KEY)
                val sourceIntType = getIntExtra(SOURCE_TYPE_EXTRA_KEY, -1)
                // Example: ordinal 2 gives the third enum constant, while -1, the default used
                // when the extra is missing or when start received a null type, gives SPONSOR.
                sourceType = if (sourceIntType >= 0) SponsorLeadEngagmentType.values()[sourceIntType] else SponsorLeadEngagmentType.SPONSOR
                // getParcelableExtra requires SponsorInfoWithMedias to be Parcelable. The value is
                // null when only an id was sent.
                sponsorInfo = getParcelableExtra(SPONSOR_EXTRA_KEY)

                // the title of the embedded sponsor info, when present, overrides the title extra
                sponsorInfo?.run {
                    sponsorInfo?.run {
                        toolbarTitle = sponsorInfo?.title
                    }
                }
            }
        }
    }

    private fun setupToolbar() {

        (findViewById<View>(R.id.activity_toolbar) as Toolbar).run {

            // This must run before the supportActionBar calls below, which would otherwise do
            // nothing through the safe calls.
            setSupportActionBar(this)

            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            setNavigationOnClickListener { finish() }

            findViewById<TextView>(R.id.activity_toolbar_title_textview).text = toolbarTitle
        }
    }

    /**
     * The title is stored in the field as well as shown. The view update only runs once an action
     * bar exists, which setupToolbar in onCreate provides.
     */
    override fun setupToolbar(toolbarTitle: String, displayUpArrow: Boolean) {
        this.toolbarTitle = toolbarTitle
        supportActionBar?.run {
            // ActionBar has no findViewById, so inside this block the call resolves to the
            // activity's own findViewById.
            findViewById<TextView>(R.id.activity_toolbar_title_textview).text = toolbarTitle
            setDisplayHomeAsUpEnabled(displayUpArrow)
        }
    }


    companion object {

        private val SPONSOR_ID_EXTRA_KEY = "sponsor_id_extra_key"
        private val SPONSOR_TITLE_EXTRA_KEY = "sponsor_title_extra_key"
        private val SOURCE_TYPE_EXTRA_KEY = "source_type_extra_key"
        private val SPONSOR_EXTRA_KEY = "sponsor_extra_key"

        /**
         * No sponsor or title extra is sent, so toolbarTitle is null until setupToolbar(String,
         * Boolean) sets one.
         */
        fun start(context: Context, sponsorId: String, sourceType: SponsorLeadEngagmentType?) {

            context.run {
                startActivity(Intent(this, SponsorInfoDetailsSingleActivity::class.java).apply {
                    putExtra(SPONSOR_ID_EXTRA_KEY, sponsorId)
                    putExtra(SOURCE_TYPE_EXTRA_KEY, sourceType?.ordinal ?: -1) // hack -1 = SPONSOR

                })
            }
        }

        @JvmStatic
        fun start(context: Context, sponsorId: String, sponsorInfo: SponsorInfoWithMedias, sourceType: SponsorLeadEngagmentType?) {

            context.run {
                startActivity(Intent(this, SponsorInfoDetailsSingleActivity::class.java).apply {
                    putExtra(SPONSOR_ID_EXTRA_KEY, sponsorId)
                    putExtra(SPONSOR_EXTRA_KEY, sponsorInfo)
                    // The title extra is added only when the inner sponsor exists. readExtras
                    // would take that title from the embedded sponsor in any case.
                    sponsorInfo.sponsorInfo?.run {
                        putExtra(SPONSOR_TITLE_EXTRA_KEY, sponsorInfo.sponsorInfo?.title)
                    }
                    putExtra(SOURCE_TYPE_EXTRA_KEY, sourceType?.ordinal ?: -1) // hack -1 = SPONSOR
                })
            }
        }

        fun start(context: Context, sponsorInfo: SponsorInfoWithMedias) {

            context.run {
                startActivity(Intent(this, SponsorInfoDetailsSingleActivity::class.java).apply {
                    putExtra(SPONSOR_EXTRA_KEY, sponsorInfo)
                    // The id comes from the embedded sponsor and may be null, but the key is still
                    // put, so readExtras still takes its branch and reads the other extras.
                    putExtra(SPONSOR_ID_EXTRA_KEY, sponsorInfo.sponsorInfo?.id())
                    putExtra(SOURCE_TYPE_EXTRA_KEY, SponsorLeadEngagmentType.SPONSOR)

                })
            }
        }
    }

}
