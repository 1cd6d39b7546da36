/*
 * Shows one content section of a partner from intent extras written by start. The section text is
 * rendered in a web view through a single-post template. The picture is picked from the partner's
 * medias by the content's media id. The quiz and events buttons are set up only when their data is
 * present. The screen closes itself when the partner or the content extra is missing, and it has
 * no presenter.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details.content

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorContent
import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity
import com.jaldevan.balthazar.android.ui.main.partners.events.SponsorInfoEventListActivity
import com.squareup.picasso.Picasso

/**
 * One section of a partner page: its picture, its text, and buttons to its quiz and to the
 * partner's events when there are any.
 */
class SponsorInfoDetailsContentActivity : BaseMvpActivity<Mvp.IPresenter<*>>() {

    companion object {
        private const val EXTRA_SPONSOR_INFO = "EXTRA_SPONSOR_INFO"
        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_EVENTS = "EXTRA_EVENTS"
        private const val EXTRA_CONTENT = "EXTRA_CONTENT"

        /**
         * events may be null; it then reads back as null in onCreate and the events button is left
         * untouched.
         */
        fun start(context: Context, sponsorInfo: SponsorInfoWithMedias, title: String?, events: ArrayList<Event>?, content: ApiSponsorContent) {
            context.startActivity(Intent(context, SponsorInfoDetailsContentActivity::class.java)
                    .putExtra(EXTRA_SPONSOR_INFO, sponsorInfo)
                    .putExtra(EXTRA_TITLE, title)
                    .putParcelableArrayListExtra(EXTRA_EVENTS, events)
                    .putExtra(EXTRA_CONTENT, content))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the base onCreate has already finished the activity, no views are set up.
        if (isFinishing) {
            return
        }
        setContentView(R.layout.activity_sponsor_info_details_content)
        val toolbar = findViewById<Toolbar>(R.id.activity_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        // A missing title extra gives a null text, so the title is blank.
        findViewById<TextView>(R.id.activity_toolbar_title).text = intent.getStringExtra(EXTRA_TITLE)

        val sponsorInfo = intent.getParcelableExtra<SponsorInfoWithMedias>(EXTRA_SPONSOR_INFO)
        val content = intent.getParcelableExtra<ApiSponsorContent>(EXTRA_CONTENT)
        // Nothing can be shown without both parcels, so the screen closes at once.
        if (sponsorInfo == null || content == null) {
            finish()
            return
        }
        findViewById<BalthazarWebView>(R.id.webview_content)
                .loadMustacheTemplate(BalthazarWebViewTemplate.SINGLE_POST, SimpleMustacheData.create(null, content.content))

        // Matches ignoring case, and when several medias share the id the last one wins. With no
        // match the image view is left as the layout declares it.
        val mediaFile = sponsorInfo.medias.lastOrNull { it?.media?.id.equals(content.media, true) }?.mediaFile
        if (mediaFile != null) {
            val imageView = findViewById<ImageView>(R.id.img_content)
            imageView.visibility = View.VISIBLE
            // Picasso loads the file asynchronously into the now-visible view.
            Picasso.get().load(mediaFile).into(imageView)
        }

        val quizButton = findViewById<View>(R.id.btn_quiz)
        // A null or empty quiz leaves the button untouched.
        if (!content.quiz.isNullOrEmpty()) {
            quizButton.visibility = View.VISIBLE
            // The partner id can be null when sponsorInfo has no inner sponsorInfo.
            quizButton.setOnClickListener { QuizActivity.startSponsorInfoQuiz(this, content.quiz, sponsorInfo.sponsorInfo?.id()) }
        }
        val events = intent.getParcelableArrayListExtra<Event>(EXTRA_EVENTS)
        val eventsButton = findViewById<View>(R.id.btn_events)
        // A null or empty event list leaves the button untouched.
        if (!events.isNullOrEmpty()) {
            eventsButton.visibility = View.VISIBLE
            eventsButton.setOnClickListener { SponsorInfoEventListActivity.start(this, sponsorInfo, events) }
        }
    }

    override fun createPresenter(): Mvp.IPresenter<*>? = null

    override fun isConnectedActivity(): Boolean = true
}
