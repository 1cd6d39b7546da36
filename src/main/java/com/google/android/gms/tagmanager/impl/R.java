package com.google.android.gms.tagmanager.impl;

public final class R {

    private R() {

    }

    public static final class string {
        /**
         * The dismiss button text for the Tag Manager Preview dialog.
         */
        public static final int tagmanager_preview_dialog_button = 2131887823;
        /**
         * The message for the Tag Manager Preview dialog.
         */
        public static final int tagmanager_preview_dialog_message = 2131887824;
        /**
         * The title for the Tag Manager Preview dialog.
         */
        public static final int tagmanager_preview_dialog_title = 2131887825;

        private string() {

        }
    }
}
