package com.jaldevan.balthazar.android.core.datasources

/**
 * Every value except LOCKED means the content may be opened.
 */
enum class ContentLockStatus {

    /* category is not locked by configuration */
    UNLOCKED_ALWAYS_FREE,

    /* user is subscribed */
    UNLOCKED_BY_SUBSCRIPTION,

    /* category always locked BUT never try so future first use can be free*/
    UNLOCKED_NO_FIRST_TRY_YET,

    /* category always locked but it is the one used for the free try */
    UNLOCKED_IS_FIRST_TRY,

    /*Category always locked */
    LOCKED;
}
