/*
 * Shows the shared banner list full screen: a swipeable pager of zoomable images plus a strip of
 * thumbnails backed by `ImageAdaptor`. Both read the same `AppInstance` list, and selecting a page
 * updates the strip's highlight and scroll position. `checkMode` places the strip at the bottom in
 * portrait or on the right in landscape, and `setMode` re-runs it when the orientation changes.
 * The constructor must create the strip, pager and close button before `checkMode` and
 * `showImage`, because both touch all three.
 */
package branovio.view;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import branovio.R;
import branovio.activity.ImageSliderActivity;
import branovio.adaptor.ImageAdaptor;
import branovio.instance.AppInstance;
import branovio.lib.BaseView;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;
import branovio.model.InternalChat;

public class ImageSliderView extends BaseView<ImageSliderActivity> {
    /**
     * Serves as the thumbnail strip's id and as the target of the pager's and pages' ABOVE/LEFT_OF
     * rules.
     */
    private static final int LAYOUT=41666666;
    private ViewPager pager;
    private ImageAdaptor adaptor;
    private RecyclerView recyclerView;
    private boolean isLandscape;
    private FloatingActionButton button;

    public ImageSliderView(final ImageSliderActivity context) {
        super(context);
        setBackgroundResource(R.color.black);

        adaptor = new ImageAdaptor(context, AppInstance.getInstance().getBannerList());
        adaptor.setChildSize(ViewGroup.LayoutParams.MATCH_PARENT);

        // The initial orientation comes from the current configuration. Later changes must arrive
        // through `setMode`.
        isLandscape=context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        addView(list());
        addView(pager());
        addView(back());

        checkMode();
        showImage(AppInstance.getInstance().getBanner());
    }

