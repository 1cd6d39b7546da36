/*
 * Loads the avatar media listed in the app configuration on the background dispatcher, groups it
 * by media group name and passes the map to the view. When no avatar is found locally, it shows
 * progress and starts a forced media synchronization instead. The completion event arrives through
 * EventBus on the main thread, hides progress and, on success, runs the load again. Selecting a
 * non-null id closes the view with that id.
 */
package com.jaldevan.balthazar.android.ui.profile.avatar

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.IStaticContentSynchronizationDatasource
import com.jaldevan.balthazar.android.core.datasources.events.SynchronizationCompletedEvent
import com.jaldevan.balthazar.android.core.model.content.media.MediaWithFile
import com.jaldevan.balthazar.android.ui.core.mvp.BaseCoroutinePresenter
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AvatarPickerPresenter(
    private val contentDatasource: IContentDatasource,
    val staticContentSynchronizationDatasource: IStaticContentSynchronizationDatasource
) : BaseCoroutinePresenter<AvatarPickerMvp.IView>(),
    AvatarPickerMvp.IPresenter {

    override fun attachView(view: AvatarPickerMvp.IView) {
        super.attachView(view)
        // This registration lets onSynchronizationCompleted receive events, and it is paired with
        // the unregister in detachView.
        EventBus.getDefault().register(this)
    }

    override fun detachView() {
        super.detachView()
        EventBus.getDefault().unregister(this)
    }

    override fun loadAvatars() {
        // When uiScope is null, nothing is loaded and the view gets no update.
        uiScope?.launch {
            val avatarsMedia = withContext(dispatcherBackground) {
                getAvatarsMedias()
            }
            // No avatar available locally: force a media synchronization
            if (avatarsMedia.isEmpty()) {
                forceMediaSynchro()
            } else {
                view?.displayAvatars(avatarsMedia)
            }
        }
    }

    override fun onAvatarSelected(avatarId: String?) {
        avatarId?.let {
            view?.closeAfterSelection(it)
        }
    }

    /**
     * Ids with no media, or whose media has no group, are dropped, and a missing configuration
     * gives an empty map. For example, with ids a, b and c, where b has no media and c has no
     * group, only a is kept.
     */
    internal fun getAvatarsMedias() : Map<String, List<MediaWithFile>> {
        val r = contentDatasource.getAppConfigurations()?.avatardIds()?.mapNotNull {
            contentDatasource.getMedia(it)
        }?.filter {
            it.media?.mediaGroup != null
        } ?: emptyList()

        // Group the avatars by media group name
        val map : HashMap<String, ArrayList<MediaWithFile>> = HashMap()
        r.forEach { mediaWithFile ->
            val mediaGroupName = mediaWithFile.media?.mediaGroup?.name ?: ""
            if (!map.containsKey(mediaGroupName)){
                map[mediaGroupName] = ArrayList()
            }
            map[mediaGroupName]?.add(mediaWithFile)
        }
        return map
    }

    private fun forceMediaSynchro() {
        view?.toggleProgress(true)
        staticContentSynchronizationDatasource.startAllMediasContentOnlyForceSyncSynchronization()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSynchronizationCompleted(event: SynchronizationCompletedEvent) {
        view?.toggleProgress(false)
        // A failed sync only hides progress, so the view shows no avatars until loadAvatars is
        // called again.
        if (event.isSuccessful()) {
            loadAvatars()
        }
    }

}
