/*
 * Builds and binds RecyclerView rows for many list screens, picking one of twelve code-built
 * layouts from the Type given to the constructor, never from per-item view types.
 * onCreateViewHolder calls createView, which dispatches on type to a builder that nests Frame,
 * Linear, Relative and Card layouts and tags key children with the integer ids declared at the
 * top. Holder looks up every one of those ids once, so a field stays null where a layout lacks
 * that id. onBindViewHolder first sets spacer visibility in setMargins, then dispatches on type to
 * a set* method that casts list items to model classes and fills the tagged views. Click handlers
 * either store the chosen object on the shared AppInstance and then call redirect, or, depending
 * on mode, return a result and finish the activity.
 */
package branovio.adaptor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import branovio.Application;
import branovio.R;
import branovio.activity.ChatActivity;
import branovio.activity.FeedActivity;
import branovio.activity.PlayerActivity;
import branovio.activity.ProductActivity;
import branovio.activity.SelectActivity;
import branovio.activity.StoryActivity;
import branovio.activity.TrainerActivity;
import branovio.instance.AppInstance;
import branovio.instance.BasketInstance;
import branovio.instance.TrackerInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.activity.ViewManager;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppClickableText;
import branovio.lib.ui.text.AppText;
import branovio.lib.util.DateHelper;
import branovio.model.Category;
import branovio.model.CoachCategory;
import branovio.model.Doctor;
import branovio.model.Feed;
import branovio.model.FeedCategory;
import branovio.model.Handshake;
import branovio.model.History;
import branovio.model.Message;
import branovio.model.Payment;
import branovio.model.Product;
import branovio.model.Video;
import branovio.view.custom.MaterialRatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * One adapter instance serves a single Type for its whole life, because type is assigned only in
 * the constructor. Every layout is built in code, with sizes taken from the hosting BaseActivity,
 * and no XML is inflated. Showing a different kind of row therefore means creating a new adapter
 * with the other Type.
 */
@SuppressWarnings("all")
public class MainAdaptor extends RecyclerView.Adapter<MainAdaptor.Holder> {

    public static final int HEADER = 99666201;
    public static final int FOOTER = 99666202;

    /**
     * Selects both the builder in createView and the binder in onBindViewHolder. Several values
     * share one builder and one binder. FEED, FEED_LINEAR, FEED_BANNER and FEED_CATEGORY all go to
     * feedItem and setFeed, and they differ only through the type checks inside those methods.
     * VIDEO, VIDEO_FAVORITE, VIDEO_LINEAR and VIDEO_STORY follow the same pattern.
     */
    public enum Type {
        ORDER, PRODUCTS, PACKAGE, VITRINE, BASKET, COACH_VITRINE, TRAINER, FEED, FEED_CATEGORY, FEED_BANNER, VIDEO_STORY, VIDEO_FAVORITE, VIDEO, MESSAGE, TRANSACTION, SEARCH,
        FEED_LINEAR,
        VIDEO_LINEAR;
    }

    public static final int FUNCTION = 99666203;
    public static final int DETAIL = 99666204;

    /**
     * These ints are view ids. The builders assign them with setId and Holder reads them back with
     * findViewById. Within one row each id has to belong to at most one view, because findViewById
     * returns the first match in the tree and the second view would never be reached.
     */
    public static final int LAYOUT = 51484514;
    public static final int TEXT = 408636;
    public static final int TV = 654086;
    public static final int TIME = 32406666;
    public static final int FAVORITE = 651116;

    public static final int PRICE = 651114;
    public static final int SEARCH = 6481888;
    public static final int TITLE = 65403686;
    public static final int DATE = 3240008;
    public static final int ICON = 200000882;
    public static final int DESCRIPTION = 65198333;
    public static final int AVATAR = 65408636;
    public static final int IMAGE = 65402636;

    public static final int LABEL = 514514;
    public static final int TABS = 5146514;

    public static final int EDIT = 6599993;
    public static final int DELETE = 6599163;
    public static final int RADIO = 6669998;

    public static final int MINUS = 35991063;
    public static final int PLUS = 65991063;

    public static final int DISCOUNT = 659916;


    private static final int ADVERTISE = 8487247;
    public static final int CARD = 65402633;
    public static final int CLICK = 2000882;
    /**
     * Ids of the spacer views that space() creates. setMargins shows or hides them by position to
     * add gaps at list edges or between grid columns.
     */
    private static final int TOP = 50447181;
    private static final int BOTTOM = 50447182;
    private static final int LEFT = 50447183;
    private static final int RIGHT = 50447184;

    private static final int VIEWS = 65841;
    private static final int LIKES = 8818714;


    public static final int CHECK_BOX = 65413633;


    private static final int RATING = 56481;
    private static final boolean IS_BIG = true;

    /**
     * The hosting activity. It is the Context for every view, and it supplies the size values,
     * image loading, price and number formatting, and navigation. It is also the target of
     * setResult and finish when a pick completes.
     */
    private BaseActivity context;
    /**
     * Untyped item list, handed back unchanged by getList. setOrders, setBasket, setCoach and the
     * others cast each element straight to the model class their Type expects, so a mismatched
     * element throws ClassCastException at bind time. setFeed, setSearch and setCategories instead
     * test with instanceof and leave the row untouched for unknown classes.
     */
    private ArrayList list;
    private Type type;

    /**
     * Size values in pixels, copied once from the activity in the constructor. The builders use
     * them for margins, view sizes, corner radii and elevations. A change made later on the
     * activity does not reach an existing adapter.
     */
    public int big;
    /**
     * Only dimen[0] is read in this class. It is the width from which FEED_BANNER widths and the
     * 16:9 heights of FEED_LINEAR and VIDEO_LINEAR images are derived.
     */
    public float[] dimen;
    public int line;
    public int tiny;
    public int small;
    public int medium;
    public boolean isMaterial;
    public int margin;
    public int toolbar_size;

    /**
     * Read in setProduct while binding, and also inside click listeners at the moment of the
     * click, since the listeners read the field rather than a captured copy. After setMode, a
     * click on a row that is already bound follows the new mode at once. Visible state such as the
     * checker and the favorite icon only changes when the row is bound again.
     */
    private int mode;

    /**
     * Returns the field itself, so changes made through it affect what this adapter shows. They
     * appear only once the caller notifies the adapter.
     */
    public ArrayList getList() {
        return list;
    }

    /**
     * Used in setSearch and setProduct to turn a picked product into JSON for the result Intent.
     */
    public static final Gson GSON = Application.GSON;
    /**
     * Fetched once in the constructor. It is passed to getProduct_Few, whose result drives the
     * stock checks in setSearch, setBasket and setProduct.
     */
    private Handshake handshake;

    /**
     * Copies the activity's size fields at construction, so the activity must have set them before
     * any adapter is created. The handshake is also read only here.
     */
    public MainAdaptor(BaseActivity context, ArrayList list, Type type, int mode) {
        this.handshake = UserInstance.getHandshake(context);
        this.context = context;
        this.list = list;
        this.type = type;

        this.toolbar_size = context.toolbar_size;
        this.isMaterial = context.isMaterial;
        this.margin = context.margin;
        this.medium = context.medium;
        this.dimen = context.dimen;
        this.small = context.small;
        this.tiny = context.tiny;
        this.line = context.line;
        this.big = context.big;
    }

    private int toPx(int dp) {
        return context.toPx(dp);
    }

