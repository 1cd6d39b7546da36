// Stand-in for PRDownloader: downloader settings (the user agent is sent with every download).
package com.downloader;

public class PRDownloaderConfig {
    final String userAgent;

    private PRDownloaderConfig(String userAgent) { this.userAgent = userAgent; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String userAgent;

        /**
         * Ignored here, so no download state is stored for a resume.
         */
        public Builder setDatabaseEnabled(boolean databaseEnabled) { return this; }

        public Builder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public PRDownloaderConfig build() { return new PRDownloaderConfig(userAgent); }
    }
}
