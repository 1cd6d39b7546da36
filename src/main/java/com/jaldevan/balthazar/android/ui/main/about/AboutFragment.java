/*
 * Renders one category's content as a single-post web page. newInstance stores the category in the
 * fragment arguments, and onViewCreated reads it back after the layout is inflated to set the
 * toolbar title and fill the web view. A fragment built without that argument keeps its inflated
 * layout but sets no title and loads no content.
 */
package com.jaldevan.balthazar.android.ui.main.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.model.content.Category;
import com.jaldevan.balthazar.android.ui.core.mvp.Mvp;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate;
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData;
import com.jaldevan.balthazar.android.ui.main.AbstractMainFragment;

/**
 * Shows the html content of the "about" category.
 */
public class AboutFragment extends AbstractMainFragment<Mvp.IPresenter> {

    /**
     * Key shared by newInstance, which writes the category, and onViewCreated, which reads it.
     */
    private static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";

    public static AboutFragment newInstance(Category category) {
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_CATEGORY, category);
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Mvp.IPresenter createPresenter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor rather than
        // newInstance. That case and a missing category both stop setup here, before the toolbar
        // or web view are touched.
        Category category = getArguments() != null ? getArguments().getParcelable(EXTRA_CATEGORY) : null;
        if (category == null) {
            return;
        }
        setupToolbar(category.getTitle(), false);
        BalthazarWebView webView = view.findViewById(R.id.content_web_view);
        // The category body is rendered with the same single-post template, passing only the
        // content and leaving the first value null.
        webView.loadMustacheTemplate(BalthazarWebViewTemplate.SINGLE_POST, SimpleMustacheData.create(null, category.getContent()));
    }
}
