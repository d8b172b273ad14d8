/*
 * Builds the product detail screen for the activity's current product, entirely in code: a
 * collapsing header with an image slider and discount badge, a scrolling list with title, rating,
 * collapsible description, specification rows and similar-product rows, and a purchase card
 * anchored to the bottom. The constructor builds the fixed views and then calls updateBasket.
 * fetch later removes everything after the first baseChildCount children of the list, rebuilds the
 * specification and similar rows, and fills the description. checkAvailability, reached through
 * updateBasket, compares each product's stock figure with its basket count to enable or dim the
 * add buttons and to format the price. The header's scroll offset shifts the purchase card, and
 * the loading flag from setRefreshing blocks favorite taps while a request is running.
 */
package branovio.view;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import branovio.Application;
import branovio.R;
import branovio.activity.BasketActivity;
import branovio.activity.CompareActivity;
import branovio.activity.ProductActivity;
import branovio.instance.AppInstance;
import branovio.instance.BasketInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseView;
import branovio.lib.activity.ViewManager;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppFooter;
import branovio.lib.ui.AppSlider;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.params.CoordinatorParams;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppClickableText;
import branovio.lib.ui.text.AppText;
import branovio.model.Detail;
import branovio.model.Handshake;
import branovio.model.Product;
import branovio.view.custom.MaterialRatingBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import me.relex.circleindicator.CircleIndicator;
import me.relex.circleindicator.Config;

/**
 * The view reads its product from context.product and never holds a copy, so every builder and
 * refresh uses whatever product the activity holds at call time.
 */
public class ProductView extends BaseView<ProductActivity> {
    /**
     * Read once in the constructor and passed to every getProduct_Few call, so the stock figures
     * of the main product and the similar products come from the same handshake.
     */
    private Handshake                               handshake;
    private AppSlider                               slider;
    private AppButton                               faveBtn;
    private AppText                                 priceText;
    private AppText                                 basketText;
    private AppText                                 expand;
    private AppText                                 detail;
    private CircleIndicator                         circleIndicator;
    private LinearLayout                            layout;
    private LinearLayout                            purchaseCard;
    private FrameLayout                             addFunction;
    private AppButton                               basketBtn;
    /**
     * False while the description is capped at five lines and the expand link is shown; the shared
     * click listener flips it at the end of the fade-out.
     */
    private boolean                                 expanded;
    /**
     * Links each similar product to its add button so checkAvailability can restyle the buttons
     * whenever the basket changes; fetch clears it before rebuilding the rows.
     */
    private HashMap<Product, AppClickableText>      similarButtons = new HashMap<>();
    /**
     * Mirrors the loading state passed to setRefreshing; while it is true, favorite taps by a
     * signed-in user are ignored.
     */
    private boolean                                 isRequesting;
    /**
     * Number of fixed children in the scrolling list; fetch removes only the children after this
     * index, so the title, description and section headers survive a refresh.
     */
    private int                                     baseChildCount;