    private View pager() {
        // Any Throwable thrown by the base touch or intercept handling is logged and reported as
        // not handled (false) instead of propagating.
        pager=new ViewPager(context){
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                try {
                    return super.onTouchEvent(ev);
                } catch (Throwable e){
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                try {
                    return super.onInterceptTouchEvent(ev);
                } catch (Throwable e){
                    e.printStackTrace();
                    return false;
                }
            }
        };
        pager.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.ABOVE,LAYOUT}));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the strip's highlight to the new page and scrolls the strip so that the
                // page's thumbnail is in view. A failure while scrolling is logged and the pager
                // is unaffected.
                adaptor.setSelectedItem(position);
                adaptor.notifyDataSetChanged();
                try
                {
                    recyclerView.getLayoutManager().scrollToPosition(position);
                } catch (Throwable throwable)
                {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                // The count is read from the singleton each time, so a change to the list affects
                // pages only after the adapter is notified.
                return AppInstance.getInstance().getBannerList().size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {


                final InternalChat banner=AppInstance.getInstance().getBannerList().get(position);
                View item = item(banner);
                // The page is inserted at index 0 of the container. Pages are matched by identity
                // in `isViewFromObject`, and `destroyItem` removes the same view.
                container.addView(item, 0);
                return item;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return o == view;
            }
        });
        return pager;
    }

    private View back() {
        button = new FloatingActionButton(context);
        button.setCompatElevation(tiny);
        button.setRippleColor(parseColor(R.color.colorAccent));
        button.setImageResource(R.drawable.ic_close_dark);
        button.setSupportBackgroundTintList(ColorStateList.valueOf(parseColor(R.color.white)));
        button.setSize(FloatingActionButton.SIZE_MINI);
        button.setLayoutParams(RelativeParams.get(-2, -2,new int[]{medium,medium,medium,medium} ,new long[]{RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.ALIGN_PARENT_TOP}));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.onBackPressed();
            }
        });
        return button;
    }

    private View list() {
        recyclerView=new RecyclerView(context);
        recyclerView.setId(LAYOUT);
        // Starting layout (portrait placement, 90dp tall); `checkMode` replaces it right after
        // construction.
        recyclerView.setLayoutParams(RelativeParams.get(-1,toPx(90),new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        return recyclerView;
    }

    private View item(final InternalChat banner){
        FrameLayout layout=new FrameLayout(context);
        // Wraps one page: a black frame holding the caption and a zoomable photo. Tapping the page
        // toggles the caption.
        layout.setLayoutParams(RelativeParams.get(-1,-1,new long[]{RelativeLayout.ABOVE,LAYOUT}));
        layout.setBackgroundResource(R.color.black);

        PhotoView photoView=new PhotoView(context){
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // The image loads each time the view is attached, not once when it is created, so
                // a page that is recreated or reattached fetches it again.
                loadImage(banner.getLink(),this);
            }
        };
        photoView.setLayoutParams(FrameParams.get(-1,-1));
        photoView.setZoomable(true);
        photoView.setScale(1f);

        final AppText text=new AppText(context);
        if(isMaterial)
            text.setElevation(tiny);

        text.setLayoutParams(FrameParams.get(-1,-2,Gravity.BOTTOM));
        text.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        text.setBackgroundResource(R.color.fade);
        text.setMinimumHeight(big);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        text.setTextColor(Color.WHITE);
        text.setMaxLines(5);
        text.setPadding(medium,medium,medium,medium);
        // The caption text is the banner's link string.
        text.setText(banner.getLink());
        text.setVisibility(View.GONE);

        // When the link is non-empty, the caption starts visible and the banner is marked
        // selected. The empty tag marks the caption as toggleable. With a null or empty link the
        // caption stays GONE with alpha 0 and no tag, so taps do nothing.
        if(banner.getLink()!=null&&banner.getLink().length()>0){
            text.setVisibility(View.VISIBLE);
            text.animate().alpha(1);
            text.setTag("");
            banner.setSelected(true);
        }else{
            text.setAlpha(0);
        }

        layout.addView(text);
        layout.addView(photoView);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap fades the caption in or out over 350ms and flips the banner's selected
                // flag, which records whether the caption is showing. The flag lives on the shared
                // list item, so it outlives this page view.
                if(text.getTag()!=null){
                    if(banner.isSelected()){
                        text.animate().alpha(0).setDuration(350);
                        banner.setSelected(false);
                    }else{
                        text.animate().alpha(1).setDuration(350);
                        banner.setSelected(true);
                    }
                }
            }
        });

        return layout;
    }

    public void showImage(final InternalChat banner) {
        for (InternalChat image:AppInstance.getInstance().getBannerList()){
            // Only the first banner whose link equals the given banner's link is used. If nothing
            // matches, or either link is null, neither view moves. For example, with links [a, b,
            // c] and a banner linking b, both the strip and the pager move to index 1.
            if(image!=null&&image.getLink()!=null&&banner!=null&&banner.getLink()!=null&&image.getLink().equals(banner.getLink())){
                int indexOf = AppInstance.getInstance().getBannerList().indexOf(image);
                recyclerView.scrollToPosition(indexOf);
                // Changing the pager's page fires `onPageSelected`, which also updates the strip's
                // highlight.
                pager.setCurrentItem(indexOf);
                break;
            }
        }
    }


    public void setMode(boolean landscape) {
        // A repeated call with the same orientation returns early and avoids rebuilding the layout
        // and resetting the adapter.
        if(isLandscape==landscape)
            return;

        isLandscape=landscape;
        checkMode();
    }

    private void checkMode() {
        if(isLandscape){
            // In landscape the pager sits left of a 90dp-wide vertical strip on the right, and the
            // close button moves to the top-left. In portrait the strip is 90dp tall at the bottom
            // with the pager above it, and the button sits top-right.
            pager.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.LEFT_OF,LAYOUT}));
            recyclerView.setLayoutParams(RelativeParams.get(toPx(90),-1,new long[]{RelativeLayout.ALIGN_PARENT_RIGHT}));
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            button.setLayoutParams(RelativeParams.get(-2, -2,new int[]{medium,medium,medium,medium},new long[]{RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.ALIGN_PARENT_TOP}));
        }else{
            pager.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.ABOVE,LAYOUT}));
            recyclerView.setLayoutParams(RelativeParams.get(-1,toPx(90),new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            button.setLayoutParams(RelativeParams.get(-2, -2,new int[]{medium,medium,medium,medium},new long[]{RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.ALIGN_PARENT_TOP}));
        }

        // The adapter is reattached after each layout manager swap so the strip redraws with the
        // new orientation.
        recyclerView.setAdapter(adaptor);
    }


    private void loadImage(String link,PhotoView image){
        if(link!=null){
            // Each whitespace character becomes %20 before loading, for example "a b.jpg" becomes
            // "a%20b.jpg". A null link skips this and is passed on as is.
            link =   link.replaceAll("\\s", "%20");
        }
        try
        {
            // Any Throwable raised while starting the load is logged, leaving the page without an
            // image instead of failing.
            Picasso.get().load(link).into(image);
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

}
