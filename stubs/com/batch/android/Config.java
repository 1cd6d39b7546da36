// Stand-in for the Batch SDK 1.x: the SDK configuration.
package com.batch.android;

public class Config {
    public Config(String apiKey) {}
}
