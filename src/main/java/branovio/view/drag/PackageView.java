/*
 * Builds a draggable sheet for buying a consultation package. The constructor creates only an
 * empty vertical container, and init(SubscriptionPack) must be called afterwards to fill it with
 * the header, a description, the request input, two price rows and the buy button. The pack given
 * to init and the user read at construction supply the shown text and amounts. The input field and
 * its counter share state through the editText and remain fields. Pressing the buy button while it
 * is not dimmed attaches the typed request to the pack, stores the pack in the AppInstance
 * singleton and opens CVActivity.
 */
package branovio.view.drag;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

import branovio.R;
import branovio.activity.CVActivity;
import branovio.instance.AppInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppClickableText;
import branovio.lib.ui.text.AppEditText;
import branovio.lib.ui.text.AppText;
import branovio.model.SubscriptionPack;
import branovio.model.User;

public class PackageView extends DragView {

    /**
     * Created by function() during init, so it is null until init runs; setRefreshing changes its
     * alpha, and the click handler reads that alpha.
     */
    private Button button;
    private User user;
    /**
     * Set only in init, before any row is built, because hint(), priceTv and the buy handler all
     * read it.
     */
    private SubscriptionPack pack;
    /**
     * Inner container kept from container() so that init can append the content rows to it after
     * construction.
     */
    private LinearLayout layout;
    private AppEditText editText;
    /**
     * Counter view drawn over the editor; the editor's TextWatcher rewrites it on every change.
     */
    private AppText remain;

    public PackageView(BaseActivity activity) {
        super(activity);
        user = UserInstance.getUser(activity);
        addView(layout());
    }

    /**
     * The local variable shadows the field here. Only the inner container from container() is
     * stored in the field, and space() is placed below it inside this outer wrapper.
     */
    private View layout() {
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundResource(R.color.transparent);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(RelativeParams.get(MATCH_PARENT, WRAP_CONTENT));
        layout.addView(container());
        layout.addView(space());
        return layout;
    }

