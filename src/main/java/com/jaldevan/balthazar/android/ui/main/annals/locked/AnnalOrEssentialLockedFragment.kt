/*
 * Shows a locked annal or essential behind a blurred thumbnail and invites the user to subscribe.
 * onStart hands the category from the arguments to the presenter and turns the whole view into a
 * subscribe button. The presenter answers through the IView methods, which pick the text and the
 * image and decide where to navigate. Opening the purchase page registers a purchase observer. A
 * subscription event received while started asks the presenter to re-check, which can open the
 * unlocked content and close this screen.
 */
package com.jaldevan.balthazar.android.ui.main.annals.locked

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jaldevan.balthazar.android.R
import com.jaldevan.balthazar.android.core.analytics.AppsFlyerEventsTracker
import com.jaldevan.balthazar.android.core.datasources.ContentLockedManager
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory
import com.jaldevan.balthazar.android.core.model.content.Category
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.core.model.form.values.BooleanThreeState
import com.jaldevan.balthazar.android.core.model.library.LibraryBook
import com.jaldevan.balthazar.android.core.nomadplus.NomadPlusSubcriptionStatusChangedEvent
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment
import com.jaldevan.balthazar.android.ui.main.MainActivity
import com.jaldevan.balthazar.android.ui.main.annals.annalsContent.AnnalOrEssentialActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.NomadPlusPurchaseActivity
import com.jaldevan.balthazar.android.ui.main.nomadplus.library.box.bookInfo.LibraryBookInfoActivity
import com.jaldevan.balthazar.android.utils.UIUtils
import com.squareup.picasso.Picasso

import jp.wasabeef.picasso.transformations.BlurTransformation

