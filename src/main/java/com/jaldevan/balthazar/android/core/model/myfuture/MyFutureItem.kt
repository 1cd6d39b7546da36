package com.jaldevan.balthazar.android.core.model.myfuture

import android.os.Parcelable

/**
 * Node of the "my future" tree: a box or a sponsor info. Parcelable, as boxes parcel their
 * children.
 */
interface MyFutureItem : Parcelable
