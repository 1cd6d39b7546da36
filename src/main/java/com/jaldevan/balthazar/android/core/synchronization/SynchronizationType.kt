/*
 * Lists the kinds of synchronization, each paired with a string value; fromValue maps such a
 * string back to its constant.
 */
package com.jaldevan.balthazar.android.core.synchronization

enum class SynchronizationType private constructor(val value: String) {
    SYNCHRO_TYPE_ALL("all"),
    SYNCHRO_TYPE_MEDIAS_ALL("mediasAll"),
    SYNCHRO_TYPE_MEDIAS_PARTIAL("mediasPartial"),
    SYNCHRO_TYPE_EDITO("edito"),
    SYNCHRO_TYPE_EVENTS("events"),
    SYNCHRO_TYPE_BUSINESS("business"),
    SYNCHRO_TYPE_SINGLE_LIBRARY_BOOK("libraryBook"),
    SYNCHRO_TYPE_ADAPTIVE_SINGLE_LIBRARY_BOOK("apaptiveLibraryBook"),
    SYNCHRO_TYPE_NOMAD_PLUS_LIBRARY("library"),
    SYNCHRO_TYPE_AUTO_UPDATE_PROFILING("autoUpdateProfiling"),
    SYNCHRO_TYPE_MEMBER_DATA("memberData");


    companion object {
        /**
         * Scans the constants in declaration order and returns the first whose value matches
         * exactly, so "mediasAll" gives SYNCHRO_TYPE_MEDIAS_ALL; a null or unknown string gives
         * null.
         */
        fun fromValue(value: String?): SynchronizationType? {
            for (type in values()) {
                if (type.value == value) {
                    return type
                }
            }
            return null
        }
    }
}
