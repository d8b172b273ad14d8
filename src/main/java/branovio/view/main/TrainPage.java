/*
 * Builds a two-page coach screen inside the main activity and keeps it filled from the server. A
 * vertical pager with swiping disabled holds page 0, the detail panel for one chosen doctor, and
 * page 1, a scrolling list with the user's own doctors above a card for each coach category. fetch
 * loads the categories once. When the user has a coach, that load goes on to banners and the
 * user's doctor history, and recheckUser does the same each time the list page is attached. The
 * page acts as its own Runnable, so the history is polled through one Handler every 20 seconds.
 * Taps on list rows set currentDoctor and switch to page 0, whose page listener copies that doctor
 * into the fields the panel builders stored.
 */
package branovio.view.main;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import branovio.R;
import branovio.activity.ChatActivity;
import branovio.activity.MainActivity;
import branovio.activity.ProductActivity;
import branovio.activity.SelectActivity;
import branovio.activity.TrainerActivity;
import branovio.instance.AppInstance;
import branovio.instance.BadgerInstance;
import branovio.instance.TrackerInstance;
import branovio.lib.BaseView;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppSlider;
import branovio.lib.ui.AppSwipeRefresh;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.lock.AppVerticalPager;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.params.ToolbarParams;
import branovio.lib.ui.text.AppText;
import branovio.lib.util.DateHelper;
import branovio.model.Banner;
import branovio.model.CoachCategory;
import branovio.model.Doctor;
import branovio.model.Filter;
import branovio.model.History;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;

import me.relex.circleindicator.CircleIndicator;
import me.relex.circleindicator.Config;

/**
 * A MainPage that also runs as the polling task. run, recheckUser, setService and refresh all
 * remove this Runnable from the handler before posting it again, so at most one polling loop is
 * queued.
 */
public class TrainPage extends MainPage implements Runnable {

    /**
     * Two-page pager. Page 0 is the doctor panel and page 1 is the doctor list. Code moves between
     * them only through setCurrentItem, because paging by swipe is turned off.
     */
    public AppVerticalPager coachPanelLayout;
    /**
     * Every category from the last successful category load, including categories with no doctors,
     * which get no card.
     */
    private ArrayList<CoachCategory> list = new ArrayList<>();
    /**
     * Holds one card per coach category, followed by a bottom spacer. It is rebuilt on each
     * category result.
     */
    private LinearLayout box;
    /**
     * Holds the single "my doctors" card, which each getMyDoctors result replaces.
     */
    private LinearLayout myDoctors;
    /**
     * Assigned only when coachList builds page 1. The setRefreshing override and recheckUser both
     * call it.
     */
    private AppSwipeRefresh refresh;
    /**
     * Becomes true after the first successful doctor-history result. From then on, that request
     * neither shows the spinner beforehand nor shows error or connection prompts, so failures
     * during background polling stay quiet.
     */
    private boolean init;
    /**
     * Runs the polling loop, with this page as the posted Runnable.
     */
    private Handler handler = new Handler();
    /**
     * Outer size of the panel avatar. The card's top margin and the title block's top padding are
     * both derived from half of this value.
     */
    private int avatarSize = toPx(120);
    private CircleImageView image;
    private AppText label;
    private AppText name;
    private AppText detail;
    private AppSlider slider;
    private CircleIndicator circleIndicator;
    private boolean adFetched;
    /**
     * Alias passed to title() to build the doctor-name text. The other aliases appear only as
     * literals.
     */
    private static final int NAME = 6512928;
    /**
     * The history entry shown on page 0. It is set by row taps or by a tempDoctor match, and it is
     * what the panel's two action boxes pass on.
     */
    private History currentDoctor;
    /**
     * Doctor requested through selectDoctor. It waits until a history result contains the same
     * doctor id, then is cleared.
     */
    private Doctor tempDoctor;
    /**
     * Set by the first history result, so recheckUser does not request the history again. run and
     * getCategories still request it regardless of this flag.
     */
    private boolean trainerFetched;
    /**
     * Lets fetch load categories only until one result has arrived.
     */
    private boolean isFetched;

    public TrainPage(MainActivity context) {
        super(context);
        addView(container());
    }

