/*
 * Builds a chat screen entirely in code. It has a toolbar showing the contact and their
 * last-activity text, a horizontal strip of subscription packs, a reversed RecyclerView of
 * messages, and a bottom bar with send, emoji and dashboard or attach buttons around an
 * emoji-capable input. Messages arrive through the two addToStack overloads. These append to one
 * shared list that the ChatAdaptor also holds, and refreshList then sorts that list in place
 * newest-first and notifies the adaptor. A search header, opened and closed by setSearchDialog,
 * matches message text against the same list and steps a cursor through the matches with two arrow
 * buttons. fetch fills the pack strip and updateUser sets the title, and both rely on views the
 * constructor has already created.
 */
package branovio.view;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vanniktech.emoji.EmojiEditText;
import com.vanniktech.emoji.EmojiImageView;
import com.vanniktech.emoji.EmojiPopup;
import com.vanniktech.emoji.emoji.Emoji;
import com.vanniktech.emoji.listeners.OnEmojiClickListener;

import branovio.Application;
import branovio.R;
import branovio.activity.ChatActivity;
import branovio.adaptor.ChatAdaptor;
import branovio.instance.UserInstance;
import branovio.lib.BaseView;
import branovio.lib.activity.ViewManager;
import branovio.lib.oracle.interfaces.ResultClass;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppSwipeRefresh;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.params.ToolbarParams;
import branovio.lib.ui.text.AppEditText;
import branovio.lib.ui.text.AppText;
import branovio.model.Chat;
import branovio.model.SubscriptionPack;
import branovio.view.drag.DashboardView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Because BaseView is parameterised by ChatActivity, the inherited context is used directly for
 * activity members such as history, doctor, customer, sendMessage and showSliding. Sizes like
 * toolbar_size, small, medium, big, margin and dimen, and the isMaterial flag, come from the base
 * class too.
 */
public class ChatView extends BaseView<ChatActivity> {

    /**
     * Milliseconds used for the search reveal or fade, for the title fade-in, and as the delay
     * before search cleanup runs. The cleanup delay therefore matches the animation length.
     */
    private static final long ANIM = 500;
    private AppSwipeRefresh refresh;
    /**
     * SEND, EMOJI and DASHBOARD serve both as switch keys in function() and as the view ids of the
     * bottom-bar buttons. The RelativeLayout rules in function() and inputText() use them as
     * anchors, so the three values must stay distinct.
     */
    private static final int SEND = 8141957;
    private static final int EMOJI = 8141874;
    private static final int DASHBOARD = 774144;
    /**
     * The same instance is handed to ChatAdaptor, so every change is made in place (add, sort,
     * clear, addAll). Reassigning this field after construction would leave the adaptor showing
     * the old list.
     */
    public ArrayList<Chat> list = new ArrayList<>();
    private EmojiPopup emojiPopup;
    private LinearLayoutManager manager;
    private ChatAdaptor adaptor;
    private RecyclerView recyclerView;
    private AppEditText input;
    /**
     * searchInProgress blocks new toggles while an animation runs. searchInShow holds the state
     * the search header is moving to and is set as soon as a toggle starts.
     */
    private boolean searchInProgress, searchInShow;
    /**
     * Field initialisers run after super(context), so the base-class sizes are already set here.
     * cy and cx are the circular-reveal centre: half the toolbar height and half of dimen[0]. For
     * example, a 112 px toolbar and dimen[0] of 1080 give cy 56 and cx 540.
     */
    private int cy = (int) ((float) toolbar_size * 1.0f / 2);
    private int cx = (int) ((float) dimen[0] * 1.0f / 2);
    private FrameLayout searchLayout;
    /**
     * The match currently scrolled to. The arrow handlers look up its index in the current result
     * list on every click rather than storing a position.
     */
    private Chat cursorSearch;
    private AppText result, title;
    private AppButton topSearch, bottomSearch;
    private CardView chatToolbar;
    private EmojiEditText editText;
    /**
     * Maps post id to chat and is used only by addToStack(Chat[]) to skip repeats. Entries are
     * never removed, even when the isSent filter drops the chat from list.
     */
    private HashMap<String, Chat> idList = new HashMap<>();
    /**
     * Horizontal row inside the pack strip's scroll view. fetch appends dividers and pack views to
     * it.
     */
    private LinearLayout myPacks;

