/*
 * Builds Cloudinary delivery URLs for image public IDs. Each method adds a format and, optionally,
 * a resize, crop, radius or padding transformation to a URL builder taken from one shared
 * MediaManager. The MediaManager is set up once, with a cloud name and secure delivery, when
 * getInstance first creates the singleton, so getInstance must run before any URL is generated.
 * Several methods chain two transformations, which Cloudinary applies in order: a first resize or
 * crop, then a fit to the target size.
 */
package com.jaldevan.balthazar.android.core.cloudinary;

import android.content.Context;

import com.cloudinary.Transformation;
import com.cloudinary.android.MediaManager;

import java.util.HashMap;
import java.util.Map;

public class CloudinaryManager {

    private static final String CLOUDINARY_CLOUD_NAME_KEY = "cloud_name";
    private static final String CLOUDINARY_CLOUD_NAME_VALUE = "YOUR_CLOUD_NAME";

    private static final int RADIUS_LIST = 16;
    private static final int INTERSTITIAL_TABLET_IMAGE_WIDTH_DP = 1024;

    /**
     * Fixed size of the first crop step in getQuizUrl, which then pads that 1125 by 1780 result
     * out to the screen size.
     */
    public static final int QUIZ_PHONE_FULL_IMAGE_WIDTH = 1125;
    public static final int QUIZ_PHONE_FULL_IMAGE_MIN_CROPPED_HEIGHT = 1780;

    /**
     * MediaManager obtained after init; every URL method starts a new URL builder from it, so
     * calls share no builder state.
     */
    private final MediaManager cloudinary;
    /**
     * volatile, so a thread that sees a non-null instance in the unlocked first check also sees
     * the fully built object.
     */
    private static volatile CloudinaryManager instance;

