/*
 * Fetches the free library over the network and gives each child that has an icon its media file
 * from the content datasource. It then hands the box to the view, or reports an error. It also
 * logs the user out when the view confirms the warning dialog.
 */
package com.jaldevan.balthazar.android.ui.main.nomadplus.freeLibrary

import com.jaldevan.balthazar.android.core.datasources.IContentDatasource
import com.jaldevan.balthazar.android.core.datasources.ILoginDatasource
import com.jaldevan.balthazar.android.core.datasources.analytics.IAnalyticsManager
import com.jaldevan.balthazar.android.core.datasources.network.NetworkCallback
import com.jaldevan.balthazar.android.core.datasources.network.NetworkManager
import com.jaldevan.balthazar.android.core.model.error.Error
import com.jaldevan.balthazar.android.core.model.library.LibraryBox
import com.jaldevan.balthazar.android.core.utils.TextUtils
import com.jaldevan.balthazar.android.ui.core.mvp.BasePresenter

class NomadPlusFreeLibraryPresenter(private val analyticsManager: IAnalyticsManager,
                                    private val networkManager: NetworkManager,
                                    private val contentDatasource: IContentDatasource,
                                    private val loginDatasource: ILoginDatasource) : BasePresenter<NomadPlusFreeLibraryMvp.IView>(),
    NomadPlusFreeLibraryMvp.IPresenter {


    /**
     * The progress bar is shown before the request, and every callback path below hides it again:
     * a null response, a non-null response and an error.
     */
    override fun loadFreeLibrary() {
        view?.toggleProgressBar(true)
        networkManager.getFreeLibrary(object: NetworkCallback<LibraryBox?> {
            override fun onSuccess(response: LibraryBox?) {
                // A null response is treated as an error, so the progress bar is hidden and the
                // user gets the retry button.
                if (response == null) {
                    view?.displayError(null)
                    view?.toggleProgressBar(false)
                    return
                }
                response?.let {
                    // A box whose children are null or empty counts as a failure and shows the
                    // no-result error instead of the library.
                    val safeChildren = it.safeChildren
                    if (!safeChildren.isNullOrEmpty()) {
                        // Get Media File for Icon
                        safeChildren?.forEach {
                            // Children are changed in place before display, so the view receives
                            // the box with iconMediaFile already set. For example, with three
                            // children where one has an empty icon, getMedia is called twice.
                            if (!TextUtils.isEmpty(it.icon)) {
                                it.iconMediaFile = contentDatasource.getMedia(it.icon)
                            }
                        }

                        view?.let { it1 -> it1.displayFreeLibrary(response) }
                    } else {
                        view?.let { it -> it.displayError(null) }
                    }
                    view?.toggleProgressBar(false)
                }
            }

            // The view is reached with ?. so nothing is shown when no view is attached.
            override fun onError(error: Error?) {
                view?.toggleProgressBar(false)
                view?.let { it.displayError(error) }
            }
        })
    }

    override fun onConfirmLogoutWarningDialog() {
        // Logout runs before the welcome screen is launched.
        loginDatasource.logout()
        view?.launchWelcomeScreen()
    }
}
