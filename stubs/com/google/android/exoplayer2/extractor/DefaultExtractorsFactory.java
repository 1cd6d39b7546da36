// Stand-in for ExoPlayer 2.10: container extractors.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
