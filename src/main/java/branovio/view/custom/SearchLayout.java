/*
 * A search overlay: a header row holding a close button, a spinner and a text input, above a
 * swipe-refresh-wrapped result list. toggleSearchBar opens or closes it with a circular reveal, or
 * an alpha fade on non-material themes. It also takes the footer tab index as the mode, which
 * picks the hint, the endpoint and the parser. Every text change calls search, which cancels the
 * previous request, queries the endpoint for the current mode, and on a result refills the shared
 * list and lets checkListState show or hide the list. searchId makes sure only the newest request
 * hides the spinner.
 */
package branovio.view.custom;

import android.animation.Animator;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import branovio.R;
import branovio.adaptor.MainAdaptor;
import branovio.lib.BaseActivity;
import branovio.lib.BaseView;
import branovio.lib.oracle.Rest;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppFooter;
import branovio.lib.ui.AppSwipeRefresh;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppEditText;
import branovio.model.Doctor;
import branovio.model.Feed;
import branovio.model.Filter;
import branovio.model.History;
import branovio.model.Product;
import branovio.model.Video;

import java.util.ArrayList;
import java.util.Collections;

public class SearchLayout extends BaseView<BaseActivity> {
    /**
     * View ids. HEAD anchors the list's BELOW rule, and INPUT is passed to closeSoftKey when the
     * bar closes.
     */
    private static final int HEAD = 88710;
    private static final int INPUT = 587178;
    /**
     * ANIM is the reveal length and also the delay before a toggle finishes. MINI_ANIM is the list
     * fade on close.
     */
    private static final long ANIM = 400;
    private static final long MINI_ANIM = 250;

    /**
     * searchEnabled is the open state and flips once per toggle. searchInProgress blocks new
     * toggles until the ANIM delay has passed.
     */
    private boolean searchEnabled, searchInProgress;
    private SpinKitView kitView;
    private AppEditText editText;
    private AppSwipeRefresh refresh;
    private Rest rest;
    /**
     * Tracks whether the result list is visible, so closing fades it only when needed.
     */
    private boolean showing;
    /**
     * The adaptor holds this same list, so parsers change it in place and checkListState notifies
     * the adaptor.
     */
    private ArrayList<Object> list = new ArrayList<>();
    private MainAdaptor adaptor;
    /**
     * Reveal centre: the middle of the screen width and of the toolbar height. For example, a 1080
     * px width and a 56 px toolbar give cx 540 and cy 28.
     */
    private int cx, cy;
    private StateCallBack callBack;
    /**
     * Footer tab ordinal chosen at the last toggle.
     */
    private int currentMode;
    private LinearLayout searchLayout;
    /**
     * Raised by each non-blank search, so a late callback can tell whether a newer search has
     * started.
     */
    private int searchId;

    public SearchLayout(BaseActivity context) {
        super(context);
        if (isMaterial) setElevation(20);

        adaptor = new MainAdaptor(context, list, MainAdaptor.Type.SEARCH, span);
        cy = (int) (1.0f * toolbar_size / 2);
        cx = (int) (1.0f * dimen[0] / 2);

        addView(header());
        addView(list());
        // The overlay stays hidden until the first toggleSearchBar.
        setVisibility(View.GONE);
    }

    public void setCallBack(StateCallBack callBack) {
        this.callBack = callBack;
    }

