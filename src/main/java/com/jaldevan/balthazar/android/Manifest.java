package com.jaldevan.balthazar.android;

/**
 * These permission names carry the application id as a prefix, so they must change whenever
 * APPLICATION_ID changes.
 */
public final class Manifest {

    public static final class permission {
        /**
         * Permission used for push notifications.
         */
        public static final String C2D_MESSAGE = "com.jaldevan.fonctionpublique.permission.C2D_MESSAGE";
        /**
         * Permission used by Batch
         */
        public static final String INTERNAL_BROADCAST = "com.jaldevan.fonctionpublique.batch.permission.INTERNAL_BROADCAST";
    }
}
