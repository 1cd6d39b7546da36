/*
 * Handles a saved oral video through the injected collaborators. It looks up the first category of
 * the VIDEO_RECORDER content type and resets its questions through the progression manager. It
 * then records the NOMAD_PLUS_ORAL_VIDEO_RECORDED analytics action. The reset runs before the
 * tracking, so an exception in the reset skips the analytics event.
 */
package com.jaldevan.balthazar.android.ui.oral.video.record

import com.jaldevan.balthazar.android.core.datasources.ILibraryBookContentDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsAction
import com.jaldevan.balthazar.android.core.datasources.analytics.AnalyticsUtils
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.storage.IContentProgressionManager
import com.jaldevan.balthazar.android.core.model.content.ContentType
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter

class VideoRecordingPresenter(private val analyticsManager: IAnalyticsManager,
                              private val contentDatasource: ILibraryBookContentDatasource,
                              private val contentProgressionManager: IContentProgressionManager)
    : BasePresenter<VideoRecordingMvp.IView>(), VideoRecordingMvp.IPresenter {

    override fun onVideoSaved() {
        contentProgressionManager.resetQuestions(contentDatasource.getFirstCategoryForContentType(ContentType.VIDEO_RECORDER), null)

        AnalyticsUtils.trackSimpleAction(analyticsManager, AnalyticsAction.NOMAD_PLUS_ORAL_VIDEO_RECORDED)
    }
}
