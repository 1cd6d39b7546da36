// Stand-in for Snap Creative Kit: opens the Snapchat camera with no media.
package com.snapchat.kit.sdk.creative.models;

public class SnapLiveCameraContent extends SnapContent {
}