    public ChatView(ChatActivity context) {
        super(context);

        // These collections are created before the adaptor on the next statement, so the adaptor
        // and this view share the same list.
        list = new ArrayList<>();
        idList = new HashMap<>();

        adaptor = new ChatAdaptor(context, list,
                context.history, context.doctor, context.customer);

        setBackgroundResource(R.color.white);
        // Children are added to the RelativeLayout in z-order. The search header comes after the
        // toolbar, so when visible it is drawn over it.
        addView(backgroundImage());
        addView(header());
        addView(searchHeader());
        addView(hint());
        addView(card());
        addView(list());

        // updateUser writes into title, so it must run after header() has created that view.
        updateUser();

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Built only after card() has created editText, which the popup is bound to. Using this
        // view as root lets the popup attach to the screen.
        emojiPopup = EmojiPopup.Builder.fromRootView(this)
                .setBackgroundColor(Color.WHITE).setIconColor(Color.GRAY)
                .setOnEmojiClickListener(new OnEmojiClickListener() {
                    @Override
                    public void onEmojiClick(EmojiImageView emoji, Emoji emoji1) {

                    }
                }).build(editText);
    }

    /**
     * Builds the pack strip beneath the toolbar. Its content is filled later by fetch.
     */
    private View hint() {

        FrameLayout layout = new FrameLayout(context);
        // list() refers to this id to place the message list below the strip.
        layout.setId(51484514);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        layout.setBackgroundDrawable(drawable);

        // Elevation is set only when isMaterial holds. Elsewhere the same check guards
        // setElevation and the circular reveal.
        if (isMaterial)
            layout.setElevation(small);

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        // Width wraps content and gravity is centred, so a short row of packs sits in the middle
        // and a long row scrolls.
        scrollView.setLayoutParams(FrameParams.get(
                -2, -1, Gravity.CENTER));
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        myPacks = new LinearLayout(context);
        myPacks.setLayoutParams(new FrameLayout.LayoutParams(
                -2, -1));
        myPacks.setOrientation(LinearLayout.HORIZONTAL);
        scrollView.addView(myPacks);

        layout.addView(scrollView);


        // below the toolbar (id 99666201)
        if (Application.isTrainer())
            layout.setLayoutParams(RelativeParams.get(
                    -1, 1, new int[]{0, 0, 0, 0}
                    , new long[]{RelativeLayout.BELOW, 99666201L
                    }));
        else
            layout.setLayoutParams(RelativeParams.get(
                    -1, toPx(35), new int[]{0, 0, 0, 0}, new long[]{RelativeLayout.BELOW, 99666201L}));
        // Trainers get a strip 1 px tall while other users get 35 dp, so the strip is effectively
        // hidden for trainers but still serves as the list's anchor.
        return layout;
    }

    /**
     * Builds the search bar. It has no position rule and the same height as the toolbar, so it
     * overlays the toolbar at the top.
     */
    private View searchHeader() {

        searchLayout = new FrameLayout(context);
        searchLayout.setLayoutParams(RelativeParams.get(
                -1, toolbar_size));
        if (isMaterial)
            searchLayout.setElevation(12);
        searchLayout.setBackgroundResource(R.color.white);

        searchLayout.addView(result());
        searchLayout.addView(input());
        searchLayout.addView(button(0));
        searchLayout.addView(button(1));
        searchLayout.addView(button(2));
        searchLayout.setClickable(true);
        // The bar starts hidden, and setSearchDialog makes it visible before animating it.
        searchLayout.setVisibility(GONE);

        return searchLayout;
    }