    private CloudinaryManager(Context context){

        // Runs at most once through getInstance; secure=true makes the generated URLs use https.
        final Map config = new HashMap();
        config.put(CLOUDINARY_CLOUD_NAME_KEY, CLOUDINARY_CLOUD_NAME_VALUE);
        config.put("secure", true);
        MediaManager.init(context, config);
        cloudinary = MediaManager.get();
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one. The Context is only
     * used on the first call; later calls ignore theirs.
     */
    public static CloudinaryManager getInstance(Context context){
        if(instance == null){
            synchronized (CloudinaryManager.class) {
                if (instance == null) {
                    instance = new CloudinaryManager(context);
                }
            }
        }
        return instance;
    }

    public String getUrl(String imagePublicId){

        return cloudinary.url().generate(imagePublicId);
    }

    /**
     * Same as the one-argument form but with the file format taken from the CloudinaryFormat
     * value, and no resize.
     */
    public String getUrl(String imagePublicId, CloudinaryFormat format){

        return cloudinary.url().format(format.format()).generate(imagePublicId);
    }

    public String getUrl(String imagePublicId, CloudinaryFormat format, int width, int height){

        return cloudinary.url().format(format.format())
                .transformation(new Transformation().width(width).height(height))
                .generate(imagePublicId);
    }

    /**
     * The crop mode decides how width and height are met when the aspect ratio differs; the
     * previous overload leaves Cloudinary's default mode.
     */
    public String getUrl(String imagePublicId, CloudinaryFormat format, int width, int height, CloudinaryCropType cropType){

        return cloudinary.url().format(format.format())
                .transformation(new Transformation().width(width).height(height).crop(cropType.cropType()))
                .generate(imagePublicId);
    }

    /**
     * Only width is fixed, so the height follows from the image's aspect ratio under the chosen
     * crop mode.
     */
    public String getUrl(String imagePublicId, CloudinaryFormat format, int width, CloudinaryCropType cropType){

        return cloudinary.url().format(format.format())
                .transformation(new Transformation().width(width).crop(cropType.cropType()))
                .generate(imagePublicId);
    }

    /**
     * Same transformation as getRoundedListUrl with the radius fixed at 8.
     */
    public String getTabletListUrl(String imagePublicId, CloudinaryFormat format, int size, CloudinaryCropType cropType){
        return cloudinary.url().format(format.format())
                .transformation(new Transformation().width(size).radius(8).crop(cropType.cropType()))
                .generate(imagePublicId);
    }

    public String getListUrl(String imagePublicId, CloudinaryFormat format,int size,  CloudinaryCropType cropType){

        return cloudinary.url().format(format.format())
                .transformation(new Transformation().width(size).crop(cropType.cropType()))
                .generate(imagePublicId);
    }

    public String getRoundedListUrl(String imagePublicId, CloudinaryFormat format,int width,  CloudinaryCropType cropType, int radius){

        return cloudinary.url().format(format.format())
                .transformation(new Transformation().width(width).radius(radius).crop(cropType.cropType()))
                .generate(imagePublicId);
    }

    /**
     * The first step resizes to imageRatio times 1024 (a ratio of 0.75 gives round(768.0) = 768
     * wide), the second crops that result to the window size, and the output is always JPG.
     */
    public String getTabletInterstitialUrl(String imagePublicId, int windowWidth, int windowHeight, float imageRatio){
        int containerWidth = Math.round(imageRatio * INTERSTITIAL_TABLET_IMAGE_WIDTH_DP);

        return cloudinary.url().format(CloudinaryFormat.JPG.format())
                .transformation(new Transformation().width(containerWidth).chain().width(windowWidth).height(windowHeight).crop(CloudinaryCropType.CROP.cropType()))
                .generate(imagePublicId);
    }

    // Crops to a fixed size, then pads to the screen size with the background colour
    @Deprecated
    public String getQuizUrl(String imagePublicId, CloudinaryFormat format, int screenWidth, int screenHeight, int backgroundColor){
        // Masking with 0xffffff drops the alpha byte of an ARGB colour int, and %06X pads to six
        // upper-case hex digits: 0xFF3366CC becomes "#3366CC" and 0xFF0000FF becomes "#0000FF".
        int rgb = backgroundColor & 0xffffff;
        String rgbString = String.format("#%06X", (0xffffff & rgb));

        return cloudinary.url().format(format.format())
                .transformation(new Transformation().width(QUIZ_PHONE_FULL_IMAGE_WIDTH).height(QUIZ_PHONE_FULL_IMAGE_MIN_CROPPED_HEIGHT).crop(CloudinaryCropType.CROP.cropType())
                        .chain().width(screenWidth).height(screenHeight).crop(CloudinaryCropType.PAD.cropType()).background(rgbString))
                .generate(imagePublicId);
    }

    @Deprecated
    public String getTabletQuizUrl(String imagePublicId, CloudinaryFormat format, int imageViewWidth, int imageViewHeight, int backgroundColor){
        int rgb = backgroundColor & 0xffffff;
        String rgbString = String.format("#%06X", (0xffffff & rgb));

        // First fills to the view height, then pads to the full view width and height, using the
        // background colour for the padding.
        return cloudinary.url().format(format.format())
                .transformation(new Transformation().height(imageViewHeight).crop(CloudinaryCropType.FILL.cropType())
                    .chain().width(imageViewWidth).height(imageViewHeight).crop(CloudinaryCropType.PAD.cropType()).background(rgbString))
                .generate(imagePublicId);
    }

    public String getQuizInterstitialUrl(String imagePublicId, CloudinaryFormat format, int imageViewWidth, int imageViewHeight){

        return cloudinary.url().format(format.format())
                .generate(imagePublicId);
    }

    /**
     * Scale resizes to exactly width by height without keeping the source aspect ratio.
     */
    public String getAppInterstitialUrl(String imagePublicId, CloudinaryFormat format, int imageViewWidth, int imageViewHeight){

        return cloudinary.url().format(format.format())
                .transformation(new Transformation().width(imageViewWidth).height(imageViewHeight).crop(CloudinaryCropType.SCALE.cropType()))
                .generate(imagePublicId);
    }

}
