/*
 * Builds a slide-up panel whose layout is chosen by Mode. In NEWS mode it shows up to six colored
 * circular bubbles for feed categories in two rows, and each bubble opens the feed list for its
 * category. In PRODUCTS mode it shows a horizontally scrolling row of category pills and a row of
 * brand icons whose taps toggle a selected flag on the model objects, plus a button that opens the
 * filtered list. The constructor builds an empty skeleton with spinners, and each attach calls
 * fetch, which fills the rows from data cached in AppInstance or requests that data first.
 * Requests store their results in AppInstance and then either call fetch again or fill the brand
 * row directly, so categories load before brands.
 */
package branovio.view.drag;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import branovio.R;
import branovio.activity.SelectActivity;
import branovio.instance.AppInstance;
import branovio.instance.TrackerInstance;
import branovio.lib.BaseActivity;
import branovio.lib.BaseView;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;
import branovio.model.Brand;
import branovio.model.Category;
import branovio.model.FeedCategory;
import branovio.model.Filter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class FilterView extends DragView
{
    /**
     * Picks both the layout and what fetch loads; only the constructor sets the mode field, so it
     * is fixed for the life of the view.
     */
    public enum Mode
    {
        NEWS,
        PRODUCTS
    }
    /**
     * Inner rows of the PRODUCTS scroll lists, assigned in list() and cleared and refilled by
     * fetch and getBrands; they stay null in NEWS mode, where fetch never touches them.
     */
    private LinearLayout categoryBox,brandBox;
    /**
     * The two NEWS rows keyed by row: false is the upper row holding categories 0 to 2, true is
     * the lower row holding 3 to 5. Only container() in NEWS mode fills this map, and the lookups
     * in fetch depend on both keys being present.
     */
    private HashMap <Boolean,LinearLayout> bubbleMap = new HashMap<>();
    private Mode mode;
    /**
     * The whole skeleton is built here, before any data, so list() and bubbles() have assigned the
     * row fields by the time onAttachedToWindow calls fetch.
     */
    public FilterView(BaseActivity context,Mode mode)
    {
        super(context);
        this.mode = mode;
        addView(layout());
    }

    /**
     * Fetches again on every attach, so showing the panel again rebuilds its rows from whatever
     * AppInstance holds at that moment.
     */
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        fetch();
    }

    private View layout()
    {
        // Transparent wrapper, so only the container's own content draws inside the drag view.
        LinearLayout output = new LinearLayout(context);
        output.setBackgroundResource(R.color.transparent);
        output.setOrientation(LinearLayout.VERTICAL);
        output.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        output.addView(container());
        return output;
    }

    /**
     * The order of addView calls sets the on-screen order: the header comes first, then either the
     * two bubble rows (the row keyed false above the row keyed true) or the categories title and
     * row, the brands title and row, and the apply button.
     */
    private View container()
    {
        LinearLayout output = new LinearLayout(context);
        output.setOrientation(LinearLayout.VERTICAL);
        output.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{0,margin,0,0}));
        output.addView(layer(0));
        if(mode==Mode.NEWS)
        {
            output.addView(bubbles(false));
            output.addView(bubbles(true));
        }
        else
        {
            output.addView(layer(1));
            output.addView(list(0));
            output.addView(layer(2));
            output.addView(list(1));
            output.addView(function());
        }
        return output;
    }

    private View bubbles(boolean index)
    {
        LinearLayout output = new LinearLayout(context);
        output.setOrientation(LinearLayout.HORIZONTAL);
        output.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{0,0,0,margin}));
        // The minimum height equals the max bound used in bubble(), dimen[0]/3, so an empty row
        // still reserves room for a bubble.
        output.setMinimumHeight((int) (dimen[0]/3f));
        bubbleMap.put(index,output);
        return output;
    }

    /**
     * The int parameter shadows the mode field: 0 builds the category row (40dp tall), and any
     * other value builds the brand row (80dp, the brand icon size). Each row starts with a
     * spinner, which fetch or getBrands remove with removeAllViews once data arrives.
     */
    private View list(int mode)
    {
        final HorizontalScrollView scroll = new HorizontalScrollView(context);
        // The scroll view is aligned right, and the last item scrolls it to the far right once
        // attached, so the row starts from the right edge.
        scroll.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.RIGHT));
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setVerticalScrollBarEnabled(false);
        LinearLayout output = new LinearLayout(context);
        output.setOrientation(LinearLayout.HORIZONTAL);
        output.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        if(mode==0)
        {
             output.setMinimumHeight(toPx(40));
             categoryBox = output;
            categoryScroll = scroll;
        }
        else
        {
            output.setMinimumHeight(toPx(80));
            brandBox = output;
            brandScroll = scroll;
        }
        output.addView(loading());
        scroll.addView(output);
        return scroll;
    }

    /**
     * Apply button, added only in PRODUCTS mode.
     */
    private View function()
    {
        Button output = new Button(context);
        output.setTextColor(Color.WHITE);
        output.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        output.setGravity(Gravity.CENTER);
        output.setBackgroundResource(R.drawable.button_primary);
        output.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,toPx(50),new int[]{margin,big,margin,margin},1));
        output.setTypeface(context.getTypeface());
        output.setText("اعمال فیلتر");
        output.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Selected ids are gathered only to test whether any exist. check becomes true if
                // at least one brand or one category is marked selected, and the selection itself
                // stays on the shared model objects in AppInstance.
                boolean check = false;
                if(AppInstance.getInstance().getBrands()!=null)
                {
                    final ArrayList<Object> list = new ArrayList<>();
                    for(Brand temp : AppInstance.getInstance().getBrands())
                    {
                        if(temp!=null&&temp.isSelected())
                        {
                            list.add(temp.getBrand_id());
                        }
                    }
                    if(list.size()>0)
                    {
                        check = true;
                    }
                }
                if(AppInstance.getInstance().getCategories()!=null)
                {
                    final ArrayList<Object> list = new ArrayList<>();
                    for(Category temp : AppInstance.getInstance().getCategories())
                    {
                        if(temp!=null&&temp.isSelected())
                        {
                            list.add(temp.getCategory_id());
                        }
                    }
                    if(list.size()>0)
                    {
                        check = true;
                    }
                }
                // With nothing selected, the panel stays open and only a toast is shown.
                if(!check)
                {
                    context.toast("فیلتری انتخاب نشده است!");
                    return;
                }
                // Closes the panel and records FILTER as the list type before opening
                // SelectActivity.
                context.hideSliding();
                AppInstance.getInstance().setListType(SelectActivity.Type.FILTER);
                ((BaseActivity)context).redirect(SelectActivity.class);
            }
        });
        return output;
    }

    /**
     * Placeholder spinner placed in each list until that list's data arrives.
     */
    private View loading()
    {
        ProgressBar bar = new ProgressBar(context);
        bar.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{margin,0,margin,0},Gravity.CENTER));
        return bar;
    }

    /**
     * Only the first icon gets a margin on both sides, while the others get a single side margin,
     * so items are evenly spaced. The last icon scrolls the brand row to its right end when it
     * attaches.
     */
    private View brand(final Brand brand,final boolean first,final boolean last)
    {
        final int size = toPx(80);
        final CircleImageView imageView = new CircleImageView(context)
        {
            @Override
            protected void onAttachedToWindow()
            {
                super.onAttachedToWindow();
                if(last)
                {
                    // Posted rather than run inline, so the scroll happens after the attach
                    // callback returns.
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            brandScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    });
                }
                // The icon is requested again on each attach, with the sample brand drawable
                // passed as the default image.
                context.loadImage(brand.getBrand_icon(),this,R.mipmap.sample_brand);
            }
        };
        if(first)
        {
            imageView.setLayoutParams(LinearParams.get(size,size,new int[]{margin,0,margin,0},Gravity.CENTER_VERTICAL));
        }
        else
        {
            imageView.setLayoutParams(LinearParams.get(size,size,new int[]{0,0,margin,0},Gravity.CENTER_VERTICAL));
        }
        // The white oval sits behind the circular image, so transparent parts of an icon show
        // white.
        ShapeDrawable drawable = new ShapeDrawable();
        drawable.getPaint().setColor(parseColor(R.color.white));
        drawable.setShape(new OvalShape());
        imageView.setBackgroundDrawable(drawable);
        // The border width is the same in both states and only its color changes, so toggling does
        // not resize the image.
        if(brand.isSelected())
        {
            imageView.setBorderColor(parseColor(R.color.colorAccent));
            imageView.setBorderWidth(tiny);
        }
        else
        {
            imageView.setBorderColor(Color.TRANSPARENT);
            imageView.setBorderWidth(tiny);
        }
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Flips the flag on the Brand object itself; the same objects sit in AppInstance's
                // brand array, which the apply button scans.
                brand.setSelected(!brand.isSelected());
                if(brand.isSelected())
                {
                    imageView.setBorderColor(parseColor(R.color.colorAccent));
                    imageView.setBorderWidth(tiny);
                }
                else
                {
                    imageView.setBorderColor(Color.TRANSPARENT);
                    imageView.setBorderWidth(tiny);
                }
            }
        });
        return imageView;
    }

    /**
     * Uses the same placement rules as brand(): margin on both sides for the first pill, and a
     * scroll to the right end from the last one.
     */
    private View label(final Category category,final boolean first,final boolean last)
    {
        final AppText text = new AppText(context)
        {
            @Override
            protected void onAttachedToWindow()
            {
                super.onAttachedToWindow();
                if(last)
                {
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            categoryScroll.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    });
                }
            }
        };
        if(first)
        {
            text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT,toPx(35),new int[]{margin, 0, margin, 0}));
        }
        else
        {
            text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT,toPx(35),new int[]{0,0,margin,0}));
        }
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(1);
        // Selected pills get the accent fill with white text, and unselected pills a light gray
        // fill with gray text; both share the same corner radius.
        if(category.isSelected())
        {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(parseColor(R.color.colorAccent));
            drawable.setCornerRadius(big);
            text.setBackgroundDrawable(drawable);
            text.setTextColor(Color.WHITE);
        }
        else
        {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0xFFF7F7F7);
            drawable.setCornerRadius(big);
            text.setBackgroundDrawable(drawable);
            text.setTextColor(Color.GRAY);
        }
        // The spaces pad the name inside the pill, since the width is wrap-content and no padding
        // is set.
        text.setText("   "+category.getCategory_name()+"   ");
        text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Flips the flag on the shared Category and redraws the pill with the same two
                // styles used at creation.
                category.setSelected(!category.isSelected());
                if(category.isSelected())
                {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(parseColor(R.color.colorAccent));
                    drawable.setCornerRadius(big);
                    text.setBackgroundDrawable(drawable);
                    text.setTextColor(Color.WHITE);
                }
                else
                {
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(0xFFF7F7F7);
                    drawable.setCornerRadius(big);
                    text.setBackgroundDrawable(drawable);
                    text.setTextColor(Color.GRAY);
                }
            }
        });
        return text;
    }

    /**
     * Index 0 is the panel header, and 1 and 2 are the categories and brands section titles of
     * PRODUCTS mode. In NEWS mode the header gets a bottom margin because no section title follows
     * it.
     */
    private View layer(final int index)
    {
        FrameLayout output = new FrameLayout(context);
        switch (index)
        {
            case 0:
            {
                if(mode==Mode.PRODUCTS)
                {
                    output.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{margin,0,margin,0}));
                }
                else
                {
                    output.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{margin,0,margin,margin}));
                }
                break;
            }
            case 1:
            case 2:
            {
                output.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{margin,big,margin,medium}));
                break;
            }
        }
        output.addView(text(index));
        return output;
    }

    /**
     * Index 0 uses larger text whose wording depends on mode; 1 and 2 share one style and differ
     * only in their label.
     */
    private View text(int index)
    {
        AppText text = new AppText(context);
        text.setMaxLines(1);
        switch (index)
        {
            case 1:
            case 2:
            {
                text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{0,0,0,0},Gravity.RIGHT|Gravity.CENTER_VERTICAL));
                text.bold();
                text.setTextColor(Color.BLACK);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
                if(index==1)
                {
                    text.setText("دسته بندی ها");
                }
                else
                {
                    text.setText("برندها");
                }
                break;
            }
            case 0:
            {
                text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{0,0,0,0},Gravity.RIGHT|Gravity.CENTER_VERTICAL));
                text.bold();
                text.setTextColor(Color.BLACK);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
                if(mode==Mode.NEWS)
                {
                    text.setText("دسته بندی ها");
                }
                else
                {
                    text.setText("فیلتر");
                }
                break;
            }
        }
        return text;
    }

    /**
     * Either rebuilds rows from cached data or starts a request. The success handler of that
     * request calls back here, except for brands, where the handler fills the row itself.
     */
    @Override
    public void fetch()
    {
        super.fetch();
        if(mode==Mode.NEWS)
        {
            if(AppInstance.getInstance().getNewsCategories()==null)
            {
                getNewsCategories();
            }
            else
            {
                // Both rows are cleared first, so repeated calls do not append duplicate bubbles.
                bubbleMap.get(false).removeAllViews();
                bubbleMap.get(true).removeAllViews();
                // Each bubble is preceded by a spacer of random size 1 to 4 (nextInt(4) gives 0 to
                // 3), and one more spacer closes each row. With seven categories, indices 0 to 2
                // go to the upper row, 3 to 5 to the lower row, and index 6 is not shown.
                final Random random = new Random();
                for(int count=0;count<AppInstance.getInstance().getNewsCategories().length;count++)
                {
                    if(count>=3&&count<6)
                    {
                        bubbleMap.get(true).addView(spaceH(random.nextInt(4)+1));
                        bubbleMap.get(true).addView(bubble(AppInstance.getInstance().getNewsCategories()[count]));
                    }
                    else if(count<3)
                    {
                        bubbleMap.get(false).addView(spaceH(random.nextInt(4)+1));
                        bubbleMap.get(false).addView(bubble(AppInstance.getInstance().getNewsCategories()[count]));
                    }
                }
                bubbleMap.get(true).addView(spaceH(random.nextInt(4)+1));
                bubbleMap.get(false).addView(spaceH(random.nextInt(4)+1));
            }
        }
        else
        {
            // The brand request starts only from the branch where categories are already cached,
            // and getCategories reaches that branch by calling fetch after storing them, so
            // categories always come first.
            if(AppInstance.getInstance().getCategories()==null)
            {
                getCategories();
            }
            else
            {
                categoryBox.removeAllViews();
                // This local counter shadows the field used by bubble(). Here it only marks the
                // first and last item, for margins and the final scroll.
                int counter = 0;
                final Category[] list = AppInstance.getInstance().getCategories();
                for(Category category : list)
                {
                    categoryBox.addView(label(category,counter==0,counter==list.length-1));
                    counter = counter+1;
                }
                if(AppInstance.getInstance().getBrands() == null)
                {
                    getBrands();
                }
                else
                {
                    brandBox.removeAllViews();
                    counter = 0;
                    final Brand[] allList = AppInstance.getInstance().getBrands();
                    for(final Brand brand : allList)
                    {
                        brandBox.addView(brand(brand,counter==0,counter==allList.length-1));
                        counter = counter+1;
                    }
                }
            }
        }
    }

    /**
     * Set in list() and used by the last brand or category item to scroll its row to the right
     * end.
     */
    private HorizontalScrollView brandScroll, categoryScroll;
    private View bubble(final FeedCategory category)
    {
        // Because percent is fixed at 5, the size sits just above min. If dimen[0] were 900, then
        // max is 300, min is 180, the size is 180 + 120 * 0.05 = 186, and the text size below is
        // 13 + 0.5 = 13.5dip.
        int max = (int) (dimen[0]/3f);
        int min = (int) (dimen[0]/5f);
        float percent = 5;
        // size lies between min and max, at the given percent of the range
        final int finalSize = (int) (min + (max - min) * (percent/100f));
        FrameLayout layout = new FrameLayout(context);
        // Alignment alternates between top and bottom by the parity of the counter field. That
        // field is incremented once per bubble and is not reset anywhere in this class, so the
        // parity carries over from one rebuild to the next.
        layout.setLayoutParams(LinearParams.get(finalSize,finalSize,new int[]{small,small,small,small},counter==0||counter%2==0?Gravity.TOP:Gravity.BOTTOM));
        GradientDrawable background = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
        // category_color must hold a valid color string.
        background.setColor(Color.parseColor(category.getCategory_color()));
        background.setShape(GradientDrawable.OVAL);
        layout.setBackgroundDrawable(background);
        // Elevation here, and the ripple background below, are applied only when isMaterial is
        // set.
        if(isMaterial)
        {
            layout.setElevation(line);
        }
        AppText text = new AppText(context);
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13f+percent*10f/100f);
        text.setText(category.getCategory_name());
        if(isMaterial)
        {
            text.setBackgroundDrawable(context.rippleWideBackground(Color.DKGRAY));
        }
        text.bold();
        text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Stores the category and the FEED list type in AppInstance, logs the tap with the
                // category name, and then redirects.
                AppInstance.getInstance().setListObject(category);
                AppInstance.getInstance().setListType(SelectActivity.Type.FEED);
                TrackerInstance.track(TrackerInstance.TrackType.CATEGORY_NEWS,category.getCategory_name());
                ((BaseActivity)context).redirect(SelectActivity.class);
            }
        });
        layout.addView(text);
        counter = counter+1;
        return layout;
    }
    /**
     * Counts the bubbles built so far. Only bubble() uses it, because fetch and getBrands declare
     * their own local counter.
     */
    private int counter = 0;
    /**
     * -----------------------------------------------------------------------
     * MARK : API
     * -----------------------------------------------------------------------
     */
    private void getNewsCategories()
    {
        // Sends an empty Filter. On a reply with data it stores the categories and calls fetch,
        // which then takes the cached branch and draws the bubbles. A reply without data leaves
        // the rows empty, and fetch is not called.
        Filter params = new Filter();
        context.oracle().getFeedCategories(new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                // The refresh indicator turned on here is turned off again in the error and
                // connection handlers.
                setRefreshing(true);
            }

            @Override
            public void onResult(String json)
            {
                FeedCategory category = BaseView.GSON.fromJson(json,FeedCategory.class);
                if(category!=null&&category.getData()!=null&&category.getData()!=null)
                {
                    AppInstance.getInstance().setNewsCategories(category.getData());
                    fetch();
                }
            }
            @Override
            public void onError(String message)
            {
                showError(this,message);
                setRefreshing(false);
            }

            @Override
            public void onConnection()
            {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry()
            {
                // Retry repeats the same request with new parameters.
                getNewsCategories();
            }
        },params);
    }
    /**
     * Loads product categories. On success it stores them and calls fetch, which draws the pills
     * and then moves on to brands. Errors and connection failures go to the activity's handlers,
     * and retry repeats the request.
     */
    private void getCategories()
    {
        Filter params = Filter.full();
        params.setFilter_by("children");
        context.oracle().getCategories(new ResultInterface()
        {
            @Override
            public void onResult(String json)
            {
                Category category = BaseView.GSON.fromJson(json,Category.class);
                if(category!=null&&category.getData()!=null)
                {
                    AppInstance.getInstance().setCategories(category.getData());
                    fetch();
                }
            }

            @Override
            public void onBefore()
            {

            }

            @Override
            public void onError(String message)
            {
                context.showError(this,message);
            }

            @Override
            public void onConnection()
            {
                context.showConnection(this);
            }

            @Override
            public void onRetry()
            {
                getCategories();
            }
        },params);
    }
    /**
     * Unlike getCategories, success fills the brand row directly instead of calling fetch, so the
     * category row is not rebuilt. The first and last flags are computed the same way as in fetch.
     */
    private void getBrands()
    {
        Filter params = Filter.full();
        context.oracle().getBrands(new ResultInterface()
        {
            @Override
            public void onResult(String json)
            {
                Brand brand = BaseView.GSON.fromJson(json,Brand.class);
                if(brand!=null&&brand.getData()!=null)
                {
                    AppInstance.getInstance().setBrands(brand.getData());
                    brandBox.removeAllViews();
                    int counter = 0;
                    Brand[] allList = brand.getData();
                    for(Brand temp : allList)
                    {
                        brandBox.addView(brand(temp,counter==0,counter==allList.length-1));
                        counter = counter+1;
                    }
                }
            }

            @Override
            public void onBefore()
            {

            }

            @Override
            public void onError(String message)
            {
                context.showError(this,message);
            }

            @Override
            public void onConnection()
            {
                context.showConnection(this);
            }

            @Override
            public void onRetry()
            {
                getBrands();
            }
        },params);
    }
}
