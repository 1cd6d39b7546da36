/*
 * Shows one sponsor's detail page and acts as the view half of an MVP pair with
 * SponsorInfoDetailsPresenter, which decides what to load and which buttons to show. Setup runs in
 * this order: onCreate reads the sponsor id, source type and an optional preloaded
 * SponsorInfoWithMedias from the arguments, and onViewCreated asks the presenter to load them. The
 * presenter then calls back into the IView methods to fill the header and the content grid, toggle
 * the action buttons and open other screens. The hasOpenedSubPage flag is shared between the
 * navigation methods and onPause/onResume. It keeps a trip to a child screen from being reported
 * to the presenter as the page becoming hidden and then visible again.
 */
package com.jaldevan.balthazar.android.ui.main.partners.details

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout

import com.google.android.material.snackbar.Snackbar
import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.counter.CounterManager
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.entities.sponsors.ApiSponsorContent
import com.jaldevan.balthazar.android.core.localNotifications.LocalNotificationsService
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.events.Event
import com.jaldevan.balthazar.android.core.model.form.sponsors.SponsorLeadEngagmentType
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorCampus
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorId
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfo
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.dialogs.SimpleDialogFragment
import com.jaldevan.balthazar.android.ui.core.dialogs.confirmEmail.ConfirmEmailDialogFragment
import com.jaldevan.balthazar.android.ui.core.views.CustomSnackbar
import com.jaldevan.balthazar.android.ui.login.LoginActivity
import com.jaldevan.balthazar.android.ui.main.IToolbarActivity
import com.jaldevan.balthazar.android.ui.main.courseAndQuiz.quiz.QuizActivity
import com.jaldevan.balthazar.android.ui.main.jobs.JobContentActivity
import com.jaldevan.balthazar.android.ui.main.partners.details.contact.BasePartnerContactFragment
import com.jaldevan.balthazar.android.ui.main.partners.details.contact.appointments.SponsorInfoContactAppointmentsActivity
import com.jaldevan.balthazar.android.ui.main.partners.details.content.SponsorInfoDetailsContentActivity
import com.jaldevan.balthazar.android.ui.main.partners.events.SponsorInfoEventListActivity
import com.jaldevan.balthazar.android.ui.main.webview.WebviewFullScreenActivity
import com.jaldevan.balthazar.android.utils.AppThemeManager
import com.jaldevan.balthazar.android.utils.FlavorUtils
import com.jaldevan.balthazar.android.utils.IntentUtils
import com.jaldevan.balthazar.android.utils.SponsorUtils
import com.jaldevan.balthazar.android.utils.TabletUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation

import java.io.File

import jp.wasabeef.picasso.transformations.ColorFilterTransformation
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

import kotlinx.android.synthetic.main.fragment_sponsor_details.*

import org.apmem.tools.layouts.FlowLayout
import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * The presenter comes from createPresenter and is read as a nullable presenter, so every call
 * through it is skipped while it is null. The view-reading methods use synthetic view properties
 * and expect the fragment's view to exist when the presenter calls them.
 */