    /**
     * Does not notify the adapter. Rows already on screen keep their checker visibility and
     * favorite icon until something triggers a rebind.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Builds a fresh view tree in code for each holder the RecyclerView requests and wraps it in a
     * Holder. The Holder resolves all tagged child ids in one pass.
     */
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(createView(viewType));
    }


    /**
     * Returns the base adapter's value, which is 0 for every position. All rows therefore share
     * one recycled-holder pool, and the layout depends only on type.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Maps type to its builder. Every current Type constant has a case, so the Space default is
     * reached only if a constant is added without a matching case.
     */
    private View createView(int code) {

        switch (type) {

            case PACKAGE:
                return packageItem(code);

            case PRODUCTS:
                return productItem(code);

            case VITRINE:
            case COACH_VITRINE:
                return vitrineItem(code);

            case BASKET:
                return basketItem(code);

            case TRAINER:
                return trainerItem(code);
            case FEED_CATEGORY:
            case FEED_LINEAR:
            case FEED_BANNER:
            case FEED:
                return feedItem(code);

            case VIDEO_STORY:
                return videoStoryItm(code);

            case VIDEO_FAVORITE:
            case VIDEO_LINEAR:
            case VIDEO:
                return videoItem(code);

            case TRANSACTION:
                return transactionItem(code);

            case SEARCH:
                return searchItem(code);

            case MESSAGE:
                return messageItem(code);

            case ORDER:
                return orderItem(code);

            default:
                return new Space(context);
        }


    }

    /**
     * Order card. A FrameLayout head lays the status pill (LABEL) at the top-left over a
     * right-aligned column that holds the order number, the address and the item summary.
     * setOrders fills all four views.
     */
    private View orderItem(int code) {
        CardView cardView = new CardView(context);
        cardView.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, medium, medium, small}));
        cardView.setCardElevation(tiny);
        cardView.setRadius(medium);
        cardView.setCardBackgroundColor(-1);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(FrameParams.get(-1, -2));


        FrameLayout head = new FrameLayout(context);
        head.setLayoutParams(LinearParams.get(-1, -2));
        head.setBackgroundColor(-1);
        head.addView(orderTv(LABEL));
        head.addView(orderBox());
        layout.addView(head);

        cardView.addView(layout);
        return cardView;
    }

    private View orderBox() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setLayoutParams(FrameParams.get(-1, -2, new int[]{margin, margin, medium, margin}, Gravity.CENTER_VERTICAL));

        box.addView(orderTv(TITLE));
        box.addView(orderTv(DETAIL));
        box.addView(orderTv(DESCRIPTION));
        return box;
    }

    /**
     * Every text view here ellipsizes at the end. LABEL is a fixed 25dp-high pill in the accent
     * color with corner radius margin. TITLE allows 2 lines and DETAIL allows 10. DESCRIPTION
     * allows up to 100 lines because setOrders writes one line per product plus a blank line and
     * the total.
     */
    private View orderTv(int id) {
        AppText tv = new AppText(context);
        tv.setId(id);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        switch (id) {
            case LABEL:
                tv.setGravity(Gravity.CENTER);
                if (isMaterial) tv.setElevation(tiny);
                tv.setMaxLines(1);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                tv.setTextColor(-1);
                int highet = context.toPx(25);
                tv.setLayoutParams(FrameParams.get(-2, highet, new int[]{medium, medium, medium, medium}, Gravity.TOP | Gravity.LEFT));
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(context.parseColor(R.color.colorAccent));
                gradientDrawable.setCornerRadius(margin);
                tv.setBackgroundDrawable(gradientDrawable);
                break;
            case TITLE:
                tv.bold();
                tv.setMaxLines(2);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tv.setGravity(Gravity.RIGHT);
                tv.setTextColor(Color.DKGRAY);
                tv.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, 0, 0, small}, Gravity.RIGHT));
                break;
            case DETAIL:
                tv.setGravity(Gravity.RIGHT);
                tv.setMaxLines(10);
                tv.bold();
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tv.setTextColor(Color.GRAY);
                tv.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, 0, 0, small}, Gravity.RIGHT));
                break;
            case DESCRIPTION:
                tv.setGravity(Gravity.RIGHT);
                tv.setMaxLines(100);
                tv.bold();
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(context.parseColor(R.color.colorAccent));
                tv.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
                break;
        }
        return tv;
    }

    /**
     * Search row, toolbar_size + medium tall. Children are added in this order: a 50dp circular
     * image at the right, a text column, and then a full-size CLICK overlay. The overlay is added
     * last, so it sits on top, draws the ripple and receives the touches.
     */
    private View searchItem(int code) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(-1, toolbar_size + medium, new int[]{medium, tiny, medium, tiny}));
        if (isMaterial) layout.setElevation(1);
        layout.setBackgroundColor(-1);
        layout.addView(searchIcon());
        layout.addView(searchBox());
        layout.addView(searchClickable());
        return layout;
    }

    /**
     * TITLE is a single bold black line. Any other id, which here is only DETAIL, gets up to two
     * gray lines for the price, stock state, summary or count that setSearch writes.
     */
    private View searchTv(int id) {
        AppText tv = new AppText(context);
        tv.setLayoutParams(LinearParams.get(-1, -2));
        tv.setGravity(Gravity.RIGHT);
        tv.setId(id);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        if (id == TITLE) {
            tv.setMaxLines(1);
            tv.bold();
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tv.setTextColor(-16777216);
        } else {
            tv.setMaxLines(2);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setTextColor(Color.GRAY);

        }
        return tv;
    }

    /**
     * With material on, the elevation of medium raises this overlay above the image and text, so
     * its ripple draws over them.
     */
    private View searchClickable() {
        View layout = new View(context);
        layout.setId(CLICK);
        if (isMaterial) layout.setElevation(medium);
        layout.setBackgroundResource(context.selectableBackground());
        layout.setLayoutParams(FrameParams.get(-1, -1));
        return layout;
    }

    /**
     * The text column is right-aligned and vertically centered. Its right margin reserves the
     * image's slot.
     */
    private View searchBox() {
        // The sum matches searchIcon, which is 50dp wide with margin on each side, so the text
        // column stops exactly at the image's outer edge. For example, margin 16px and 50dp =
        // 150px gives 182px.
        int marginWidth = margin + context.toPx(50) + margin;
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setLayoutParams(FrameParams.get(-1, -2, new int[]{margin, 0, marginWidth, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        box.addView(searchTv(TITLE));
        box.addView(searchTv(DETAIL));
        return box;
    }

    private View searchIcon() {
        int size = context.toPx(50);
        ImageView image = new CircleImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setId(IMAGE);
        image.setLayoutParams(FrameParams.get(size, size, new int[]{margin, 0, margin, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        return image;
    }

    /**
     * Transaction card laid out top to bottom. First comes the status pill (LABEL, hidden unless
     * setTransaction shows it). Then a row with TITLE at the right and PRICE at the left. Last, a
     * row with the description (DETAIL) at the right and DATE at the left.
     */
    private View transactionItem(int code) {
        CardView cardView = new CardView(context);
        cardView.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, medium, margin, small}));
        cardView.setRadius(small);
        cardView.setCardBackgroundColor(-1);
        cardView.setCardElevation(tiny);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(FrameParams.get(-1, -2, new int[]{0, 0, 0, 0}));
        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(transactionTv(LABEL));
        layout.addView(transactionItemBox(true));
        layout.addView(transactionItemBox(false));
        cardView.addView(layout);

        return cardView;

    }

    /**
     * b selects the row. true holds TITLE and PRICE, with margin on top and medium below. false
     * holds DETAIL and DATE, with medium on top and margin below. This keeps the gap between the
     * two rows small and the card's outer padding larger.
     */
    private View transactionItemBox(boolean b) {
        FrameLayout box = new FrameLayout(context);
        box.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, b ? margin : medium, margin, b ? medium : margin}));
        if (b) {
            box.addView(transactionTv(TITLE));
            box.addView(transactionTv(PRICE));
        } else {
            box.addView(transactionTv(DETAIL));
            box.addView(transactionTv(DATE));
        }
        return box;
    }

    /**
     * Defaults are dark gray, one line, right gravity. Each case overrides these defaults and sets
     * its own frame position.
     */
    private View transactionTv(int id) {
        AppText tv = new AppText(context);
        tv.setTextColor(Color.DKGRAY);
        tv.setMaxLines(1);
        tv.setId(id);
        tv.setGravity(Gravity.RIGHT);
        switch (id) {
            case LABEL:
                if (isMaterial) tv.setElevation(tiny);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tv.setTextColor(-1);
                tv.bold();
                tv.setMaxLines(1);
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(LinearParams.get(-2, -2, new int[]{margin, medium, margin, small}, Gravity.LEFT));
                break;
            case DETAIL:
                // The 150dp left margin keeps a long, multi-line description clear of the DATE
                // that shares this frame at its left edge.
                tv.setLayoutParams(FrameParams.get(-1, -2, new int[]{toPx(150), 0, 0, 0}, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                tv.setMaxLines(100);
                break;
            case TITLE:
                tv.setLayoutParams(FrameParams.get(-2, -2, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tv.bold();
                break;
            case DATE:
                tv.setLayoutParams(FrameParams.get(-2, -2, new int[]{0, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                tv.setTextColor(Color.GRAY);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                break;
            case PRICE:
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                tv.setLayoutParams(FrameParams.get(-2, -2, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL | Gravity.LEFT));
                break;
        }
        return tv;
    }

    /**
     * Message card built on a RelativeLayout. An unread-style dot sits top-right, TITLE runs
     * across the top, DATE sits at the top-left, DESCRIPTION is placed below TITLE, and a
     * colorPrimary strip tiny pixels high lies below DESCRIPTION. The strip's BELOW rule points at
     * DESCRIPTION's id, so DESCRIPTION must keep that id.
     */
    private View messageItem(int code) {
        CardView cardView = new CardView(context);
        cardView.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, medium, margin, small}));
        cardView.setRadius(small);
        cardView.setCardBackgroundColor(-1);
        cardView.setCardElevation(tiny);

        View line = new View(context);
        line.setLayoutParams(RelativeParams.get(-1, tiny, new long[]{RelativeLayout.BELOW, DESCRIPTION}));
        line.setBackgroundColor(context.parseColor(R.color.colorPrimary));

        RelativeLayout parent = new RelativeLayout(context);
        parent.setLayoutParams(FrameParams.get(-1, -2));
        parent.addView(messageAlert());
        parent.addView(messageTitle(TITLE));
        parent.addView(messageTitle(DATE));
        parent.addView(messageTitle(DESCRIPTION));
        parent.addView(line);

        cardView.addView(parent);
        return cardView;
    }

    private View messageAlert() {
        int size = medium - tiny;
        ImageView alert = new ImageView(context);
        alert.setLayoutParams(RelativeParams.get(size, size, new int[]{small, small + medium + small - line, small, small}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP}));
        alert.setBackgroundResource(R.drawable.shape_circle_primary);
        if (isMaterial) {
            alert.setElevation(line);
        }
        alert.setId(IMAGE);
        return alert;
    }

    private View messageTitle(int id) {

        AppText tv = new AppText(context);
        tv.setId(id);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.RIGHT);
        switch (id) {
            case TITLE:
                tv.bold();
                tv.setMaxLines(3);
                // The 80dp left margin leaves room for the DATE view, which is aligned to the
                // parent's left edge in the same RelativeLayout.
                tv.setLayoutParams(RelativeParams.get(-1, -2, new int[]{toPx(80), medium, margin, 0}));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tv.setTextColor(0xff000000);
                break;
            case DATE:
                tv.setLayoutParams(RelativeParams.get(-2, -2, new int[]{margin, medium + tiny, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT}));
                tv.setMaxLines(1);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tv.setTextColor(Color.GRAY);
                tv.setCompoundDrawablePadding(small);
                // Date text is gray with the ic_date drawable on its left, spaced small pixels
                // from the text.
                tv.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.ic_date), null, null, null);
                break;
            case DESCRIPTION:
                // Placed BELOW TITLE, so it grows downward with the title's 1 to 3 lines.
                // setMessage linkifies it, and setLinkTextColor makes the detected links
                // accent-colored.
                tv.setLayoutParams(RelativeParams.get(-1, -2, new int[]{margin, medium, margin, margin}, new long[]{RelativeLayout.BELOW, TITLE}));
                tv.setMaxLines(300);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                tv.setTextColor(Color.DKGRAY);
                tv.setLinkTextColor(context.parseColor(R.color.colorAccent));
                break;
        }

        return tv;
    }

    /**
     * Video row. VIDEO_LINEAR builds a full-width vertical item: a top spacer above a card that
     * spans the width. The other video types build a fixed-size card followed by a right spacer in
     * a horizontal row. In both cases videoDetail is added to the outer frame and pushed below the
     * image.
     */
    private View videoItem(int code) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(-2, -2));

        LinearLayout icons = new LinearLayout(context);


        int imageWidth = toPx(135);
        int imageHeight = toPx(190);

        if (type == Type.VIDEO) {
            icons.setOrientation(LinearLayout.HORIZONTAL);
            icons.setLayoutParams(FrameParams.get(-2, -2));

            imageWidth = toPx(240);
            imageHeight = toPx(160);
        } else if (type == Type.VIDEO_LINEAR) {
            layout.setLayoutParams(LinearParams.get(-1, -2));
            icons.setOrientation(LinearLayout.VERTICAL);
            icons.setLayoutParams(FrameParams.get(-1, -2, new int[]{0, 0, 0, medium}));
        } else {
            icons.setOrientation(LinearLayout.HORIZONTAL);
            icons.setLayoutParams(FrameParams.get(-2, -2));
        }

        imageWidth = toPx(300);
        // These final values size the poster. For VIDEO_LINEAR the height is 9/16 of dimen[0]
        // minus both side margins; for example 1080 and medium 32 give (1080 - 64) * 9 / 16 =
        // 571px. The other types get 300dp x 169dp, which is close to 16:9 as well.
        imageHeight = type == Type.VIDEO_LINEAR ? (int) ((dimen[0] - medium - medium) * 9 / 16f) : toPx(169);

        CardView cardView = new CardView(context);
        if (type == Type.VIDEO_LINEAR)
            cardView.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, 0, medium, 0}, Gravity.TOP));
        else
            cardView.setLayoutParams(LinearParams.get(-2, -2, new int[]{medium, 0, 0, 0}, Gravity.TOP));
        cardView.setCardBackgroundColor(Color.DKGRAY);
        cardView.setRadius(tiny);
        cardView.setCardElevation(0);


        FrameLayout image = new FrameLayout(context);
        if (type == Type.VIDEO_LINEAR)
            image.setLayoutParams(FrameParams.get(-1, imageHeight, new int[]{medium, 0, medium, 0}));
        else
            image.setLayoutParams(FrameParams.get(imageWidth, imageHeight));
        // Order inside the poster frame matters. The image goes first, then the duration pill on
        // top of it, and the CLICK overlay last, so the overlay covers both and catches the taps.
        image.addView(videoImage());
        image.addView(videoTv(LABEL));
        image.addView(videoClick());


        // The TOP spacer is added only for VIDEO_LINEAR and the RIGHT spacer only for the other
        // types. space() creates both hidden, and setMargins shows them only at position 0.
        if (type == Type.VIDEO_LINEAR) {
            icons.addView(space(TOP));
            cardView.addView(image);
        } else cardView.addView(image);

        icons.addView(cardView);
        if (type != Type.VIDEO_LINEAR) icons.addView(space(RIGHT));

        layout.addView(icons);
        layout.addView(videoDetail(imageHeight));

        return layout;
    }

    private View videoClick() {
        View click = new View(context);
        click.setId(CLICK);

        click.setBackgroundResource(context.selectableBackground());
        click.setLayoutParams(FrameParams.get(-1, -1));

        if (isMaterial) click.setElevation(margin);
        return click;
    }

    /**
     * The parent is a FrameLayout, so children overlap. This top margin of medium + imageHeight is
     * what puts the detail under the image instead of over it. The block starts VISIBLE.
     */
    private View videoDetail(int imageHeight) {
        ViewGroup detail = new FrameLayout(context);
        detail.setLayoutParams(FrameParams.get(-1, -2, new int[]{0, medium + imageHeight, 0, 0}, Gravity.BOTTOM | Gravity.RIGHT));

        // The likes and views counters sit at the top-left of the detail frame, while the title
        // (TV) is right-aligned in the same frame.
        LinearLayout icons = new LinearLayout(context);
        icons.setOrientation(LinearLayout.HORIZONTAL);
        icons.setLayoutParams(FrameParams.get(-2, -2, Gravity.TOP | Gravity.LEFT));
        icons.addView(subVideoDetail(LIKES));
        icons.addView(subVideoDetail(VIEWS));


        detail.addView(videoTv(TV));
        detail.addView(icons);

        detail.setVisibility(View.VISIBLE);
        return detail;
    }

    /**
     * LIKES gets a right margin in VIDEO_LINEAR, and VIEWS gets a left margin in the other types,
     * so the two counters always have medium between them. The text is white with a dark gray
     * shadow. In linear mode the icon size grows by small and the text becomes bold 15dip instead
     * of 12dip.
     */
    private View subVideoDetail(int id) {
        AppClickableText view = new AppClickableText(context);
        view.setId(id);
        if (id == LIKES)
            view.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, 0, type == Type.VIDEO_LINEAR ? medium : 0, 0}));
        else
            view.setLayoutParams(LinearParams.get(-2, -2, new int[]{type == Type.VIDEO_LINEAR ? 0 : medium, 0, 0, 0}));
        view.setTextColor(-1);

        if (type == Type.VIDEO_LINEAR) {
            view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        } else {
            view.setTypeface(Typeface.SANS_SERIF);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        view.setMaxLine(1);
        view.setShadowLayer(line, line, line, Color.DKGRAY);
        view.setIcon(margin + (type == Type.VIDEO_LINEAR ? small : 0), id == LIKES ? R.drawable.ic_favorite_red : R.drawable.ic_eye);
        view.removeMargin();
        return view;
    }

    private View videoImage() {
        ImageView image = new ImageView(context);
        image.setId(IMAGE);
        image.setLayoutParams(FrameParams.get(-1, -1));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return image;
    }

    /**
     * Story bubble. The 80dp-wide column carries the CLICK id itself, so a tap on the ring or on
     * the caption triggers setVideo's listener. The RIGHT spacer after it is shown only for the
     * first item.
     */
    private View videoStoryItm(int code) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(LinearParams.get(-2, -2));
        layout.setOrientation(LinearLayout.HORIZONTAL);

        int imageSize = toPx(80);

        LinearLayout borderImage = new LinearLayout(context);
        borderImage.setId(CLICK);
        borderImage.setOrientation(LinearLayout.VERTICAL);
        borderImage.setLayoutParams(LinearParams.get(imageSize, -2, new int[]{medium, 0, small, 0}, Gravity.TOP));
        borderImage.addView(storyImage(imageSize));
        borderImage.addView(videoTv(TITLE));

        layout.addView(borderImage);
        layout.addView(space(RIGHT));

        return layout;
    }

    /**
     * Every text here is centered and ellipsized. TITLE is the caption under a story ring. LABEL
     * is a white rounded pill at the bottom-left of the poster; setVideo pads the duration with
     * three spaces on each side so the pill is wider than the text. TV is the video title inside
     * videoDetail, 15dip in linear mode and 13dip otherwise.
     */
    private View videoTv(int id) {

        AppText tv = new AppText(context);
        tv.setId(id);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);
        if (id == TITLE) {
            tv.setTextColor(Color.DKGRAY);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            tv.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, medium, 0, 0}, Gravity.CENTER_HORIZONTAL));
            tv.setMaxLines(2);
        } else if (id == LABEL) {
            if (isMaterial) {
                tv.setElevation(tiny);
            }
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(-1);
            gradientDrawable.setCornerRadius(margin);
            tv.setBackgroundDrawable(gradientDrawable);
            tv.setTextColor(Color.DKGRAY);
            tv.setLayoutParams(FrameParams.get(-2, -2, new int[]{medium, medium, medium, medium}, Gravity.BOTTOM | Gravity.LEFT));
            tv.setMaxLines(1);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            tv.setGravity(Gravity.CENTER);
        } else if (id == TV) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, type == Type.VIDEO_LINEAR ? 15 : 13);
            tv.bold();
            tv.setMaxLines(4);
            tv.setLayoutParams(FrameParams.get(-2, -2, new int[]{0, 0, 0, 0}, Gravity.RIGHT));
            tv.setTextColor(Color.DKGRAY);
        }
        return tv;
    }

    /**
     * Square frame with a transparent oval background and a white stroke tiny pixels wide. The
     * circular image inside is inset by tiny on every side, so the stroke stays visible as a ring
     * around it.
     */
    private View storyImage(int size) {

        FrameLayout story = new FrameLayout(context);
        story.setLayoutParams(LinearParams.get(size, size));

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setStroke(tiny, context.parseColor(R.color.white));
        gradientDrawable.setShape(GradientDrawable.OVAL);
        story.setBackgroundDrawable(gradientDrawable);

        CircleImageView image = new CircleImageView(context);
        image.setId(IMAGE);

        image.setLayoutParams(FrameParams.get(-1, -1, new int[]{tiny, tiny, tiny, tiny}));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        story.addView(image);
        return story;
    }

    /**
     * FEED_LINEAR stacks items vertically at full width. The other feed types lay each item out
     * horizontally with wrap-content size, to sit in a horizontally scrolling list.
     */
    private View feedItem(int code) {
        LinearLayout layout = new LinearLayout(context);
        if (type == Type.FEED_LINEAR) {
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, 0, medium, medium}));
        } else {
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(LinearParams.get(-2, -2));
        }

        if (type == Type.FEED_CATEGORY) {

            // Category tile. The frame is 80dp wide and 80dp + toolbar_size tall, which leaves
            // room under the 80dp square icon for the two-line name. The CLICK overlay covers the
            // whole tile.
            int imageSize = toPx(80);
            int totalSize = toPx(80);

            FrameLayout icons = new FrameLayout(context);
            icons.setLayoutParams(LinearParams.get(imageSize, totalSize + toolbar_size, new int[]{medium, margin + medium, 0, medium + small}));

            LinearLayout borderImage = new LinearLayout(context);
            borderImage.setLayoutParams(FrameParams.get(-1, -1, Gravity.CENTER));
            borderImage.setOrientation(LinearLayout.VERTICAL);
            borderImage.addView(feedImage(totalSize));
            borderImage.addView(feedText(TITLE));

            icons.addView(borderImage);
            icons.addView(feedClick());

            layout.addView(icons);
            layout.addView(space(RIGHT));
        } else {
            FrameLayout parent = new FrameLayout(context);

            // The default card is 290dp x 163dp. FEED_BANNER takes dimen[0] as its width and 9/16
            // of that as the image height; 1080 gives 607px. FEED_LINEAR keeps full width and
            // takes the height from dimen[0] minus both medium margins, by the same 9/16 ratio.
            int imageWidth = toPx(290);
            int imageHeight = toPx(163);

            if (type == Type.FEED_BANNER) {
                imageWidth = (int) dimen[0];
                imageHeight = (int) (imageWidth * 9 / 16f);
            } else if (type == Type.FEED_LINEAR) {
                imageHeight = (int) ((dimen[0] - medium - medium) * 9 / 16f);
            }

            // The banner frame's height wraps its content. Because feedDetail is pushed below the
            // image, the banner grows to hold the image plus the text. The other two feed types
            // fix the frame height at the image height, so their text overlays the picture.
            if (type == Type.FEED_LINEAR)
                parent.setLayoutParams(LinearParams.get(-1, imageHeight, new int[]{0, 0, 0, 0}));
            else if (type == Type.FEED_BANNER)
                parent.setLayoutParams(LinearParams.get(imageWidth, -2, new int[]{0, 0, 0, 0}));
            else
                parent.setLayoutParams(LinearParams.get(imageWidth, imageHeight, new int[]{medium, 0, 0, 0}));

            // Order matters. The image goes first, then the text block over it, then the CLICK
            // overlay, so taps anywhere on the card reach setFeed's listener.
            parent.addView(feedImage(imageHeight));
            parent.addView(feedDetail(imageHeight));
            parent.addView(feedClick());

            if (type == Type.FEED_LINEAR) layout.addView(space(TOP));
            layout.addView(parent);
            if (type != Type.FEED_LINEAR) layout.addView(space(RIGHT));
        }


        return layout;
    }

    private View feedClick() {
        View click = new View(context);
        click.setLayoutParams(FrameParams.get(-1, -1));
        if (isMaterial) click.setElevation(margin);

        click.setId(CLICK);
        click.setBackgroundResource(context.selectableBackground());
        return click;
    }

    /**
     * For FEED_BANNER the text sits below the image, pushed down by a top margin equal to
     * imageHeight, on no background. For the other types it is bottom-aligned over the image on
     * the fade background, so the white text stays legible.
     */
    private View feedDetail(int imageHeight) {
        RelativeLayout detail = new RelativeLayout(context);
        if (isMaterial) detail.setElevation(line);

        if (type == Type.FEED_BANNER)
            detail.setLayoutParams(FrameParams.get(-1, -2, new int[]{0, imageHeight, 0, 0}));
        else {
            detail.setBackgroundResource(R.color.fade);
            detail.setLayoutParams(FrameParams.get(-1, -2, Gravity.BOTTOM));
        }

        detail.addView(feedText(TITLE));
        detail.addView(feedText(DESCRIPTION));
        detail.addView(feedDate());

        return detail;
    }

    /**
     * The time stamp sits at the top-left of the text block. The banner uses a gray icon and gray
     * text on the plain background; the overlay styles use a white icon and white text on the
     * fade.
     */
    private View feedDate() {
        AppClickableText tv = new AppClickableText(context, true);
        tv.setId(TIME);
        tv.setLayoutParams(RelativeParams.get(-2, -2, new int[]{small, medium, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}));

        if (type == Type.FEED_BANNER) {
            tv.setIcon(medium, R.drawable.ic_time_gray);
            tv.setTextColor(Color.GRAY);
        } else {
            tv.setIcon(medium, R.drawable.ic_time);
            tv.setTextColor(-1);
        }
        tv.removeMargin();
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        return tv;
    }

    /**
     * Defaults are white, right-aligned, two lines, ellipsized. A FEED_CATEGORY title is centered
     * black text under the icon. Other titles are bold with an 85dp left margin, so they clear the
     * time stamp. Any non-TITLE id becomes the brief, placed BELOW TITLE. Banner text switches to
     * black and dark gray because there is no fade behind it.
     */
    private View feedText(int id) {
        AppText tv = new AppText(context);
        tv.setId(id);
        tv.setGravity(Gravity.RIGHT);
        tv.setMaxLines(2);
        tv.setTextColor(-1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        if (id == TITLE) {

            if (type == Type.FEED_CATEGORY) {
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(-16777216);
                tv.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, medium, 0, 0}, Gravity.CENTER_HORIZONTAL));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            } else {
                tv.bold();
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tv.setLayoutParams(RelativeParams.get(-1, -2, new int[]{toPx(85), small, medium, 0}));
                if (type == Type.FEED_BANNER) tv.setTextColor(-16777216);
            }

        } else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setLayoutParams(RelativeParams.get(-1, -2, new int[]{medium, 0, medium, small}, new long[]{RelativeLayout.BELOW, TITLE}));
            if (type == Type.FEED_BANNER) tv.setTextColor(Color.DKGRAY);
        }

        return tv;
    }

    /**
     * A category icon is a square of the given size, centered. The banner image is full width with
     * the computed height, pinned to the top. The other types fill the whole frame. Non-category
     * images get a dark gray background wherever the picture does not cover.
     */
    private View feedImage(int imageHeight) {

        ImageView image = new ImageView(context);
        if (type == Type.FEED_CATEGORY) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(FrameParams.get(imageHeight, imageHeight, new int[]{0, 0, 0, 0}, Gravity.CENTER_HORIZONTAL));
        } else {

            if (type == Type.FEED_BANNER)
                image.setLayoutParams(FrameParams.get(-1, imageHeight, Gravity.TOP));
            else
                image.setLayoutParams(FrameParams.get(-1, -1, Gravity.CENTER));

            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.DKGRAY);
        }
        image.setId(IMAGE);

        return image;
    }

    /**
     * Coach row. A TOP spacer, shown only at position 0, sits above a card. The card's inner
     * column carries CLICK and the ripple background, so the whole card opens the coach. The
     * column holds the 80dp header box followed by the brief (DETAIL).
     */
    private View trainerItem(int code) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(LinearParams.get(-1, -2));

        CardView cardView = new CardView(context);
        cardView.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, medium, margin, small}));
        cardView.setRadius(small);
        cardView.setCardBackgroundColor(-1);
        cardView.setCardElevation(tiny);

        LinearLayout child = new LinearLayout(context);
        child.setBackgroundResource(context.selectableBackground());
        child.setId(CLICK);
        child.setOrientation(LinearLayout.VERTICAL);
        child.setLayoutParams(FrameParams.get(-1, -2));

        child.addView(doctorMoreBox());
        child.addView(doctorMoreText(DETAIL));

        cardView.addView(child);

        layout.addView(space(TOP));
        layout.addView(cardView);
        return layout;
    }

    /**
     * Header box. The 60dp avatar sits at the right, with the name and rating column to its left
     * and the counter text (TV) at the far left. The small ICON circle is added last, so it draws
     * over the avatar's top-right corner. setCoach shows ICON or hides it with INVISIBLE according
     * to the coach's availability flag.
     */
    private View doctorMoreBox() {

        FrameLayout box = new FrameLayout(context);
        box.setLayoutParams(LinearParams.get(-1, toPx(80)));

        box.addView(doctorMoreImage());
        box.addView(doctorMoreDetail());
        box.addView(doctorMoreText(TV));

        CircleImageView circularImageView = new CircleImageView(context);
        circularImageView.setLayoutParams(FrameParams.get(medium, medium, new int[]{medium, margin, medium, medium}, Gravity.RIGHT | Gravity.TOP));
        circularImageView.setId(ICON);
        if (isMaterial) circularImageView.setElevation(medium);
        circularImageView.setBorderWidth(line);
        circularImageView.setBorderColor(-1);
        circularImageView.setBackgroundResource(R.drawable.shape_circle_green);
        circularImageView.setImageResource(R.color.secondary_green);
        box.addView(circularImageView);

        return box;
    }

    private View doctorMoreDetail() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // The 80dp right margin keeps the name and stars clear of the 60dp avatar, which has
        // medium on each side.
        linearLayout.setLayoutParams(FrameParams.get(-1, -2, new int[]{0, 0, toPx(80), 0}, Gravity.CENTER_VERTICAL));
        linearLayout.addView(doctorMoreText(TITLE));
        linearLayout.addView(doctorMoreRating());
        return linearLayout;
    }

    /**
     * Display-only five-star bar. setIsIndicator(true) stops user input, and setCoach writes the
     * rating into it.
     */
    private View doctorMoreRating() {
        MaterialRatingBar ratingBar = new MaterialRatingBar(context, true);
        ratingBar.setId(RATING);
        ratingBar.setLayoutParams(LinearParams.get(-2, -2, new int[]{medium, small, 0, medium}, Gravity.RIGHT));
        ratingBar.setIsIndicator(true);
        ratingBar.setNumStars(5);
        return ratingBar;
    }

    private View doctorMoreText(int id) {
        AppText tv = new AppText(context);
        tv.setMaxLines(2);
        tv.setId(id);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        switch (id) {
            case TITLE:
                tv.setGravity(Gravity.RIGHT);
                tv.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, 0, 0, 0}, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
                tv.setTextColor(-16777216);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tv.bold();
                break;
            case DETAIL:
                tv.setGravity(Gravity.RIGHT);
                tv.setMaxLines(3);
                tv.setLayoutParams(LinearParams.get(-1, toolbar_size + medium, new int[]{medium, 0, medium, 0}));
                tv.setTextColor(Color.DKGRAY);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                break;
            case TV:
                tv.setGravity(Gravity.CENTER);
                tv.setLayoutParams(FrameParams.get(-2, -2, new int[]{margin, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                tv.setTextColor(Color.GRAY);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                // This counter text is fixed when the view is built; setCoach never changes it.
                tv.setText("10+ مشاوره");
                break;
        }
        return tv;
    }

    private View doctorMoreImage() {
        int size = toPx(60);

        CircleImageView image = new CircleImageView(context);
        if (isMaterial) image.setElevation(tiny);
        image.setId(IMAGE);
        image.setLayoutParams(FrameParams.get(size, size, new int[]{medium, medium, medium, medium}, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        image.setBorderColor(-1);
        image.setBorderWidth(tiny);
        image.setBackgroundResource(R.drawable.shape_circle_white);
        image.setImageResource(R.color.colorPrimary);
        return image;
    }

    private View trainerTV(int id) {

        AppText tv = new AppText(context);
        tv.setId(id);
        tv.setMaxLines(1);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.RIGHT);
        if (id == TITLE) {
            tv.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, medium, medium, line}));
            tv.setTextColor(-16777216);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tv.bold();
        } else {
            tv.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, line, medium, medium}));
            tv.setTextColor(Color.GRAY);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }
        return tv;
    }

    private View trainerImage() {
        int imageWidth = (int) ((int) ((dimen[0] - (medium) * 3) / 2f));
        int imageHeight = (int) (imageWidth * 1700 / 960f);

        ImageView image = new ImageView(context);
        image.setId(IMAGE);
        image.setLayoutParams(LinearParams.get(-1, imageHeight));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return image;
    }

    /**
     * Basket row, 150dp tall. Children are added in this order: minus button, count, plus button,
     * title-and-price text, 70dp product image, delete button. The text has width 0 and weight 1,
     * so it takes whatever width the fixed-size views leave.
     */
    private View basketItem(int position) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(-1, toPx(150)));
        layout.addView(basketFunction(MINUS));
        layout.addView(basketTv(TV));
        layout.addView(basketFunction(PLUS));
        layout.addView(basketTv(DETAIL));
        layout.addView(basketImage(IMAGE));
        layout.addView(basketFunction(DELETE));
        return layout;
    }

    private View basketTv(int id) {
        AppText tv = new AppText(context);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setId(id);
        // TV shows the item count between minus and plus. Its fixed width of big keeps the buttons
        // from shifting as the number of digits changes.
        if (id == TV) {
            tv.setGravity(Gravity.CENTER);
            tv.setMaxLines(1);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tv.setTextColor(-16777216);
            tv.setLayoutParams(LinearParams.get(big, -2, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
            tv.bold();
        } else if (id == DETAIL) {
            // Five lines with 1.1 spacing fit the title plus one or two price lines built by
            // setBasket.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setLineSpacing(0f, 1.1f);
            tv.setGravity(Gravity.RIGHT);
            tv.setTextColor(Color.DKGRAY);
            tv.setMaxLines(5);
            tv.setLayoutParams(LinearParams.get(0, -2, 1, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        }
        return tv;
    }

    private View basketImage(int id) {
        int size = toPx(70);
        ImageView image = new ImageView(context);
        image.setLayoutParams(LinearParams.get(size, size, new int[]{small, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        image.setId(id);
        return image;
    }

    private View basketFunction(int id) {
        // MINUS and PLUS are big + small square; DELETE and EDIT are big square. With big 48 and
        // small 8 that gives 56px and 48px.
        int size = (id != DELETE && id != EDIT) ? big + small : big;
        AppButton tv = new AppButton(context);
        tv.setId(id);
        switch (id) {
            case MINUS:
                tv.setLayoutParams(LinearParams.get(size, size, new int[]{medium, 0, 0, 0}, Gravity.CENTER_VERTICAL));
                tv.setImageResource(R.mipmap.ic_basket_minus);
                break;
            case PLUS:
                tv.setLayoutParams(LinearParams.get(size, size, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
                tv.setImageResource(R.mipmap.ic_basket_add);
                break;
            case DELETE:
                // Delete is top-aligned with a top margin of margin. The other buttons are
                // vertically centered.
                tv.setLayoutParams(LinearParams.get(size, size, new int[]{0, margin, medium, 0}, Gravity.TOP));
                tv.setImageResource(R.mipmap.ic_basket_close);
                break;
            case EDIT:
                tv.setLayoutParams(LinearParams.get(size, size, new int[]{0, 0, medium, 0}, Gravity.CENTER_VERTICAL));
                tv.setImageResource(R.mipmap.ic_basket_edit);
                break;
        }
        tv.setScale(.7f);
        return tv;
    }

    /**
     * Grid cell for PRODUCTS. The card has weight 1 between a LEFT and a RIGHT spacer, and
     * setMargins shows one of the two according to column parity. The card's 240dp RelativeLayout
     * reuses the package* builders, which branch on type == PRODUCTS. Children: top-centered
     * image, bottom detail with title, description and price, discount pill, favorite button, and
     * the selection tick.
     */
    private View productItem(int code) {
        FrameLayout parent = new FrameLayout(context);
        parent.setLayoutParams(LinearParams.get(-1, -2));

        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.HORIZONTAL);
        items.setLayoutParams(FrameParams.get(-1, -2));

        CardView cardView = new CardView(context);
        cardView.setLayoutParams(LinearParams.get(0, -2, 1, new int[]{small, medium, small, small}));
        cardView.setCardElevation(tiny);
        cardView.setRadius(small);
        cardView.setCardBackgroundColor(-1);

        RelativeLayout child = new RelativeLayout(context);
        child.setId(CLICK);
        child.setBackgroundResource(context.selectableBackground());
        child.setLayoutParams(FrameParams.get(-1, toPx(240)));
        child.addView(packageImage());
        child.addView(packageDetail());
        child.addView(packageTV(DISCOUNT));
        child.addView(appButton(FAVORITE));
        child.addView(checker(CHECK_BOX));

        child.setClickable(true);

        cardView.addView(child);

        AppCompatImageView advertise = new AppCompatImageView(context);
        advertise.setId(ADVERTISE);
        advertise.setScaleType(ImageView.ScaleType.CENTER_CROP);
        advertise.setLayoutParams(FrameParams.get(-1, toPx(170), new int[]{0, 0, 0, 0}));
        advertise.setVisibility(View.GONE);


        items.addView(space(LEFT));
        items.addView(cardView);
        items.addView(space(RIGHT));

        parent.addView(advertise);
        parent.addView(items);

        return parent;
    }

    /**
     * Tick image centered over the card and initially GONE. setProduct shows it only for selected
     * items, in the trainer's picking mode on SelectActivity.
     */
    private View checker(int id) {
        ImageView checker = new ImageView(context);
        if (isMaterial) checker.setElevation(margin);

        checker.setLayoutParams(RelativeParams.get(big, big, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        checker.setId(id);
        checker.setImageResource(R.drawable.ic_check);
        checker.setVisibility(View.GONE);
        return checker;
    }

    /**
     * Grid cell for VITRINE and COACH_VITRINE. A 230dp RelativeLayout holds a full-size cover
     * image, with the name and count column on top of it at the bottom. Column spacing works the
     * same way as in productItem.
     */
    private View vitrineItem(int code) {
        LinearLayout parent = new LinearLayout(context);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setLayoutParams(LinearParams.get(-1, -2));

        CardView cardView = new CardView(context);
        cardView.setLayoutParams(LinearParams.get(0, -2, 1, new int[]{small, medium, small, small}));
        cardView.setCardElevation(tiny);
        cardView.setRadius(small);
        cardView.setCardBackgroundColor(-1);

        RelativeLayout child = new RelativeLayout(context);
        child.setId(CLICK);
        child.setBackgroundResource(context.selectableBackground());
        child.setLayoutParams(FrameParams.get(-1, toPx(230)));
        child.addView(vitrineImage());
        child.addView(vitrineDetail());
        child.setClickable(true);

        cardView.addView(child);


        parent.addView(space(LEFT));
        parent.addView(cardView);
        parent.addView(space(RIGHT));

        return parent;
    }

    private View vitrineFade() {
        View fade = new View(context);
        fade.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        if (isMaterial) fade.setElevation(tiny);

        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, 0x75011d35, context.parseColor(R.color.colorPrimary)});
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        fade.setBackgroundDrawable(gradientDrawable);


        return fade;
    }


    /**
     * The column sits at the bottom of the cell, with medium on the sides and below. With material
     * on, its elevation of tiny keeps it drawn above the image.
     */
    private View vitrineDetail() {
        LinearLayout detail = new LinearLayout(context);
        detail.setId(LAYOUT);
        if (isMaterial) detail.setElevation(tiny);
        detail.setOrientation(LinearLayout.VERTICAL);
        detail.setLayoutParams(RelativeParams.get(-1, -2, new int[]{medium, 0, medium, medium}, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_BOTTOM}));
        detail.addView(vitrineTv(TITLE));
        detail.addView(vitrineTv(DESCRIPTION));
        return detail;
    }

    /**
     * The title is white, bold, two lines. The description, which is the count text from
     * setCategories, is black for COACH_VITRINE and light gray otherwise.
     */
    private View vitrineTv(int id) {
        AppText tv = new AppText(context);
        tv.setId(id);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);
        if (id == DESCRIPTION) {
            tv.setLayoutParams(LinearParams.get(-1, -2));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setMaxLines(2);
            tv.setTextColor(type == Type.COACH_VITRINE ? Color.BLACK : Color.LTGRAY);
        } else if (id == TITLE) {
            tv.setLayoutParams(LinearParams.get(-1, -2));
            tv.setMaxLines(2);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            tv.setTextColor(-1);
            tv.bold();
        }
        return tv;
    }

    private View vitrineImage() {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setId(IMAGE);
        image.setLayoutParams(RelativeParams.get(-1, -1));
        return image;
    }

    /**
     * List card for PACKAGE, 150dp tall. The 90dp image is at the right and vertically centered.
     * The title and description column sits to its left. Price is at the bottom-left, the discount
     * pill at the top-left and the favorite button at the top-right.
     */
    private View packageItem(int code) {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(LinearParams.get(-1, -2));
        layout.setOrientation(LinearLayout.VERTICAL);

        CardView cardView = new CardView(context);
        cardView.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, medium, margin, small}));
        cardView.setCardElevation(tiny);
        cardView.setRadius(medium);
        cardView.setCardBackgroundColor(-1);

        RelativeLayout child = new RelativeLayout(context);
        child.setId(CLICK);
        child.setBackgroundResource(context.selectableBackground());
        child.setLayoutParams(FrameParams.get(-1, toPx(150)));
        child.addView(packageImage());
        child.addView(packageDetail());
        child.addView(packageTV(PRICE));
        child.addView(packageTV(DISCOUNT));
        child.addView(appButton(FAVORITE));

        child.setClickable(true);
        cardView.addView(child);


        layout.addView(space(TOP));
        layout.addView(cardView);

        return layout;
    }

    /**
     * Every spacer starts GONE; setMargins makes the needed ones visible per position. For FEED,
     * FEED_CATEGORY and FEED_BANNER every spacer is a horizontal gap of width margin. Otherwise,
     * TOP and BOTTOM are full-width strips of height medium, and LEFT and RIGHT are gaps of width
     * small.
     */
    private View space(int space) {
        Space space2 = new Space(context);
        space2.setId(space);
        if (type == Type.FEED || type == Type.FEED_CATEGORY || type == Type.FEED_BANNER)
            space2.setLayoutParams(LinearParams.get(margin, -2));
        else if (space == BOTTOM || space == TOP)
            space2.setLayoutParams(LinearParams.get(-1, medium));
        else
            space2.setLayoutParams(LinearParams.get(small, -2));
        space2.setVisibility(View.GONE);

        return space2;
    }

    private View packageTV(int id) {
        AppText tv = new AppText(context);
        tv.setId(id);
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        switch (id) {
            case TITLE:
                tv.setLayoutParams(LinearParams.get(-1, -2));
                tv.setMaxLines(2);
                tv.setTextColor(-16777216);
                if (type == Type.PRODUCTS) {
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                } else
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                break;
            case DESCRIPTION:
                tv.setLayoutParams(LinearParams.get(-1, -2));
                tv.setMaxLines(2);
                tv.setTextColor(Color.DKGRAY);
                if (type == Type.PRODUCTS) {
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                } else
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                break;
            // For PRODUCTS the price is centered inside the detail column, under the description.
            // For PACKAGE it is placed in the RelativeLayout at the bottom-left, because
            // packageDetail does not add it to the column.
            case PRICE:
                if (type == Type.PRODUCTS) {
                    tv.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, tiny, medium, medium}));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                } else {
                    tv.setLayoutParams(RelativeParams.get(-2, -2, new int[]{medium, 0, medium, medium}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM}));
                    tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                }
                tv.setMaxLines(1);
                tv.setTextColor(context.parseColor(R.color.colorAccent));

                break;
            case DISCOUNT:
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setColor(context.parseColor(R.color.colorAccent));
                gradientDrawable.setCornerRadius(margin);
                tv.setBackgroundDrawable(gradientDrawable);
                if (isMaterial) {
                    tv.setElevation(line);
                }
                // Pill of width big + medium and height big - medium, pinned top-left; big 48 and
                // medium 16 give 64 x 32px. setProduct hides it with INVISIBLE when the discount
                // is 0.
                tv.setLayoutParams(RelativeParams.get(big + medium, big - medium, new int[]{medium, medium, medium, medium}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                tv.setMaxLines(1);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(-1);
                break;
        }
        return tv;
    }

    /**
     * Square button of size big + medium at the top-right. It starts with the gray border heart,
     * and setProduct swaps the icon and listener according to role and mode.
     */
    private View appButton(int id) {
        int size = big + medium;
        AppButton button = new AppButton(context);
        button.setLayoutParams(RelativeParams.get(size, size, new long[]{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT}));
        button.setId(id);
        button.setScale(.65f);
        button.setImageResource(R.drawable.ic_favorite_border_gray);
        return button;
    }

    private View packageDetail() {
        LinearLayout detail = new LinearLayout(context);
        detail.setId(LAYOUT);
        detail.setOrientation(LinearLayout.VERTICAL);
        // For PRODUCTS the column is bottom-aligned with the whole width available. For PACKAGE
        // the rules place it left of the IMAGE view, so text never runs under the picture.
        if (type == Type.PRODUCTS)
            detail.setLayoutParams(RelativeParams.get(-1, -2, new int[]{0, medium, 0, 0}, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.ALIGN_PARENT_BOTTOM}));
        else
            detail.setLayoutParams(RelativeParams.get(-1, -2, new int[]{margin, 0, 0, 0}, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.LEFT_OF, IMAGE}));
        detail.addView(packageTV(TITLE));
        detail.addView(packageTV(DESCRIPTION));
        if (type == Type.PRODUCTS)
            detail.addView(packageTV(PRICE));

        return detail;
    }

    /**
     * Starts with a transparent color as its content until loadImage replaces it.
     */
    private View packageImage() {
        ImageView imageView = new ImageView(context);
        imageView.setId(IMAGE);
        imageView.setImageResource(R.color.transparent);

        if (type == Type.PRODUCTS) {
            int size = toPx(100);
            // The top margin of big + medium equals the favorite button's height, so the centered
            // product image begins below the row holding the favorite button and the discount
            // pill.
            imageView.setLayoutParams(RelativeParams.get(size, size, new int[]{margin, big + medium, margin, 0}, new long[]{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL}));
        } else {
            int size = toPx(90);
            imageView.setLayoutParams(RelativeParams.get(size, size, new int[]{margin, 0, margin, 0}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL}));
        }
        return imageView;
    }


    /**
     * Holders are recycled across positions. Each binder therefore has to set every state it ever
     * changes, in both directions: visibility, alpha, listeners and text. Otherwise a row keeps
     * state left from an earlier item. setMargins runs first so spacing is correct for the new
     * position.
     */
    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        setMargins(position, holder);
        switch (type) {
            case PACKAGE:
            case PRODUCTS:
                setProduct(holder, position);
                break;
            case VITRINE:
            case COACH_VITRINE:
                setCategories(holder, position);
                break;
            case BASKET:
                setBasket(holder, position);
                break;
            case TRAINER:
                setCoach(holder, position);
                break;
            case FEED_CATEGORY:
            case FEED_LINEAR:
            case FEED_BANNER:
            case FEED:
                setFeed(holder, position);
                break;
            case VIDEO_STORY:
            case VIDEO_FAVORITE:
            case VIDEO_LINEAR:
            case VIDEO:
                setVideo(holder, position);
                break;
            case TRANSACTION:
                setTransaction(holder, position);
                break;
            case SEARCH:
                setSearch(holder, position);
                break;
            case MESSAGE:
                setMessage(holder, position);
                break;
            case ORDER:
                setOrders(holder, position);
                break;
        }
    }

    /**
     * Order summary. The description gets one line per non-null product, made of the formatted
     * quantity, a fixed word and the product title. After a blank line comes the formatted total
     * with its unit suffix. Example: two products give "2 …A\n1 …B\n\n<total> …". The 13dip dark
     * gray span then covers only the product lines.
     */
    private void setOrders(final Holder holder, int position) {
        final Payment payment = (Payment) list.get(position);

        holder.title.setText("شماره سفارش:  " + payment.getPayment_tag());

        StringBuilder list = new StringBuilder();
        String description = " عدد ";
        // A null or empty products array adds no lines, and null entries are skipped. The newline
        // is added only between lines, so the list never starts with one.
        if (payment.getProducts() != null && payment.getProducts().length > 0) {
            for (int i = 0; i < payment.getProducts().length; i++) {
                Product product = payment.getProducts()[i];
                if (product != null) {
                    if (list.length() != 0)
                        list.append("\n");
                    list.append(context.formatPrice(product.getProduct_quantity().intValue()));
                    list.append(description);
                    list.append(product.getProduct_title());
                }
            }
        }

        list.append("\n\n").append(context.formatPrice(payment.getPayment_amount().doubleValue())).append(" تومان");

        SpannableString spannableString = new SpannableString(list.toString());
        // The span ends at the first blank line. With no products the text starts with "\n\n", the
        // index is 0 and both spans are empty, so the total keeps the view's own style.
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), 0, list.indexOf("\n\n"), 0);
        spannableString.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, list.indexOf("\n\n"), 0);

        holder.description.setText(spannableString);


        holder.detail.setText(payment.getAddressText());

        // The status text is padded with three spaces on each side to widen the accent pill around
        // it.
        holder.label.setText("   " + payment.getStatus_text() + "   ");


    }


    /**
     * Message binding. The date is hidden with INVISIBLE, not GONE, when create_at is null, so the
     * layout keeps its room. Both visibility branches are set because holders are reused. The dot
     * is hidden when message state is 1 and shown for any other value.
     */
    private void setMessage(Holder holder, int position) {
        Message message = (Message) list.get(position);
        holder.title.setText(message.getMessage_title());
        holder.description.setText(message.getMessage_body());
        if (message.getCreate_at() == null) holder.date.setVisibility(View.INVISIBLE);
        else {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(DateHelper.format(message.getCreate_at()));
        }
        holder.image.setVisibility(message.getMessage_state() == 1 ? View.GONE : View.VISIBLE);
        // Linkify runs on the text set just above, so it must come after setText. Any Throwable is
        // caught and printed, so a linkify failure leaves the plain text shown and does not break
        // binding.
        try {

            Linkify.addLinks(holder.description, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            Linkify.addLinks(holder.description, Linkify.ALL);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * The title comes from record_type when the user is a trainer, and from payment_type
     * otherwise. The status pill is hidden first and shown again only for payment type 3. There
     * its color and text follow order_state 0, 1 or 2, on a rounded drawable with corner radius
     * medium.
     */
    private void setTransaction(final Holder holder, int position) {
        final Payment payment = (Payment) list.get(position);
        holder.label.setVisibility(View.GONE);


        if (Application.isTrainer()) {
            switch (payment.getRecord_type()) {
                case 0:
                    holder.title.setText("خرید بسته مشاوره");
                    break;
                case 1:
                    holder.title.setText("کمیسیون خرید محصول");
                    break;
            }
        } else {
            switch (payment.getPayment_type()) {
                case 1:
                    holder.title.setText("مشاوره");
                    break;

                case 0:
                    holder.title.setText("اعتبار");
                    break;
                case 2:
                    holder.title.setText("اشتراک");
                    break;
                case 3:
                    holder.title.setText("فروشگاه");
                    holder.label.setVisibility(View.VISIBLE);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setCornerRadius(medium);

                    switch (payment.getOrder_state()) {
                        case 1:
                            drawable.setColor(context.parseColor(R.color.secondary_orange));
                            holder.label.setText("    درخواست پردازش شد    ");
                            break;
                        case 2:
                            drawable.setColor(context.parseColor(R.color.secondary_green));
                            holder.label.setText("    درخواست شما ارسال شد    ");
                            break;
                        case 0:
                            drawable.setColor(context.parseColor(R.color.speech_bubble_agent));
                            holder.label.setText("    درخواست ثبت شد    ");
                            break;
                    }
                    holder.label.setBackgroundDrawable(drawable);
                    break;

            }

        }


        holder.detail.setText(payment.getPayment_description());
        holder.date.setText(DateHelper.format(payment.getCreate_at(), true));

        // A trainer sees record_benefit, and anyone else sees payment_amount. A negative value is
        // shown without its sign; for example -25000 becomes 25000 before formatting.
        double price = Application.isTrainer() ? payment.getRecord_benefit() : payment.getPayment_amount();

        if (price < 0) price *= -1;

        String price_text = context.formatPrice(price) + " تومان";

        SpannableString spannableString = new SpannableString(price_text);
        // The span runs from 0 to the first space, which is the end of the formatted number. That
        // enlarges only the number to 17dip and leaves the unit suffix at the view's size.
        spannableString.setSpan(new AbsoluteSizeSpan(17, true), 0, price_text.indexOf(" "), 0);


        // Non-trainer payments of a type other than 0 are colored with the accent. Payment type 0,
        // and every trainer record, are colored green.
        if (!Application.isTrainer() && payment.getPayment_type() != 0)
            spannableString.setSpan(new ForegroundColorSpan(context.parseColor(R.color.colorAccent)), 0, price_text.indexOf(" "), 0);
        else
            spannableString.setSpan(new ForegroundColorSpan(context.parseColor(R.color.secondary_green)), 0, price_text.indexOf(" "), 0);
        holder.price.setText(spannableString);

    }

    /**
     * Coach row. Name, brief and rating are filled from the Doctor, and ICON is shown or kept
     * invisible by availability. On click the coach is stored on AppInstance first, and only then
     * is TrainerActivity opened.
     */
    private void setCoach(final Holder holder, int position) {
        final Doctor coach = (Doctor) list.get(position);
        holder.title.setText(coach.getDoctor_name());
        holder.detail.setText(coach.getDoctor_brief());
        holder.ratingBar.setRating(coach.getDoctor_rate());
        if (holder.icon != null)
            holder.icon.setVisibility(coach.getDoctor_availability() ? View.VISIBLE : View.INVISIBLE);

        context.loadImage(coach.getDoctor_avatar(), holder.image);
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstance.getInstance().setCoach(coach);
                context.redirect(TrainerActivity.class);
            }
        });


    }

    /**
     * VIDEO_STORY rows have only a caption and an image, so just the title is set there. The other
     * video layouts get the padded duration pill, formatted like and view counts, and the title. A
     * click stores the video and opens StoryActivity when the video is a story or the list is a
     * story row; otherwise it opens PlayerActivity.
     */
    private void setVideo(final Holder holder, int position) {
        final Video video = (Video) list.get(position);
        if (type != Type.VIDEO_STORY) {
            holder.label.setText("   " + video.getMedia_duration() + "   ");
            holder.likes.setText(context.formatNumbers(video.getMedia_favorites()));
            holder.views.setText(context.formatNumbers(video.getMedia_views()));
            holder.tv.setText(video.getMedia_title());
        } else
            holder.title.setText(video.getMedia_title());


        context.loadImage(video.getMedia_poster(), holder.image);

        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstance.getInstance().setVideo(video);
                if (video.isStory() || type == Type.VIDEO_STORY) context.redirect(StoryActivity.class);
                else context.redirect(PlayerActivity.class);

            }
        });
    }

    /**
     * Items are told apart with instanceof. A FeedCategory fills the name and icon; on click it
     * stores the category and the FEED list type, tracks the event, then opens SelectActivity. A
     * Feed fills the formatted date, poster, title and brief and opens FeedActivity. Any other
     * class leaves the recycled row's old content in place.
     */
    private void setFeed(final Holder holder, int position) {
        final Object object = list.get(position);
        if (object instanceof FeedCategory) {
            holder.title.setText(((FeedCategory) object).getCategory_name());
            context.loadImage(((FeedCategory) object).getCategory_icon(), holder.image);

            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().setListObject(object);
                    AppInstance.getInstance().setListType(SelectActivity.Type.FEED);
                    TrackerInstance.track(TrackerInstance.TrackType.CATEGORY_NEWS, ((FeedCategory) object).getCategory_name());
                    context.redirect(SelectActivity.class);
                }
            });
        } else if (object instanceof Feed) {
            holder.time.setText(DateHelper.format(((Feed) object).getCreate_at(), true));
            context.loadImage(((Feed) object).getBlog_poster(), holder.image);
            holder.title.setText(((Feed) object).getBlog_title());
            holder.description.setText(((Feed) object).getBlog_brief());

            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().setFeed((Feed) object);
                    context.redirect(FeedActivity.class);
                }
            });
        }
    }

    /**
     * Mixed search results. Each model class fills title, detail and image in its own way and sets
     * its own click target: Product, Feed, Video, Doctor, or History for chat. An element of any
     * other class is not bound.
     */
    private void setSearch(final Holder holder, int position) {
        final Object object = list.get(position);

        if (object instanceof Product) {
            final Product pro = (Product) object;
            holder.title.setText(pro.getProduct_title());



            int few = pro.getProduct_Few(handshake);

            // For non-trainers the red stock label replaces the price when getProduct_Few returns
            // 0 or less and the basket count is at least that value. Trainers always see the
            // price.
            if (!Application.isTrainer() && few <= 0 && few <= BasketInstance.getInstance().getCounter(pro)) {
                SpannableString spannableString = new SpannableString("ناموجود");
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
                holder.detail.setText(spannableString);
            } else {
                String price = "قیمت: " + context.formatPrice(pro.getProduct_sell_price().intValue()) + " تومان";
                SpannableString spannableString = new SpannableString(price);
                // The accent color covers the text from just after the colon up to the start of
                // the unit suffix, which is the formatted price with its surrounding spaces.
                spannableString.setSpan(new ForegroundColorSpan(context.parseColor(R.color.colorAccent)), price.indexOf(":") + 1, price.indexOf("تومان"), 0);
                holder.detail.setText(spannableString);
            }

            context.loadImage(pro.getProduct_cover(), holder.image, R.mipmap.sample_product);

            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside picking mode, a non-trainer opens the product page. Otherwise the
                    // product is wrapped in a one-element array, serialized with GSON into the
                    // Intent's action string, and returned with RESULT_OK before the activity
                    // finishes.
                    if (mode != 5859 && !Application.isTrainer()) {
                        AppInstance.getInstance().setProduct(pro);
                        context.redirect(ProductActivity.class);
                    } else {
                        context.setResult(Activity.RESULT_OK, new Intent(GSON.toJson(new Product[]{pro})));
                        context.finish();
                    }
                }
            });
        } else if (object instanceof Feed) {
            final Feed pro = (Feed) object;
            holder.title.setText(pro.getBlog_title());
            holder.detail.setText(pro.getBlog_brief());
            context.loadImage(pro.getBlog_poster(), holder.image);

            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().setFeed(pro);
                    context.redirect(FeedActivity.class);
                }
            });
        } else if (object instanceof Video) {
            final Video pro = (Video) object;
            holder.title.setText(pro.getMedia_title());

            String price = "مدت زمان: " + pro.getMedia_duration();
            SpannableString spannableString = new SpannableString(price);
            spannableString.setSpan(new ForegroundColorSpan(context.parseColor(R.color.colorAccent)), price.indexOf(":") + 1, price.length(), 0);
            holder.detail.setText(spannableString);

            context.loadImage(pro.getMedia_cover(), holder.image);
            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().setVideo(pro);
                    if (pro.isStory()) context.redirect(StoryActivity.class);
                    else context.redirect(PlayerActivity.class);

                }
            });
        } else if (object instanceof Doctor) {
            final Doctor pro = (Doctor) object;
            holder.title.setText(pro.getDoctor_name());
            holder.detail.setText(pro.getDoctor_clinic());
            context.loadImage(pro.getDoctor_avatar(), holder.image);

            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().setCoach(pro);
                    context.redirect(TrainerActivity.class);

                }
            });
        } else if (object instanceof History) {
            final History pro = (History) object;
            holder.title.setText(pro.getUser().getUsername());
            // The detail shows the formatted record count followed by a fixed suffix. The avatar
            // falls back to the avatar_male mipmap.
            holder.detail.setText(context.formatPrice(pro.getRecord_count().longValue()) + " پیام ارسال شده");
            context.loadImage(pro.getUser().getUser_avatar(), holder.image, R.mipmap.avatar_male);

            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().setHistory(pro);
                    context.redirect(ChatActivity.class);

                }
            });
        }
    }

    /**
     * Basket row. The text is the title, a newline, then the sell price with its unit. When price
     * and sell price differ, a second line adds the original price with its unit. The count
     * between the buttons is the basket counter for this product.
     */
    private void setBasket(final Holder holder, int position) {
        final Product product = (Product) list.get(position);

        String priceText;

        if (product.getProduct_price().equals(product.getProduct_sell_price())) {
            priceText = context.formatPrice(product.getProduct_sell_price().intValue()) + " تومان";
        } else {
            priceText = context.formatPrice(product.getProduct_sell_price().intValue()) + " تومان\n" + context.formatPrice(product.getProduct_price().intValue()) + " تومان";
        }

        String text = product.getProduct_title() + "\n" + priceText;
        SpannableString spannableString = new SpannableString(text);
        // With a 3-character title the first span covers indexes 0 to 4, the title plus its
        // newline. The second span runs from 4 to 4 plus the length of the first formatted number.
        // Together they size the title and the sell price at 14dip and leave the unit suffix at
        // the default size.
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), 0, product.getProduct_title().length() + 1, 0);
        spannableString.setSpan(new AbsoluteSizeSpan(14, true), product.getProduct_title().length() + 1, product.getProduct_title().length() + 1 + priceText.indexOf(" تومان"), 0);
        // The accent color starts at the newline after the title and runs to the end. It covers
        // every price line.
        spannableString.setSpan(new ForegroundColorSpan(context.parseColor(R.color.colorAccent)), text.indexOf("\n"), text.length(), 0);
        if (!product.getProduct_price().equals(product.getProduct_sell_price())) {
            // priceText.indexOf("\n") is the newline inside priceText. Offsetting it by title
            // length + 1 gives that newline's position in the full text, so the gray color and the
            // strikethrough cover only the original-price line.
            spannableString.setSpan(new ForegroundColorSpan(Color.DKGRAY), product.getProduct_title().length() + 1 + priceText.indexOf("\n"), text.length(), 0);
            spannableString.setSpan(new StrikethroughSpan(), product.getProduct_title().length() + 1 + priceText.indexOf("\n"), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.detail.setText(spannableString);
        holder.tv.setText(context.formatPrice(BasketInstance.getInstance().getCounter(product)));

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasketInstance.getInstance().removeFromBasket(product, context);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasketInstance.getInstance().removeAllFromBasket(product, context);
            }
        });

        int few = product.getProduct_Few(handshake);


        // Plus is enabled only while getProduct_Few is positive and above the current basket
        // count; for example few 3 with count 2 enables it, and count 3 disables it. Otherwise the
        // button becomes fully transparent and gets a no-op listener. That listener replaces the
        // add listener a recycled holder may still carry.
        if (few > 0 && few > BasketInstance.getInstance().getCounter(product)) {
            holder.plus.setAlpha(1);
            holder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasketInstance.getInstance().addToBasket(product, context);
                }
            });
        } else {
            holder.plus.setAlpha(0);
            holder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        context.loadImage(product.getProduct_cover(), holder.image, R.mipmap.sample_product);


    }


    /**
     * Product and package binding. It fills the title, clears the description, and sets the
     * discount pill, the selection tick, the click behavior, the price or stock label, the
     * favorite button and the cover image. Every view is set in both directions because holders
     * are recycled.
     */
    private void setProduct(final Holder holder, final int position) {
        final Product package_item = (Product) list.get(position);
        holder.title.setText(package_item.getProduct_title());

        holder.description.setText("");

        // Discount 0 hides the pill with INVISIBLE; any other value shows it as the number
        // followed by "%".
        if (package_item.getProduct_discount() == 0) {
            holder.discount.setVisibility(View.INVISIBLE);
        } else {
            holder.discount.setVisibility(View.VISIBLE);
            holder.discount.setText(package_item.getProduct_discount() + "%");
        }


        // mode 5859: the list was opened to pick products
        if (holder.checker != null) {
            if (context instanceof SelectActivity && mode == 5859 && Application.isTrainer()) {
                if (package_item.isSelected()) holder.checker.setVisibility(View.VISIBLE);
                else holder.checker.setVisibility(View.GONE);
            } else
                holder.checker.setVisibility(View.GONE);
        }


        holder.click.setVisibility(View.VISIBLE);
        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Click routing, checked in this order. First, a trainer on SelectActivity outside
                // mode 5859 opens the product. Second, a trainer on SelectActivity in mode 5859
                // toggles selection, rebinds this row so the tick follows, and asks the activity
                // to recount. Third, anyone else in mode 5859 returns the product as JSON and
                // finishes. Otherwise the product page opens.
                if (Application.isTrainer() && (context instanceof SelectActivity) && mode != 5859) {
                    AppInstance.getInstance().setProduct(package_item);
                    context.redirect(ProductActivity.class);
                } else if ((context instanceof SelectActivity) && mode == 5859 && Application.isTrainer()) {
                    package_item.setSelected(!package_item.isSelected());
                    notifyItemChanged(list.indexOf(package_item));
                    ((SelectActivity) context).calculateItems();
                } else if (mode == 5859) {
                    context.setResult(Activity.RESULT_OK, new Intent(GSON.toJson(package_item)));
                    context.finish();
                } else {
                    AppInstance.getInstance().setProduct(package_item);
                    context.redirect(ProductActivity.class);
                }
            }
        });

        String priceText;

        // When price and sell price differ, the text is the original price, two spaces, the sell
        // price and the unit suffix. indexOf(" ") then marks the end of the original price, and
        // the later spans shrink it, gray it and strike it through.
        if (package_item.getProduct_price().equals(package_item.getProduct_sell_price())) {
            priceText = context.formatPrice(package_item.getProduct_sell_price().intValue()) + " تومان";
        } else {
            priceText = context.formatPrice(package_item.getProduct_price().intValue()) + "  " + context.formatPrice(package_item.getProduct_sell_price().intValue()) + " تومان";
        }

        SpannableString spannableString;
        int few = package_item.getProduct_Few(handshake);

        // The same stock rule as in setSearch. For non-trainers, a result of 0 or less from
        // getProduct_Few that does not exceed the basket count shows the red stock label instead
        // of the price.
        if (!Application.isTrainer() && few <= 0 && few <= BasketInstance.getInstance().getCounter(package_item)) {
            spannableString = new SpannableString("ناموجود");
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
        } else {
            spannableString = new SpannableString(priceText);
            // The unit suffix is sized 12dip in PRODUCTS cells and 13dip in PACKAGE cards. When
            // discounted, the original price is sized 10dip and 11dip respectively.
            if (type == Type.PRODUCTS) {

                spannableString.setSpan(new AbsoluteSizeSpan(12, true), priceText.indexOf("تومان"), priceText.length(), 0);
                if (!package_item.getProduct_price().equals(package_item.getProduct_sell_price()))
                    spannableString.setSpan(new AbsoluteSizeSpan(10, true), 0, priceText.indexOf(" "), 0);
            } else {
                spannableString.setSpan(new AbsoluteSizeSpan(13, true), priceText.indexOf("تومان"), priceText.length(), 0);
                if (!package_item.getProduct_price().equals(package_item.getProduct_sell_price()))
                    spannableString.setSpan(new AbsoluteSizeSpan(11, true), 0, priceText.indexOf(" "), 0);
            }
            if (!package_item.getProduct_price().equals(package_item.getProduct_sell_price())) {
                spannableString.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, priceText.indexOf(" "), 0);
                spannableString.setSpan(new StrikethroughSpan(), 0, priceText.indexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        holder.price.setText(spannableString);


        // For trainers the corner button is always shown. In mode 5859 it opens the product page,
        // because a plain click toggles selection there. Otherwise it shows a red close icon and
        // passes the product to the activity's listFunction. Non-trainers in mode 5859 get no
        // button at all.
        if (Application.isTrainer()) {
            holder.favorite.setVisibility(View.VISIBLE);
            if (mode == 5859) {
                ((AppButton) holder.favorite).setImageResource(R.drawable.ic_open);
                holder.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppInstance.getInstance().setProduct(package_item);
                        context.redirect(ProductActivity.class);
                    }
                });
            } else {
                ((AppButton) holder.favorite).setImageResource(R.drawable.ic_close_red);
                holder.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.listFunction(package_item);
                    }
                });
            }
        } else {
            if (mode == 5859) {
                holder.favorite.setVisibility(View.GONE);
            } else {
                holder.favorite.setVisibility(View.VISIBLE);

                // The filled heart shows only when the product's stat exists and its favorite flag
                // is true. A missing stat or a null flag counts as not favorite.
                if (package_item.getStat() != null && package_item.getStat().getRecord_favorite() != null && package_item.getStat().getRecord_favorite()) {
                    ((AppButton) holder.favorite).setImageResource(R.drawable.ic_favorite);
                } else {
                    ((AppButton) holder.favorite).setImageResource(R.drawable.ic_favorite_border_gray);
                }

                holder.favorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A user who is not signed in gets the sign-in sheet and nothing else.
                        // Otherwise the icon flips at once, based on the current flag, before the
                        // request runs. setFavorite updates the flag only after the server
                        // answers.
                        if (UserInstance.isEmpty(context))
                            context.showSliding(ViewManager.Type.SIGN);
                        else {
                            ((AppButton) v).setImageResource(package_item.getStat() != null && package_item.getStat().getRecord_favorite() != null && package_item.getStat().getRecord_favorite() ? R.drawable.ic_favorite_border_gray : R.drawable.ic_favorite);
                            setFavorite(package_item);
                        }
                    }
                });
            }
        }

        context.loadImage(package_item.getProduct_cover(), holder.image, R.mipmap.sample_product);


    }

    /**
     * Category grid binding. A CoachCategory shows its icon and a fixed count text; its click
     * stores the TRAINER list type and the category, tracks the event, and opens SelectActivity. A
     * Category shows its cover (sample_category fallback) and its child count with a suffix, and
     * opens the CATEGORY list the same way.
     */
    private void setCategories(final Holder holder, int position) {
        final Object object = list.get(position);
        if (object instanceof CoachCategory) {
            final CoachCategory category = (CoachCategory) object;
            context.loadImage(category.getCategory_icon(), holder.image);
            holder.title.setText(category.getCategory_name());
            holder.description.setText("0 پزشک");

            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().setListType(SelectActivity.Type.TRAINER);
                    AppInstance.getInstance().setListObject(category);
                    TrackerInstance.track(TrackerInstance.TrackType.CATEGORY_COACH, category.getCategory_name());
                    context.redirect(SelectActivity.class);
                }
            });
        } else if (object instanceof Category) {
            final Category category = (Category) object;
            context.loadImage(category.getCategory_cover(), holder.image, R.mipmap.sample_category);
            holder.title.setText(category.getCategory_name());
            holder.description.setText(category.getChildrenSize() + " محصول");

            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppInstance.getInstance().setListType(SelectActivity.Type.CATEGORY);
                    AppInstance.getInstance().setListObject(category);
                    TrackerInstance.track(TrackerInstance.TrackType.CATEGORY_SHOP, category.getCategory_name());
                    context.redirect(SelectActivity.class);
                }
            });
        }
    }

    /**
     * Shows the spacers each position needs; every spacer starts GONE from space(). For grid
     * types, even positions show the left gap and odd positions the right gap; for example
     * position 4 shows left and position 5 shows right. Linear and package lists show the top gap
     * only at position 0. Horizontal video and feed rows show the right gap only at position 0,
     * and banners never show it.
     */
    private void setMargins(int position, Holder holder) {
        switch (type) {

            case PRODUCTS:
            case VITRINE:
            case COACH_VITRINE:
                if (position % 2 == 0) {
                    holder.space_left.setVisibility(View.VISIBLE);
                    holder.space_right.setVisibility(View.GONE);
                } else {
                    holder.space_left.setVisibility(View.GONE);
                    holder.space_right.setVisibility(View.VISIBLE);
                }
                break;
            case VIDEO_LINEAR:
            case FEED_LINEAR:
            case TRAINER:
            case PACKAGE:
                holder.space_top.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                break;
            case VIDEO_STORY:
            case VIDEO_FAVORITE:
            case VIDEO:
                holder.space_right.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                break;
            case FEED_BANNER:
                holder.space_right.setVisibility(View.GONE);
                break;
            case FEED_CATEGORY:
            case FEED:
                holder.space_right.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                break;
        }

    }

    /**
     * Sends a favorite toggle for the product. The request body is a new Product that carries only
     * the id. On success the stat object is created if missing and its flag flipped: null or false
     * becomes true, true becomes false. The activity's listFunction is then called, and a local
     * broadcast with action "BaseActivity.BASKET" is sent.
     */
    private void setFavorite(final Product product) {
        final Product pro = new Product();
        pro.setProduct_id(product.getProduct_id());

        context.oracle().setFavoriteProduct(new ResultInterface() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onResult(String result) {
                if (product.getStat() == null) product.setStat(new Product());

                product.getStat().setRecord_favorite(product.getStat().getRecord_favorite() == null || !product.getStat().getRecord_favorite());

                context.listFunction(product);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("BaseActivity.BASKET"));
            }

            // The callback itself is passed to showError and showConnection. onRetry reissues the
            // whole request for the same product by calling setFavorite again.
            @Override
            public void onError(String error) {
                context.showError(this, error);

            }

            @Override
            public void onConnection() {
                context.showConnection(this);
            }

            @Override
            public void onRetry() {
                setFavorite(product);
            }
        }, pro);
    }

    /**
     * Resolves every tagged id once per created view. Any id missing from the row's layout leaves
     * its field null, and each binder touches only the fields its Type's builder created. Typed
     * fields such as AppButton and AppClickableText rely on those builders putting views of that
     * class under the matching id.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        Space space_top, space_bottom, space_left, space_right;
        View click, favorite, icon;
        ImageView image, advertise, checker;
        TextView title, detail, description, price, tv, label, discount;
        AppButton minus, plus, delete, edit;
        AppClickableText time, views, likes;
        TextView date;

        RatingBar ratingBar;

        public Holder(View itemView) {
            super(itemView);
            space_bottom = itemView.findViewById(BOTTOM);
            space_right = itemView.findViewById(RIGHT);
            space_left = itemView.findViewById(LEFT);
            space_top = itemView.findViewById(TOP);
            click = itemView.findViewById(CLICK);
            favorite = itemView.findViewById(FAVORITE);
            advertise = itemView.findViewById(ADVERTISE);
            image = itemView.findViewById(IMAGE);


            checker = itemView.findViewById(CHECK_BOX);
            title = itemView.findViewById(TITLE);
            description = itemView.findViewById(DESCRIPTION);
            price = itemView.findViewById(PRICE);
            discount = itemView.findViewById(DISCOUNT);
            tv = itemView.findViewById(TV);
            detail = itemView.findViewById(DETAIL);
            label = itemView.findViewById(LABEL);
            icon = itemView.findViewById(ICON);
            minus = itemView.findViewById(MINUS);
            plus = itemView.findViewById(PLUS);
            delete = itemView.findViewById(DELETE);
            edit = itemView.findViewById(EDIT);
            time = itemView.findViewById(TIME);
            views = itemView.findViewById(VIEWS);
            likes = itemView.findViewById(LIKES);
            date = itemView.findViewById(DATE);
            ratingBar = itemView.findViewById(RATING);
        }
    }


}
