/*
 * Builds a statistics screen with a toolbar pinned to the top and, below it, a scrollable column.
 * The column holds a clickable banner followed by eight label/value rows with thin dividers
 * between them. While the column is built, each value view is stored in map under its row key.
 * recheckUser later walks that map and writes the current figures from the activity's user into
 * the matching views. The constructor adds the toolbar and list before calling recheckUser, so the
 * map is already filled on the first pass; a call made before list() runs would update nothing.
 */
package branovio.view.coach;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.widget.NestedScrollView;

import branovio.R;
import branovio.activity.DashboardActivity;
import branovio.instance.UserInstance;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;

import java.util.HashMap;

public class PlanPage extends CoachPage {

    /**
     * Row keys: they pick the label text in field, the value style in fieldItem and the figure in
     * recheckUser, and they are the keys of map. Their numeric order is not the order on screen,
     * which list() sets.
     */
    private static final int COUNTER = 0;
    private static final int WALLET = 1;
    private static final int STATE = 2;
    private static final int RATE = 3;
    private static final int VISIT = 4;
    private static final int SCORE = 5;
    private static final int SELL = 6;
    private static final int TOTAL = 7;

    /**
     * Fixed view id given to the toolbar so that the scroll view's BELOW rule in list() can point
     * at it.
     */
    private static final int TOOLBAR_ID = 99666201;

    /**
     * Value views by row key, filled by fieldItem and read by recheckUser; list() builds each key
     * once, so every entry maps to the one view on screen.
     */
    private HashMap<Integer, AppText> map = new HashMap<>();

    public PlanPage(DashboardActivity context) {
        super(context);
        addView(toolbar());
        addView(list());
        recheckUser();
    }

