/*
 * Builds a bottom bar of equal-width tabs. Application.isTrainer() chooses between the five-item
 * LIST and the three-item COACH_LIST, and it is read in both the constructor (for width) and
 * container() (for the items), so both calls must agree. Each tab holds an icon in a centered
 * vertical layout, kept in map, and a hidden red badge, kept in alerts. Tapping a tab calls
 * select, which swaps each icon between its on and off image, animates scales, records current and
 * then notifies the CallBack.
 */
package branovio.lib.ui;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import branovio.Application;
import branovio.R;
import branovio.lib.activity.ViewManager;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;

import java.util.HashMap;

public class AppFooter extends AppToolbar {
    /**
     * Each item carries the drawable id shown when selected (on) and when not (off).
     */
    public enum FooterItem {
        PROFILE(R.mipmap.footer_profile_on, R.mipmap.footer_profile),
        VIDEO(R.mipmap.footer_video_on, R.mipmap.footer_video),
        TRAIN(R.mipmap.footer_train_on, R.mipmap.footer_train),
        STORE(R.mipmap.footer_store_on, R.mipmap.footer_store),
        FEED(R.mipmap.footer_feed_on, R.mipmap.footer_feed),

        COACH(R.drawable.coach_footer_me_, R.drawable.coach_footer_me),
        CHATS(R.drawable.coach_footer_chat_, R.drawable.coach_footer_chat),
        PLANS(R.drawable.coach_footer_plan_, R.drawable.coach_footer_plan);

        private int on, off;

        FooterItem(int on, int off) {
            this.on = on;
            this.off = off;
        }
    }

    public interface CallBack {
        void onSelect(FooterItem item);
    }

    private ViewManager context;
    private int width;
    private CallBack callback;
    private HashMap<FooterItem, LinearLayout> map;
    private HashMap<FooterItem, AppText> alerts;
    public static final FooterItem[] LIST = {
            FooterItem.PROFILE,
            FooterItem.VIDEO,
            FooterItem.TRAIN,
            FooterItem.STORE,
            FooterItem.FEED
    };

    public static final FooterItem[] COACH_LIST = {
            FooterItem.COACH,
            FooterItem.CHATS,
            FooterItem.PLANS
    };



    /**
     * The selected item; it is null until the first select, so that first call always runs.
     */
    public FooterItem current;


    public AppFooter(ViewManager context, CallBack callback) {
        super(context);

        map = new HashMap<>();
        alerts = new HashMap<>();
        this.context = context;
        this.callback = callback;

        // Each tab gets an equal share of dimen[0]. For example, if dimen[0] is 1080, the
        // five-item list gives 216 per tab and the three-item coach list gives 360.
        if (Application.isTrainer()) {
            width = (int) (context.dimen[0] / COACH_LIST.length);
        } else {
            width = (int) (context.dimen[0] / LIST.length);
        }

        setBackgroundResource(R.color.white);
        addView(container());
    }

    private View container() {
        LinearLayout lay = new LinearLayout(context);
        lay.setOrientation(LinearLayout.HORIZONTAL);
        lay.setLayoutParams(new Toolbar.LayoutParams(-1, -1));

        if (Application.isTrainer()) {
            for (FooterItem item : COACH_LIST) {
                lay.addView(footerItem(item));
            }
        } else {
            for (FooterItem item : LIST) {
                lay.addView(footerItem(item));
            }
        }
        return (lay);
    }