class SponsorInfoDetailsFragment: BasePartnerContactFragment<SponsorInfoDetailsMvp.IPresenter>(),
                                          SponsorInfoDetailsMvp.IView {

    companion object {

        /**
         * Only the id and the source type go into the arguments, so the presenter has to fetch the
         * sponsor itself. The source type is stored as its enum ordinal and is left out when null;
         * onCreate then falls back to SPONSOR.
         */
        fun newInstance(sponsorId: String?, sourceType: SponsorLeadEngagmentType?): SponsorInfoDetailsFragment {

            val bundle = Bundle()

            bundle.putString(SPONSOR_ID_BUNDLE_KEY, sponsorId)

            if (sourceType != null) {
                bundle.putInt(SOURCE_TYPE_BUNDLE_KEY, sourceType.ordinal)
            }

            val fragment = SponsorInfoDetailsFragment()
            fragment.arguments = bundle

            return fragment
        }


        /**
         * When a preloaded sponsor is given, its own id wins over the sponsorId argument and may
         * be null if its sponsorInfo is null. The parcelable is stored even when it is null, and
         * onCreate then reads it back as null.
         */
        fun newInstance(sponsorId: String?, sponsorInfoWithMedias: SponsorInfoWithMedias?, sourceType: SponsorLeadEngagmentType?): SponsorInfoDetailsFragment {

            val bundle = Bundle()

            if (sponsorInfoWithMedias != null) {
                bundle.putString(SPONSOR_ID_BUNDLE_KEY, sponsorInfoWithMedias.sponsorInfo?.id())
            }
            else {
                bundle.putString(SPONSOR_ID_BUNDLE_KEY, sponsorId)
            }

            if (sourceType != null) {
                bundle.putInt(SOURCE_TYPE_BUNDLE_KEY, sourceType.ordinal)
            }

            bundle.putParcelable(SPONSOR_EXTRA_KEY, sponsorInfoWithMedias)

            val fragment = SponsorInfoDetailsFragment()
            fragment.arguments = bundle

            return fragment
        }

        private const val SPONSOR_ID_BUNDLE_KEY = "sponsor_id_bundle_key"
        private const val SOURCE_TYPE_BUNDLE_KEY = "source_type_bundle_key"
        private const val SPONSOR_EXTRA_KEY = "sponsor_extra_key"
        /**
         * Request code for the appointments screen, matched again in onActivityResult.
         */
        private const val REQUEST_CODE_APPOINTMENTS = 160

        /**
         * ARGB colour string parsed by Color.parseColor in onCreateView to build the overlay used
         * on placeholder section images.
         */
        private const val COLOR_OVERLAY_IMAGE = "#991b1b1b"
        private const val ROUNDED_CORNERS_RADIUS = 20
    }

    private var sponsorId: String? = null
    private var sponsorInfo: SponsorInfoWithMedias? =   null
    private var isTablet: Boolean = false
    /**
     * Pixel sizes read from dimension resources in onViewCreated and used to resize the logo in
     * setContent.
     */
    var logoWidth: Int = 0
    var logoHeight: Int = 0
    /**
     * Set from the intrinsic height of a grid section image once it loads, then read when the odd
     * last-row image loads to set that image's height. It stays 0 until a grid image has finished
     * loading.
     */
    var imageSectionHeight: Int = 0
    private var sourceType: SponsorLeadEngagmentType = SponsorLeadEngagmentType.SPONSOR
    /**
     * Built in setContactChatUrls and started later by openWhatsAppApp. It is null when the URL
     * produced no intent.
     */
    private var whatsappIntent: Intent? = null
    /**
     * Set to true just before a child screen is opened. onPause and onResume read it so that trip
     * is not reported as the page leaving and coming back.
     */
    private var hasOpenedSubPage: Boolean = false
    /**
     * Both transformations are created in onCreateView. The section image methods cast them to
     * non-null Transformation, so those methods must not run before onCreateView.
     */
    private var transformationOverlay: ColorFilterTransformation? = null
    private var roundedCornersTransformations: RoundedCornersTransformation? = null
    private var snackbar: Snackbar? = null

    /**
     * Without arguments the defaults stay as they are: sponsorId is null and sourceType is
     * SPONSOR, which sends onViewCreated down the single-sponsor path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            sponsorId = it.getString(SPONSOR_ID_BUNDLE_KEY)
            sponsorInfo = it.getParcelable(SPONSOR_EXTRA_KEY)
            // The value -1 marks a missing source type. Any stored value is used as an index into
            // values(), so it has to be an ordinal of the current enum order.
            val sourceTypeInt = it.getInt(SOURCE_TYPE_BUNDLE_KEY, -1)
            sourceType = if (sourceTypeInt>=0) {
                SponsorLeadEngagmentType.values()[sourceTypeInt]
            }
            else {
                SponsorLeadEngagmentType.SPONSOR
            }
        }

    }

    /**
     * Forwards the title only when the hosting activity implements IToolbarActivity; otherwise the
     * call does nothing.
     */
    override fun setupToolbar(toolbarTitle: String, displayUpArrow: Boolean) {
        if (lifecycleActivity is IToolbarActivity) {
            (lifecycleActivity as IToolbarActivity).setupToolbar(toolbarTitle, displayUpArrow)
        }
    }

    /**
     * After a child screen returns, onFragmentBecameVisible is skipped once and the flag is
     * cleared. onFragmentResumed runs on every resume. Example: open the quiz, so the flag is
     * true, onPause skips its call, and back here the visible call is skipped and the flag becomes
     * false.
     */
    override fun onResume() {
        super.onResume()
        if (!hasOpenedSubPage) {
            presenter?.onFragmentBecameVisible()
        }
        if (hasOpenedSubPage) {
            hasOpenedSubPage = false
        }
        presenter?.onFragmentResumed()
    }

    /**
     * The flag is not cleared here; onResume clears it so the matching visible call is also
     * skipped.
     */
    override fun onPause() {
        super.onPause()
        if (!hasOpenedSubPage) {
            presenter?.onFragmentBecameNotVisible()
        }
    }

    /**
     * The isRegistered check stops a second register call for the same subscriber. onStop
     * unregisters, so events are only delivered between onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The presenter is told the view is going away before super tears it down, and the
     * subscription is released after.
     */
    override fun onDestroyView() {
        presenter?.onViewDestroyed()
        super.onDestroyView()
        presenter?.releaseSubscription()
    }

    /**
     * Builds the presenter's dependencies from the fragment's context, so it has to run while the
     * fragment is attached; CounterManager uses requireContext and fails otherwise.
     */
    override fun createPresenter(): SponsorInfoDetailsMvp.IPresenter {

        val context = context
        val businessDatasource = DatasourceFactory.businessDataSource(context)
        val contentDatasource = DatasourceFactory.contentDatasource(context)
        val loginDatasource = DatasourceFactory.loginDatasource(context)
        val analyticsManager = DatasourceFactory.analyticsManager(context)
        val appEventsManager = DatasourceFactory.appEventsManager(context)
        val counterManager = CounterManager.getInstance(requireContext())
        val localNotificationsService = LocalNotificationsService(context)
        val userSessionManager = DatasourceFactory.getUserSessionManager(context)
        val networkManager = DatasourceFactory.getNetworkManager(context)

        return  SponsorInfoDetailsPresenter(businessDatasource, contentDatasource, loginDatasource, analyticsManager, appEventsManager, counterManager, localNotificationsService, userSessionManager, networkManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_sponsor_details, container, false)

        this.transformationOverlay =
            ColorFilterTransformation(Color.parseColor(COLOR_OVERLAY_IMAGE))
        // Rounds only the top corners, using the sponsor_image_radius dimension. Both section
        // image paths apply it.
        this.roundedCornersTransformations = RoundedCornersTransformation(resources.getDimensionPixelSize(
            R.dimen.sponsor_image_radius), 0, RoundedCornersTransformation.CornerType.TOP)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // isTablet is set here; no other code in this class reads it.
        isTablet = TabletUtils.isTablet(lifecycleActivity)

        logoWidth = resources.getDimensionPixelSize(R.dimen.partner_detail_logo_width)
        logoHeight = resources.getDimensionPixelSize(R.dimen.partner_detail_logo_height)

        // With no id the presenter picks the sponsor itself, and the toolbar shows the generic
        // partners title without an up arrow until setContent replaces it.
        if (TextUtils.isEmpty(sponsorId)) {
            presenter?.loadSingleSponsor()
            setupToolbar(getString(R.string.tab_partners_title), false, null)
        }
        else {
            // The preloaded sponsor, if any, is passed along so the presenter can use it with the
            // id and source type.
            presenter?.loadSponsor(sponsorId, sourceType, sponsorInfo)
        }

        // The call button reports a SPONSOR lead to the presenter rather than dialling; the
        // presenter then chooses the next step, such as showBeCalledOptions or showCampusListMenu.
        btn_call.setOnClickListener {
            presenter?.onLeadButtonClicked(SponsorLeadEngagmentType.SPONSOR)
        }

    }

    /**
     * Fills the header and content sections. The first media is the logo and the second is the top
     * background image. Content items go into a two-column grid, and an odd last item goes into a
     * separate full-width row. A null sponsor or a null inner sponsorInfo leaves the page
     * untouched, and content stays hidden.
     */
    override fun setContent(sponsorInfo: SponsorInfoWithMedias?, sponsorContentList: List<ApiSponsorContent>?, sponsorContentMediaList: List<MediaWithFile?>?) {

        if (sponsorInfo?.sponsorInfo == null) {
            return
        }

        this.content.visibility = View.VISIBLE

        setupToolbar(sponsorInfo.sponsorInfo?.title ?: "", true)

        // A displayColor that parseColor cannot read is caught and logged, and the buttons keep
        // their default tint. Because the tints are set one by one, any that were applied before
        // the failure remain.
        sponsorInfo.sponsorInfo?.displayColor?.let {
            if (!TextUtils.isEmpty(it)) {
                try {
                    val color = Color.parseColor(sponsorInfo.sponsorInfo?.displayColor)
                    btn_events.backgroundTintList = ColorStateList.valueOf(color)
                    btn_quiz.backgroundTintList = ColorStateList.valueOf(color)
                    btn_open_website.backgroundTintList = ColorStateList.valueOf(color)
                    btn_brochure.setIconBackgroundColor(sponsorInfo.sponsorInfo?.displayColor)
                    btn_whatsapp.setIconBackgroundColor(sponsorInfo.sponsorInfo?.displayColor)
                    btn_call.setIconBackgroundColor(sponsorInfo.sponsorInfo?.displayColor)
                } catch (ex: Exception) {
                    Timber.e("Could not apply Sponsor displayColor to buttons")
                }

            }
        }

        // Each image prefers a local media file that exists. Otherwise, when urlCompressed is
        // non-empty, it downloads through SponsorUtils.forceMediaDownloading, and with an empty
        // URL it shows nothing.
        if (sponsorInfo.medias.isNotEmpty()) {
            img_logo.visibility = View.VISIBLE

            val logo = sponsorInfo.medias[0]

            val logoMediaFile = logo?.mediaFile
            if (logoMediaFile?.exists() == true) {
                Picasso.get().load(logoMediaFile).resize(logoWidth, logoHeight).centerInside().into(img_logo)
            }
            else {
                logo?.media?.let {
                    if (!TextUtils.isEmpty(it.urlCompressed)) {

                        SponsorUtils.forceMediaDownloading(context, it, object : NetworkCallback<File> {
                            override fun onSuccess(result: File?) {
                                if (result != null) {
                                    // The download callback can arrive after the view is gone, so
                                    // img_logo is null-checked and Picasso errors are caught and
                                    // logged.
                                    if (img_logo != null) {
                                        try {
                                            Picasso.get().load(result).resize(logoWidth, logoHeight).centerInside().into(img_logo)
                                        }
                                        catch (ex: Exception) {
                                            Timber.e("Could not set image")
                                        }
                                    }
                                }
                            }
                            override fun onError(error: Error) {
                                // A failed logo download hides the logo view instead of leaving an
                                // empty frame.
                                img_logo?.visibility = View.GONE
                            }
                        })
                    }
                }


            }

            //TOP IMAGE
            if (sponsorInfo.medias.size>1) {
                // The top image is only tried when there are at least two medias; with a single
                // media only the logo is shown.
                val topImage = sponsorInfo.medias[1]

                val topMediaFile = topImage?.mediaFile

                if (topMediaFile?.exists() == true) {
                    try {
                        Picasso.get().load(topMediaFile).fit().centerCrop(48).into(image_background)
                    }
                    catch (ex: Exception) {
                        Timber.e("Could not set top image")
                    }

                }
                else {

                    topImage?.media?.let {
                        if (!TextUtils.isEmpty(it.urlCompressed)) {

                            SponsorUtils.forceMediaDownloading(context, it, object : NetworkCallback<File> {
                                override fun onSuccess(result: File?) {
                                    if (result != null) {
                                        if (image_background != null) {
                                            try {
                                                Picasso.get().load(topImage.mediaFile!!).fit().centerCrop(48).into(image_background)
                                            }
                                            catch (ex: Exception) {
                                                Timber.e("Could not set top image")
                                            }
                                        }
                                    }
                                }
                                override fun onError(error: Error) {
                                    img_logo?.visibility = View.GONE
                                }
                            })
                        }
                    }
                }
            }
        }
        else {
            img_logo.visibility = View.GONE
        }

        txt_excerpt.text = sponsorInfo.sponsorInfo?.excerpt

        // Each tag has all its whitespace removed and a trailing space added, then is appended to
        // txt_tags. For example, tags "data science" and "AI" give "datascience AI ".
        val tagsList = sponsorInfo.sponsorInfo?.tags
        if (tagsList?.isNotEmpty() == true) {
            txt_tags.visibility = View.VISIBLE
            tagsList.forEach {
                val str = it.replace("\\s+".toRegex(), "") + " "
                txt_tags.append(str)
            }
        }
        else {
            txt_tags.visibility = View.GONE
        }


        // sponsorContentList must be non-null here. Worked example with 5 items: rowCount is 5/2 =
        // 2, isOdd is true, the loop adds indices 0 to 3 to the grid, and index 4 goes to the last
        // row. With 4 items the loop covers 0 to 3 and nothing goes to the last row.
        if (sponsorContentList!!.count() > 1) {


            gridlayout_sponsor_contents.rowCount = sponsorContentList.count()/2


            val isOdd = sponsorContentList.count()%2!=0

            for (i in 0..if (isOdd) sponsorContentList.count()-2 else sponsorContentList.count()-1 ) {


                // Medias are matched to content by index. A missing entry, a shorter list or a
                // null list is caught and gives a null media, and addContentSection then falls
                // back to a placeholder or no image.
                val sponsorContentMedia = try {
                    sponsorContentMediaList!![i]
                }
                catch (ex: Exception) {
                    Timber.e("No matching media for content")
                    null
                }

                addContentSection(i, sponsorContentList[i], sponsorContentMedia, gridlayout_sponsor_contents)
            }


            if (isOdd) {
                val sponsorContentJobs = sponsorContentList[sponsorContentList.count()-1]
                val sponsorContentJobsMedia = try {
                    sponsorContentMediaList!![sponsorContentList.count()-1]
                }
                catch (ex: Exception) {
                    Timber.e("No matching media for content")
                    null
                }
                addContentSection(sponsorContentList.count()-1, sponsorContentJobs, sponsorContentJobsMedia, sponsor_contents_last_row_odd)
            }
        }
        else if (sponsorContentList.count() == 1) {
            // A single item goes straight to the full-width row. Its image size then depends on
            // imageSectionHeight, which no grid image has set.
            val sponsorContentMedia = try {
                sponsorContentMediaList!![0]
            }
            catch (ex: Exception) {
                Timber.e("No matching media for content")
                null
            }

            addContentSection(0, sponsorContentList[0], sponsorContentMedia, sponsor_contents_last_row_odd)
        }


    }



    /**
     * counter is the item's index in sponsorContentList and is passed back to the presenter on
     * click. The image is only set after posting to the ImageView so it can use the measured size;
     * a section with no media and empty content gets no image.
     */
    private fun addContentSection(counter: Int, sponsorContent: ApiSponsorContent, contentMediaFile : MediaWithFile?, parentViewGroup: ViewGroup) {

        val sectionLayout = LayoutInflater.from(this@SponsorInfoDetailsFragment.requireContext()).inflate(R.layout.item_sponsor_details_content, parentViewGroup, false) as ViewGroup

        val contentTitle = sectionLayout.findViewById<TextView>(R.id.txt_content_title)
        val contentImage = sectionLayout.findViewById<ImageView>(R.id.img_content)

        if (!TextUtils.isEmpty(sponsorContent.title)) {
            contentTitle.text = sponsorContent.title
        }

        if (contentMediaFile != null ) {
            contentImage.post {
                setSectionImage(contentImage, contentMediaFile, parentViewGroup is GridLayout)
            }
        }
        else if (!TextUtils.isEmpty(sponsorContent.content)) {
            contentImage.post {
                setSectionNoImage(contentImage)
            }
        }


        // Both specs have weight 1 and width is 0, so grid children share the columns equally
        // instead of sizing to their content. The half-spacing margins on each side add up to a
        // full gap between neighbours.
        if (parentViewGroup is GridLayout) {
            val param = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f),
                GridLayout.spec(GridLayout.UNDEFINED, 1f))
            param.width = 0
            param.leftMargin = resources.getDimensionPixelSize(R.dimen.spacing_card_horizontal_half)
            param.rightMargin = resources.getDimensionPixelSize(R.dimen.spacing_card_horizontal_half)
            sectionLayout.layoutParams = param
        }

        sectionLayout.setOnClickListener {
            presenter?.onSectionClicked(sponsorContent, counter)
        }

        //RIPPLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // View.foreground exists only from API 23, so older devices get no ripple on the
            // image.
            contentImage.foreground = ContextCompat.getDrawable(requireContext(), R.drawable.button_foreground_radius_8dp)
        }

        parentViewGroup.addView(sectionLayout)
    }


    /**
     * Tries sources in order: an existing local file, then a download when urlCompressed is
     * non-empty, and otherwise the placeholder. A failed download also ends on the placeholder.
     */
    private fun setSectionImage(imageView: ImageView?, mediaWithFile: MediaWithFile?, isInGridLayout: Boolean) {

        imageView ?: return
        mediaWithFile ?: return

        mediaWithFile.mediaFile?.let {
            if (it.exists()) {
                setSectionImageWithMediaFile(it, imageView, isInGridLayout)
                return
            }
        }

        mediaWithFile.media?.let {
            if (!TextUtils.isEmpty(it.urlCompressed)) {
                SponsorUtils.forceMediaDownloading(context, mediaWithFile.media, object : NetworkCallback<File?> {
                    override fun onSuccess(result: File?) {
                        setSectionImageWithMediaFile(result, imageView, isInGridLayout)
                    }
                    override fun onError(error: Error?)  {
                        setSectionNoImage(imageView)
                    }
                })

                return
            }
        }

        setSectionNoImage(imageView)
    }

    /**
     * file must be non-null when the posted block runs, because it is force-unwrapped there. After
     * a load succeeds, grid images record their intrinsic height. The last-row image uses that
     * height times 1.1 with FIT_XY: a grid image of 200 px gives a last-row image of 220 px. If no
     * grid image has loaded yet the height is left as is.
     */
    private fun setSectionImageWithMediaFile(file: File?, imageView: ImageView?, isInGridLayout: Boolean) {
        if (imageView == null) {
            return
        }
        imageView.post {
            Picasso.get().load(file!!).transform(roundedCornersTransformations as Transformation).
                                        into(imageView, object: Callback{
                override fun onSuccess() {
                    try {
                        if (isInGridLayout) {
                            imageSectionHeight = imageView.drawable.intrinsicHeight
                        }
                        else {
                            if (imageSectionHeight>0) {
                                val imageViewLp = imageView.layoutParams
                                imageViewLp.height = (imageSectionHeight * 1.1f).toInt()
                                imageView.scaleType = ImageView.ScaleType.FIT_XY
                            }
                        }
                    }
                    catch (ex: Exception) {
                        Timber.e("Could not rsize last image")
                    }
                }
                override fun onError(e: Exception) {

                }
            })
        }
    }


    private fun setSectionNoImage(imageView: ImageView?) {

        imageView ?: return

        imageView.post {
            // Posting lets imageView.width be measured first. A target height of 0 makes Picasso
            // keep the placeholder's aspect ratio. Rounded corners are applied before the colour
            // overlay.
            Picasso.get().load(R.drawable.placeholder).resize(imageView.width, 0)
                    .transform(this.roundedCornersTransformations as Transformation)
                    .transform(this.transformationOverlay as Transformation)
                    .into(imageView)
        }
    }


    /**
     * Opens nothing unless both the sponsor and the content are present. The events list is passed
     * only when it is an ArrayList; any other list type becomes null through the safe cast.
     */
    override fun openPartnerContentScreen(sponsorInfo: SponsorInfoWithMedias?, sponsorContent: ApiSponsorContent?, sponsorEvents: List<Event>?) {
        if (sponsorInfo?.sponsorInfo != null && sponsorContent != null) {
            hasOpenedSubPage = true

            SponsorInfoDetailsContentActivity.start(requireContext(), sponsorInfo, sponsorContent.title, sponsorEvents as? ArrayList<Event>, sponsorContent)
        }
    }

    /**
     * The cast needs sponsorEvents to be an ArrayList or null. The flag is set first so the
     * presenter does not see this as the page being hidden.
     */
    override fun openPartnerEventsScreen(sponsorInfo: SponsorInfoWithMedias?, sponsorEvents: List<Event>?) {
        context ?: return
        sponsorInfo ?: return
        hasOpenedSubPage = true

        SponsorInfoEventListActivity.start(requireContext(), sponsorInfo, sponsorEvents as ArrayList<Event>?)
    }

    /**
     * The event and website buttons are resized together each time one of them is shown or hidden.
     */
    override fun hideButtonEvents() {
        btn_events.visibility = View.GONE
        adjustButtons()
    }

    override fun showButtonEvents() {
        btn_events.visibility = View.VISIBLE
        btn_events.setOnClickListener {
            presenter?.onButtonEventsClicked()
        }

        adjustButtons()
    }

    /**
     * Every change to a contact button rechecks whether the contact group should be visible.
     */
    override fun hideButtonBrochure() {
        btn_brochure.visibility = View.GONE
        checkGroupContactVisibility()
    }

    override fun showButtonBrochure() {
        btn_brochure.visibility = View.VISIBLE
        btn_brochure.setOnClickListener {
            presenter?.onLeadButtonClicked(SponsorLeadEngagmentType.SPONSOR_BROCHURE)
        }
        checkGroupContactVisibility()
    }

    /**
     * The button appears only when getIntentForUrl gives an intent for the URL. Its label is
     * displayUrlLabel when that is non-empty, and otherwise one of two string resources chosen by
     * oxfordSponsorInfo.
     */
    override fun showButtonWebsite(sponsorUrl: String?, oxfordSponsorInfo: Boolean, displayUrlLabel : String?) {

        val websiteIntent = this.getIntentForUrl(sponsorUrl)


        if (websiteIntent != null) {
            btn_open_website.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(displayUrlLabel)) {
                btn_open_website.text = displayUrlLabel
            }
            else {
                if (oxfordSponsorInfo) {
                    btn_open_website.setText(R.string.oxford_sponsorInfos_contactView_openUrl_button_title)
                }
                else {
                    btn_open_website.setText(R.string.sponsorInfos_contactView_openUrl_button_title)
                }
            }
            btn_open_website.setOnClickListener {
                presenter?.onWebsiteButtonClicked(sponsorUrl)
            }
        }
        else {
            btn_open_website.visibility = View.GONE
        }
    }



    /**
     * The external browser flag takes priority over the full webview flag. When neither is set,
     * launchUrlIntent handles the URL. A failure to start the external intent is logged only.
     */
    override fun openWebsiteUrl(sponsorUrl: String?, openURLinExternalBrowser: Boolean, openFullWebview: Boolean) {
        if (openURLinExternalBrowser) {
            try {
                val intent = IntentUtils.createUrlIntent(sponsorUrl)
                startActivity(intent)

            }
            catch (ex: Exception) {
                Timber.e("Could not open url $sponsorUrl")
            }
        }
        else if (openFullWebview) {
            WebviewFullScreenActivity.start(requireContext(), sponsorUrl, getString(R.string.fiters_title))
        }
        else {
            launchUrlIntent(sponsorUrl)
        }
    }


    private fun adjustButtons() {
        adjustButtonWidth(btn_open_website)
        adjustButtonWidth(btn_events)
    }


    /**
     * Runs after the flow layout has been laid out so its width is known, and sets the button to
     * 45 percent of it. A 1000 px flow layout gives buttons 450 px wide. Either view may be gone
     * by then, so both are null-checked.
     */
    private fun adjustButtonWidth(view: TextView?) {
        flow_layout.post {
            view ?: return@post
            flow_layout ?: return@post

            val layoutParams: FlowLayout.LayoutParams = view.layoutParams as FlowLayout.LayoutParams
            layoutParams.width = (flow_layout.width*0.45f).toInt()
            view.layoutParams = layoutParams
        }
    }


    override fun openProfilingScreen() {
        val profilingIntent = LoginActivity.getEditProfilingStartingIntent(context)
        startActivity(profilingIntent)
    }


    /**
     * Shows the "sent" snackbar. Except in the flavor that FlavorUtils.isAppBilanCompetences
     * detects, a second snackbar pointing to profile editing follows once it is dismissed, but
     * only when the sponsor is outside the user's wished domains.
     */
    override fun showToastMessage(sponsorInOtherWishedDomain: Boolean) {

        if (lifecycleActivity == null) {
            return
        }

        snackbar = Snackbar.make(requireView(), "", CustomSnackbar.DURATION_LONG)
        snackbar = CustomSnackbar.makeCustom(lifecycleActivity, snackbar, AppThemeManager.getLighterMainColor(), -1, 0,
            getString(R.string.sponsorinfo_postSponsorForm_popupSent_title), null)
        snackbar?.show()

        if (!FlavorUtils.isAppBilanCompetences()) {
            snackbar?.addCallback(object : Snackbar.Callback() {
                override fun onDismissed(snackbar: Snackbar, event: Int) {
                    // isAdded is checked because getString needs an attached fragment, and the
                    // dismiss callback can arrive after detaching.
                    if (sponsorInOtherWishedDomain && isAdded) {
                        val message = getString(R.string.sponsorContactScreen_toast_change_wishedDomains_text)

                        showSnackarOpenProfiling(message)
                    }
                }

                override fun onShown(snackbar: Snackbar) {}
            })
        }
    }

    fun showSnackarOpenProfiling(message: String) {
        if (lifecycleActivity == null) {
            return
        }

        // Snackbar duration is 11000 ms. The snackbar field always holds the most recent snackbar,
        // and the action dismisses it before telling the presenter to open profiling.
        snackbar = Snackbar.make(requireView(), "", 11000)
        snackbar = CustomSnackbar.makeCustom(lifecycleActivity, snackbar, AppThemeManager.getLighterMainColor(), -1, R.drawable.ic_edit_pencil_white,
            message,
            View.OnClickListener {
                snackbar?.dismiss()
                presenter?.onButtonEditProfilingClicked()
            })
        snackbar?.show()
    }



    /**
     * The intent is kept for openWhatsAppApp, while the button click only reports a WHATSAPP lead
     * to the presenter. Without an intent the button is hidden.
     */
    override fun setContactChatUrls(whatsappUrl: String?) {

        whatsappIntent = this.getIntentForUrl(whatsappUrl)

        whatsappIntent?.let {
            btn_whatsapp.visibility = View.VISIBLE
            btn_whatsapp.setOnClickListener {
                presenter?.onLeadButtonClicked(SponsorLeadEngagmentType.WHATSAPP)
            }
        } ?: kotlin.run {
            btn_whatsapp.visibility = View.GONE
        }

        checkGroupContactVisibility()

    }

    /**
     * Does nothing when setContactChatUrls produced no intent. A failure to start the activity is
     * logged only.
     */
    override fun openWhatsAppApp() {
        whatsappIntent?.let {
            try {
                startActivity(it)
            }
            catch (ex: Exception) {
                Timber.e("Could not open WhatsApp")
            }
        }
    }

    override fun hideButtonCall() {
        btn_call.visibility =View.GONE
        checkGroupContactVisibility()
    }

    /**
     * The contact group is shown when at least one of call, brochure or WhatsApp is visible, and
     * hidden when all three are gone.
     */
    private fun checkGroupContactVisibility() {
        if (btn_call.visibility == View.VISIBLE ||
            btn_brochure.visibility == View.VISIBLE ||
            btn_whatsapp.visibility  == View.VISIBLE ) {

            group_contact.visibility = View.VISIBLE
        }
        else {
            group_contact.visibility = View.GONE
        }
    }



    /**
     * The menu is anchored to the call button, and both options send the campus id to the
     * presenter. The listener returns true only for the two known items.
     */
    override fun showBeCalledOptions(sponsorId : SponsorId?, campusId: String?) {

        val popup = PopupMenu(context, btn_call)
        //Inflating the Popup using xml file
        val menuInflater = popup.getMenuInflater()
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener{ item ->
            when(item.itemId)
            {
                R.id.action_becalled -> {
                    presenter?.onBeCalledOptionClicked(sponsorId, campusId)
                    true
                }

                R.id.action_request_appointment-> {
                    presenter?.onRequestAppointmentOptionClicked(campusId)
                    true
                }
                else -> false
            }
        }
        menuInflater.inflate(R.menu.menu_sponsor_contact, popup.getMenu())
        popup.show()


    }

    override fun showCampusListMenu(sponsorInfo: SponsorInfo?, sponsorCampusList: List<SponsorCampus>, sponsorFormSourceType: SponsorLeadEngagmentType?) {

        try {
            val campusListMenu = AlertDialog.Builder(context)
            // A null campus name becomes an empty label, so the list keeps one entry per campus.
            // The dialog's which index then maps straight into sponsorCampusList.
            val campuses = sponsorCampusList.map { it.name ?: "" }

            sponsorInfo?.title?.let {
                campusListMenu.setTitle(it)
            }


            campusListMenu.setItems(campuses.toTypedArray()) { _, which ->
                presenter?.onLeadButtonClickedForCampus(sponsorFormSourceType, sponsorCampusList[which])
            }


            campusListMenu.create()
            campusListMenu.show()
        }
        catch (ex: Exception) {
            Timber.e("Error showing campus list")
        }
    }


    //----------------------------------
    // APPOINTMENTS
    //----------------------------------


    override fun openAppointmentsPage(sponsorInfo: SponsorInfoWithMedias?, campusId: String?) {

        // A null sponsor opens nothing. The result comes back through onActivityResult under
        // REQUEST_CODE_APPOINTMENTS.
        if (sponsorInfo == null) {
            return
        }

        hasOpenedSubPage = true
        startActivityForResult(SponsorInfoContactAppointmentsActivity.getStartingIntent(requireContext(), sponsorInfo, campusId), REQUEST_CODE_APPOINTMENTS)
    }


    /**
     * The presenter hears about an appointment only when the result is RESULT_OK and carries data.
     * A missing sponsorInUserWishedDomain extra counts as false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (REQUEST_CODE_APPOINTMENTS == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (data != null) {
                    presenter?.onLeadAppointmentSent(data.getBooleanExtra("sponsorInUserWishedDomain", false))
                }
            }
        }
    }



    override fun showLeadAlreadySentMessage(sourceType: SponsorLeadEngagmentType?) {
        // The dialog shows the same text for every source type and is tagged "lead-dialog" in the
        // child fragment manager.
        SimpleDialogFragment.newInstance(getString(R.string.sponsorInfo_lead_already_sent_text)).show(childFragmentManager, "lead-dialog")
    }

    override fun displayEmptyView() {
        // INVISIBLE keeps the content's space in the layout while the error view is shown over it.
        // With a null listener the error view has no button action.
        this.content.visibility = View.INVISIBLE
        this.content_error_view.visibility = View.VISIBLE
        this.content_error_view.errorIcon = R.drawable.img_infoview
        this.content_error_view.errorTitle = getString(R.string.common_errorView_noContentError_title)
        this.content_error_view.errorText = getString(R.string.common_errorView_noContentError_detailText)
        this.content_error_view.setErrorButtonListener(null)
    }

    /**
     * The button text is the quiz title as given and may be null. The quiz id goes back to the
     * presenter on click.
     */
    override fun showButtonQuiz(quizId: String?, quizTitle: String?) {
        btn_quiz.visibility = View.VISIBLE
        btn_quiz.text  = quizTitle
        btn_quiz.setOnClickListener {
            presenter?.onButtonQuizClicked(quizId)
        }

    }

    /**
     * The flag is set before starting the quiz so the return to this page is not reported as
     * becoming visible.
     */
    override fun openQuiz(quizId: String?, sponsorInfoId: String?) {
        hasOpenedSubPage = true
        QuizActivity.startSponsorInfoQuiz(this.requireContext(), quizId, sponsorInfoId)
    }


    /**
     * content is force-unwrapped, so the presenter has to pass non-null content. The sponsor
     * argument is not used here.
     */
    override fun openJobContent(sponsorInfo: SponsorInfoWithMedias?, content: ApiSponsorContent?) {
        hasOpenedSubPage = true
        startActivity(JobContentActivity.getStartingIntent(this.requireContext(), content!!))
    }


    /**
     * The dialog is tagged with its class's simple name in the child fragment manager.
     */
    override fun openEditEmail(sponsorUrl: String?) {
        ConfirmEmailDialogFragment.newInstance(sponsorUrl).show(childFragmentManager, ConfirmEmailDialogFragment::class.simpleName)
    }

}