import kotlinx.android.synthetic.main.fragment_annal_or_essential_locked.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class AnnalOrEssentialLockedFragment : AbstractMainFragment<AnnalOrEssentialLockedMvp.IPresenter>()
    , AnnalOrEssentialLockedMvp.IView {

    companion object {

        /**
         * Radius used by every BlurTransformation here, for both local and downloaded thumbnails.
         */
        private const val BLUR_RADIUS = 2

        /**
         * Stores the category under "EXTRA_CATEGORY" for onStart to read; a null category means
         * loadData is never called.
         */
        fun newInstance(
            annalCategory: Category?
        ): AnnalOrEssentialLockedFragment {
            val bundle = Bundle()
            bundle.putParcelable("EXTRA_CATEGORY", annalCategory)
            val fragment = AnnalOrEssentialLockedFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Builds the presenter from the datasource factory with this fragment's context, so it must
     * run while the fragment is attached, since requireContext throws otherwise.
     */
    override fun createPresenter(): AnnalOrEssentialLockedMvp.IPresenter {
        val context = requireContext()
        return AnnalOrEssentialLockedPresenter(
            DatasourceFactory.libraryBookContentDatasource(context),
            DatasourceFactory.libraryBookManager(context),
            DatasourceFactory.appEventsManager(context),
            DatasourceFactory.nomadPlusManager(context),
            ContentLockedManager(context)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_annal_or_essential_locked, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back from the purchase page reloads the data; a missing
        // category skips loading.
        arguments?.let {
            it.getParcelable<Category>("EXTRA_CATEGORY")?.let { annalCategory ->
                presenter?.loadData(annalCategory)
            }
        }
        // The whole root view acts as the subscribe button.
        view?.setOnClickListener {
            presenter?.onSubscribeButtonClicked()
        }
        // Registered only while started and unregistered in onStop, keeping the EventBus
        // registration paired; registering the same subscriber twice would throw.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun displayTitle(title: String) {
        // Does nothing when the fragment is hosted by any other activity.
        if (getLifecycleActivity() is AnnalOrEssentialLockedActivity) {
            (getLifecycleActivity() as? AnnalOrEssentialLockedActivity)?.displayTitle(title)
        }
    }

    /**
     * Picks one of four texts. For example, isEssential true with singleProductConfigured false
     * gives the essential multiple-products text, skips the underline and relabels the subscribe
     * button.
     */
    override fun displayData(thumnailMediaFile: MediaWithFile?, isEssential: Boolean,
                             singleProductConfigured: Boolean) {
        // Display description top according to content type
        if (isEssential) {
            txt_description_locked.text = getString(
                if (singleProductConfigured) {
                    R.string.courseAndQuiz_essentialScreen_locked_text
                } else {
                    R.string.courseAndQuiz_essentialScreen_locked_multipleProducts_text
                }
            )
        } else {
            txt_description_locked.text = getString(
                if (singleProductConfigured) {
                    R.string.courseAndQuiz_annalScreen_locked_text
                } else {
                    R.string.courseAndQuiz_annalScreen_locked_multipleProducts_text
                }
            )
        }

        // Underline NOMAD+ word
        if (singleProductConfigured) {
            // The uppercased R.string.nomad_plus text is underlined where it appears in the chosen
            // description.
            UIUtils.underlinePartialTextView(txt_description_locked, txt_description_locked.text.toString(),
                getString(R.string.nomad_plus).toUpperCase())
        } else {
            btn_subscribe.setText(getString(R.string.nomadplus_store_button_subscribe_text))
        }



        // Display background image, blurred
        if ((thumnailMediaFile != null)
                && (thumnailMediaFile.mediaFile != null)
                && (thumnailMediaFile.mediaFile!!.exists())) {
            // This branch runs only when the local thumbnail file exists. Otherwise, if the media
            // has a thumbnail URL, the presenter fetches the file and the callback blurs it. With
            // neither, the image stays as laid out.
            Picasso.get()
                .load(thumnailMediaFile.mediaFile!!)
                .transform(BlurTransformation(requireContext(), BLUR_RADIUS, 1))
                .into(image_blurred)
        } else if (!TextUtils.isEmpty(thumnailMediaFile?.media?.thumbnailUrl)) {
            // Missing resized media file for thumbnail
            // Download it now and display it
            presenter.getMissingThumbnailFile(thumnailMediaFile) { thumnailMediaFile ->
                thumnailMediaFile?.mediaFile?.let { thumbnailMediaFile ->
                    context?.let {
                        // Reached only while a context is still present, because the callback may
                        // arrive after the fragment is detached; any exception from loading is
                        // only logged.
                        try {
                            Picasso.get()
                                .load(thumbnailMediaFile)
                                .transform(BlurTransformation(it, BLUR_RADIUS, 1))
                                .into(image_blurred)
                        } catch (e: java.lang.Exception) {
                            Timber.e("Error blurring image")
                        }
                    }
                }
            }
        }
    }

    override fun openLibraryBookPage(libraryBook: LibraryBook) {
        startActivity(LibraryBookInfoActivity.getStartingIntent(requireContext(), libraryBook))
    }

    override fun redirectToNomadPlusTab() {
        startActivity(MainActivity.getHomeStartingIntentToTab(context, ContentType.NOMAD_PLUS))
    }

    override fun openSubscriptionPage(productPageId: String?) {
        // When purchases are configured for the app, an observer registered with this fragment
        // passes the vendor id of a completed purchase to onPurchased. A failure to add it is
        // logged, and the purchase page still opens.
        if (DatasourceFactory.nomadPlusManager(requireContext()).isPurchaseConfiguredForApp()) {
            try {
                DatasourceFactory.nomadPlusManager(requireContext()).addLiveObserverForPurchase(this){ productVendorId ->
                    onPurchased(productVendorId)
                }
            } catch (e: Exception) {
                Timber.e("Could not init Fenteno.livePurchase")
            }
        }
        startActivity(NomadPlusPurchaseActivity.getStartingIntent(requireContext(), productPageId))
    }

    private fun onPurchased(productVendorId: String?) {
        // A null id is ignored; otherwise the manager is told the purchase is ready and the
        // finished subscription is tracked.
        if(productVendorId != null){
            Timber.i("User live purchased from Annals Or Essentials fragment : $productVendorId")
            DatasourceFactory.nomadPlusManager(requireContext()).onPurchaseReady(productVendorId)
            AppsFlyerEventsTracker(requireContext()).trackSubscriptionFinished()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNomadPlusSubscriptionStatusChanged(event: NomadPlusSubcriptionStatusChangedEvent?) {
        // Only a TRUE state reacts; FALSE, any other state or a null event leave the locked screen
        // as it is.
        if (event?.subscribed == BooleanThreeState.TRUE) {
            presenter?.onNomadPlusSubscriptionStatusChanged()
        }
    }

    override fun openAnnalOrEssentialAfterUnlockedBySubscription(category: Category?) {
        // Finishing the host after starting the content keeps back navigation from returning to
        // the locked screen.
        startActivity(AnnalOrEssentialActivity.getStartingIntent(requireContext(), category, false))
        getLifecycleActivity()?.finish()
    }
}
