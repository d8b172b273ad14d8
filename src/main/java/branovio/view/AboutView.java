/*
 * Builds a screen that shows a web page under a toolbar. The constructor picks the page address
 * from the activity's type, and the page loads once the swipe-refresh container is attached to the
 * window. Page callbacks drive a horizontal progress bar and the refresh spinner. Load errors go
 * to the activity's error display, whose retry loads the same address again.
 */
package branovio.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import branovio.R;
import branovio.activity.AboutActivity;
import branovio.instance.AppInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseView;
import branovio.lib.oracle.interfaces.ResultClass;
import branovio.lib.ui.AppSwipeRefresh;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.params.RelativeParams;

import im.delight.android.webview.AdvancedWebView;

public class AboutView extends BaseView<AboutActivity> {

    /**
     * The toolbar gets this id so that the progress bar and refresh container can be placed below
     * it with relative-layout rules.
     */
    private static final int TOOLBAR_ID = 99666201;

    private AdvancedWebView webView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private String link;

    public AboutView(AboutActivity context) {
        super(context);
        // The link must be set here, before webView() runs, because the container loads it as soon
        // as it is attached.
        if (context.type == AboutActivity.Type.ABOUT)
            link = UserInstance.getHandshake(context).getAbout_link();
        else
            link = AppInstance.getInstance().getCoach().getDoctor_cv();
        // Later children draw over earlier ones, so the progress bar overlays the top of the page
        // and the logo sits over the toolbar.
        addView(toolbar());
        addView(webView());
        addView(progressBar());
        addView(logo());
    }

    private View logo() {
        ImageView view = new ImageView(context);
        if (isMaterial) view.setElevation(medium);
        view.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{medium, 0, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}));
        view.setImageResource(R.mipmap.app_logo);
        // Shrinks the square logo to 70% of toolbar_size, so a 100 px toolbar shows it at 70 px.
        view.setScaleY(0.7f);
        view.setScaleX(0.7f);
        return view;
    }

    private View progressBar() {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        if (isMaterial) progressBar.setElevation(tiny);
        // placed below the toolbar
        progressBar.setLayoutParams(RelativeParams.get(-1, small, new long[]{RelativeLayout.BELOW, TOOLBAR_ID}));
        // Determinate mode lets the 0 to 100 values from onProgressChanged fill the bar.
        progressBar.setIndeterminate(false);
        return progressBar;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(TOOLBAR_ID);
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size));
        if (context.type == AboutActivity.Type.ABOUT)
            toolbar.setText("درباره مرهم", 17);
        else
            toolbar.setText("نمونه کارهای پزشک", 17);
        toolbar.setBackButton(5);
        return toolbar;
    }

    private View webView() {
        // webView is assigned a few lines below, before the view can be attached, so it is never
        // null when this runs.
        refreshLayout = new AppSwipeRefresh(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                webView.loadUrl(link);
            }
        };
        refreshLayout.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, TOOLBAR_ID}));
        webView = new AdvancedWebView(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Fires repeatedly while loading, with values from 0 to 100.
                progressBar.setProgress(newProgress);
            }
        });
        webView.setListener(context, new AdvancedWebView.Listener() {
            @Override
            public void onPageStarted(String url, Bitmap favicon) {
                progressBar.setVisibility(VISIBLE);
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(String url) {
                progressBar.setVisibility(GONE);
                refreshLayout.setRefreshing(false);
                // Turns off the pull gesture after the first complete load, so the user cannot
                // pull to reload.
                refreshLayout.setEnabled(false);
            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
                // The retry loads the same link again and does not recreate the view.
                context.showError(new ResultClass() {
                    @Override
                    public void onRetry() {
                        webView.loadUrl(link);
                    }
                }, null);
            }

            // Download and external-page requests are ignored.
            @Override
            public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
            }

            @Override
            public void onExternalPageRequest(String url) {
            }
        });
        refreshLayout.addView(webView);
        return refreshLayout;
    }
}
