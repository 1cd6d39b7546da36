/*
 * Click callbacks for sponsor and box items in the list; the adapter calls them on the fragment's
 * presenter.
 */
package com.jaldevan.balthazar.android.ui.main.partners.myfuture

import android.view.View

import com.jaldevan.balthazar.android.core.model.myfuture.MyFutureBox
import com.jaldevan.balthazar.android.core.model.sponsors.SponsorInfoWithMedias

interface MyFutureItemPresenter {

    fun onSponsorClicked(item: SponsorInfoWithMedias?, position: Int, viewClicked: View?)

    fun onMyFutureBoxClicked(box: MyFutureBox)

}