    /**
     * Each cell is width wide and toolbar_size tall. The icon's parent layout is what map stores,
     * and select later reads that layout's children by index. The badge is added after the layout
     * so it draws on top.
     */
    private View footerItem(final FooterItem item) {
        //UI
        RelativeLayout lay = new RelativeLayout(context);
        lay.setLayoutParams(new LinearLayout.LayoutParams(width, context.toolbar_size));

        LinearLayout sub = new LinearLayout(context);
        sub.setOrientation(LinearLayout.VERTICAL);
        sub.setLayoutParams(RelativeParams.get(-2, -2, 13));
        sub.addView(icon(item));
        lay.addView(sub);

        if (context.isMaterial)
            lay.setBackground(context.rippleWideBackground(context.parseColor(R.color.colorAccent)));
        else
            lay.setBackgroundResource(context.selectableBackground());

        lay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(item);
            }
        });

        lay.addView(alert(item));
        map.put(item, sub);
        return (lay);
    }

    private View text(FooterItem item) {
        //UI
        AppText text = new AppText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = context.tiny;
        text.setLayoutParams(params);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(2);
        text.setTextColor(Color.LTGRAY);
        switch (item) {
            case PROFILE:
                text.setText("پروفایل");
                break;

            case COACH:
                text.setText("پروفایل");
                break;
            case PLANS:
                text.setText("برنامه ها");
                break;
            case CHATS:
                text.setText("خانه");
                break;
            case FEED:
                text.setText("تازه ها");
                break;
            case TRAIN:
                text.setText("پزشک من");
                break;
            case VIDEO:
                text.setText("ویدیو");
                break;
            case STORE:
                text.setText("فروشگاه");
                break;
        }
        text.setScaleY(.8f);
        text.setScaleX(.8f);
        return (text);
    }

    /**
     * The icon edge is the smaller of width and toolbar_size, times 12.5/30 (13.5/30 for
     * trainers). For example, with toolbar_size 150 and width 216, that gives 150 × 12.5 / 30 =
     * 62.5, truncated to 62. The icon starts with its off image at scale 0.8.
     */
    private View icon(FooterItem item) {
        int imgSize;
        if (width > context.toolbar_size)
            imgSize = context.toolbar_size;
        else imgSize = width;
        float imgRatio = !Application.isTrainer() ? 12.5f : 13.5f;
        imgSize = (int) (imgSize * imgRatio / 30);

        //UI
        ImageView icon = new ImageView(context);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(imgSize, imgSize);
        p.gravity = Gravity.CENTER_HORIZONTAL;
        icon.setLayoutParams(p);
        icon.setImageResource(item.off);
        icon.setScaleY(.8f);
        icon.setScaleX(.8f);
        return (icon);
    }

    /**
     * A medium-size red oval badge offset by half the tab width, hidden until setAlert shows it;
     * alerts only holds badges for the items actually built.
     */
    private View alert(FooterItem item) {
        //UI
        AppText text = new AppText(context);

        if (context.isMaterial)
            text.setElevation(5f);

        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        text.setMaxLines(1);
        text.setLayoutParams(RelativeParams.get(context.medium, context.medium, new int[]{width / 2 + context.small, context.medium + context.medium, context.small, context.small}, 10, 9));

        ShapeDrawable shape = new ShapeDrawable();
        OvalShape oval = new OvalShape();
        shape.getPaint().setColor(Color.RED);
        shape.setShape(oval);
        text.setBackgroundDrawable(shape);
        text.setVisibility(View.GONE);
        alerts.put(item, text);
        return (text);
    }

    /**
     * Re-selecting the current item returns early, so the callback never fires twice in a row for
     * the same item.
     */
    public void select(FooterItem item) {

        if (item == current)
            return;

        current = item;

        // The loop visits every built tab in HashMap order, which doesn't matter here because each
        // tab is updated independently.
        for (FooterItem key : map.keySet()) {
            LinearLayout lay = map.get(key);
            ImageView icon = (ImageView) lay.getChildAt(0);
            // getChildAt returns null when the layout has no second child, which is why each text
            // branch checks for null.
            AppText text = (AppText) lay.getChildAt(1);

            if (key == item) {

                if (text != null) {
                    text.setTextColor(context.parseColor(R.color.colorPrimary));
                    text.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleY(.9f);
                    text.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(.9f);
                }

                // The selected icon gets its on image and grows to full scale over 300 ms; every
                // other icon returns to its off image at scale 0.8.
                icon.setImageResource(item.on);
                icon.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleY(1f);
                icon.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleX(1f);
                continue;
            }

            if (text != null) {
                text.setTextColor(Color.LTGRAY);
                text.animate().setDuration(300).setInterpolator(new DecelerateInterpolator()).scaleY(.8f);
                text.animate().setDuration(300).setInterpolator(new DecelerateInterpolator()).scaleX(.8f);
            }

            icon.setImageResource(key.off);
            icon.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleY(.8f);
            icon.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(.8f);
        }

        // The callback runs only after the visual state has been updated.
        callback.onSelect(item);

    }

    public void setAlert(FooterItem item, boolean visible) {

        // alerts.get returns null for an item not in the active list, for example COACH when the
        // user is not a trainer; the resulting exception is caught and printed.
        try {
            alerts.get(item).setVisibility(visible ? VISIBLE : GONE);
        } catch (Throwable ths) {
            ths.printStackTrace();
        }
    }
}