    /**
     * Match counter in "current/total" form, placed at the right edge. checkSearchResult fills it
     * and emptySearch clears it.
     */
    private View result() {
        result = new AppText(context);
        result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        result.setTextColor(Color.GRAY);
        result.setMaxLines(1);
        result.setGravity(Gravity.CENTER);
        result.setLayoutParams(FrameParams.get(
                big + margin, -2, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        result.bold();
        return result;
    }

    /**
     * Builds one of three search buttons: type 0 closes the bar, and types 1 and 2 are the up and
     * down arrows, which are the same chevron rotated 90 and 270 degrees.
     */
    private View button(int type) {

        int size = toolbar_size - medium;

        AppButton btn = new AppButton(context);

        switch (type) {
            case 0:
                btn.setLayoutParams(FrameParams.get(size, size, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                btn.setImageResource(R.drawable.ic_close_dark);
                btn.setScale(0.6f);
                break;
            case 1:
                // Left margins set the three buttons side by side. With size 100, small 8 and
                // medium 16, the up arrow starts at 92 px and the down arrow at 184 px.
                btn.setLayoutParams(FrameParams.get(size, size, new int[]{size - small, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
                btn.setImageResource(R.drawable.ic_chevron_left_dark);
                btn.setRotation(90);
                btn.setAlpha(0.5f);
                topSearch = btn;
                break;
            case 2:
                btn.setLayoutParams(FrameParams.get(size, size, new int[]{size + size - medium, 0, 0, 0},
                        Gravity.LEFT | Gravity.CENTER_VERTICAL));
                btn.setImageResource(R.drawable.ic_chevron_left_dark);
                btn.setRotation(270);
                btn.setAlpha(0.5f);
                bottomSearch = btn;
                break;
        }

        // Only the close button gets real behaviour here. searchAll and emptySearch replace the
        // arrow buttons' listeners.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    case 0:
                        setSearchDialog(false);
                        break;
                }
            }
        });

        return btn;

    }

    /**
     * Builds the search text field. Every edit re-runs the search.
     */
    private View input() {

        input = new AppEditText(context);

        // The left margin of two toolbar heights clears the three buttons, and the right margin of
        // big + margin matches the counter's width.
        input.setLayoutParams(FrameParams.get(-1,
                toolbar_size - medium,
                new int[]{toolbar_size + toolbar_size, 0, big + margin, 0}, Gravity.CENTER_VERTICAL));
        input.setHintTextColor(Color.GRAY);
        input.setTextColor(Color.BLACK);
        input.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        input.setBackgroundResource(R.color.transparent);
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        input.setHint("جست و جوی متن");

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() > 0) {
                    input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    searchAll(s.toString());
                } else {
                    input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    emptySearch();
                }
            }
        });