    /**
     * The pager adapter builds a fresh view each time a page is instantiated. Each builder call
     * therefore replaces the fields it sets, such as image, name, slider or refresh.
     */
    private View container() {
        coachPanelLayout = new AppVerticalPager(context);
        coachPanelLayout.setLayoutParams(RelativeParams.get(-1, -1));
        coachPanelLayout.setPagingEnabled(false);
        // Each page change refreshes the main activity's header. Selecting page 0 also copies
        // currentDoctor into the panel.
        coachPanelLayout.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                ((MainActivity)context).mainView.setHeader(((MainActivity)context).mainView.pager.getCurrentItem());
                // Page 0 is only filled when a doctor has been chosen. Otherwise the panel keeps
                // whatever it showed before.
                if (i == 0 && currentDoctor != null) {
                    context.loadImage(currentDoctor.getDoctor().getDoctor_avatar(),image);
                    name.setText(currentDoctor.getDoctor().getDoctor_name());
                    detail.setText(currentDoctor.getDoctor().getDoctor_brief());
                    // The label is the remaining subscription count followed by a text suffix.
                    String temp = ((MainActivity)context).user.getRemainSubscription().longValue()+" روز باقیمانده";
                    SpannableString spannableString = new SpannableString(temp);
                    // The span runs from the start to the first space, so only the number is
                    // sized. For a remaining count of 30 the text starts "30 ", end is 2, and the
                    // 13dp span covers just "30".
                    int end = temp.indexOf(" ");
                    spannableString.setSpan(new AbsoluteSizeSpan(13, true), 0, end, 0);
                    label.setText(spannableString);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        coachPanelLayout.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view;
                if (position == 0) {
                    view = coachPanel();
                } else {
                    view = coachList();
                }
                container.addView(view, 0);
                return view;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return o == view;
            }
        });
        return coachPanelLayout;
    }

    /**
     * The children go into a RelativeLayout in this order. The avatar is added after the card, so
     * it draws over the card's top edge. The slider is placed by the card's id, so the card must
     * exist in the same parent.
     */
    private View coachPanel() {
        RelativeLayout panel = new RelativeLayout(context);
        panel.setId(51484514);
        panel.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        panel.addView(header());
        panel.addView(card());
        panel.addView(avatar());
        panel.addView(slider());
        return panel;
    }

    private View slider() {
        FrameLayout frame = new FrameLayout(context);
        // placed below the card
        frame.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, 65402633}));
        slider = new AppSlider(context);
        slider.setLayoutParams(FrameParams.get(-1, -1));
        slider.setBackgroundResource(R.color.gray);
        slider.setExpendable(false);
        slider.setAuto(true);
        circleIndicator = new CircleIndicator(context);
        // Elevation calls are guarded by isMaterial throughout the page. Without it, stacking
        // follows the order in which children are added.
        if (isMaterial) {
            circleIndicator.setElevation(tiny);
        }
        circleIndicator.setLayoutParams(FrameParams.get(-2, -2, new int[]{0, 0, 0, medium}, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        circleIndicator.initialize(new Config.Builder()
                .width(small)
                .height(small)
                .margin(tiny)
                .animator(R.animator.scale_with_alpha)
                .animatorReverse(0)
                .drawable(R.drawable.shape_circle_previous)
                .drawableUnselected(R.drawable.shape_circle_white)
                .build());
        frame.addView(slider);
        frame.addView(circleIndicator);
        return frame;
    }

    private View avatar() {
        FrameLayout frame = new FrameLayout(context);
        // The avatar is horizontally centred at the top of the panel. The card's top margin of
        // half its size makes the avatar straddle the card's upper edge.
        frame.setLayoutParams(RelativeParams.get(avatarSize, avatarSize, new int[]{0, 0, 0, 0}, new long[]{RelativeLayout.CENTER_HORIZONTAL}));

        if (isMaterial) {
            frame.setElevation(medium);
            frame.setBackground(context.rippleBackground(R.color.colorAccent));

        }
        image = new CircleImageView(context);
        // The inner image is smaller than the frame by medium and has a small margin on each side,
        // so the frame's background shows as a ring around it.
        image.setLayoutParams(FrameParams.get(avatarSize - medium, avatarSize - medium, new int[]{small, small, small, small}, Gravity.CENTER));

        if (isMaterial) {
            image.setElevation(tiny);
        }
        image.setBackgroundResource(R.drawable.shape_circle_white);
        image.setBorderWidth(tiny + line);
        image.setBorderColor(0xffffffff);
        frame.addView(image);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trainer screen opens only for a user who has a coach. It receives the doctor
                // of currentDoctor.
                if (((MainActivity)context).user != null && ((MainActivity)context).user.getHasCoach()) {
                    AppInstance.getInstance().setCoach(currentDoctor.getDoctor());
                    ((MainActivity)context).redirect(TrainerActivity.class);
                }
            }
        });
        return frame;
    }

    private View card() {
        CardView card = new CardView(context);
        card.setRadius(small);
        card.setCardElevation(tiny);
        card.setId(65402633);
        card.setCardBackgroundColor(0xffffffff);
        // The top margin is avatarSize / 2. For example, if avatarSize is 240px, the card starts
        // 120px down, level with the avatar's centre.
        card.setLayoutParams(RelativeParams.get(-1, -2, new int[]{margin, (int) ((avatarSize * 1f) / 2f), margin, medium}));

        LinearLayout box = new LinearLayout(context);
        box.setLayoutParams(FrameParams.get(-1, -2, new int[]{0, 0, 0, small}));
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundResource(context.selectableBackground());
        box.addView(titleLayout());
        box.addView(boxes());
        card.addView(box);
        // The date label is added to the card after the content box, on top of it at the top-right
        // corner. title() also stores it in the label field.
        card.addView(title(514514));
        return card;
    }

    private View titleLayout() {
        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        // The top padding is half the avatar plus medium, which keeps the name and brief clear of
        // the lower half of the avatar that overlaps the card.
        titles.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, (int) ((avatarSize * 1f) / 2f) + medium, 0, margin}, Gravity.CENTER_HORIZONTAL));
        titles.addView(title(NAME));
        titles.addView(title(99666204));
        return titles;
    }

    private View boxes() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, 0, 0, 0}));
        container.addView(box(true));
        container.addView(box(false));
        return container;
    }

    /**
     * Builds one of the two action tiles. With shown set to true it is the recommended-medicine
     * tile, and with false it is the consult tile. The flag also picks which side gets the wider
     * outer margin.
     */
    private View box(final boolean shown) {
        // Two tiles share the row: width is (dimen[0] − (2·margin + 3·medium)) / 2, and height is
        // 65% of width. For example, with dimen[0]=1080, margin=48 and medium=32, width = (1080 −
        // 192) / 2 = 444 and height = 288.
        int width = (int) (((dimen[0] - ((margin * 2) + (medium * 3))) * 1f) / 2f);
        int height = (int) ((width * 1f) * 0.65f);
        FrameLayout layout = new FrameLayout(context);
        if (shown) {
            layout.setLayoutParams(LinearParams.get(width, height, new int[]{medium, small, small, small}, Gravity.CENTER_VERTICAL));
        } else {
            layout.setLayoutParams(LinearParams.get(width, height, new int[]{small, small, medium, small}, Gravity.CENTER_VERTICAL));
        }

        if (isMaterial) {
            layout.setElevation(tiny);
        }

        SpinKitView loading = new SpinKitView(context);
        loading.setColor(0xffffffff);
        loading.setIndeterminateDrawable(new ThreeBounce());
        loading.setLayoutParams(FrameParams.get(-2, -2, new int[]{medium, 0, 0, 0}, Gravity.LEFT));
        // The loading indicator is created hidden, and nothing on this page makes it visible.
        loading.setVisibility(View.GONE);

        ImageView image = new ImageView(context);
        image.setLayoutParams(FrameParams.get(big, big, new int[]{medium, medium, medium, medium}, Gravity.RIGHT));
        image.setBackgroundResource(R.drawable.shape_circle_white);
        if (isMaterial) {
            image.setElevation(small);
        }
        image.setPadding(small, small, small, small);
        AppText text = new AppText(context);
        text.setLayoutParams(FrameParams.get(-2, -2, new int[]{medium, medium, medium, margin}, Gravity.RIGHT | Gravity.BOTTOM));
        text.setTextColor(0xffffffff);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.bold();
        text.setGravity(Gravity.RIGHT);
        text.setShadowLayer(line, line, line, Color.DKGRAY);
        text.setMaxLines(2);
        // The primary colour is only a starting value, because both branches below replace it.
        int color = parseColor(R.color.colorPrimary);
        if (shown) {
            image.setImageResource(R.drawable.doctor_medicine);
            color = parseColor(R.color.colorAccent);
            text.setText("داروهای توصیه شده");
        } else {
            image.setImageResource(R.drawable.doctor_chat);
            color = parseColor(R.color.fontColor);
            text.setText("مشاوره با پزشک");
        }
        GradientDrawable d = new GradientDrawable();
        d.setCornerRadius(medium);
        d.setColor(color);
        layout.setBackgroundDrawable(d);
        layout.addView(image);
        layout.addView(text);
        layout.addView(loading);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tiles pass currentDoctor on through AppInstance before redirecting. The
                // chat tile first calls setService(false), which in this class also stops the
                // polling loop.
                if (shown) {
                    AppInstance.getInstance().setHistory(currentDoctor);
                    AppInstance.getInstance().setListType(SelectActivity.Type.SUGGEST);
                    ((MainActivity)context).redirect(SelectActivity.class);
                } else {
                    context.setService(false);
                    AppInstance.getInstance().setHistory(currentDoctor);
                    ((MainActivity)context).redirect(ChatActivity.class);
                }
            }
        });
        return layout;
    }

    /**
     * Builds one of three text views chosen by alias and stores it in name, detail or label.
     * onPageSelected later writes into those fields. An unknown alias returns an unstyled text
     * that is not stored anywhere.
     */
    private View title(int alias) {
        AppText text = new AppText(context);
        text.setEllipsize(TextUtils.TruncateAt.END);
        switch (alias) {
            case NAME: {
                text.setGravity(Gravity.CENTER);
                text.setMaxLines(3);
                text.setLayoutParams(LinearParams.get(-2, -2, new int[]{small, small, small, small}, Gravity.CENTER));
                text.setTextColor(0xff000000);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                text.bold();
                name = text;
                break;
            }
            case 99666204: {
                text.setGravity(Gravity.CENTER);
                text.setMaxLines(5);
                text.setLayoutParams(LinearParams.get(-2, -2, new int[]{small, 0, small, 0}, Gravity.CENTER));
                text.setTextColor(Color.GRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                detail = text;
                break;
            }
            case 514514: {
                text.setGravity(Gravity.RIGHT);
                text.setMaxLines(1);
                text.setLayoutParams(FrameParams.get(-2, -2, new int[]{medium, medium, medium, 0}, Gravity.RIGHT | Gravity.TOP));
                text.setTextColor(Color.GRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                text.setCompoundDrawablePadding(small);
                text.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.ic_date), null);
                label = text;
                break;
            }
        }
        return text;
    }

    private View header() {
        AppToolbar header = new AppToolbar(context);
        if (isMaterial) {
            header.setElevation(line);
        }
        // The header is three toolbar heights tall and fills the top of the panel behind the card.
        header.setLayoutParams(RelativeParams.get(-1, (int) (toolbar_size * 3f)));
        header.setBackgroundResource(R.color.colorPrimary);
        header.addView(pattern());
        return header;
    }

    private View pattern() {
        FrameLayout pattern = new FrameLayout(context);
        pattern.setLayoutParams(ToolbarParams.get(-1, -1));

        ImageView image = new ImageView(context);
        image.setLayoutParams(FrameParams.get(-1, -1));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (isMaterial) {
            image.setElevation(tiny);
        }
        image.setBackgroundResource(R.drawable.tile_pattern_v1);
        // The tiled pattern is drawn at 20% opacity over the primary colour.
        image.setAlpha(0.2f);
        ImageView logo = new ImageView(context);
        if (isMaterial) {
            logo.setElevation(medium);
        }
        logo.setLayoutParams(FrameParams.get(toPx(40), toolbar_size, new int[]{margin, 0, 0, 0}));
        logo.setImageResource(R.mipmap.app_logo);

        AppButton list = new AppButton(context);
        list.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, Gravity.RIGHT));
        if (isMaterial) {
            list.setElevation(medium);
        }
        list.setImageResource(R.drawable.ic_list);
        // The list button returns the pager to page 1.
        list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coachPanelLayout.setCurrentItem(1);
            }
        });
        pattern.addView(image);
        pattern.addView(logo);
        pattern.addView(list);
        return pattern;
    }

    private View coachList() {
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

        // Attaching the refresh view, which happens when page 1 is instantiated and shown, runs
        // recheckUser each time.
        refresh = new AppSwipeRefresh(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                recheckUser();
            }
        };
        refresh.setLayoutParams(FrameParams.get(-1, -1));
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        this.box = new LinearLayout(context);
        this.box.setOrientation(LinearLayout.VERTICAL);
        this.box.setLayoutParams(LinearParams.get(-1, -2));
        myDoctors = new LinearLayout(context);
        myDoctors.setLayoutParams(LinearParams.get(-1, -2));
        myDoctors.setOrientation(LinearLayout.VERTICAL);

        // The scroll view holds myDoctors above the category cards, so the user's own doctors come
        // first.
        NestedScrollView scroll = new NestedScrollView(context);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        scroll.setSmoothScrollingEnabled(true);
        box.addView(myDoctors);
        box.addView(this.box);
        scroll.addView(box);
        refresh.addView(scroll);
        container.addView(refresh);
        return container;
    }

    @Override
    public void setRefreshing(boolean b) {
        super.setRefreshing(b);
        // refresh must already exist, so this override depends on page 1 having been built.
        refresh.setRefreshing(b);
    }

    @Override
    public void fetch() {
        super.fetch();
        // Once one category result has arrived, later fetch calls only run the superclass fetch.
        if (isFetched) return;
        getCategories();
    }

    private View space() {
        Space space = new Space(context);
        // A blank strip one toolbar tall that ends the category list.
        space.setLayoutParams(LinearParams.get(-1, toolbar_size));
        return space;
    }

    /**
     * Builds one list card. A null data means the user's own doctors: a dark card with a vertical
     * list of history rows and no click action. A category gets a white card with a horizontal row
     * of overlapping avatars, and tapping it opens that category's doctor list.
     */
    private View dataCategory(final int index, final CoachCategory data, Object[] select) {
        CardView card = new CardView(context);
        card.setCardElevation(tiny);
        card.setRadius(small);
        // Only the first card gets the full margin on top. Callers pass the current child count,
        // so the first card has index 0.
        card.setLayoutParams(LinearParams.get(-1, -2, index == 0 ? new int[]{margin, margin, margin, medium} : new int[]{margin, medium, margin, medium}));
        if (data == null) {
            card.setCardBackgroundColor(parseColor(R.color.fontColor));
        } else {
            card.setCardBackgroundColor(Color.WHITE);
        }
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(FrameParams.get(-1, -2));
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(hint(data, select.length));
        container.addView(list(data, select));
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    AppInstance.getInstance().setListType(SelectActivity.Type.TRAINER);
                    AppInstance.getInstance().setListObject(data);
                    // Records the category name with the tracker before opening the doctor list.
                    TrackerInstance.track(TrackerInstance.TrackType.CATEGORY_COACH, data.getCategory_name());
                    ((MainActivity)context).redirect(SelectActivity.class);
                }
            }
        });
        card.addView(container);
        return card;
    }

    /**
     * For the "my doctors" card this shows the number of entries. For a category it shows a
     * see-all text with a chevron drawn on its left.
     */
    private View listHint(final CoachCategory data, int size) {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        text.setTextColor(Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        text.setMaxLines(1);
        text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        if (data == null) {
            text.setText(size + " پزشک");
        } else {
            text.setText("مشاهده همه پزشکان");
            text.setCompoundDrawablePadding(0);
            text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_chevron_left_gray_small), null, null, null);
        }
        return text;
    }

    /**
     * The header row is added in the order count/see-all, title, tag. The title takes the
     * remaining width through its weight of 1.
     */
    private View hint(final CoachCategory data, int size) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(-1, -2, new int[]{medium, medium, 0, medium}));
        View tag = new ImageView(context);
        if (data == null) {
            tag.setBackgroundResource(R.drawable.label_tag_white);
        } else {
            tag.setBackgroundResource(R.drawable.label_tag);
        }
        tag.setLayoutParams(LinearParams.get(margin, medium, new int[]{small, small, 0, small}, Gravity.CENTER_VERTICAL));
        if (isMaterial) {
            tag.setElevation(line);
        }
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(0, -2, 1f, new int[]{medium, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        text.setMaxLines(2);
        text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        text.setText(data == null ? "پزشکان من" : data.getCategory_name());
        text.bold();
        if (data != null) {
            text.setTextColor(parseColor(R.color.fontColor));
        } else {
            text.setTextColor(parseColor(R.color.white));
        }

        layout.addView(listHint(data, size));
        layout.addView(text);
        layout.addView(tag);

        return layout;
    }

    /**
     * Builds the body of a card. Each item gets an elevation of select.length − 0.5·i. For
     * example, with 3 items the elevations are 3, 2.5 and 2, so earlier avatars sit above later
     * ones where they overlap.
     */
    private View list(final CoachCategory data, Object[] select) {
        LinearLayout list = new LinearLayout(context);
        list.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, 0, 0, 0}));
        if (data == null) {
            list.setOrientation(LinearLayout.VERTICAL);
        } else {
            list.setOrientation(LinearLayout.HORIZONTAL);
            // In a category row a leading spacer comes before the avatars.
            list.addView(spaceH());
        }
        float factor = 0f;
        int index = 0;
        for (Object item : select) {
            // The last flag is true only for the final item, which then gets a normal right margin
            // instead of the negative one that makes avatars overlap.
            list.addView(doctor(item, select.length - factor, index == select.length - 1));
            if (data == null) {
                list.addView(line());
            }
            factor = factor + 0.5f;
            index++;
        }
        if (data == null) {
            // drop the trailing divider
            try {
                // In the vertical history list a divider follows every row, so with at least one
                // row the last child is always a divider. Any exception thrown by the removal is
                // swallowed.
                list.removeViewAt(list.getChildCount() - 1);
            } catch (Throwable e) {
            }
        }
        return list;
    }

    private View line() {
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(-1, line));
        view.setBackgroundResource(R.color.fade_white);
        return view;
    }

    /**
     * item is either a Doctor, shown as a 35dp avatar in a category row, or a History entry, shown
     * as a 50dp avatar inside a full-width row with name, last message and date.
     */
    private View doctor(final Object item, float factor, boolean remove) {
        boolean selected = item instanceof Doctor;
        int size = toPx(selected ? 35 : 50);
        FrameLayout frame = new FrameLayout(context);
        // The right margin is −small for every avatar but the last, so avatars in a row overlap
        // horizontally. The layout params are replaced below when item is a History.
        frame.setLayoutParams(LinearParams.get(size, size, new int[]{0, small, remove ? medium : -small, small}, Gravity.CENTER_VERTICAL));
        frame.setBackgroundResource(R.drawable.shape_circle_white);
        if (isMaterial) {
            frame.setElevation(factor);
        }
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item instanceof Doctor) {
                    AppInstance.getInstance().setCoach((Doctor) item);
                    ((MainActivity)context).redirect(TrainerActivity.class);
                } else {
                    // Tapping the avatar of a History row records it as current and switches to
                    // page 0, as the row's own listener below does.
                    currentDoctor = (History) item;
                    // The pager listener then fills page 0 from currentDoctor.
                    coachPanelLayout.setCurrentItem(0);
                }
            }
        });
        CircleImageView image = new CircleImageView(context);
        image.setLayoutParams(FrameParams.get(-1, -1));
        image.setBorderWidth(line);
        image.setBorderColor(parseColor(R.color.white));

        CircleImageView available = new CircleImageView(context);
        // A green dot a third of the avatar's size, at the top-right corner. It is shown only when
        // the doctor is marked available.
        available.setLayoutParams(FrameParams.get(size / 3, size / 3, new int[]{small, 0, 0, small}, Gravity.TOP | Gravity.RIGHT));
        available.setId(200000882);
        if (isMaterial) {
            available.setElevation(small);
        }
        available.setBorderWidth(line);
        available.setBorderColor(Color.WHITE);
        available.setBackgroundResource(R.drawable.shape_circle_green);
        available.setImageResource(R.color.secondary_green);
        if (item instanceof Doctor) {
            available.setVisibility(((Doctor) item).getDoctor_availability() ? View.VISIBLE : View.GONE);
        } else {
            // The History branch reads getDoctor() without a null check.
            available.setVisibility(((History) item).getDoctor().getDoctor_availability() ? View.VISIBLE : View.GONE);
        }
        frame.addView(image);
        frame.addView(available);

        if (item instanceof Doctor) {
            context.loadImage(((Doctor) item).getDoctor_avatar(), image);
        } else if (item instanceof History) {
            context.loadImage(((History) item).getDoctor().getDoctor_avatar(), image);
        }
        if (item instanceof History) {
            RelativeLayout box = new RelativeLayout(context);
            box.setBackgroundResource(selectableBackground());
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentDoctor = (History) item;
                    coachPanelLayout.setCurrentItem(0);
                }
            });
            // The avatar is moved to the right edge of a RelativeLayout and given id 65402636.
            // detail() places its text block to the left of that id.
            frame.setLayoutParams(RelativeParams.get(size, size, new int[]{0, small, medium, small}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.CENTER_VERTICAL}));
            frame.setId(65402636);
            box.setLayoutParams(LinearParams.get(-1, -2));
            // The date text is aligned to the row's left edge and overlaps the detail block's left
            // margin area.
            box.addView(detailText(514514, (History) item));
            box.addView(detail((History) item));
            box.addView(frame);
            return box;
        }
        return frame;
    }

    private View detail(final History item) {
        LinearLayout details = new LinearLayout(context);
        details.setOrientation(LinearLayout.VERTICAL);
        details.setLayoutParams(RelativeParams.get(-1, -2, new int[]{medium, medium, medium, medium}, new long[]{RelativeLayout.CENTER_VERTICAL, RelativeLayout.LEFT_OF, 65402636}));
        details.addView(detailText(65403686, item));
        details.addView(detailText(65198333, item));
        return details;
    }

    private View detailText(int alias, History item) {
        AppText text = new AppText(context);
        text.setGravity(Gravity.RIGHT);
        text.setMaxLines(5);
        switch (alias) {
            case 65198333: {
                text.setLayoutParams(LinearParams.get(-1, -2));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                text.setTextColor(Color.WHITE);
                // Shows the brief of the last record, or a prompt to start a consultation when
                // there is no record yet.
                text.setText(item.getRecord_last() == null ? "مشاوره را شروع کنید" : item.getRecord_last().getBrief());
                break;
            }
            case 65403686: {
                text.setLayoutParams(LinearParams.get(-1, -2));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                text.bold();
                text.setTextColor(Color.WHITE);
                text.setText(item.getDoctor().getDoctor_name());
                break;
            }
            case 514514: {
                text.setLayoutParams(RelativeParams.get(-2, -2, new int[]{medium, small, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT}));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                text.setTextColor(Color.LTGRAY);
                // A stamp of 0 means no record, and the date text is left empty.
                text.setText(item.getRecord_last_stamp() == 0 ? "" : DateHelper.format(item.getRecord_last_stamp()));
                break;
            }
        }
        return text;
    }

    /**
     * Loads the banner slider for the panel. The filter's filter_by value is "1". The
     * ResultInterface callbacks handle the spinner, errors, connection prompts and retry.
     */
    private void getAds() {
        Filter filter = new Filter();
        filter.setFilter_by(String.valueOf(1));
        context.oracle().getBanners(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String data) {
                Banner banners = BaseView.GSON.fromJson(data, Banner.class);
                // adFetched is set even when the response has no banners, so recheckUser does not
                // request banners again after an empty result.
                if (banners != null && banners.getData() != null) {
                    final ArrayList<Banner> list = new ArrayList<>();
                    Collections.addAll(list, banners.getData());
                    slider.setData(list);
                    slider.setListener(new AppSlider.Listener() {
                        @Override
                        public void onClick(int position) {
                            // A banner opens its brand list if it has a brand, otherwise its
                            // product page if it has one. A banner with neither does nothing.
                            Banner data = list.get(position);
                            if (data != null && data.getBrand() != null) {
                                AppInstance.getInstance().setListType(SelectActivity.Type.BRAND);
                                AppInstance.getInstance().setListObject(data.getBrand());
                                ((MainActivity)context).redirect(SelectActivity.class);
                            } else if (data != null && data.getProduct() != null){
                                AppInstance.getInstance().setProduct(data.getProduct());
                                ((MainActivity)context).redirect(ProductActivity.class);
                            }
                        }
                    });
                    // The indicator is bound after setData so it counts the new slides.
                    circleIndicator.setViewPager(slider);
                }
                adFetched = true;
                // The spinner stays visible for a second after the result before it is cleared.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // Retry repeats the request with a new filter.
                getAds();
            }
        }, filter);
    }

    /**
     * Shows or hides an arbitrary progress view. A null view is ignored.
     */
    public void setRefreshing(boolean b, View progress) {
        if (progress != null) {
            progress.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void recheckUser() {
        super.recheckUser();
        // Any queued poll is cancelled before the coach check, so a user who no longer has a coach
        // stops polling.
        handler.removeCallbacks(this);
        if (((MainActivity)context).user != null && ((MainActivity)context).user.getHasCoach()) {
            // With a coach the swipe gesture is disabled and the content refreshes by polling.
            // Without a coach, swipe-to-refresh is enabled instead.
            refresh.setEnabled(false);
            handler.post(this);
            if (!adFetched) {
                getAds();
            }
            if (!trainerFetched) {
                getMyDoctors();
            }
        } else {
            refresh.setEnabled(true);
        }
        // Every recheck ends on page 1, the list.
        coachPanelLayout.setCurrentItem(1);
    }

    private void getMyDoctors() {
        context.oracle().getMyDoctors(new ResultInterface() {
            @Override
            public void onBefore() {
                if (!init) {
                    setRefreshing(true);
                }
            }

            @Override
            public void onResult(String data) {
                // init is set before parsing, so an error while parsing still counts as
                // initialised.
                init = true;
                History[] select = BaseView.GSON.fromJson(data, History.class).getData();
                myDoctors.removeAllViews();
                // The history array becomes a single card built by dataCategory with null data and
                // index 0.
                myDoctors.addView(dataCategory(0, null, select));
                trainerFetched = true;
                try {
                    // This consumes a doctor requested through selectDoctor. The first history
                    // entry whose doctor id equals it becomes currentDoctor and page 0 opens.
                    // Without a match, tempDoctor stays set and is tried again on the next poll.
                    if (tempDoctor != null && select.length > 0) {
                        for (History item : select) {
                            if (item.getDoctor() != null && item.getDoctor().getDoctor_id().equals(tempDoctor.getDoctor_id())) {
                                tempDoctor = null;
                                currentDoctor = item;
                                coachPanelLayout.setCurrentItem(0);
                                break;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Clears the app badge each time the history loads, which includes every 20-second
                // poll.
                BadgerInstance.setBadge(context, 0);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String message) {
                setRefreshing(false);
                if (!init) {
                    showError(this, message);
                }
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                if (!init) {
                    showConnection(this);
                }
            }

            @Override
            public void onRetry() {
                getMyDoctors();
            }
        }, Filter.full());
    }

    /**
     * Loads all coach categories with a full filter. This is the entry point from fetch.
     */
    private void getCategories() {
        Filter filter = Filter.full();
        context.oracle().getCoachCategories(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String data) {
                list.clear();
                box.removeAllViews();
                CoachCategory category = BaseView.GSON.fromJson(data, CoachCategory.class);
                // With no category data the previous cards are already cleared and nothing is
                // added. This branch also schedules the only delayed spinner reset in this method.
                if (category != null && category.getData() != null) {
                    AppInstance.getInstance().setCoachCategories(category.getData());
                    Collections.addAll(list, category.getData());
                    for (CoachCategory e : list) {
                        // Categories with no doctors get no card. The doctors are copied into a
                        // fresh array before building the avatar row.
                        if (e.getDoctors() != null && e.getDoctors().length > 0) {
                            ArrayList<Doctor> doctors = new ArrayList<>();
                            for (Doctor data2 : e.getDoctors()) {
                                doctors.add(data2);
                            }
                            Doctor[] select = doctors.toArray(new Doctor[doctors.size()]);
                            box.addView(dataCategory(box.getChildCount(), e, select));
                        }
                    }
                    box.addView(space());
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setRefreshing(false);
                        }
                    }, 1000);
                }
                isFetched = true;
                // A second later, users with a coach go on to banners (fetched only if not yet
                // fetched) and the doctor history. The history is requested here even if
                // trainerFetched is already set.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (((MainActivity)context).user != null && ((MainActivity)context).user.getHasCoach()) {
                            if (!adFetched) {
                                getAds();
                            }
                            getMyDoctors();
                        } else {
                            setRefreshing(false);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onError(String message) {
                showError(this, message);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                getCategories();
            }
        }, filter);
    }

    /**
     * One polling tick. It stops without rescheduling once the activity is closed or the user has
     * no coach. Otherwise it reloads the history and queues itself 20000 ms later.
     */
    @Override
    public void run() {
        if (((MainActivity)context).isClosed) return;
        handler.removeCallbacks(this);
        if (((MainActivity)context).user != null && ((MainActivity)context).user.getHasCoach()) {
            getMyDoctors();
            handler.postDelayed(this, 20000);
        }
    }

    @Override
    public void setService(boolean b) {
        // Polling restarts immediately when b is true. When b is false it just stops, as when the
        // chat tile opens a consultation.
        super.setService(b);
        handler.removeCallbacks(this);
        if (b) {
            handler.post(this);
        }
    }

    @Override
    public void refresh() {
        // Restarts polling at once, cancelling any tick that was already queued.
        super.refresh();
        handler.removeCallbacks(this);
        handler.post(this);
    }

    @Override
    public boolean onBackPressed() {
        // Back from the doctor panel returns to the list and consumes the event. On the list it
        // goes to the superclass.
        if (coachPanelLayout.getCurrentItem() == 0) {
            coachPanelLayout.setCurrentItem(1);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Only stores the doctor. It is shown once a later history result contains a matching doctor
     * id.
     */
    public void selectDoctor(Doctor doctor) {
        this.tempDoctor = doctor;
    }
}