    private View list() {
        refresh = new AppSwipeRefresh(context);
        // The refresh gesture is disabled, so it only wraps the list. The list is placed below the
        // header through the HEAD id and stays hidden until there are results.
        refresh.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, new long[]{RelativeLayout.BELOW, HEAD}));
        refresh.setEnabled(false);

        RecyclerView list = new RecyclerView(context);
        list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list.setBackgroundResource(R.color.fade);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setHasFixedSize(true);
        list.setAdapter(adaptor);

        refresh.addView(list);
        refresh.setVisibility(View.GONE);

        return refresh;
    }

    private View header() {
        searchLayout = new LinearLayout(context);
        // Being clickable keeps taps on the header from reaching the content underneath.
        searchLayout.setClickable(true);
        searchLayout.setId(HEAD);
        searchLayout.setBackgroundResource(R.color.white);
        searchLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size));
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);

        searchLayout.addView(searchButton());
        searchLayout.addView(spinKit());
        searchLayout.addView(searchInput());
        if (isMaterial) searchLayout.setElevation(10);
        return searchLayout;
    }

    private View spinKit() {
        kitView = new SpinKitView(context);
        kitView.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        kitView.setColor(context.parseColor(R.color.colorPrimary));
        kitView.setIndeterminateDrawable(new ThreeBounce());
        kitView.setScaleX(0.7f);
        kitView.setScaleY(0.7f);
        kitView.setVisibility(INVISIBLE);
        return kitView;
    }

    private View searchButton() {
        AppButton button = new AppButton(context);
        button.setLayoutParams(LinearParams.get(toolbar_size, toolbar_size));
        button.setImageResource(R.drawable.ic_close_dark);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling with the current mode keeps the hint as it is and closes the open bar.
                toggleSearchBar(currentMode);
            }
        });
        return button;
    }

    private View searchInput() {
        editText = new AppEditText(context);
        editText.setId(INPUT);
        editText.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        editText.setTextColor(Color.DKGRAY);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        editText.setBackgroundResource(R.color.transparent);
        editText.setHintTextColor(Color.GRAY);
        editText.setHint("\u062c\u0633\u062a\u062c\u0648\u06cc ...");
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setSingleLine();
        editText.addTextChangedListener(new TextWatcher() {
            // The text is one size larger once typed, and smaller for the hint. Each change,
            // including the empty text set by clearSearch, runs a lowercased search.
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                } else {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                }
                search(s.toString().toLowerCase());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        editText.setPadding(margin, 0, margin, 0);
        return editText;
    }

    /**
     * Ignored while a toggle animation is still running. The mode sets the hint; the last branch
     * covers any mode not listed.
     */
    public void toggleSearchBar(int current) {
        if (searchInProgress) return;
        currentMode = current;
        if (currentMode == AppFooter.FooterItem.STORE.ordinal()) {
            editText.setHint("\u062c\u0633\u062a\u062c\u0648\u06cc \u0645\u062d\u0635\u0648\u0644\u0627\u062a ...");
        } else if (currentMode == AppFooter.FooterItem.FEED.ordinal()) {
            editText.setHint("\u062c\u0633\u062a\u062c\u0648\u06cc \u062e\u0628\u0631 ...");
        } else if (currentMode == AppFooter.FooterItem.VIDEO.ordinal()) {
            editText.setHint("\u062c\u0633\u062a\u062c\u0648\u06cc \u0648\u06cc\u062f\u06cc\u0648 ...");
        } else if (currentMode == AppFooter.FooterItem.CHATS.ordinal()) {
            editText.setHint("\u062c\u0633\u062a\u062c\u0648\u06cc \u0628\u06cc\u0645\u0627\u0631\u0627\u0646 ...");
        } else {
            editText.setHint("\u062c\u0633\u062a\u062c\u0648\u06cc \u067e\u0632\u0634\u06a9 ...");
        }
        searchInProgress = true;
        setVisibility(View.VISIBLE);
        if (isMaterial) {
            Animator anim;
            // The radius uses double the centre coordinates: hypot(1080, 56) is about 1081 px,
            // enough to cover the header from its centre. Opening reveals from 0 to radius, and
            // closing shrinks from radius to 0.
            int radius = (int) Math.hypot(cx * 2, cy * 2);
            if (!searchEnabled) {
                anim = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, 0, radius);
            } else {
                anim = ViewAnimationUtils.createCircularReveal(searchLayout, cx, cy, radius, 0);
            }
            anim.setDuration(ANIM);
            anim.start();
        } else {
            if (searchEnabled) {
                searchLayout.animate().setDuration(ANIM).alpha(0);
            } else {
                searchLayout.animate().setDuration(ANIM).alpha(1);
            }
        }
        // On close: fade out the results, hide the keyboard and clear the text. Through the
        // watcher, clearing the text cancels the request and empties the list.
        if (searchEnabled) {
            if (showing) refresh.animate().setDuration(MINI_ANIM).alpha(0);
            context.closeSoftKey(new int[]{INPUT});
            clearSearch();
        }
        searchEnabled = !searchEnabled;
        // After the animation, a closed bar gets its list alpha reset for the next open and the
        // whole view hidden; the toggle lock is then released either way.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!searchEnabled) {
                    refresh.setAlpha(1);
                    setVisibility(View.GONE);
                }
                searchInProgress = false;
            }
        }, ANIM);

        // The callback gets the new state at once, before the animation ends.
        if (callBack != null) callBack.stateChanged(searchEnabled);
    }

    private void clearSearch() {
        editText.setText("");
    }

    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    /**
     * The list is shown only when it has results; showing follows that choice.
     */
    private void checkListState() {
        adaptor.notifyDataSetChanged();
        if (list.size() == 0) {
            refresh.setVisibility(View.GONE);
            showing = false;
        } else {
            refresh.setVisibility(View.VISIBLE);
            showing = true;
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // INVISIBLE instead of GONE keeps the spinner's space, so the input does not shift while
        // loading.
        kitView.setVisibility(refreshing ? VISIBLE : INVISIBLE);
    }

    private void search(final String string) {
        // Only the newest query may run, so any request still in flight is cancelled first.
        if (rest != null && !rest.isCanceled()) rest.cancel();
        // Blank or whitespace-only text empties the results without a request.
        if (string.trim().length() == 0) {
            list.clear();
            checkListState();
            return;
        }
        final int id = ++searchId;
        Filter filter = new Filter();
        filter.setSearch_by(string);
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                if (currentMode == AppFooter.FooterItem.STORE.ordinal()) {
                    parseProduct(result);
                } else if (currentMode == AppFooter.FooterItem.FEED.ordinal()) {
                    parseFeeds(result);
                } else if (currentMode == AppFooter.FooterItem.VIDEO.ordinal()) {
                    parseVideo(result);
                } else if (currentMode == AppFooter.FooterItem.CHATS.ordinal()) {
                    parseUsers(result);
                } else {
                    parseCoach(result);
                }

                checkListState();
                // The spinner is hidden one second later, and only if no newer search has started.
                // For example, if "a" gets id 1 and "ab" then gets id 2, the callback for "a" sees
                // searchId 2 and leaves the spinner running.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (id == searchId) setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                showError(this, error);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // Runs the same query again, which cancels any current request and takes a new id.
                search(string);
            }
        };
        // A mode outside these five sends no request, and rest keeps its earlier reference.
        if (currentMode == AppFooter.FooterItem.STORE.ordinal()) {
            rest = context.oracle().getProducts(resultInterface, filter);
        } else if (currentMode == AppFooter.FooterItem.VIDEO.ordinal()) {
            rest = context.oracle().getVideos(resultInterface, filter);
        } else if (currentMode == AppFooter.FooterItem.TRAIN.ordinal()) {
            rest = context.oracle().getCoaches(resultInterface, filter);
        } else if (currentMode == AppFooter.FooterItem.CHATS.ordinal()) {
            rest = context.oracle().getCustomers(resultInterface, filter);
        } else if (currentMode == AppFooter.FooterItem.FEED.ordinal()) {
            rest = context.oracle().getFeeds(resultInterface, filter);
        }
    }

    private void parseUsers(String result) {
        // Each parser replaces the results only when the response has data; otherwise the previous
        // results stay.
        History history = GSON.fromJson(result, History.class);
        if (history != null && history.getData() != null) {
            list.clear();
            Collections.addAll(list, history.getData());
        }
    }

    private void parseVideo(String result) {
        Video video = GSON.fromJson(result, Video.class);
        if (video != null && video.getData() != null) {
            list.clear();
            Collections.addAll(list, video.getData());
        }
    }

    private void parseCoach(String result) {
        Doctor doctor = GSON.fromJson(result, Doctor.class);
        if (doctor != null && doctor.getData() != null) {
            list.clear();
            Collections.addAll(list, doctor.getData());
        }
    }

    private void parseFeeds(String result) {
        Feed feed = GSON.fromJson(result, Feed.class);
        if (feed != null && feed.getData() != null && feed.getData() != null) {
            list.clear();
            Collections.addAll(list, feed.getData());
        }
    }

    private void parseProduct(String result) {
        Product product = GSON.fromJson(result, Product.class);
        if (product != null && product.getData() != null) {
            list.clear();
            Collections.addAll(list, product.getData());
        }
    }

    public void setMode(int mode) {
        // Passed straight to the adaptor, which decides how the results are shown.
        adaptor.setMode(mode);
    }

    public interface StateCallBack {
        void stateChanged(boolean state);
    }
}