        return input;

    }

    /**
     * Builds the bottom input bar, pinned to the parent bottom.
     */
    private View card() {

        chatToolbar = new CardView(context);
        // list() refers to this id to sit above the bar.
        chatToolbar.setId(65402633);
        chatToolbar.setLayoutParams(RelativeParams.get(
                -1, -2, new long[]{
                        RelativeLayout.ALIGN_PARENT_BOTTOM
                }
        ));
        chatToolbar.setCardBackgroundColor(Color.WHITE);
        chatToolbar.setRadius(0);
        chatToolbar.setCardElevation(small);

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(FrameParams.get(-1, -2));

        // Buttons are added before the input, but RelativeLayout resolves positions by id, so the
        // order of addView does not change the layout.
        layout.addView(function(SEND));
        layout.addView(function(EMOJI));
        layout.addView(function(DASHBOARD));
        layout.addView(inputText());


        chatToolbar.addView(layout);

        return chatToolbar;
    }

    /**
     * Builds one bottom-bar button keyed by SEND, EMOJI or DASHBOARD, giving each its layout
     * rules, icon and click action.
     */
    private View function(final int id) {

        final int size = toolbar_size - medium;

        AppButton btn = new AppButton(context);
        btn.setId(id);
        // 654086 is the id of the message input
        switch (id) {
            case SEND:
                // Each button aligns its bottom with the input (id 654086), so the buttons stay at
                // the lower edge as the input grows to as many as 10 lines.
                btn.setLayoutParams(RelativeParams.get(size, size, new long[]{
                        RelativeLayout.ALIGN_BOTTOM,
                        654086L,
                        RelativeLayout.ALIGN_PARENT_RIGHT
                }));
                btn.setImageResource(R.drawable.ic_insert_chat);
                btn.setScale(0.8f);
                break;
            case EMOJI:
                btn.setLayoutParams(RelativeParams.get(size, size, new long[]{
                        RelativeLayout.ALIGN_BOTTOM,
                        654086L,
                        RelativeLayout.ALIGN_PARENT_LEFT
                }));
                btn.setImageResource(R.drawable.ic_insert_emoticon);
                btn.setScale(0.43f);
                break;
            case DASHBOARD:
                // DASHBOARD sits right of EMOJI, so the bar reads emoji, dashboard, input, send
                // from left to right.
                btn.setLayoutParams(RelativeParams.get(size, size, new int[]{0, 0, 0, 0},
                        new long[]{
                                RelativeLayout.ALIGN_BOTTOM,
                                654086L,
                                RelativeLayout.RIGHT_OF,
                                EMOJI
                        }));

                // Trainers see a dashboard icon and others an attachment icon. The click action is
                // the same for both.
                if (Application.isTrainer())
                    btn.setImageResource(R.drawable.ic_dashboard);
                else
                    btn.setImageResource(R.drawable.ic_attach);
                btn.setScale(0.43f);
                break;
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (id) {
                    case SEND:
                        // Sending needs non-empty text. Trainers always send, while others must be
                        // subscribed for the TEXT file type, otherwise they are shown the
                        // subscribe dialog.
                        if (editText.length() > 0 && editText.getText() != null) {
                            if (Application.isTrainer() || context.isSubscribed(ChatActivity.FileType.TEXT.ordinal()))
                                context.sendMessage(editText.getText().toString(), ChatActivity.FileType.TEXT, new ResultClass() {
                                    @Override
                                    public void onResult(String result) {
                                        super.onResult(result);
                                        // The input is cleared only inside the result callback, so
                                        // the text stays in place until sendMessage reports back.
                                        editText.setText("");
                                    }
                                });
                            else
                                context.showSubscribeDialog();
                        }
                        break;
                    case EMOJI:
                        emojiPopup.toggle();
                        break;
                    case DASHBOARD:
                        // The sliding panel is shown first, then its child is initialised only if
                        // it is a DashboardView. This path passes true together with
                        // context.purchased.
                        context.showSliding(ViewManager.Type.DASHBOARD);
                        if (context.dragChild != null &&
                                context.dragChild instanceof DashboardView)
                            ((DashboardView) context.dragChild).init(context.history, context.customer,
                                    (context).doctor, true, context.purchased);
                        break;
                }
            }
        });

        return btn;
    }

    private View inputText() {

        // The subclass clears focus when the back key is released while the keyboard is up. It
        // still passes the event to super so the usual handling continues.
        editText = new EmojiEditText(context) {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        clearFocus();
                    }
                }
                return super.onKeyPreIme(keyCode, event);
            }
        };
        editText.setTypeface(context.getTypeface());
        // function() anchors the bottom-bar buttons to this id.
        editText.setId(654086);
        // The input spans the space between the dashboard button and the send button.
        editText.setLayoutParams(RelativeParams.get(
                -1, -2, new long[]{
                        RelativeLayout.RIGHT_OF,
                        DASHBOARD,
                        RelativeLayout.LEFT_OF,
                        SEND
                }
        ));
        editText.setBackgroundResource(R.color.transparent);
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setMinimumHeight(toolbar_size - medium);
        editText.setHintTextColor(Color.LTGRAY);
        editText.setTextColor(Color.DKGRAY);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        editText.setMaxLines(10);
        editText.setHint("بنویسید ...");
        editText.setPadding(medium, 0, medium, 0);
        // When the input gains focus while the newest message is fully visible (position 0 in the
        // reversed list), the list scrolls back to position 0 after 700 ms. Any error is only
        // printed.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    if (hasFocus && manager.findFirstCompletelyVisibleItemPosition() == 0) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollToPosition(0);
                            }
                        }, 700);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The font is 13 dp while the input is empty and 15 dp once it has text, the same
                // scheme the search field uses.
                if (s.length() == 0)
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                else
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }
        });

        return editText;
    }

    /**
     * Builds the message list between the pack strip and the bottom bar, wrapped in a
     * swipe-refresh container.
     */
    private View list() {

        refresh = new AppSwipeRefresh(context);
        if (isMaterial)
            refresh.setElevation(1);
        // between the packs bar (51484514) and the chat toolbar (65402633)
        refresh.setLayoutParams(RelativeParams.get(
                -1, -1,
                new long[]{
                        RelativeLayout.BELOW,
                        51484514L,
                        RelativeLayout.ABOVE,
                        65402633L
                }
        ));
        // The swipe-refresh gesture is turned off. setRefreshing can still be called, and the
        // override below mirrors it into isRequesting.
        refresh.setEnabled(false);

        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        recyclerView = new RecyclerView(context);
        // Wrapping the height with BOTTOM gravity keeps a short conversation at the bottom of the
        // frame.
        recyclerView.setLayoutParams(FrameParams.get(-1, -2, Gravity.BOTTOM));
        // Reverse layout draws adapter position 0 at the bottom. Because refreshList sorts
        // newest-first, position 0 is the newest message and scrolling to 0 shows the latest.
        manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true);
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        // With no item animator, notifyDataSetChanged in refreshList redraws the list without item
        // animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adaptor);
        frame.addView(recyclerView);

        refresh.addView(frame);
        return refresh;
    }

    private View backgroundImage() {

        ImageView v = new ImageView(context);
        v.setScaleType(ImageView.ScaleType.CENTER_CROP);
        v.setLayoutParams(RelativeParams.get(-1, -1));
        v.setBackgroundResource(R.drawable.tile_chat);

        return v;
    }

    /**
     * Builds the top toolbar. hint() places the pack strip below it using id 99666201.
     */
    private View header() {

        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size));
        toolbar.addView(frame());
        return toolbar;
    }

    /**
     * Builds the toolbar content: a centred title with a back button on the right and a search
     * button on the left.
     */
    private View frame() {

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(ToolbarParams.get(-1, -1));
        layout.addView(title());
        layout.addView(btn(true));
        layout.addView(btn(false));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return layout;
    }

    /**
     * backBtn true gives the right-aligned back button, which delegates to the activity. false
     * gives the left-aligned search button, which opens the search bar.
     */
    private View btn(final boolean backBtn) {

        int s = toolbar_size;
        AppButton btn = new AppButton(context);
        btn.setImageResource(backBtn ? R.drawable.ic_arrow_forward_white : R.mipmap.ic_search);
        btn.setLayoutParams(FrameParams.get(s, s,
                new int[]{0, 0, 0, 0},
                backBtn ? Gravity.RIGHT : Gravity.LEFT | Gravity.CENTER_VERTICAL));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backBtn) {
                    context.onBackPressed();
                } else {
                    setSearchDialog(true);
                }
            }
        });
        btn.setScale(backBtn ? 0.5f : 0.4f);

        // A negative scaleX mirrors the search icon horizontally.
        if (!backBtn)
            btn.setScaleX(-1);
        return btn;
    }

    /**
     * The title starts fully transparent, and updateUser sets its text and fades it in.
     */
    private View title() {

        title = new AppText(context);
        title.setMaxLines(2);
        title.setLayoutParams(FrameParams.get(-2, -2, Gravity.CENTER));
        title.setGravity(Gravity.CENTER);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setAlpha(0);
        return title;
    }

    /**
     * The toggle is ignored while an animation runs, ignored when showing if already shown, and
     * ignored when hiding if not shown. Only show from hidden and hide from shown get through.
     */
    private void setSearchDialog(final boolean show) {
        if (!searchInProgress)
            if (!(show && searchInShow))
                if (show || (!show && searchInShow)) {
                    searchInProgress = true;
                    // The bar is made visible even when hiding, so the closing animation is drawn.
                    // The delayed step sets it to GONE afterwards.
                    searchLayout.setVisibility(VISIBLE);
                    if (isMaterial) {
                        // The radius is the diagonal of twice the centre offsets. With cx 540 and
                        // cy 56, hypot(1080, 112) is about 1085 px, which covers the whole bar
                        // from its centre.
                        int radius = (int) Math.hypot(cx * 2, cy * 2);
                        Animator animator;
                        if (show) {
                            animator = ViewAnimationUtils.createCircularReveal(
                                    searchLayout, cx, cy, 0, radius);
                        } else {
                            animator = ViewAnimationUtils.createCircularReveal(
                                    searchLayout, cx, cy, radius, 0);
                        }
                        animator.setDuration(ANIM);
                        animator.start();
                    } else {
                        if (show)
                            searchLayout.animate().setDuration(ANIM).alpha(1);
                        else
                            searchLayout.animate().setDuration(ANIM).alpha(0);
                    }
                    // Runs once the animation ends. It hides the bar when closing, clears the
                    // query (firing emptySearch through the text watcher) and releases the
                    // in-progress lock.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!show)
                                searchLayout.setVisibility(GONE);
                            input.setText("");
                            searchInProgress = false;
                        }
                    }, ANIM);

                    // The keyboard is closed on both open and close. searchInShow is updated right
                    // away so that searchAll and onBackPressed see the new state during the
                    // animation.
                    context.closeSoftKey(input);
                    searchInShow = show;
                }
    }

    /**
     * Back presses are consumed first by an open search bar, then by an open emoji popup, and only
     * then passed to the base class.
     */
    @Override
    public boolean onBackPressed() {
        if (searchInShow) {
            setSearchDialog(false);
            return true;
        } else if (emojiPopup.isShowing()) {
            emojiPopup.dismiss();
            return true;
        } else
            return super.onBackPressed();
    }

    /**
     * Does nothing unless the search bar is open. Otherwise it collects every chat whose message
     * contains the phrase, ignoring case, keeping list order so match 0 is the newest. It scrolls
     * to that match and rebinds the arrow buttons to this result set.
     */
    public void searchAll(final String phrase) {
        if (!searchInShow)
            return;
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Chat> searchResult = new ArrayList<>();
                if (list != null && list.size() > 0)
                    for (Chat c : list)
                        if (c != null)
                            if (c.getPost_message() != null &&
                                    c.getPost_message().toLowerCase().contains(phrase.toLowerCase())) {
                                searchResult.add(c);
                            }
                if (searchResult.size() == 0)
                    emptySearch();
                else {
                    cursorSearch = searchResult.get(0);
                    // list.indexOf gives the adapter position, because the adaptor shows list in
                    // the same order.
                    recyclerView.smoothScrollToPosition(list.indexOf(cursorSearch));
                    checkSearchResult(searchResult);
                    // The up arrow moves to the next match, which is older and therefore higher on
                    // screen in the reversed list. At the last match it only scrolls to the
                    // current match again.
                    topSearch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                int cursor = searchResult.indexOf(cursorSearch);
                                if (cursor < searchResult.size() - 1) {
                                    cursorSearch = searchResult.get(cursor + 1);
                                    recyclerView.smoothScrollToPosition(list.indexOf(cursorSearch));
                                } else
                                    recyclerView.smoothScrollToPosition(list.indexOf(cursorSearch));
                                checkSearchResult(searchResult);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The down arrow moves to the previous, newer match. At index 0 it only
                    // re-scrolls to the current match.
                    bottomSearch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                int cursor = searchResult.indexOf(cursorSearch);
                                if (cursor > 0) {
                                    cursorSearch = searchResult.get(cursor - 1);
                                    recyclerView.smoothScrollToPosition(list.indexOf(cursorSearch));
                                } else
                                    recyclerView.smoothScrollToPosition(list.indexOf(cursorSearch));
                                checkSearchResult(searchResult);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Dims and shrinks whichever arrow cannot move further and writes the 1-based position. For
     * example, with 3 matches and the cursor at 0, the counter shows "1/3" and the down arrow is
     * dimmed. With a single match, both arrows are dimmed.
     */
    private void checkSearchResult(ArrayList<Chat> searchResult) {
        int cursor = searchResult.indexOf(cursorSearch);
        if (cursor == 0) {
            bottomSearch.setAlpha(0.5f);
            bottomSearch.setScale(0.4f);
        } else {
            bottomSearch.setAlpha(1);
            bottomSearch.setScale(0.55f);
        }
        if (cursor == searchResult.size() - 1) {
            topSearch.setAlpha(0.5f);
            topSearch.setScale(0.4f);
        } else {
            topSearch.setAlpha(1);
            topSearch.setScale(0.55f);
        }
        result.setText((cursor + 1) + "/" + searchResult.size());
    }

    /**
     * Vertical divider, `line` wide and full height, placed between packs in the strip.
     */
    private View line() {
        View v = new View(context);
        v.setLayoutParams(LinearParams.get(line, -1));
        v.setBackgroundColor(Color.LTGRAY);
        return v;
    }

    /**
     * Builds one pack entry, text then icon. Tapping it opens the dashboard panel and, if the
     * child is a DashboardView, initialises it with false and this pack.
     */
    private View packageView(final SubscriptionPack offer) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(-2, -2));

        layout.addView(packageViewDetail(offer));
        layout.addView(packageViewImage(offer));

        layout.setBackgroundResource(selectableBackground());

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.showSliding(ViewManager.Type.DASHBOARD);
                if (context.dragChild != null
                        && context.dragChild instanceof DashboardView)
                    ((DashboardView) context.dragChild).init(context.history, context.customer,
                            (context).doctor, false, offer);
            }
        });

        return layout;
    }

    /**
     * Shows the pack name, a newline, then a fixed subtitle. Both spans start at the first
     * newline, so everything after it is drawn at 10 dp in gray, even if the pack name itself
     * contains a newline.
     */
    private View packageViewDetail(SubscriptionPack offer) {
        AppText title = new AppText(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        title.bold();
        title.setLayoutParams(LinearParams.get(-2, -2,
                new int[]{medium, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        title.setMaxLines(2);
        title.setGravity(Gravity.RIGHT);
        title.setLineSpacing(0, 0.95f);

        final String txt = offer.getSub_package().getPackage_name()
                + "\n" + "مشاهده جزییات و باقیمانده بسته";
        SpannableString ss = new SpannableString(txt);
        ss.setSpan(new AbsoluteSizeSpan(10, true), txt.indexOf("\n"),
                txt.length(), 0);
        ss.setSpan(new ForegroundColorSpan(Color.GRAY), txt.indexOf("\n"),
                txt.length(), 0);
        title.setText(ss);
        return title;
    }

    private View packageViewImage(final SubscriptionPack offer) {

        // Icon size plus the small top and bottom margins adds up to toPx(35), the height of the
        // pack strip for non-trainers.
        final int size = toPx(35) - small - small;
        CircleImageView icon = new CircleImageView(context);
        icon.setLayoutParams(LinearParams.get(size, size,
                new int[]{medium, small, medium, small}, Gravity.CENTER_VERTICAL));
        icon.setBorderColor(Color.WHITE);
        icon.setBorderWidth(line);
        icon.setBackgroundResource(R.drawable.shape_circle_white);
        if (isMaterial)
            icon.setElevation(tiny);
        context.loadImage(offer.getSub_package().getPackage_icon(), icon);
        return icon;
    }

    /**
     * Resets the counter and dims both arrows. It swaps their listeners for empty ones so closures
     * holding an earlier result set can no longer scroll.
     */
    private void emptySearch() {
        result.setText("");
        topSearch.setAlpha(0.5f);
        bottomSearch.setAlpha(0.5f);
        topSearch.setScale(0.4f);
        bottomSearch.setScale(0.4f);
        topSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        bottomSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Appends one chat without the id check or isSent filter applied by the array overload, then
     * sorts and scrolls to the newest message.
     */
    public void addToStack(final Chat chat) {
        list.add(chat);
        refreshList(true);
    }

    /**
     * Placeholder shown by fetch when no pack is valid. It is dimen[0] wide, and tapping it opens
     * the subscribe dialog.
     */
    private View purchaseOne() {
        AppText title = new AppText(context);
        title.setLayoutParams(LinearParams.get((int) dimen[0], -1));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(parseColor(R.color.colorAccent));
        title.setMaxLines(1);
        title.setText("در حال حاضر بسته مشاوره ندارید");
        title.bold();
        title.setBackgroundResource(selectableBackground());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                context.showSubscribeDialog();
            }
        });
        return title;
    }

    /**
     * Adds the welcome entry once, keyed by WELCOME with owner 0 and create_at 0, so it sorts as
     * the oldest message. Its text is the handshake's rules message.
     */
    public void addToStack(final Chat[] it) {

        boolean changed = false;
        if (!idList.containsKey(WELCOME)) {
            Chat welcome = new Chat();
            welcome.setPost_id(WELCOME);
            welcome.setPost_owner(0);
            welcome.setCreate_at(0L);
            welcome.setPost_message(UserInstance.getHandshake(context).getRules_message());
            list.add(welcome);
            idList.put(WELCOME, welcome);
            changed = true;
        }

        if (it != null) {
            for (Chat c : it) {
                // A chat is skipped if it is null, has a null post id, repeats an id already seen,
                // or has a null message. Only chats that pass are both listed and recorded in
                // idList.
                if (c != null
                        && c.getPost_id() != null
                        && !idList.containsKey(c.getPost_id())) {
                    if (c.getPost_message() != null) {
                        list.add(c);
                        idList.put(c.getPost_id(), c);
                        changed = true;
                    }
                }
            }

            // When an array is given, list is rebuilt from its chats whose isSent is true. The
            // welcome entry is subject to this filter as well. The list is replaced only if
            // something was removed.
            ArrayList<Chat> temp = new ArrayList<>();
            for (Chat chat : list)
                if (chat.isSent())
                    temp.add(chat);

            if (temp.size() != list.size()) {
                list.clear();
                list.addAll(temp);
                changed = true;
            }
        }

        // The list is sorted and the adaptor notified only when something was added or removed, so
        // repeated identical batches cause no redraw.
        if (changed) {
            refreshList(true);
        }
    }

    /**
     * The sort runs on the calling thread, but the adaptor notification and scroll are posted to
     * the UI thread. With moveToEnd, the list jumps to position 0, the newest message at the
     * bottom.
     */
    private void refreshList(final boolean moveToEnd) {
        // For example, create_at 200 and 100 compare as Double.compare(100, 200), which is
        // negative, so 200 comes first, giving descending time order.
        Collections.sort(list, new Comparator<Chat>() {
            @Override
            public int compare(Chat chat0, Chat chat1) {
                // Chats without create_at come first, ordered among themselves by getTemp, also
                // descending. The welcome entry uses create_at 0 so it sorts as the oldest
                // message.
                if (chat1.getCreate_at() == null &&
                        chat0.getCreate_at() == null)
                    return Double.compare(chat1.getTemp(), chat0.getTemp());
                else if (chat0.getCreate_at() == null)
                    return -1;
                else if (chat1.getCreate_at() == null)
                    return 1;
                else
                    return Double.compare(chat1.getCreate_at(), chat0.getCreate_at());
            }
        });
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adaptor.notifyDataSetChanged();
                    if (moveToEnd)
                        recyclerView.scrollToPosition(0);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The refreshing state is mirrored into the public isRequesting flag.
        super.setRefreshing(refreshing);
        isRequesting = refreshing;
    }

    /**
     * Appends entries and does not remove earlier children. For two valid packs the row becomes
     * divider, pack, divider, pack, divider. With no valid pack, only the purchase placeholder is
     * added.
     */
    public void fetch(SubscriptionPack[] packages) {
        for (SubscriptionPack pack : packages)
            if (pack.isValid()) {
                myPacks.addView(line());
                myPacks.addView(packageView(pack));
            }

        if (myPacks.getChildCount() == 0)
            myPacks.addView(purchaseOne());
        else
            myPacks.addView(line());
    }

    /**
     * Post id of the locally built welcome entry, used as its key in idList.
     */
    public static final String WELCOME = "WELCOME";
    public boolean isRequesting;

    /**
     * Trainers see the customer's username and everyone else sees the doctor's name. Below it goes
     * the last-activity text, set at 11 dp from the newline onward, and then the title fades in.
     */
    public void updateUser() {
        String trueTitle;
        if (Application.isTrainer())
            trueTitle = context.customer.getUsername() + "\n" +
                    getLastActivity(context.customer.getLatest_activity());
        else
            trueTitle = context.doctor.getDoctor_name() + "\n" +
                    getLastActivity(context.doctor.getLatest_activity());

        SpannableString s = new SpannableString(trueTitle);
        if (trueTitle.contains("\n"))
            s.setSpan(new AbsoluteSizeSpan(11, true), trueTitle.indexOf("\n"),
                    trueTitle.length(), 0);
        title.setText(s);
        title.animate().setDuration(ANIM).alpha(1);
    }

    /**
     * Turns the time since timestamp into a label. Negative differences count as zero. Exactly one
     * whole year shows "1 year ago" and more than one shows the offline label. Otherwise the
     * largest unit that fits is used: 30-day months, days, hours, then whole minutes. Under five
     * minutes shows the online label.
     */
    public String getLastActivity(long timestamp) {

        try {
            long diff = Calendar.getInstance().getTimeInMillis() - timestamp;
            if (diff < 0)
                diff = 0;
            // Despite its name, sec is five minutes and acts as the online threshold. For example,
            // 450000 ms passes it and shows 450000 / 60000 = 7 minutes.
            long sec = 5 * 60 * 1000;
            long min = 60 * 1000;
            long hour = 60 * 60 * 1000;
            long day = 24 * 60 * 60 * 1000;
            // day is a long, so 30 * day and 365 * day are computed in long arithmetic and cannot
            // overflow int.
            long month = 30 * day;
            long year = 365 * day;

            if (diff >= year) {
                long running = diff / year;
                if (running > 1)
                    return "آفلاین";
                else
                    return running + " سال پیش";
            } else if (diff >= month) {
                return (diff / month) + " ماه پیش";
            } else if (diff >= day) {
                return (diff / day) + " روز پیش";
            } else if (diff >= hour) {
                return (diff / hour) + " ساعت پیش";
            } else if (diff >= sec) {
                return (diff / min) + " دقیقه پیش";
            } else
                return "آنلاین";
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when the calculation throws, in which case the caller gets an empty second
        // line.
        return "";
    }
}
