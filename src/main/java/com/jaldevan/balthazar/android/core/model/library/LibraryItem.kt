/*
 * Parcelable library tree node that keeps a reference to its parent box.
 */
package com.jaldevan.balthazar.android.core.model.library

import android.os.Parcelable
import com.jaldevan.balthazar.android.core.model.ItemWithIcon

abstract class LibraryItem: ItemWithIcon, Parcelable {

    abstract var parentBox: LibraryBox?

}
