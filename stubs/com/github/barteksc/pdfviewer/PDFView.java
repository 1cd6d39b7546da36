// Stand-in for barteksc android-pdf-viewer (its renderer is native): draws no page; reads the
// document to count its pages, then reports the load and the default page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike the library, which renders pages natively, this view draws nothing; it only counts pages
 * in the raw bytes and reports them.
 */
public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) { super(context, attrs); }

    public Configurator fromAsset(String assetName) { return new Configurator(() -> getContext().getAssets().open(assetName)); }

    public Configurator fromFile(File file) { return new Configurator(() -> new FileInputStream(file)); }

    /**
     * Counts "/Type /Page" markers but not /Pages; page objects inside compressed object streams
     * are missed, so the count can fall short of the real one.
     */
    static int countPages(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        Matcher matcher = PAGE.matcher(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
        int count = 0;
        while (matcher.find()) count++;
        return count;
    }

    public class Configurator {
        private final Callable<InputStream> source;
        private int defaultPage;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        Configurator(Callable<InputStream> source) { this.source = source; }

        public Configurator enableSwipe(boolean enableSwipe) { return this; }
        public Configurator enableDoubletap(boolean enableDoubletap) { return this; }
        public Configurator swipeVertical(boolean swipeVertical) { return this; }
        public Configurator showMinimap(boolean showMinimap) { return this; }
        public Configurator defaultPage(int defaultPage) { this.defaultPage = defaultPage; return this; }
        public Configurator onPageChange(OnPageChangeListener listener) { onPageChangeListener = listener; return this; }
        public Configurator onLoad(OnLoadCompleteListener listener) { onLoadCompleteListener = listener; return this; }

        /** A document that can't be read loads nothing and reports nothing. */
        public void load() {
            try (InputStream in = source.call()) {
                pageCount = countPages(in);
            } catch (Exception e) {
                return;
            }
            currentPage = defaultPage;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(pageCount);
                if (onPageChangeListener != null) onPageChangeListener.onPageChanged(currentPage, pageCount);
            });
        }
    }
}
