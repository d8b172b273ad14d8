/*
 * Builds a feed entry's detail screen in code and loads the entry's blog page into a web view. The
 * constructor assembles a coordinator layout: a collapsing app bar with the poster image and a
 * pinned toolbar, a nested scroll view holding the web view, and a progress bar, star button and
 * spinner that position themselves against the app bar's and star button's ids. The screen reads
 * `context.feed` while it is being built, so the activity must set it before constructing the
 * view. `fetch` replaces the feed and loads its URL. When the page finishes loading, the loaders
 * are hidden and the star button becomes active, blocked while `setRefreshing` reports a request
 * in progress.
 */
package branovio.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.Circle;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import branovio.Api;
import branovio.R;
import branovio.activity.FeedActivity;
import branovio.instance.UserInstance;
import branovio.lib.BaseView;
import branovio.lib.activity.ViewManager;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.params.CoordinatorParams;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppEditText;
import branovio.model.Feed;

import im.delight.android.webview.AdvancedWebView;

public class FeedView extends BaseView<FeedActivity> {

    /**
     * Used as the app bar's id and as the anchor for the progress bar and star button, so all
     * three must keep the same value.
     */
    private static final int ANCHOR = 1874;
    /**
     * While false, `testBar()` is never added and `editText` stays null, which is why `fetch`
     * checks it before use.
     */
    private static final boolean TEST_MODE=false;
    private ProgressBar progressBar;
    private SpinKitView spinKitView;
    private AdvancedWebView scrollView;
    private FloatingActionButton fab;
    /**
     * Set only through `setRefreshing`, and read by the star button so that taps during a request
     * are ignored.
     */
    private boolean isRequesting;
    private AppEditText editText;

    /**
     * The poster image is loaded from `context.feed` during `container()`, so a null feed at this
     * point fails construction.
     */
    public FeedView(final FeedActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        addView(container());

    }