    private View list() {
        NestedScrollView nestedScrollView = new NestedScrollView(context);
        // placed below the toolbar
        nestedScrollView.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.BELOW, TOOLBAR_ID}));
        nestedScrollView.setSmoothScrollingEnabled(true);
        // NestedScrollView takes a single direct child, so the banner, rows and dividers all go
        // into this vertical LinearLayout.
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Banner first, then each row followed by a divider except the last one, STATE, which
        // gives seven dividers for eight rows.
        list.addView(openSite());
        list.addView(row(COUNTER));
        list.addView(line());
        list.addView(row(RATE));
        list.addView(line());
        list.addView(row(TOTAL));
        list.addView(line());
        list.addView(row(WALLET));
        list.addView(line());
        list.addView(row(SELL));
        list.addView(line());
        list.addView(row(VISIT));
        list.addView(line());
        list.addView(row(SCORE));
        list.addView(line());
        list.addView(row(STATE));
        nestedScrollView.addView(list);
        return nestedScrollView;
    }

    private View openSite() {
        AppText e = new AppText(context);
        // Fixed height of big + margin, with white bold text on the font colour and at most two
        // lines.
        e.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, big + margin, new int[]{0, 0, 0, 0}));
        e.setBackgroundResource(R.color.fontColor);
        e.setTextColor(Color.WHITE);
        e.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        e.setGravity(Gravity.CENTER | Gravity.RIGHT);
        e.setMaxLines(2);
        e.bold();
        e.setText("\u2022 \u062c\u0647\u062a \u0627\u0631\u0633\u0627\u0644 \u0646\u0645\u0648\u0646\u0647 \u06a9\u0627\u0631 \u062e\u0648\u062f \u0628\u0631\u0627\u06cc \u062a\u06cc\u0645 \u0645\u0631\u0647\u0645 \u0644\u0645\u0633 \u06a9\u0646\u06cc\u062f");
        e.setPadding(margin, 0, margin, 0);
        e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any Throwable from reading the handshake or from intentBrowse is printed and
                // swallowed, so the tap leaves the page as it was.
                try {
                    context.intentBrowse(UserInstance.getHandshake(context).getShare_text());
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
            }
        });
        return e;
    }

    private View row(int id) {
        // Both children take the full width of a FrameLayout and overlap. The grey label is
        // right-aligned and the value is left-aligned, so they read side by side unless either
        // text grows long enough to reach the other.
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(field(id));
        row.addView(fieldItem(id));
        return row;
    }

    private View field(int id) {
        AppText e = new AppText(context);
        e.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{margin, margin, margin, medium}));
        e.setMaxLines(2);
        e.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        e.setGravity(Gravity.RIGHT);
        e.setTextColor(Color.GRAY);
        // Each key gets one fixed label; a key not listed here leaves the label empty.
        switch (id) {
            case COUNTER:
                e.setText("\u062a\u0639\u062f\u0627\u062f \u0645\u0634\u0627\u0648\u0631\u0627\u062a \u0627\u0646\u062c\u0627\u0645 \u0634\u062f\u0647");
                break;
            case WALLET:
                e.setText("\u062f\u0631\u06cc\u0627\u0641\u062a\u06cc \u062a\u0633\u0648\u06cc\u0647 \u0646\u0634\u062f\u0647");
                break;
            case STATE:
                e.setText("\u0645\u0634\u0627\u0647\u062f\u0647 \u0648\u0636\u0639\u06cc\u062a \u06a9\u0627\u0631");
                break;
            case TOTAL:
                e.setText("\u062f\u0631\u0622\u0645\u062f \u06a9\u0644");
                break;
            case SELL:
                e.setText("\u062f\u0631\u0622\u0645\u062f \u0627\u0632 \u0641\u0631\u0648\u0634");
                break;
            case VISIT:
                e.setText("\u0628\u0627\u0632\u062f\u06cc\u062f \u06a9\u0627\u0631\u0628\u0631\u0627\u0646 \u0627\u0632 \u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u0634\u0645\u0627");
                break;
            case SCORE:
                e.setText("\u0627\u0645\u062a\u06cc\u0627\u0632 \u0634\u0645\u0627 \u0627\u0632 \u0641\u0631\u0648\u0634");
                break;
            case RATE:
                e.setText("\u0627\u0645\u062a\u06cc\u0627\u0632 \u06a9\u0633\u0628 \u0634\u062f\u0647");
                break;
        }
        return e;
    }

    private View fieldItem(int id) {
        AppText e = new AppText(context);
        e.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{margin, margin, margin, margin}));
        e.setMaxLines(2);
        e.setGravity(Gravity.LEFT);
        e.setTextColor(parseColor(R.color.fontColor));
        // The cases from WALLET to VISIT have no statements and fall through to SCORE, so all five
        // get bold 17dp text. COUNTER and RATE use 19dp bold, and STATE stays at 13dp plain.
        switch (id) {
            case COUNTER:
                e.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                e.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                break;
            case WALLET:

            case TOTAL:

            case SELL:

            case VISIT:

            case SCORE:
                e.bold();
                e.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                break;
            case STATE:
                e.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                break;
            case RATE:
                e.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                e.bold();
                break;
        }
        // Registers the view for recheckUser. A second call with the same key would replace the
        // earlier entry, and the older view would then no longer be refreshed.
        map.put(id, e);
        return e;
    }

    /**
     * Divider whose height is the base class's line size, drawn in light grey.
     */
    private View line() {
        View v = new View(context);
        v.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, line));
        v.setBackgroundColor(Color.LTGRAY);
        return v;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(TOOLBAR_ID);
        // Pinned to the parent's top so the scroll view can anchor below it through TOOLBAR_ID.
        toolbar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size, new long[]{RelativeLayout.ALIGN_PARENT_TOP}));
        toolbar.setText("\u0622\u0645\u0627\u0631 \u0648 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0641\u0639\u0627\u0644\u06cc\u062a", 17);
        return toolbar;
    }

    /**
     * This and the next two overrides only delegate to CoachPage; recheckUser is the one override
     * that adds behaviour.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void fetch() {
        super.fetch();
    }

    @Override
    public void recheckUser() {
        // The base work runs first, then every registered value view is refreshed from the
        // activity's current user.
        super.recheckUser();
        // One try wraps the whole loop. The first getter or unboxing that throws, for example on a
        // null figure, stops the loop and leaves the remaining rows with their previous text;
        // HashMap order decides which rows those are.
        try {
            for (int i : map.keySet()) {
                AppText e = map.get(i);
                switch (i) {

                    case COUNTER:
                        // COUNTER, VISIT and SCORE go through formatPrice with no suffix, while
                        // WALLET, TOTAL and SELL append the same fixed suffix after the formatted
                        // value.
                        e.setText(context.formatPrice(((DashboardActivity) context).user.getDoctor().getDoctor_patients().longValue()));
                        break;
                    case WALLET:
                        e.setText(context.formatPrice(((DashboardActivity) context).user.getDoctor().getDoctor_wallet().intValue()) + " \u062a\u0648\u0645\u0627\u0646");
                        break;
                    case STATE:
                        // The availability flag picks between two fixed strings: true shows the
                        // first and false the second.
                        e.setText(((DashboardActivity) context).user.getDoctor().getDoctor_availability() ?
                                "\u0641\u0639\u0627\u0644 \u0647\u0633\u062a\u0645" : "\u063a\u06cc\u0631\u0641\u0639\u0627\u0644 \u0647\u0633\u062a\u0645");
                        break;
                    case TOTAL:
                        e.setText(context.formatPrice(((DashboardActivity) context).user.getDoctor().getDoctor_income().intValue()) + " \u062a\u0648\u0645\u0627\u0646");
                        break;
                    case SELL:
                        e.setText(context.formatPrice(((DashboardActivity) context).user.getDoctor().getDoctor_sells().intValue()) + " \u062a\u0648\u0645\u0627\u0646");
                        break;
                    case VISIT:
                        e.setText(context.formatPrice(((DashboardActivity) context).user.getDoctor().getDoctor_views().longValue()));
                        break;
                    case SCORE:
                        e.setText(context.formatPrice(((DashboardActivity) context).user.getDoctor().getDoctor_score().intValue()));
                        break;
                    case RATE:
                        // The rate is concatenated in its string form rather than passed through
                        // formatPrice, followed by a fixed suffix; a Double of 4.5 would appear as
                        // 4.5 and then the suffix.
                        e.setText(((DashboardActivity) context).user.getDoctor().getDoctor_rate() + " \u0627\u0632 5");
                        break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
