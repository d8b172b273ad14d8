/*
 * Builds a four-step checkout screen: a toolbar header, a swipeable pager of steps (basket list,
 * address choice, delivery type, final invoice) and a bottom card with the payable total and a
 * next/pay button. Whenever a page is selected, setPage refreshes the total, swaps the button
 * icon, label and toolbar title, and rebuilds that page's content. The button moves forward only
 * after isValid accepts the current step, and calls context.submitOrder on the last one; back
 * steps the pager backward. updateBasket mirrors BasketInstance into the shared products list and
 * price text. Addresses come from context.oracle(), and choosing one sets currentAddress, which
 * every later step reads.
 */
package branovio.view;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import branovio.R;
import branovio.activity.AddressActivity;
import branovio.activity.BasketActivity;
import branovio.adaptor.MainAdaptor;
import branovio.instance.AppInstance;
import branovio.instance.BasketInstance;
import branovio.instance.UserInstance;
import branovio.lib.BaseView;
import branovio.lib.activity.ViewManager;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppSwipeRefresh;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.PlaceHolder;
import branovio.lib.ui.lock.AppLockPager;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.params.ToolbarParams;
import branovio.lib.ui.text.AppClickableText;
import branovio.lib.ui.text.AppText;
import branovio.model.Address;
import branovio.model.Filter;
import branovio.model.Handshake;
import branovio.model.Product;
import branovio.view.custom.AddressLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class BasketView extends BaseView<BasketActivity>{

    /**
     * Set only by an address row's onSelect and null until one is chosen. isValid, updateBasket,
     * setDeliveryMode, deliveryHint and detail all read it.
     */
    public Address currentAddress;

    /**
     * The same list instance is handed to MainAdaptor, so updateBasket clears and refills it in
     * place rather than replacing it.
     */
    public ArrayList<Product> products = new ArrayList<>();
    private RecyclerView recyclerView;
    private AppSwipeRefresh refresh;
    private AppLockPager pager;
    private LinearLayout detailContainer;
    /**
     * Filled by setDeliveryMode on each visit to step 2, after setPage clears it.
     */
    private LinearLayout timeContainer;
    private FrameLayout addAddressLayout;

    private AppClickableText button;
    private AppText textView;
    private AppText price;

    private Handshake handshake;
    private LinearLayout addressContainer;
    /**
     * Lets an address row's onSelect find the other rows so it can unselect them. Filled by
     * addressItem.
     */
    private HashMap<Address, AddressLayout> addressMap = new HashMap<>();
    /**
     * Last address array received from the server. It stays null until a load returns data, and
     * updateUser treats null as "not loaded yet".
     */
    private Address[] addressData;


    /**
     * The handshake is read once here, so every delivery cost shown on this screen comes from that
     * snapshot.
     */
    public BasketView(BasketActivity context) {
        super(context);

        handshake = UserInstance.getHandshake(context);


        setBackgroundResource(R.color.white);
        // Header and purchase card are added before the pager, because pager() fills in only the
        // pager. setPage and updateBasket write to the button, textView and price fields created
        // by these two calls.
        addView(header());
        addView(purchaseCard());
        addView(pager());

    }

    /**
     * Wraps the pager in a swipe-refresh that is disabled for pulling and used only as a spinner
     * through setRefreshing. Its relative rules place it below the header (id 99666201) and above
     * the purchase card (id 99666202).
     */
    private View pager() {

        refresh = new AppSwipeRefresh(context);
        refresh.setEnabled(false);
        refresh.setLayoutParams(RelativeParams.get(-1,-1,
                new long[]{
                        RelativeLayout.BELOW,99666201,
                        RelativeLayout.ABOVE,99666202}));

        pager = new AppLockPager(context);
        pager.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));

        // With four pages and a limit of four, every page stays within range of the current one.
        // So all four are created and kept, and detailContainer, timeContainer and
        // addressContainer each refer to one live view.
        pager.setOffscreenPageLimit(4);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem calls made by the button and by
                // onBackPressed.
                setPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        pager.setAdapter(new PagerAdapter() {

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The returned view is both the page and its key object, which is why
                // isViewFromObject compares by identity.
                View view = create(position);

                container.addView(view,0);

                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {

                container.removeView((View) object);
            }

            @Override
            public int getCount() {
                // Four fixed steps, matching the cases in setPage, create and isValid.
                return 4;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view==object;
            }
        });

        refresh.addView(pager);

        return refresh;
    }

    /**
     * updateBasket runs first, so the total picks up or drops the delivery cost for the new step
     * before the labels change.
     */
    private void setPage(int position) {

        updateBasket();

        switch (position){

            case 0:

                button.setIcon(margin, R.drawable.ic_gps);
                button.setText("مرحله بعد (انتخاب آدرس)");
                textView.setText("سبد خرید");


                break;

            case 1:

                button.setIcon(margin, R.drawable.ic_time);
                button.setText("مرحله بعد (زمان تحویل)");
                textView.setText("انتخاب آدرس");

                break;

            case 2:

                button.setIcon(margin, R.drawable.ic_list);
                button.setText("مرحله بعد (فاکتور سفارش)");
                textView.setText("انتخاب زمان تحویل");

                break;
            case 3:

                button.setIcon(margin, R.mipmap.ic_basket_final);
                button.setText("پرداخت آنلاین");
                textView.setText("فاکتور نهایی");

                break;
        }

        // The toolbar's add-address button is shown only on the address step.
        if(position == 1)
            addAddressLayout.setVisibility(View.VISIBLE);
        else
            addAddressLayout.setVisibility(GONE);

        // Rebuilds the invoice from scratch on each visit: one row per product, each followed by a
        // divider, then the -3 delivery cost, -2 courier and -1 total rows. Two products give
        // detail(0), line, detail(1), line, detail(-3), line, detail(-2), line, detail(-1): nine
        // children.
        if(position == 3){

            detailContainer.removeAllViews();
            int counter = 0;
            for (Product ignored:products){
                detailContainer.addView(detail(counter));
                detailContainer.addView(line());
                counter++;
            }
            detailContainer.addView(detail(-3));
            detailContainer.addView(line());

            detailContainer.addView(detail(-2));
            detailContainer.addView(line());

            detailContainer.addView(detail(-1));
        }
        else if(position == 2){

            // Cleared first so returning to this step does not stack a second set of delivery
            // rows.
            timeContainer.removeAllViews();

            setDeliveryMode();
        }

        else if(position == 1){

            // Passing false reloads addresses only when none have been loaded yet.
            updateUser(false);
        }
    }

    /**
     * Builds one selectable address row and registers it in addressMap.
     */
    private View addressItem(final Address address) {
        AddressLayout layout = new AddressLayout(context, address);

        layout.setListener(new AddressLayout.Listener() {
            @Override
            public void onSelect() {

                // onSelect walks addressData comparing by reference. The matching entry becomes
                // currentAddress and every other row is unselected through addressMap, so this
                // depends on the rows being built from this same array.
                if(addressData!=null){

                    for(Address one:addressData){

                        if(one==address){
                            currentAddress = one;
                        }
                        else{
                            addressMap.get(one).unSelect();
                        }
                    }
                }
            }

            @Override
            public void onRemove(Address address) {

            }
        });

        addressMap.put(address,layout);

        return layout;
    }

    /**
     * isAddressHint chooses between the no-saved-address message and the
     * delivery-window-unavailable message.
     */
    private View placeHolder(boolean isAddressHint) {

        PlaceHolder holder = new PlaceHolder(context, R.drawable.not_found,
                isAddressHint?"آدرسی در پروفایل شما ذخیره نشده است، برای ایجاد آدرس اقدام کنید":"بازه زمانی تحویل غیر فعال میباشد، لطفا بعدا مراجعه کنید") {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Forces the placeholder visible each time it is attached to the window.
                setVisibility(VISIBLE);
            }
        };
        holder.setLayoutParams(LinearParams.get(-1,-2, Gravity.CENTER));

        return holder;
    }

    /**
     * Toolbar button that opens AddressActivity. It starts hidden, and setPage shows it only on
     * step 1.
     */
    private View addAddress() {

        addAddressLayout = new FrameLayout(context);
        addAddressLayout.setLayoutParams(ToolbarParams.get(-2,-2,
                new int[]{medium,0,0,0},Gravity.LEFT|Gravity.CENTER_VERTICAL));

        GradientDrawable border = new GradientDrawable();
        border.setStroke(line, Color.WHITE);
        border.setColor(Color.TRANSPARENT);
        border.setCornerRadius(big);

        addAddressLayout.setBackground(border);

        AppClickableText text = new AppClickableText(context);
        text.setLayoutParams(FrameParams.get(-2,-2,
                new int[]{medium,medium,medium,medium},Gravity.CENTER));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

        text.setMaxLine(1);
        text.setTextColor(Color.WHITE);
        text.setIcon(medium+small, R.drawable.ic_add);
        text.setText("افزودن آدرس جدید");

        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The add mode is set on the shared AppInstance before redirecting, so the address
                // screen can read it on open.
                AppInstance.getInstance().setAddressType(AddressActivity.Type.ADD);
                context.redirect(AddressActivity.class);
            }
        });

        addAddressLayout.addView(text);
        addAddressLayout.setVisibility(GONE);

        return addAddressLayout;
    }

    /**
     * Wraps each step's content in a FrameLayout.
     */
    private View create(final int position) {
        FrameLayout layout = new FrameLayout(context){
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                // Page 0 sets the first step's button label, icon and title and the initial total
                // here, when it attaches, rather than through the page-change listener.
                if(position == 0){
                    setPage(0);
                    updateBasket();

                }
            }
        };
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1,-1));

        switch (position){

            case 0: {
                layout.addView(basketList());
                break;
            }

            case 1: {
                layout.addView(addressList());
                break;
            }

            case 2: {

                layout.addView(timeList());
                break;
            }

            case 3: {

                layout.addView(detailList());
                break;
            }
        }

        return layout;
    }

    /**
     * Builds the invoice page. Its container is refilled by setPage(3). Its minimum height is
     * dimen[1] less three toolbar_size.
     */
    private View detailList() {

        NestedScrollView scroll = new NestedScrollView(context);
        scroll.setLayoutParams(FrameParams.get(-1,-1));
        scroll.setSmoothScrollingEnabled(true);

        detailContainer = new LinearLayout(context);
        detailContainer.setOrientation(LinearLayout.VERTICAL);
        detailContainer.setLayoutParams(new FrameLayout.LayoutParams(-1,-2));
        detailContainer.setMinimumHeight((int) (dimen[1] - toolbar_size - toolbar_size - toolbar_size));

        scroll.addView(detailContainer);

        return scroll;
    }

    /**
     * Builds the delivery page, whose container setDeliveryMode fills. It uses the same minimum
     * height rule as the other step pages.
     */
    private View timeList() {

        NestedScrollView scroll = new NestedScrollView(context);
        scroll.setLayoutParams(FrameParams.get(-1,-1));
        scroll.setSmoothScrollingEnabled(true);

        timeContainer = new LinearLayout(context);
        timeContainer.setOrientation(LinearLayout.VERTICAL);
        timeContainer.setLayoutParams(new FrameLayout.LayoutParams(-1,-2));
        timeContainer.setMinimumHeight((int) (dimen[1] - toolbar_size - toolbar_size - toolbar_size));

        scroll.addView(timeContainer);

        return scroll;
    }

    /**
     * Builds the address page. getAddresses fills its container with rows or a placeholder.
     */
    private View addressList() {

        NestedScrollView scroll = new NestedScrollView(context);
        scroll.setLayoutParams(FrameParams.get(-1,-1));
        scroll.setSmoothScrollingEnabled(true);

        addressContainer = new LinearLayout(context);
        addressContainer.setOrientation(LinearLayout.VERTICAL);
        addressContainer.setLayoutParams(new FrameLayout.LayoutParams(-1,-2));
        addressContainer.setMinimumHeight((int) (dimen[1] - toolbar_size - toolbar_size - toolbar_size));

        scroll.addView(addressContainer);

        return scroll;
    }

    /**
     * Builds the basket list over the shared products list with the BASKET adaptor type.
     * updateBasket refreshes it through notifyDataSetChanged.
     */
    private View basketList() {

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(FrameParams.get(-1,-1));

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(context,DividerItemDecoration.VERTICAL));

        recyclerView.setAdapter(new MainAdaptor(context,products, MainAdaptor.Type.BASKET, span));

        return recyclerView;
    }


    /**
     * Bottom card aligned to the parent's bottom. Its id 99666202 is the anchor the pager's ABOVE
     * rule refers to.
     */
    private View purchaseCard() {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        if(isMaterial) layout.setElevation(medium);

        layout.setBackgroundResource(R.color.white);

        layout.setId(99666202);
        layout.setLayoutParams(RelativeParams.get(-1,-2, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));

        layout.addView(priceLayout());
        layout.addView(function());

        return layout;
    }

    /**
     * Stacks two texts in one frame: the amount on the left and a fixed label on the right.
     */
    private View priceLayout() {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(-1,-2,new int[]{margin,margin,margin,0}));

        layout.addView(price(true));
        layout.addView(price(false));

        return layout;
    }

    /**
     * Creates the shared step button inside a clickable frame. The click listener is on the frame,
     * not on the text.
     */
    private View function() {

        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundResource(R.drawable.button_previous);

        button = new AppClickableText(context);
        button.setLayoutParams(FrameParams.get(-2,-2,Gravity.CENTER));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        button.setMaxLine(1);
        button.bold();
        button.setTextColor(Color.WHITE);


        layout.setLayoutParams(LinearParams.get(-1,toPx(50f),
                new int[]{margin,margin,medium,margin}));

        layout.addView(button);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // setRefreshing drops the alpha to 0.5 while loading, so this ignores taps until
                // the load finishes.
                if(button.getAlpha()!=1)return;

                // A user who is not signed in gets the sign-in sheet instead of moving forward.
                if( UserInstance.isEmpty(context)){

                    context.showSliding(ViewManager.Type.SIGN);
                }else{

                    if(isValid()){

                        if( pager.getCurrentItem()==3){

                            context.submitOrder();
                        }
                        else{

                            // Moving forward triggers onPageSelected, which calls setPage for the
                            // new step.
                            pager.setCurrentItem(pager.getCurrentItem() + 1);
                        }
                    }
                }
            }
        });

        return layout;

    }

    /**
     * When isPrice is true, the text is kept in the price field for updateBasket to write. When
     * false, it is a fixed gray label.
     */
    private View price(boolean isPrice) {
        AppText text = new AppText(context);
        text.setLayoutParams(FrameParams.get(-2,-2,isPrice?Gravity.LEFT|Gravity.CENTER_VERTICAL:Gravity.RIGHT|Gravity.CENTER_VERTICAL));
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setMaxLines(1);

        text.bold();
        if(isPrice){

            text.setTextColor(context.parseColor(R.color.colorPrimaryDarkPressed));
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);

            price = text;
        }else{

            text.setTextColor(Color.DKGRAY);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            text.setText("مبلغ قابل پرداخت");
        }

        return text;
    }



    /**
     * The toolbar gets id 99666201, the anchor for the pager's BELOW rule. Its title text is kept
     * in textView so setPage can retitle each step.
     */
    private View header() {

        AppToolbar layout = new AppToolbar(context);
        layout.setId(99666201);
        layout.setLayoutParams(RelativeParams.get(-1, toolbar_size));
        layout.setBackButton(5);

        textView = layout.setText("سبد خرید",Gravity.RIGHT|Gravity.CENTER_VERTICAL);

        layout.addView(addAddress());



        return layout;
    }


    /**
     * Shows "-" when the basket is empty. Otherwise it shows the sum plus a delivery cost that
     * applies only past the address step and only for an address outside Tehran. It then rebuilds
     * products from the basket's keys in the order the key set yields them.
     */
    public void updateBasket(){

        try {

            if(BasketInstance.getInstance().getAll()==0){

                button.setEnabled(false);
                SpannableString spannableString = new SpannableString("-");
                spannableString.setSpan(new ForegroundColorSpan(Color.DKGRAY), 0, spannableString.length(), 0);
                price.setText(spannableString);

            }else{

                double sum = BasketInstance.getInstance().getSum();

                int deliveryCost = 0;
                try {


                    // Example: on step 2 with a sum of 100000, a non-Tehran address and a
                    // handshake cost of 20000, the text is formatPrice(120000) followed by the
                    // currency word. On steps 0 and 1 it stays at the plain sum.
                    if(pager.getCurrentItem()>1){

                        if(currentAddress!=null && !currentAddress.getCity().isTehran()){
                            deliveryCost = handshake.getDelivery_cost().intValue();
                        }
                    }

                }catch (Throwable t){t.printStackTrace();}

                String s = new StringBuilder().append(context.formatPrice(sum + deliveryCost)).append(" تومان").toString();

                SpannableString spannableString = new SpannableString(s);
                // Renders everything from the currency word to the end at 14dip, since the second
                // argument makes the size density-independent.
                spannableString.setSpan(new AbsoluteSizeSpan(14,true),
                        s.indexOf("تومان"),
                        s.length(),
                        0);

                price.setText(spannableString);

            }

            products.clear();

            for (Product basePojo: BasketInstance.getInstance().getBasket().keySet()){
                products.add(basePojo);
            }

            recyclerView.getAdapter().notifyDataSetChanged();

        }catch (Throwable t){t.printStackTrace();}
    }



    /**
     * Steps back one page while past the first step. Only on step 0 does back go to the default
     * handling.
     */
    @Override
    public boolean onBackPressed() {

        if( pager.getCurrentItem()>0){


             pager.setCurrentItem( pager.getCurrentItem()-1);

            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Step 0 needs at least one product and step 1 needs a chosen address, otherwise an alert is
     * shown and false returned. Steps 2 and 3 always pass.
     */
    private boolean isValid() {

        switch ( pager.getCurrentItem()){

            case 0 :

                if(products.size()>0){
                    return true;
                }else{
                    context.showAlertMessage("سبد خرید شما خالی میباشد.");
                }

                break;
            case 1 :

                if(currentAddress!=null){
                    return true;
                }else{
                    context.showAlertMessage("آدرس پستی مورد نظر خود را انتخاب کنید.");
                }

                break;

                case 2 :
                case 3:

                    return true;

        }


        return false;
    }

    /**
     * first forces a reload. Otherwise addresses load only while addressData is null. The
     * container is emptied before the request so rows are not duplicated.
     */
    public void updateUser(boolean first) {


        try{

            if(first||addressData==null){

                addressContainer.removeAllViews();
                getAddresses();
            }


        }catch (Throwable t){t.printStackTrace();}
    }

    /**
     * Loads the user's addresses and fills the address page.
     */
    private void getAddresses() {

        context.oracle().getAddresses(new ResultInterface(){

            @Override
            public void onBefore() {


                setRefreshing(true);
            }

            @Override
            public void onResult(String object) {


                // The response parses as an Address wrapper whose getData holds the array. When it
                // is null, addressData stays null, so the next visit to step 1 requests again.
                Address pojo = GSON.fromJson(object,Address.class);

                if(pojo.getData()!=null){

                    addressData = pojo.getData();

                    for(Address one:addressData){

                        addressContainer.addView(addressItem(one));
                    }
                }

                // No rows were added, so a centered no-address hint sits between two spacers.
                if( addressContainer.getChildCount()==0){

                    addressContainer.addView(spaceV());
                    addressContainer.addView(placeHolder(true));
                    addressContainer.addView(spaceV());

                }

                // The spinner, and with it the button's disabled state, stays for one second after
                // the rows are added.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {

                         setRefreshing(false);
                    }
                },1000);

            }

            @Override
            public void onError(String json) {

                 // Error and connection failures stop the spinner at once, then show a message
                 // with this callback. onRetry sends the same request again.
                 setRefreshing(false);
                showError(this,json);
            }

            @Override
            public void onConnection() {

                 setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {

                getAddresses();
            }

        },Filter.full());
    }


    /**
     * Besides the spinner, this dims and disables the step button. The half alpha is what the
     * button's click handler checks.
     */
    @Override
    public void setRefreshing(boolean isRefreshing) {
        super.setRefreshing(isRefreshing);

        button.setAlpha(isRefreshing?.5f:1f);
        button.setEnabled(!isRefreshing);

         refresh.setRefreshing(isRefreshing);
    }



    /**
     * A single delivery-type row. The label depends on isTehran, and the checkbox cannot be left
     * unchecked.
     */
    private View postType(boolean isTehran) {
        LinearLayout layout =  new LinearLayout(context);
        layout.setBackgroundResource(R.color.colorPrimary);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(LinearParams.get(-1,toolbar_size));

        AppCompatCheckBox checkBox = new AppCompatCheckBox(context);
        checkBox.setLayoutParams(LinearParams.get(-2,-2,new int[]{medium,0,0,0},Gravity.CENTER_VERTICAL));
        checkBox.setChecked(true);

        // the only delivery type is always kept checked
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(!isChecked)
                    checkBox.setChecked(true);
            }
        });

        AppText appText = new AppText(context);
        appText.setLayoutParams(LinearParams.get(0,-2,1f,Gravity.CENTER_VERTICAL));
        appText.setMaxLines(2);
        appText.setTextColor(Color.WHITE);
        appText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

        appText.bold();
        appText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        appText.setText(isTehran? "ارسال با پیک":"ارسال با پست سفارشی");


        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_check);
        imageView.setLayoutParams(LinearParams.get(margin,margin,new int[]{medium,0,0,0},Gravity.CENTER_VERTICAL));


        layout.addView(imageView);
        layout.addView(appText);
        layout.addView(checkBox);

        return layout;
    }

    /**
     * Expects currentAddress to be set. Reaching step 2 through the button passes isValid's
     * address check first. It adds the type row, a spacer, the delivery hint for the address's
     * city and a trailing spacer.
     */
    public void setDeliveryMode() {

        boolean isTehran = currentAddress.getCity().isTehran();

        timeContainer.addView( postType(isTehran));
        timeContainer.addView(spaceV());

        if(isTehran){
            timeContainer.addView( deliveryHint(true));
        }
        else{
            timeContainer.addView( deliveryHint(false));
        }
        timeContainer.addView( spaceV(5));
    }

    /**
     * onTime true gives the Tehran text with no cost. False reads the handshake cost and keeps 0
     * if that fails. Both end with the chosen address's description.
     */
    private View deliveryHint(boolean onTime) {

        AppText Text = new AppText(context);
        Text.setLayoutParams(LinearParams.get(-1,-2,new int[]{margin,margin,margin,margin}));
        Text.setTextColor(Color.BLACK);
        Text.setGravity(Gravity.RIGHT);
        Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        Text.bold();
        Text.setMaxLines(50);
        int delivery_cost = 0;

        if(!onTime){
            try {

                delivery_cost = handshake.getDelivery_cost().intValue();
            }catch (Throwable t){t.printStackTrace();}
        }

        Text.setText(onTime?
                "ارسال در کمتر از 3 ساعت\n" +
                        "جهت ارسال مرسوله در شهر تهران، تیم نمونه با شما تماس خواهند گرفت":
                "ارسال تا 48 ساعت\n"+"هزینه ارسال به شهرهای مختلف "+context.formatPrice(delivery_cost)+" تومان میباشد");

                 Text.append("\n\n"+"آدرس انتخابی:"+"\n"+currentAddress.getAddress_description());


        return Text;

    }

    /**
     * Non-negative positions are product rows showing the title and the basket count. -1, -2 and
     * -3 are the total, courier and delivery-cost rows.
     */
    private View detail(int position) {

        AppText Text = new AppText(this.context);
        Text.setTextColor(Color.DKGRAY);
        Text.setLayoutParams(LinearParams.get(-1,-2,new int[]{margin,margin,margin,margin}));
        Text.setMaxLines(5);
        Text.setGravity(Gravity.RIGHT);
        Text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);

        int delivery_cost = 0;

        try {

            // Cost is 0 for a Tehran address and also when the lookup fails. A zero cost makes the
            // -3 row read free and the -2 row pick its first word.
            delivery_cost = currentAddress.getCity().isTehran()?0: handshake.getDelivery_cost().intValue();
        }catch (Throwable t){t.printStackTrace();}


        switch (position){

            case -1 :{
                // Example: a sum of 250000 and a non-Tehran cost of 30000 give
                // formatPrice(280000).
                Text.setText("هزینه کل:    "+
                        context.formatPrice(BasketInstance.getInstance().getSum()+delivery_cost)
                        +" تومان");

                break;
            }
            case -2 :{

                Text.setText("ارسال با پیک:    "+(delivery_cost==0?"دارد":"ندارد"));

                break;
            }

            case -3 :{

                Text.setText("هزینه ارسال:    "+
                        (delivery_cost==0?"رایگان":context.formatPrice(delivery_cost)+" تومان"));

                break;
            }

            default:{

                Product base = products.get(position);
                Text.setText(products.get(position).getProduct_title()
                        + "\n( "+ BasketInstance.getInstance().getCounter(base)+" عدد )");
                break;
            }
        }

        return Text;
    }

    /**
     * Light gray divider, `line` pixels tall, with side margins, placed between invoice rows.
     */
    private View line() {

        View view = new View(context);
        view.setLayoutParams(LinearParams.get(-1,line,new int[]{margin,0,margin,0}));
        view.setBackgroundColor(Color.LTGRAY);

        return view;
    }
}
