/*
 * Known values of MyFutureBox.type; safeChildren keeps banner and libraryBook boxes even when they
 * have no leaves.
 */
@file:JvmName("MyFutureBoxKt")

package com.jaldevan.balthazar.android.core.model.myfuture

const val MY_FUTURE_BOX_TYPE_DEFAULT = "default"
const val MY_FUTURE_BOX_TYPE_BANNER = "banner"
const val MY_FUTURE_BOX_TYPE_SHELF = "shelf"
const val MY_FUTURE_BOX_TYPE_LIBRARY_BOOK = "libraryBook"