    private View container() {
        // Left empty on purpose; init fills it, so nothing shows until init is called.
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, margin, 0, 0}));
        return layout;
    }
    
    private View hintText() {
        AppText text = new AppText(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setMaxLines(100);
        text.setGravity(Gravity.RIGHT);
        text.setTextColor(Color.GRAY);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, medium, margin, medium}));
        text.setText("شرح درخواست: (حداکثر 120 کاراکتر)");
        return text;
    }

    private View line() {
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, line));
        view.setBackgroundResource(R.color.lite);
        return view;
    }

    private View hint() {
        AppText text = new AppText(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setMaxLines(100);
        text.setGravity(Gravity.RIGHT);
        text.setTextColor(Color.DKGRAY);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, medium, margin, medium}));
        // The description is plain text with newlines. Spans are placed afterwards by searching
        // the finished string, so editing these literals moves where the styling lands.
        String html = "توضیحات:\nکاربر گرامی، لطفا شرح حال کاملی از خود شامل سن، جنسیت و خلاصه ای  از موضوع مشاوره را برای من بفرستید تا باهم گفتگو کنیم، ظرف مدت 5 ساعت پاسخگوی شما خواهم بود.\n\nمشخصات بسته مشاوره:\n" + pack.getPackage_brief();
        SpannableString ss = new SpannableString(html);
        // the two heading lines are shown larger and in gray
        ss.setSpan(new AbsoluteSizeSpan(14, true), 0, html.indexOf("\n"), 0);
        // The second heading span starts at the blank line before that heading and ends one
        // character past its colon. The word plus colon is 7 characters, so + 8 also covers the
        // newline. The first match with a colon is this heading, because the earlier mention of
        // the same word in the body is followed by a space.
        ss.setSpan(new AbsoluteSizeSpan(14, true), html.indexOf("\n\n"), html.indexOf("مشاوره:") + 8, 0);
        ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, html.indexOf("\n"), 0);
        ss.setSpan(new ForegroundColorSpan(Color.GRAY), html.indexOf("\n\n"), html.indexOf("مشاوره:") + 8, 0);
        text.setText(ss);
        return text;
    }

    private View input() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout frame = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        // The box has a fixed 85dp height, so the three-line editor and the counter share that
        // height instead of the box growing with the text.
        frame.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(85), new int[]{medium, small, medium, small}));
        // Elevation is only applied when isMaterial is set; otherwise the box relies on its
        // stroked border alone.
        if (isMaterial) {
            frame.setElevation(line);
        }
        GradientDrawable d = new GradientDrawable();
        d.setColor(Color.TRANSPARENT);
        d.setStroke(line, Color.GRAY);
        d.setCornerRadius(small);
        frame.setBackgroundDrawable(d);
        // Order matters: remain() is added after the editor, so it draws on top. It also assigns
        // the remain field that the editor's watcher writes to.
        frame.addView(inputText());
        frame.addView(remain());
        layout.addView(frame);
        return layout;
    }

    private View inputText() {
        editText = new AppEditText(context);
        editText.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundResource(R.color.transparent);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setHint("شرح درخواست را وارد نمایید");
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        editText.setGravity(Gravity.RIGHT | Gravity.TOP);
        editText.setMaxLines(3);
        editText.setPadding(margin, medium, margin, medium);
        // Input is capped at 120 characters, which keeps the counter's denominator and the hint's
        // stated maximum accurate.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the length after the edit. For example, typing 45 characters shows
                // "45/120", and the filter keeps the value at or below "120/120".
                remain.setText(s.length() + "/120");
            }
        });
        return editText;
    }

    private View remain() {
        remain = new AppText(context);
        // Pinned to the bottom-left with left and bottom margins, opposite the right-aligned text,
        // so the counter stays clear of where typing starts.
        remain.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{medium, 0, 0, medium}, Gravity.BOTTOM | Gravity.LEFT));
        remain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        remain.setTextColor(Color.LTGRAY);
        remain.setMaxLines(1);
        remain.setText("0/120");
        return remain;
    }

    /**
     * Two text views overlap in one FrameLayout: the label is on the right and the amount on the
     * left. isPackage chooses between the pack's sell price and the user's wallet.
     */
    private View priceFrame(boolean isPackage) {
        FrameLayout frame = new FrameLayout(context);
        frame.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, small, 0, small}));
        frame.addView(priceTv(Gravity.LEFT, isPackage));
        frame.addView(priceTv(Gravity.RIGHT, isPackage));
        return frame;
    }

    private View priceTv(int gravity, boolean isPackage) {
        AppText text = new AppText(context);
        text.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{margin, 0, margin, 0}, gravity | Gravity.CENTER_VERTICAL));
        text.setMaxLines(1);
        text.setGravity(Gravity.CENTER);
        if (gravity == Gravity.RIGHT) {
            text.setTextColor(Color.GRAY);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            if (isPackage) {
                text.setText("قیمت بسته:");
            } else {
                text.setText("اعتبار فعلی شما:");
            }
        } else {
            if (isPackage) {
                text.setTextColor(parseColor(R.color.fontColor));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            } else {
                text.setTextColor(Color.GRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }
            text.bold();
            // Both the pack price and the wallet are boxed numbers unboxed with intValue, so they
            // must be non-null, and any fractional part is dropped before formatting.
            String html = context.formatPrice((isPackage ? pack.getPackage_sell_price() : user.getUser_wallet()).intValue()) + " تومان";
            SpannableString ss = new SpannableString(html);
            // The smaller size runs from the first space to the end, shrinking the currency word.
            // If the formatted price is 6 characters with no spaces, the span covers index 6 to
            // the end.
            ss.setSpan(new AbsoluteSizeSpan(11, true), html.indexOf(" "), html.length(), 0);
            text.setText(ss);
        }
        return text;
    }

    private View layer() {
        FrameLayout layer = new FrameLayout(context);
        layer.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, 0, margin, 0}));
        layer.addView(clear());
        layer.addView(text());
        return layer;
    }

    private View function() {
        button = new Button(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.button_primary);
        button.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(50), new int[]{margin, margin, margin, margin}, 1));
        button.setTypeface(context.getTypeface());
        button.setText("خرید بسته و شروع مشاوره");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // a dimmed button means a request is in progress
                if (button.getAlpha() == 1) {
                    JsonObject json = new JsonObject();
                    // The typed request is stored in a one-property JSON object on the pack; an
                    // empty editor is sent as an empty string.
                    json.addProperty("شرح درخواست بیمار", editText.getText().toString());
                    pack.setPayment_detail(json);
                    // The pack is stored in the singleton before the redirect, and the sheet is
                    // then hidden.
                    AppInstance.getInstance().setPackage(pack);
                    ((BaseActivity) context).redirect(CVActivity.class);
                    context.hideSliding();
                }
            }
        });
        return button;
    }

    private View clear() {
        AppClickableText clear = new AppClickableText(context, true);
        clear.setLayoutParams(FrameParams.get(WRAP_CONTENT, big, new int[]{0, 0, 0, 0}));
        clear.setTextColor(Color.parseColor("#CCCCCC"));
        clear.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        clear.setIcon(margin, R.drawable.ic_chevron_left_gray);
        clear.setText("بازگشت");
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control only hides the sliding panel and leaves the pack and any typed
                // text unchanged.
                context.hideSliding();
            }
        });
        return clear;
    }

    private View text() {
        AppText text = new AppText(context);
        text.setMaxLines(1);
        text.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        text.bold();
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setText("خرید بسته مشاوره");
        return text;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        button.setAlpha(refreshing ? 0.5f : 1.0f);
    }

    /**
     * Row order is the on-screen order from top to bottom. The pack must be assigned first,
     * because hint() and priceFrame read it while they are being built.
     */
    public void init(SubscriptionPack pack) {
        this.pack = pack;
        layout.addView(layer());
        layout.addView(hint());
        layout.addView(line());
        layout.addView(hintText());
        layout.addView(input());
        layout.addView(line());
        layout.addView(priceFrame(true));
        layout.addView(line());
        layout.addView(priceFrame(false));
        layout.addView(function());
    }

    @Override
    public boolean isMovable() {
        return true;
    }

}