    // URL bar for loading arbitrary pages while testing
    private View testBar() {
        // The fixed id lets other children of the coordinator refer to this bar.
        FrameLayout frame = new FrameLayout(context);
        frame.setId(65402633);
        frame.setLayoutParams(RelativeParams.get(-1, toolbar_size, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        frame.setBackgroundColor(-1);

        editText=new AppEditText(context);
        editText.setLayoutParams(FrameParams.get(-1, toolbar_size, new int[]{medium,0,toolbar_size,0}));
        editText.setSingleLine();
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.LTGRAY);
        editText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        editText.setHint("URL:");
        editText.setPadding(0,0,0,0);

        AppButton button = new AppButton(context);
        button.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, Gravity.CENTER_VERTICAL|Gravity.RIGHT));
        button.setImageResource(R.drawable.ic_arrow_forward_toturial);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads whatever text was typed, with no check on its format.
                loadURL(editText.getText().toString());
            }
        });

        frame.addView(editText);
        frame.addView(button);
        return frame;
    }

    private View progressBar() {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The layout parameters reference the app bar's id, so the bar reaches its edge as the app
        // bar collapses and expands.
        progressBar.setLayoutParams(CoordinatorParams.get(-1, -2, ANCHOR,80));
        if (isMaterial)
            progressBar.setElevation(small);
        // Indeterminate because page progress is not reported to it; `onPageFinished` hides it
        // instead.
        progressBar.setIndeterminate(true);
        return progressBar;
    }

    /**
     * The order of these calls sets the drawing order, so the star button and spinner sit above
     * the scrolling content. Each builder also assigns the field it creates, and the web view
     * callbacks later rely on those fields.
     */
    private View container() {
        CoordinatorLayout layout = new CoordinatorLayout(context);
        layout.setLayoutParams(RelativeParams.get(-1, -1));
        layout.addView(bar());
        if(TEST_MODE)
            layout.addView(testBar());
        layout.addView(nested());
        layout.addView(progressBar());
        layout.addView(fab());
        layout.addView(spinKit());
        return layout;
    }

    private View spinKit() {
        spinKitView = new SpinKitView(context);
        // Passes the star button's id (set in `fab()`) together with centre gravity, so the
        // spinner is placed relative to that button.
        spinKitView.setLayoutParams(CoordinatorParams.get(-2,-2,200000882,Gravity.CENTER));
        spinKitView.setColor(-1);
        if(isMaterial)
            spinKitView.setElevation(big);
        Circle drawable = new Circle();
        spinKitView.setIndeterminateDrawable(drawable);
        spinKitView.setScaleX(.5f);
        spinKitView.setScaleY(.5f);
        return spinKitView;
    }

    private View fab() {
        fab = new FloatingActionButton(context);
        fab.setCompatElevation(tiny);
        // This id must match the value used in `spinKit()`.
        fab.setId(200000882);
        CoordinatorLayout.LayoutParams params = CoordinatorParams.get(-2, -2, new FloatingActionButton.Behavior());
        params.anchorGravity = Gravity.BOTTOM|Gravity.LEFT;
        // Anchored to the app bar at its bottom-left, so the button rides the bar's edge as it
        // collapses.
        params.setAnchorId(ANCHOR);
        if (isMaterial) {
            params.leftMargin = margin;
            params.rightMargin = margin;
        }
        fab.setLayoutParams(params);
        fab.setRippleColor(parseColor(R.color.fade));
        // Left blank until `onPageFinished` picks a star icon and adds the click handler, so taps
        // before the page loads do nothing.
        fab.setImageResource(R.color.transparent);
        return fab;
    }


    private View nested() {
        NestedScrollView nested = new NestedScrollView(context);
        // The scrolling behaviour ties this view's scrolling to the app bar's collapse.
        nested.setLayoutParams(CoordinatorParams.get(-1, -1, new AppBarLayout.ScrollingViewBehavior()));
        nested.setSmoothScrollingEnabled(true);

        scrollView = new AdvancedWebView(context);
        scrollView.setLayoutParams(RelativeParams.get(-1,-1));
        scrollView.getSettings().setAppCacheEnabled(false);
        scrollView.getSettings().setJavaScriptEnabled(true);
        scrollView.setWebChromeClient(new WebChromeClient(){

        });

        scrollView.setListener(context, new AdvancedWebView.Listener()
        {

            @Override
            public void onPageStarted(String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(String url)
            {
                // The progress bar and spinner are only hidden here. A failed load goes to
                // `onPageError`, which leaves them as they are.
                progressBar.setVisibility(View.INVISIBLE);
                spinKitView.setVisibility(View.INVISIBLE);
                // The filled star is shown only when `stat` and its favorite flag are both
                // non-null and true. A missing stat or a null flag shows the empty star.
                fab.setImageResource(context.feed.getStat()!=null&&
                        context.feed.getStat().getRecord_favorite()!=null&&
                        context.feed.getStat().getRecord_favorite() ? R.drawable.ic_star_white : R.drawable.ic_star_border);

                fab.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(UserInstance.isEmpty(context)){
                            context.showSliding(ViewManager.Type.SIGN);
                            return;
                        }

                        if(isRequesting)
                            return;
                        // Hides the button, swaps in the opposite icon and shows it again. The
                        // icon flips before `setToFavorite` returns, and the stored flag is not
                        // changed here.
                        fab.hide();
                        fab.setImageResource(context.feed.getStat()!=null&&
                                context.feed.getStat().getRecord_favorite()!=null&&
                                context.feed.getStat().getRecord_favorite() ? R.drawable.ic_star_border : R.drawable.ic_star_white);
                        fab.show();

                        context.setToFavorite(context.feed);
                    }
                });

            }
            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
                // Passes nulls, so whatever `showError` shows is not taken from the failing URL or
                // description.
                context.showError(null,null);
            }

            @Override
            public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

            }

            @Override
            public void onExternalPageRequest(String url) {
            }
        });

        nested.addView(scrollView);
        return nested;
    }

    private View bar() {
        AppBarLayout bar = new AppBarLayout(context);
        bar.setId(ANCHOR);
        bar.setBackgroundResource(R.color.colorPrimary);
        // Height is nine sixteenths of `dimen[0]`. For example, 1080 gives 607.5, which the int
        // cast truncates to 607.
        bar.setLayoutParams(CoordinatorParams.get(-1, (int) ((dimen[0]*9f) / 16), new AppBarLayout.Behavior()));
        bar.addView(collapsing());
        return bar;
    }

    private View collapsing() {
        CollapsingToolbarLayout toolbarLayout = new CollapsingToolbarLayout(context);
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(-1, -1);
        // With these flags the bar scrolls away with the content, but only down to its minimum
        // height, where the pinned toolbar remains.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED|AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        toolbarLayout.setLayoutParams(params);
        toolbarLayout.setContentScrimColor(parseColor(R.color.colorPrimary));
        toolbarLayout.setScrimAnimationDuration(300);
        toolbarLayout.setCollapsedTitleGravity(Gravity.BOTTOM | Gravity.RIGHT);
        toolbarLayout.setExpandedTitleGravity(Gravity.BOTTOM | Gravity.RIGHT);
        // A colour of 0 makes the collapsed title fully transparent, while the expanded title is
        // white (-1).
        toolbarLayout.setCollapsedTitleTextColor(0);
        toolbarLayout.setExpandedTitleColor(-1);
        toolbarLayout.setCollapsedTitleTypeface(Typeface.SANS_SERIF);
        toolbarLayout.setExpandedTitleTypeface(Typeface.SANS_SERIF);
        toolbarLayout.addView(frame());
        toolbarLayout.addView(toolbar());
        return toolbarLayout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        CollapsingToolbarLayout.LayoutParams params = new CollapsingToolbarLayout.LayoutParams(-1, toolbar_size);
        // Pinning keeps the toolbar in place while the parallax image underneath scrolls. The top
        // margin clears the status bar when `isMaterial` is set.
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        if (isMaterial)
            params.topMargin = context.getStatusBarSize();

        toolbar.setLayoutParams(params);
        // The back button is placed on the right and rotated 180 degrees, and the share button on
        // the left is rotated the same way.
        toolbar.setBackButton(Gravity.RIGHT).setRotation(180);
        toolbar.setButton(R.drawable.ic_share, Gravity.LEFT, new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Reads `context.feed` at click time, so after a `fetch` it shares the newest
                // feed.
                context.share(context.feed.getBlog_share());
            }
        }).setRotation(180);
        return toolbar;
    }

    private View frame() {
        FrameLayout frame = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams params= new CollapsingToolbarLayout.LayoutParams(-1,-1);
        params.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        frame.setLayoutParams(params);

        ImageView imageView=new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(FrameParams.get(-1,-1));
        // Called once during construction, so a later `fetch` with another feed does not refresh
        // this poster.
        context.loadImage(context.feed.getBlog_poster(),imageView);
        frame.addView(imageView);
        return frame;
    }

    @Override
    public void setRefreshing(boolean show) {
        super.setRefreshing(show);
        // The base refresh handling runs first; only then is the flag stored for the star button
        // to read.
        isRequesting=show;
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    public void fetch(Feed feed) {
        // Stored before loading so that `onPageFinished` and the share button read the feed that
        // matches the page.
        context.feed=feed;
        // The blog id is appended directly to `Api.BLOG`, so a null id fails here with a
        // NullPointerException.
        String url=Api.BLOG+feed.getBlog_id().toString();
        loadURL(url);
        if(editText!=null){
            editText.setText(url);
        }
    }


    private void loadURL(String url){
        scrollView.loadUrl(url);
    }
}
