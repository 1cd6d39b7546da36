/*
 * Internal immutable value holding four Boolean flags: quizzes, posts, essentials, annals.
 */
package com.jaldevan.balthazar.android.core.datasources

internal data class LockConfigForProfile(
    val quizzes: Boolean,
    val posts: Boolean,
    val essentials: Boolean,
    val annals: Boolean
)
