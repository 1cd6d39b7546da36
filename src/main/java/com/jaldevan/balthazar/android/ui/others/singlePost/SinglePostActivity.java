/*
 * Shows one post in a web view: the post id arrives as an intent extra, the presenter fetches the
 * post and calls back into the view methods here to set the title, render the content through the
 * single-post template and toggle the progress bar. onCreate must read the extra and bind the
 * views before asking the presenter to load, since loadPost immediately touches the progress bar
 * and web view.
 */
package com.jaldevan.balthazar.android.ui.others.singlePost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.core.datasources.DatasourceFactory;
import com.jaldevan.balthazar.android.ui.core.baseActivity.BaseMvpActivity;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebView;
import com.jaldevan.balthazar.android.ui.core.webview.BalthazarWebViewTemplate;
import com.jaldevan.balthazar.android.ui.core.webview.SimpleMustacheData;
import com.jaldevan.balthazar.android.utils.UIUtils;

import timber.log.Timber;

public class SinglePostActivity extends BaseMvpActivity<SinglePostMvp.IPresenter> implements SinglePostMvp.IView {

    /**
     * The fully qualified class name is the extra key; getSinglePostStartingIntent writes it and
     * readExtras reads it.
     */
    private static final String POST_ID_EXTRA_KEY = SinglePostActivity.class.getName();

    @BindView(R.id.single_post_toolbar_title_textview) TextView toolbarTitleTextView;
    @BindView(R.id.single_post_webview) BalthazarWebView webView;
    @BindView(R.id.single_post_progressbar) ProgressBar progressBar;

    private String postId;

    public static Intent getSinglePostStartingIntent(Context context, String postId) {
        Intent intent = new Intent(context, SinglePostActivity.class);
        intent.putExtra(POST_ID_EXTRA_KEY, postId);
        return intent;
    }

    @Override
    protected boolean isConnectedActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag is set before setContentView so the web view is created in an
        // accelerated window; any failure, including in the defective-Chrome check, is only logged
        // and the screen still opens.
        try {
            // Activate HW acceleration on the webview, except on devices with a defective Chrome
            if(!UIUtils.hasDefectiveChrome(this)) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
            Timber.e("Could not activate HardwareAcceleration on Course");
        }
        // Views must exist before ButterKnife.bind and setupToolbar look them up; a missing post
        // id extra throws in readExtras and ends creation.
        setContentView(R.layout.activity_single_post);
        readExtras();
        ButterKnife.bind(this);
        setupToolbar();
        presenter.loadPost(postId);
    }

    @Override
    protected SinglePostMvp.IPresenter createPresenter() {
        return new SinglePostPresenter(DatasourceFactory.libraryBookContentDatasource(getApplicationContext()));
    }

    private void readExtras() {
        Intent intent = getIntent();
        // Only the key's presence is checked, so an extra stored with a null value passes and
        // postId becomes null.
        if (!intent.hasExtra(POST_ID_EXTRA_KEY)) {
            throw new IllegalArgumentException("Activity must be created with a post id.");
        }
        postId = intent.getStringExtra(POST_ID_EXTRA_KEY);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.single_post_toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because setToolbarTitle writes into the custom TextView
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setToolbarTitle(String title) {
        toolbarTitleTextView.setText(title);
    }

    @Override
    public void setPostContent(String content) {
        webView.setVisibility(View.VISIBLE);
        webView.loadMustacheTemplate(BalthazarWebViewTemplate.SINGLE_POST, SimpleMustacheData.create(null, content));
    }

    @Override
    public void hideContent() {
        // INVISIBLE keeps the web view's space in the layout, whereas the hidden progress bar uses
        // GONE.
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void displayProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

}
