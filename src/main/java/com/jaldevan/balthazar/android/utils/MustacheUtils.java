/*
 * Prepares HTML for display. computeHtmlString renders a Mustache template read from the app's
 * assets using a given data object. useImgsFromCache rewrites img tags so that media already
 * stored on the device loads from its local path instead of the network. Neither method keeps
 * state between calls.
 */
package com.jaldevan.balthazar.android.utils;

import android.content.Context;

import com.jaldevan.balthazar.android.core.datasources.storage.FileContentStorage;
import com.jaldevan.balthazar.android.core.utils.TextUtils;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import timber.log.Timber;

public class MustacheUtils {

    /**
     * Images carrying this attribute are the only ones useImgsFromCache considers rewriting.
     */
    private static final String IMG_ATTR_DATA_ADAM_MEDIA_ID = "data-adam-media-id";
    public static final String WEBVIEW_WEB_RESOURCE_PATH = "file:///android_asset/MathJax";
    public static final String WEBVIEW_FONT_RESOURCE_PATH = "file:///android_res/font";

    private MustacheUtils() {

    }

    public static String computeHtmlString(Context context, String assetName, Object object) {
        String result = "";
        try {
            InputStream inputStream = context.getAssets().open(assetName);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // nullValue("") renders null values as empty text, and escapeHTML(false) inserts
            // values raw, so HTML inside the data object stays markup.
            Mustache.Compiler mustacheCompiler = Mustache.compiler().nullValue("").escapeHTML(false);
            Template mustacheTemplate = mustacheCompiler.compile(bufferedReader);
            StringWriter stringWriter = new StringWriter();
            mustacheTemplate.execute(object, stringWriter);
            result = stringWriter.toString();
        } catch (IOException e) {
            Timber.e(e, "Impossible to read MathJax HTML template.");
        }
        return result;
    }

    public static String useImgsFromCache(Context context, String htmlString) {
        //Get all the img and replace them by locally downloaded ones if existing
        Document document = Jsoup.parse(htmlString);
        Elements imgElements = document.getElementsByTag("img");
        for (Element element : imgElements) {
            String mediaId = element.attr(IMG_ATTR_DATA_ADAM_MEDIA_ID);
            if (!TextUtils.isEmpty(mediaId)) {
                String mediaFilePath = FileContentStorage.getMediaFilePath(context, mediaId, FlavorUtils.isFullOfflineApp());
                if (!TextUtils.isEmpty(mediaFilePath)) {
                    // Only remote sources are swapped: a src that is already local is kept, and
                    // images with no local file stay untouched.
                    if (element.attr("src").startsWith("http")) {
                        element.attr("src", mediaFilePath);
                    }
                    if (element.attr("onclick").startsWith("openImg('http")) {
                        // The click handler is pointed at the element's current src, so opening
                        // the image uses the local file rather than the remote address.
                        element.attr("onclick", "openImg(this.src)");
                    }
                }
            }
        }
        return document.toString();
    }
}