    /**
     * The order is required: container() creates basketBtn through the toolbar, purchaseCard()
     * creates priceText, basketText and addFunction, and updateBasket uses all of them. Calling it
     * earlier would throw on basketBtn, because setCounter sits outside checkAvailability's try
     * block.
     */
    public ProductView(ProductActivity context) {
        super(context);
        handshake = UserInstance.getHandshake(context);
        setBackgroundResource(R.color.white);
        addView(container());
        addView(purchaseCard());
        updateBasket();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posting defers the line count check until after layout; before a layout exists a
        // TextView reports zero lines, and the expand link would never appear.
        post(new Runnable() {
            @Override
            public void run() {
                // detail is capped at five lines, so a count of five means the text filled the
                // cap, though it may fit in exactly five lines. The check runs once per attach, so
                // the listeners are installed only if the description already reaches that count
                // at that moment.
                if (detail.getLineCount() >= 5) {
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fades the description out over 200 ms, swaps the line limit in the
                            // end callback, then fades it back in, so the height change happens
                            // while the text is invisible.
                            YoYo.with(Techniques.FadeOut)
                                    .duration(200)
                                    .onEnd(new YoYo.AnimatorCallback() {
                                        @Override
                                        public void call(Animator animator) {
                                            if (!expanded) {
                                                expanded = true;
                                                expand.setVisibility(GONE);
                                                // 1000 lines serves as a practically unlimited cap
                                                // for the expanded state.
                                                detail.setMaxLines(1000);
                                            } else {
                                                expanded = false;
                                                expand.setVisibility(VISIBLE);
                                                detail.setMaxLines(5);
                                            }
                                            YoYo.with(Techniques.FadeIn).duration(200).playOn(detail);
                                        }
                                    }).playOn(detail);
                        }
                    };
                    // One listener serves both views. Because expand is hidden once expanded, the
                    // only way to collapse is to tap the description itself.
                    detail.setOnClickListener(listener);
                    expand.setOnClickListener(listener);
                    expand.setVisibility(VISIBLE);
                }
            }
        });
    }

    private View container() {
        // The coordinator holds the app bar and the scroll view, so nested scrolling in the list
        // can drive the collapse of the header.
        CoordinatorLayout frameLayout = new CoordinatorLayout(context);
        frameLayout.setLayoutParams(RelativeParams.get(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT));
        frameLayout.addView(header());
        frameLayout.addView(list());
        return frameLayout;
    }

    private View header() {
        AppBarLayout appBarLayout = new AppBarLayout(context);
        // The expanded header height is 12/16 of dimen[0]; for a value of 1080 that gives (1080 *
        // 12) / 16 = 810 pixels.
        appBarLayout.setLayoutParams(CoordinatorParams.get(CoordinatorLayout.LayoutParams.MATCH_PARENT, (int) ((dimen[0] * 12) / 16), new AppBarLayout.Behavior()));
        appBarLayout.setBackgroundResource(R.color.white);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.BaseOnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // This listener can fire before purchaseCard() has run in the constructor, so the
                // card may still be null here.
                if (purchaseCard != null) {
                    // The offset is zero when the header is fully expanded and negative while it
                    // collapses. Negating it moves the card down by half the collapsed distance:
                    // an offset of -200 becomes a translation of 100.
                    if (i < 0) {
                        i = i * -1;
                    }

                    // A zero duration applies the translation at once, so the card keeps pace with
                    // each offset change instead of lagging behind it.
                    purchaseCard.animate().setDuration(0).translationY(i * 0.5f);
                }
            }
        });
        CollapsingToolbarLayout collapsingToolbarLayout = new CollapsingToolbarLayout(context);
        collapsingToolbarLayout.setContentScrimColor(parseColor(R.color.lite));
        collapsingToolbarLayout.setScrimAnimationDuration(100);
        // The scrim color fades in once the visible header height falls below two toolbar heights
        // plus the status bar height.
        collapsingToolbarLayout.setScrimVisibleHeightTrigger(toolbar_size + toolbar_size + context.getStatusBarSize());
        AppBarLayout.LayoutParams layoutParams = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.MATCH_PARENT);
        // The header scrolls away with the content but stops at its minimum height, which keeps
        // the pinned toolbar on screen.
        layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        collapsingToolbarLayout.setLayoutParams(layoutParams);
        collapsingToolbarLayout.addView(headerContainer());
        collapsingToolbarLayout.addView(toolbar());
        appBarLayout.addView(collapsingToolbarLayout);
        return appBarLayout;
    }

    private View headerContainer() {
        FrameLayout frameLayout = new FrameLayout(context);
        CollapsingToolbarLayout.LayoutParams layoutParams = new CollapsingToolbarLayout.LayoutParams(CollapsingToolbarLayout.LayoutParams.MATCH_PARENT, CollapsingToolbarLayout.LayoutParams.MATCH_PARENT);
        // The image and badge move at parallax speed while the header collapses, unlike the pinned
        // toolbar.
        layoutParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
        frameLayout.setLayoutParams(layoutParams);
        // The slider is added before the badge because a FrameLayout draws its children in order,
        // which puts the discount badge on top of the image.
        frameLayout.addView(image());
        frameLayout.addView(percent());
        return frameLayout;
    }

    /**
     * Builds one row of the similar-products section and registers its button in similarButtons.
     * The button has no text or color until checkAvailability styles it, which fetch triggers
     * after building the rows.
     */
    private View similarItem(final Product item) {
        FrameLayout containerView = new FrameLayout(context);
        containerView.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout textContainer = new LinearLayout(context);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        // The 150 px left margin keeps the title and price clear of the add button, which sits at
        // the left edge of the same frame.
        textContainer.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{toPx(150), medium, 0, medium}, Gravity.CENTER_VERTICAL));
        textContainer.addView(itemText(item, 65403686));
        textContainer.addView(itemText(item, 651114));
        final AppClickableText button = new AppClickableText(context);
        button.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, toPx(45), new int[]{margin, margin, medium, margin}, Gravity.CENTER_VERTICAL | Gravity.LEFT));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        button.setMaxLine(1);
        button.bold();
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkAvailability sets the alpha to exactly 1 for in-stock items and to 0.9
                // otherwise, so taps on unavailable items do nothing.
                if (button.getAlpha() == 1) {
                    BasketInstance.getInstance().addToBasket(item, context);
                }
            }
        });
        containerView.addView(textContainer);
        containerView.addView(button);
        similarButtons.put(item, button);
        return containerView;
    }

    // 65403686 builds the title line, any other value the price line
    private View itemText(final Product product, int i) {
        AppText textView = new AppText(context);
        textView.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, medium, 0}));
        textView.setMaxLines(3);
        textView.setGravity(Gravity.RIGHT);
        if (i == 65403686) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textView.setTextColor(Color.BLACK);
            textView.setText(product.getProduct_title());
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            textView.setTextColor(Color.GRAY);
            textView.bold();
            // The suffix begins with a space, so indexOf(" ") never returns -1 and the spans below
            // cannot get a negative end.
            String text = context.formatPrice(product.getProduct_sell_price().intValue()) + " تومان";
            SpannableString spannableString = new SpannableString(text);
            // Both spans cover the text before the first space. When formatPrice inserts no
            // spaces, that is the whole number, shown at 16 dip in the primary color while the
            // unit word keeps 11 dip gray.
            spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, text.indexOf(" "), 0);
            spannableString.setSpan(new ForegroundColorSpan(parseColor(R.color.colorPrimaryDarkPressed)), 0, text.indexOf(" "), 0);
            textView.setText(spannableString);
        }
        return textView;
    }

    /**
     * Builds the colored banner above the similar products. The second line is shrunk from the
     * newline to the end, so the first line stays at 15 dip and the explanation shows at 11 dip.
     */
    private View similarHeader() {
        AppText textView = new AppText(context);
        if (isMaterial) textView.setElevation(tiny);
        textView.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, small}));
        textView.setBackgroundResource(R.color.colorPrimary);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.bold();
        String text = "سایز و انواع مختلف\nشما میتوانید نوع یا سایز دیگری از این محصول را انتخاب نمایید";
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new AbsoluteSizeSpan(11, true), text.indexOf("\n"), text.length(), 0);
        textView.setText(spannableString);
        textView.setPadding(medium, medium, medium, medium);
        return textView;
    }

    /**
     * Builds the discount badge in the bottom-left corner of the header image, two "big" units
     * wide and one high, with rounded corners of size margin.
     */
    private View percent() {
        AppText textView = new AppText(context);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(context.parseColor(R.color.colorAccent));
        shape.setCornerRadius(margin);
        textView.setBackgroundDrawable(shape);
        if (isMaterial) textView.setElevation(line);
        textView.setLayoutParams(FrameParams.get(big + big, big, new int[]{margin, margin, margin, margin}, Gravity.BOTTOM | Gravity.LEFT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMaxLines(1);
        textView.bold();
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // With no discount the badge is made INVISIBLE rather than GONE, so it stays in the layout
        // without being drawn. Otherwise it shows the discount number followed by a percent sign.
        if (context.product.getProduct_discount() == 0) {
            textView.setVisibility(INVISIBLE);
        } else {
            textView.setText(context.product.getProduct_discount() + "%");
        }
        return textView;
    }

    private View image() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The slider loads its photos in its own attach callback, so the list is rebuilt from
        // context.product every time it is attached to the window.
        slider = new AppSlider(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // With no poster, no photos are set and the indicator is never bound to the
                // slider.
                if (ProductView.this.context.product.getProduct_poster() != null) {
                    ArrayList<String> photos = new ArrayList<>();
                    // With null or empty slides, the poster is the single photo. Otherwise all
                    // slides are used, and the first one is dropped when there are several: slides
                    // [a, b, c] become [b, c], while [a] stays [a].
                    if (ProductView.this.context.product.getProduct_slides() == null || ProductView.this.context.product.getProduct_slides().length <= 0) {
                        photos.add(ProductView.this.context.product.getProduct_poster());
                    } else {
                        Collections.addAll(photos, ProductView.this.context.product.getProduct_slides());
                    }
                    if (photos.size() > 1) {
                        photos.remove(0);
                    }
                    setData(photos);
                    // circleIndicator is assigned later in this method than the slider is created,
                    // but this callback runs only on attach, after image() has finished, so the
                    // field is set by then.
                    ProductView.this.circleIndicator.setViewPager(ProductView.this.slider);
                }
            }
        };
        slider.setMode(AppFooter.FooterItem.STORE.ordinal());
        slider.setBackgroundResource(R.color.white);
        slider.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        slider.setExpendable(false);
        slider.setAuto(true);
        slider.setListener(new AppSlider.Listener() {
            @Override
            public void onClick(int index) {

            }
        });
        circleIndicator = new CircleIndicator(context);
        if (isMaterial) circleIndicator.setElevation(tiny);
        circleIndicator.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, 0, medium}, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        // The dots are "small" in size and spaced by "tiny". The selected dot uses the
        // previous-circle shape and the others the gray circle.
        circleIndicator.initialize(new Config.Builder()
                .width(small)
                .height(small)
                .margin(tiny)
                .animator(R.animator.scale_with_alpha)
                .animatorReverse(0)
                .drawable(R.drawable.shape_circle_previous)
                .drawableUnselected(R.drawable.shape_circle_gray)
                .build());
        frameLayout.addView(slider);
        frameLayout.addView(circleIndicator);
        return frameLayout;
    }

    private View toolbar() {
        // Builds the transparent toolbar pinned inside the collapsing layout, with a back button
        // on the right and the favorite and basket buttons on the left.
        AppToolbar toolbar = new AppToolbar(context);
        CollapsingToolbarLayout.LayoutParams toolbarLayoutParams = new CollapsingToolbarLayout.LayoutParams(CollapsingToolbarLayout.LayoutParams.MATCH_PARENT, toolbar_size);
        toolbarLayoutParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        // The top margin equal to the status bar height keeps the pinned toolbar below the status
        // bar.
        toolbarLayoutParams.topMargin = context.getStatusBarSize();
        toolbar.setLayoutParams(toolbarLayoutParams);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        AppButton button = toolbar.setBackButton(Gravity.RIGHT);
        button.setRotation(0);
        button.setImageResource(R.drawable.ic_arrow_forward_toturial);
        // A null stat or a null favorite record counts as not favorite and shows the gray outline.
        // Only an explicit true shows the filled heart.
        faveBtn = toolbar.setButton((context.product.getStat() != null && context.product.getStat().getRecord_favorite() != null && context.product.getStat().getRecord_favorite()) ? R.drawable.ic_favorite : R.drawable.ic_favorite_border_gray, Gravity.LEFT, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visitor without a user record gets the sign-in sliding view instead of a
                // favorite request.
                if (UserInstance.isEmpty(context)) {
                    context.showSliding(ViewManager.Type.SIGN);
                } else if (!isRequesting) {
                    // The icon is switched before the request to the opposite of the stored state;
                    // fetch later sets it again from the refreshed stat.
                    faveBtn.setImageResource((context.product.getStat() != null && context.product.getStat().getRecord_favorite() != null && context.product.getStat().getRecord_favorite()) ? R.drawable.ic_favorite_border_gray : R.drawable.ic_favorite);
                    context.setToFavorite(context.product);
                }
            }
        });
        basketBtn = toolbar.setButton(R.mipmap.ic_basket_product, Gravity.LEFT, new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.redirect(BasketActivity.class);
            }
        });
        // In trainer mode both toolbar actions are hidden, matching the hidden purchase card.
        if (Application.isTrainer()){
            faveBtn.setVisibility(GONE);
            basketBtn.setVisibility(GONE);
        }
        return toolbar;
    }

    private View list() {
        NestedScrollView scrollView = new NestedScrollView(context);
        // ScrollingViewBehavior places the list below the app bar and lets its scrolling collapse
        // and expand the header.
        scrollView.setLayoutParams(CoordinatorParams.get(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT, new AppBarLayout.ScrollingViewBehavior()));
        scrollView.setSmoothScrollingEnabled(true);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.setMinimumHeight((int) dimen[1]);
        // The nine views added here (title bar, separator, description header, description, expand
        // link, spacer, line, separator, specifications header) are the fixed part. baseChildCount
        // records that 9 so fetch can append and later strip everything after them.
        layout.addView(titleBar());
        layout.addView(separator());
        layout.addView(headerTv("توضیحات"));
        layout.addView(title(false));
        layout.addView(expand());
        layout.addView(space(margin));
        layout.addView(line());
        layout.addView(separator());
        layout.addView(headerTv("مشخصات"));
        baseChildCount = layout.getChildCount();
        scrollView.addView(layout);
        return scrollView;
    }

    private View line() {
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, line));
        view.setBackgroundResource(R.color.lite);
        return view;
    }

    /**
     * Builds the "more" link below the description. It stays hidden until the posted check in
     * onAttachedToWindow finds that the description fills its five-line cap.
     */
    private View expand() {
        expand = new AppText(context);
        // The ripple background is set only on material devices; elsewhere the link has no
        // background.
        if (isMaterial) expand.setBackground(context.rippleWideBackground(parseColor(R.color.colorAccent)));
        expand.setTextColor(parseColor(R.color.secondary_blue));
        expand.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        expand.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, big, new int[]{medium, 0, medium, 0}));
        expand.setVisibility(GONE);
        expand.setGravity(Gravity.CENTER);
        expand.setMaxLines(1);
        expand.setText("     بیشتر ›     ");
        return expand;
    }

    private View space(int size) {
        Space view = new Space(context);
        view.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, size));
        return view;
    }

    private View headerTv(String s) {
        AppClickableText textView = new AppClickableText(context);
        // The right margin of margin minus small offsets the circle icon set next to the text.
        textView.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, margin, margin - small, margin}, Gravity.RIGHT));
        textView.setIcon(medium, R.drawable.shape_circle_previous);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setTextColor(Color.BLACK);
        textView.setMaxLine(1);
        textView.bold();
        textView.setTextGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setText(s);
        return textView;
    }

    /**
     * Builds one specification row 55 dp tall from a Detail. The index only selects between the
     * two background calls.
     */
    private View field(Detail field, int i) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, toPx(55)));
        if (i == 0 || i % 2 == 0) {
            frameLayout.setBackgroundColor(Color.WHITE);
        } else {
            frameLayout.setBackgroundResource(R.color.white);
        }
        frameLayout.addView(fieldTv(true, field.getInfo_key()));
        frameLayout.addView(fieldTv(false, field.getInfo_val()));
        return frameLayout;
    }

    /**
     * Key and value share one row frame, both pinned to the right. The key gets a fixed 110 dp box
     * with a right margin of margin, and the value has a right margin of 110 dp plus margin, so it
     * starts just left of the key column. For example, with margin at 16 the value's right edge
     * sits 126 units from the row edge.
     */
    private View fieldTv(boolean isKey, String s) {
        AppText mTextView = new AppText(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mTextView.setMaxLines(1);
        mTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mTextView.setTextColor(isKey ? Color.BLACK : Color.DKGRAY);
        mTextView.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, isKey ? toPx(110) : FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, isKey ? margin : toPx(110) + margin, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        mTextView.setText(s);
        return mTextView;
    }

    private View separator() {
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, tiny));
        view.setBackgroundResource(R.color.white);
        return view;
    }

    /**
     * The header title has a 95 dp left margin, which leaves space for the rating bar placed at
     * the top-left of the same frame.
     */
    private View titleBar() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        frameLayout.addView(title(true));
        frameLayout.addView(rate());
        return frameLayout;
    }

    private View rate() {
        MaterialRatingBar mMaterialRatingBar = new MaterialRatingBar(context, true);
        mMaterialRatingBar.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, margin + medium, 0, 0}, Gravity.TOP | Gravity.LEFT));
        mMaterialRatingBar.setNumStars(5);
        // As an indicator, the bar displays the product rate and does not accept touches.
        mMaterialRatingBar.setIsIndicator(true);
        mMaterialRatingBar.setRating(context.product.getProduct_rate());
        return mMaterialRatingBar;
    }

    /**
     * Builds both the bold header title (up to six lines, product title set now) and the gray
     * description (capped at five lines and stored in detail). The description text is set later
     * in fetch. The five here must agree with the collapse branch and the five-line check in
     * onAttachedToWindow.
     */
    private View title(boolean isHeader) {
        AppText textView = new AppText(context);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        if (isHeader) {
            textView.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{toPx(95), margin, margin, margin}, Gravity.CENTER_VERTICAL));
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            textView.bold();
            textView.setMaxLines(6);
            textView.setText(context.product.getProduct_title());
        } else {
            textView.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, 0, margin, 0}));
            textView.setMaxLines(5);
            textView.setTextColor(Color.GRAY);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            detail = textView;
        }
        return textView;
    }

    /**
     * Builds the bottom card with the price row above the compare and add buttons. It is added to
     * the view after the container, so it draws over the bottom of the scrolling list.
     */
    private View purchaseCard() {
        purchaseCard = new LinearLayout(context);
        purchaseCard.setOrientation(LinearLayout.VERTICAL);
        if (isMaterial) purchaseCard.setElevation(medium);
        purchaseCard.setBackgroundResource(R.color.white);
        // The relative-layout params align the card to the parent's bottom edge; the header offset
        // listener then translates it from there.
        purchaseCard.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        purchaseCard.addView(priceLayout());
        purchaseCard.addView(functions());
        if (Application.isTrainer()) purchaseCard.setVisibility(GONE);
        return purchaseCard;
    }

    /**
     * The price sits at the left and the basket count at the right of the same frame. Their text
     * comes only from checkAvailability.
     */
    private View priceLayout() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, medium + small, 0, 0}));
        frameLayout.addView(price());
        frameLayout.addView(basket());
        return frameLayout;
    }

    private View basket() {
        basketText = new AppText(context);
        basketText.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{0, 0, margin, 0}, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        basketText.setEllipsize(TextUtils.TruncateAt.END);
        basketText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        basketText.setMaxLines(1);
        basketText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        basketText.setTextColor(Color.GRAY);
        basketText.bold();
        return basketText;
    }

    /**
     * Compare is added first with weight 5 and add-to-basket second with weight 8, so the spare
     * width is split 5:8. For 1300 px of spare width that gives 500 and 800.
     */
    private View functions() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(function(false));
        container.addView(function(true));
        return container;
    }

    private View function(final boolean flag) {
        final FrameLayout button = new FrameLayout(context);
        // The flag selects the add-to-basket variant (filled style, stored as addFunction) or the
        // compare variant (outlined style).
        button.setBackgroundResource(flag ? R.drawable.button_primary : R.drawable.button_primary_outline_transparent);
        AppClickableText textView = new AppClickableText(context);
        textView.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        textView.setMaxLine(1);
        textView.setText(flag ? "افزودن به سبد خرید" : "مقایسه محصول");
        textView.setTextColor(flag ? Color.WHITE : parseColor(R.color.colorPrimary));
        if (flag) {
            button.setLayoutParams(LinearParams.get(0, toPx(50), 8f, new int[]{medium, margin, margin, margin}));
            addFunction = button;
        } else {
            button.setLayoutParams(LinearParams.get(0, toPx(50), 5f, new int[]{margin, margin, medium, margin}));
        }
        textView.bold();
        button.addView(textView);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {
                    // checkAvailability sets addFunction's alpha to 0 when the product is out of
                    // stock or fully in the basket, so the hidden button ignores taps.
                    if (button.getAlpha() > 0) {
                        BasketInstance.getInstance().addToBasket(context.product, context);
                    }
                } else {
                    // The compare screen receives the product through AppInstance rather than
                    // through the redirect.
                    AppInstance.getInstance().setProduct(context.product);
                    context.redirect(CompareActivity.class);
                }
            }
        });
        return button;
    }

    private View price() {
        priceText = new AppText(context);
        priceText.setLayoutParams(FrameParams.get(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, new int[]{margin, 0, margin, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        priceText.setEllipsize(TextUtils.TruncateAt.END);
        priceText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        priceText.setMaxLines(1);
        // This later CENTER gravity replaces the LEFT gravity set two lines above.
        priceText.setGravity(Gravity.CENTER);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        priceText.bold();
        return priceText;
    }

    /**
     * Refreshes the basket counter from BasketInstance's full contents, then re-evaluates the
     * stock state of the main product and of every similar product.
     */
    public void updateBasket() {
        basketBtn.setCounter(BasketInstance.getInstance().getAll());
        checkAvailability();
    }

    @Override
    public void setRefreshing(boolean loading) {
        super.setRefreshing(loading);
        // The flag is stored after the base class handles the refresh state, so the favorite click
        // handler can check it.
        isRequesting = loading;
    }

    /**
     * Updates the purchase card and the similar-product buttons from stock and basket counts. An
     * exception thrown part-way is printed, and the remaining updates in that pass are skipped.
     */
    private void checkAvailability() {
        try {
            int few = context.product.getProduct_Few(handshake);
            // A product can be added only while stock exceeds what is already in the basket: with
            // a stock of 3, a basket count of 2 enables the button and a count of 3 disables it.
            if (few > 0 && few > BasketInstance.getInstance().getCounter(context.product)) {
                addFunction.setAlpha(1);
                // Equal price and sell price give "sell unit". Different prices give "price, two
                // spaces, sell, unit". Both amounts are truncated by intValue before formatting.
                String text = context.product.getProduct_price().equals(context.product.getProduct_sell_price()) ?
                        context.formatPrice(context.product.getProduct_sell_price().intValue()) + " تومان" :
                        context.formatPrice(context.product.getProduct_price().intValue()) + "  " + context.formatPrice(context.product.getProduct_sell_price().intValue()) + " تومان";
                SpannableString spannableString = new SpannableString(text);
                // The unit word, from its first occurrence to the end, is drawn at 14 dip.
                spannableString.setSpan(new AbsoluteSizeSpan(14, true), text.indexOf("تومان"), text.length(), 0);
                if (!context.product.getProduct_price().equals(context.product.getProduct_sell_price())) {
                    // In the discounted form, the text up to the first space is the original
                    // price. For "120,000  100,000" plus the unit word, "120,000" is drawn
                    // smaller, in dark gray and struck through.
                    spannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, text.indexOf(" "), 0);
                    spannableString.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, text.indexOf(" "), 0);
                    spannableString.setSpan(new StrikethroughSpan(), 0, text.indexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                priceText.setText(spannableString);
                priceText.setTextColor(context.parseColor(R.color.colorPrimaryDark));
            } else {
                addFunction.setAlpha(0);
                priceText.setText("ناموجود");
                priceText.setTextColor(Color.RED);
            }
            int count = BasketInstance.getInstance().getCounter(context.product);
            if (count > 0) {
                // Shows the basket count for this product; with none in the basket, the label is
                // cleared instead.
                basketText.setText(context.formatPrice(count) + " عدد از این محصول");
            } else {
                basketText.setText("");
            }
            for (Product item : similarButtons.keySet()) {
                AppClickableText button = this.similarButtons.get(item);
                if (button != null) {
                    int similarFew = item.getProduct_Few(handshake);
                    // Uses the same stock rule as the main product, but each similar button stays
                    // visible: available items get alpha 1 with the primary background, and
                    // unavailable ones get alpha 0.9, which their click check treats as disabled.
                    if (similarFew > 0 && similarFew > BasketInstance.getInstance().getCounter(item)) {
                        button.setBackgroundResource(R.color.colorPrimary);
                        button.setText("  افزودن به سبد  ");
                        button.setAlpha(1f);
                        button.setTextColor(Color.WHITE);
                    } else {
                        button.setBackgroundResource(R.color.white);
                        button.setText("ناموجود");
                        button.setAlpha(.9f);
                        button.setTextColorResource(R.color.colorAccent);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fetch() {
        // Resets the favorite icon from the current stat, which undoes the optimistic toggle if
        // the stored state did not change.
        faveBtn.setImageResource((context.product.getStat() != null && context.product.getStat().getRecord_favorite() != null && context.product.getStat().getRecord_favorite()) ? R.drawable.ic_favorite : R.drawable.ic_favorite_border_gray);
        // Removes every child after the nine fixed ones, so repeated fetches do not stack
        // duplicate rows. The map is cleared next, so it drops the buttons of removed rows.
        layout.removeViews(baseChildCount, layout.getChildCount() - baseChildCount);
        similarButtons.clear();
        if (context.product.getProduct_information() != null) {
            // Each specification row is followed by a divider line, and the row index is passed on
            // to field.
            for (int i = 0; i < context.product.getProduct_information().length; i++) {
                layout.addView(field(context.product.getProduct_information()[i], i));
                layout.addView(line());
            }
        }
        // The similar section, with its banner, is added only when at least one similar product
        // exists.
        if (context.product.getSimilar() != null && context.product.getSimilar().length > 0){
            layout.addView(similarHeader());
            for (Product item : context.product.getSimilar()) {
                layout.addView(similarItem(item));
                layout.addView(line());
            }
        }
        // The trailing space of three toolbar heights lets the last rows scroll clear of the
        // purchase card overlaid at the bottom.
        layout.addView(space(toolbar_size * 3));
        detail.setText(context.product.getProduct_description());
        // Runs last so the similar buttons just built get their text, colors and alpha, and the
        // price and counter reflect the refreshed product.
        updateBasket();
    }
}
