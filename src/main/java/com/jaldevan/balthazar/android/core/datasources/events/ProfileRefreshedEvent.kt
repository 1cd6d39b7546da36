package com.jaldevan.balthazar.android.core.datasources.events

import com.jaldevan.balthazar.android.core.model.error.Error

/**
 * Event triggered when profiles refresh is done.
 */
class ProfileRefreshedEvent(error : Error?) : BaseEvent(error)
