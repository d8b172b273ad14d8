package branovio.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import branovio.R;
import branovio.activity.AddressActivity;
import branovio.adaptor.CoachAdaptor;
import branovio.instance.ZoneInstance;
import branovio.lib.BaseView;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.PlaceHolder;
import branovio.lib.ui.dialog.AppAlertDialog;
import branovio.lib.ui.lock.AppLockPager;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.params.ToolbarParams;
import branovio.lib.ui.text.AppClickableText;
import branovio.lib.ui.text.AppEditText;
import branovio.lib.ui.text.AppText;
import branovio.model.Address;
import branovio.model.City;
import branovio.model.Filter;
import branovio.model.Province;
import branovio.model.Zone;
import branovio.view.custom.AddressLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Two-page address screen: page 0 lists the saved addresses loaded from the server, and page 1 is
 * a form where the user picks province, city and zone from searchable dialogs and types a postal
 * code and address text. The toolbar title and the add button follow the current page through
 * setPage. Chosen list items come back through select, and the activity receives new or removed
 * addresses through saveAddress and removeAddress.
 */
public class AddressView extends BaseView<AddressActivity> {
    private FrameLayout addAddressLayout;
    private AppLockPager lockPager;
    private RecyclerView recyclerView;
    /**
     * Links each loaded Address to the row view built for it in addressItem.
     */
    private HashMap<Address, View> addressMap = new HashMap<>();
    /**
     * Picker cards keyed by PROVINCE, CITY or ZONE, so setPage and select can show or hide a whole
     * card, such as the zone card.
     */
    private HashMap<Integer, FrameLayout> fieldMap = new HashMap<>();
    /**
     * Title text of each picker card, keyed like fieldMap; select writes the chosen title here and
     * setPage clears it.
     */
    private HashMap<Integer, AppText> fieldTvMap = new HashMap<>();
    /**
     * Text inputs keyed by POST and ADDRESS; saveAddress reads the form values from these two
     * entries.
     */
    private HashMap<Integer, AppEditText> postTvMap = new HashMap<>();
    private AppAlertDialog dialog;
    /**
     * The current selections form a chain: province must be set before a city can be picked, and
     * city before a zone; changing an earlier link clears the later ones in select.
     */
    private Province province;
    private City city;
    private Zone zone;
    /**
     * Distinct keys for the three pickers and two text inputs, used both as map keys and as switch
     * labels; only their distinctness matters to the code.
     */
    private final static int CITY = 54555;
    private final static int PROVINCE = 545545;
    private final static int ZONE = 5545;
    private final static int ADDRESS = 646;
    private final static int POST = 6467;
    private LinearLayout addressList;
    /**
     * Set by update to force page 0 to reload its list on the next setPage(0).
     */
    private boolean updateList;
    /**
     * Last address array from the server; while it is null, showing page 0 triggers a load.
     */
    private Address[] data;
    private AppText textView;
    private Button button;

    public AddressView(final AddressActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        // The toolbar is built first because setPage, which can run as soon as the pager is set
        // up, writes to textView and addAddressLayout created by toolbar().
        addView(toolbar());
        addView(pager());

    }


    private View pager() {
        lockPager = new AppLockPager(context);
        // placed below the toolbar (id 99666201)
        lockPager.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, 99666201L}));
        // With only two pages, a limit of 2 keeps both pages alive, so each page, and the form
        // views registered in the maps, is normally built once.
        lockPager.setOffscreenPageLimit(2);
        lockPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Every page change refreshes the title and either reloads the list (page 0) or
                // resets the form (page 1).
                setPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

        });
        lockPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // Each page object returned by instantiateItem is the page view itself, so
                // identity comparison is enough.
                return view == o;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = create(position);
                container.addView(view, 0);
                return view;
            }
        });
        // ADD opens directly on the form; the listener is already attached, so the switch to page
        // 1 runs setPage(1).
        if (context.type == AddressActivity.Type.ADD) {
            lockPager.setCurrentItem(1);
        }
        return lockPager;
    }

    /**
     * Builds page 0 as a scrollable vertical list container, kept in addressList for later
     * filling, or page 1 as the form, with a space and the submit button at its bottom.
     */
    private View create(final int position) {

        NestedScrollView view = new NestedScrollView(context) {
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();
                // The pager does not report its initial page 0 through onPageSelected, so in
                // REVIEW mode the list page runs setPage(0) itself when attached, which shows the
                // add button and loads the addresses.
                if (position == 0) {
                    if (context.type == AddressActivity.Type.REVIEW) {
                        setPage(position);
                    }
                }
            }
        };
        view.setLayoutParams(FrameParams.get(-1, -1));
        view.setSmoothScrollingEnabled(true);
        if (position == 0) {
             addressList = new LinearLayout(context);
            addressList.setOrientation(LinearLayout.VERTICAL);
            addressList.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            // Minimum height is dimen[1] less two toolbar heights, so the list page stays at least
            // that tall even when empty.
            addressList.setMinimumHeight((int) (dimen[1] - toolbar_size - toolbar_size));
            view.addView(addressList);

        } else {

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
            // ZONE is added like the others but setPage(1) hides it; select shows it only for a
            // city whose isTehran() is true.
            layout.addView(field(PROVINCE));
            layout.addView(field(CITY));
            layout.addView(field(ZONE));
            layout.addView(header(POST));
            layout.addView(input(POST));
            layout.addView(header(ADDRESS));
            layout.addView(input(ADDRESS));
            layout.addView(space());
            layout.addView(function());
            view.addView(layout);
        }
        return view;
    }

    /**
     * Submit button for the form; setRefreshing dims and disables it while a request runs.
     */
    private View function() {
        button = new Button(context);
        button.setTextColor(parseColor(R.color.white));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.button_accent);
        button.setLayoutParams(LinearParams.get(-1, toPx(50), new int[]{margin, margin, margin, margin}, 1));
        button.setTypeface(context.getTypeface());
        button.setText("ثبت آدرس");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAddress();
            }
        });
        return button;
    }

    private View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(-1, toolbar_size));
        return space;
    }

    /**
     * Small gray label above an input; POST gets the postal-code caption and any other type gets
     * the address caption.
     */
    private View header(int type) {
        AppText tv = new AppText(context);
        tv.setMaxLines(1);
        tv.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, margin, margin, 0}));
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setGravity(Gravity.RIGHT);
        if (type == POST) {
            tv.setText("کد پستی");
        } else {
            tv.setText("آدرس دقیق پستی");
        }
        return tv;
    }

    private View input(int type) {
        CardView cardView = new CardView(context);
        cardView.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, small, margin, small}));
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setCardElevation(tiny);
        cardView.setRadius(medium);
        cardView.addView(inputTv(type));
        return cardView;
    }

    /**
     * Builds the edit box for POST or ADDRESS: POST is a 50dp single-line numeric box capped at 10
     * characters, ADDRESS a 130dp box with up to 7 lines. The box is registered in postTvMap under
     * its type.
     */
    private View inputTv(final int type) {
        final AppEditText editText = new AppEditText(context);
        final int size = type == POST ? 50 : 130;
        editText.setLayoutParams(FrameParams.get(-1, toPx(size)));
        editText.setTextColor(Color.BLACK);
        editText.setHintTextColor(Color.LTGRAY);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        editText.setBackgroundResource(R.color.transparent);
        if (type == POST) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            editText.setMaxLines(1);
            editText.setHint("کد پستی 10 رقمی را بصورت عدد وارد نمایید");
        } else {
            editText.setGravity(Gravity.RIGHT);
            editText.setMaxLines(7);
            editText.setHint("متن آدرس پستی");
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Switches style between the hint state and the typed state: a filled POST box becomes
            // larger, bold and left-aligned, while an emptied one returns to 12dp, the app
            // typeface and right alignment. The reset of the typeface undoes the bold set in the
            // filled branch.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    if (type == POST) {
                        editText.setGravity(Gravity.CENTER | Gravity.LEFT);
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                        editText.bold();
                    } else {
                        editText.setGravity(Gravity.RIGHT);
                        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    }
                } else {
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    if(type == POST) {
                        editText.setTypeface(context.getTypeface());
                        editText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
                    }else {
                        editText.setGravity(Gravity.RIGHT);
                    }
                }
            }
        });
        if (type == POST) {
            editText.setPadding(medium, 0, medium, 0);
        } else {
            editText.setPadding(medium, medium, medium, medium);
        }
        postTvMap.put(type, editText);
        return editText;
    }


    /**
     * Builds a tappable picker card for PROVINCE, CITY or ZONE with a hint, a drop-down arrow at
     * the left and a click that opens the search dialog for that id; the card and its text are
     * stored under the id.
     */
    private View field(final int id) {
        CardView cardView = new CardView(context);
        cardView.setLayoutParams(LinearParams.get(-1, -2, new int[]{margin, margin, margin, small}));
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setCardElevation(tiny);
        cardView.setRadius(medium);
        AppText textView = new AppText(context);
        textView.setLayoutParams(FrameParams.get(-1, toolbar_size));
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.bold();
        textView.setBackgroundResource(selectableBackground());
        textView.setHintTextColor(Color.LTGRAY);
        textView.setGravity(Gravity.CENTER);
        switch (id) {
            case CITY:
                textView.setHint("انتخاب شهر");
                break;
            case PROVINCE:
                textView.setHint("انتخاب استان");
                break;
            case ZONE:
                textView.setHint("انتخاب محله");
                break;
        }
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopUp(id);
            }
        });
        ImageView arrow = new ImageView(context);
        // Elevation is set only when isMaterial is true, so the arrow sits above the elevated
        // card.
        if(isMaterial){
            arrow.setElevation(tiny);
        }
        arrow.setImageResource(R.drawable.ic_arrow_drop_black);
        arrow.setLayoutParams(FrameParams.get(margin, margin, new int[]{medium, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        cardView.addView(textView);
        cardView.addView(arrow);
        fieldMap.put(id, cardView);
        fieldTvMap.put(id, textView);
        return cardView;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size));
        toolbar.setBackButton(Gravity.RIGHT);
        textView = toolbar.setText("آدرس های من", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        toolbar.addView(addAddress());
        return toolbar;
    }

    /**
     * Outlined "add address" chip in the toolbar that jumps to the form page; it starts hidden and
     * setPage shows it only on page 0.
     */
    private View addAddress() {
        addAddressLayout = new FrameLayout(context);
        addAddressLayout.setLayoutParams(ToolbarParams.get(-2, -2, new int[]{medium, 0, 0, 0}, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        GradientDrawable drawable = new GradientDrawable();
        // A stroke color of -1 is 0xFFFFFFFF, opaque white, matching the white chip text.
        drawable.setStroke(line, -1);
        drawable.setColor(Color.TRANSPARENT);
        drawable.setCornerRadius(big);

        addAddressLayout.setBackground(drawable);
        AppClickableText clickableText = new AppClickableText(context);
        clickableText.setLayoutParams(FrameParams.get(-2, -2, new int[]{medium, medium, medium, medium}, Gravity.CENTER));
        clickableText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        clickableText.setMaxLine(1);
        clickableText.setTextColor(Color.WHITE);
        clickableText.setIcon((int) (medium + small), R.drawable.ic_add);
        clickableText.setText("افزودن آدرس جدید");
        clickableText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                lockPager.setCurrentItem(1);
            }
        });
        addAddressLayout.addView(clickableText);
        addAddressLayout.setVisibility(View.GONE);
        return addAddressLayout;
    }

    /**
     * Keeps the toolbar and both pages in step with the selected page index; indexes other than 0
     * and 1 leave the title unchanged but still take the form branch.
     */
    private void setPage(int i) {
        switch (i) {
            case 0:
                textView.setText("آدرس های من");
                break;
            case 1:
                textView.setText("ایجاد آدرس");
                break;
        }
        if (i == 0) {
            addAddressLayout.setVisibility(VISIBLE);
            // The list is rebuilt only when forced by update or before the first successful load;
            // otherwise returning to page 0 keeps the rows already shown.
            if (updateList || data == null) {
                // Old rows are removed first because getAddresses appends to addressList rather
                // than replacing it.
                addressList.removeAllViews();
                getAddresses();
            }
        } else {
            // Opening the form discards any earlier selection and text, so each visit starts with
            // an empty form and the zone card hidden.
            zone = null;
            province = null;
            city = null;
            for (AppEditText tv : postTvMap.values()) {
                tv.setText("");
            }
            for (AppText tv : fieldTvMap.values()) {
                tv.setText("");
            }
            for (int id : fieldMap.keySet()) {
                View view = fieldMap.get(id);
                if (id == ZONE) {
                    view.setVisibility(GONE);
                } else {
                    view.setVisibility(VISIBLE);
                }
            }
            addAddressLayout.setVisibility(GONE);
        }
    }

    /**
     * Builds one row for an address; removing goes to the activity, and selecting a row does
     * nothing here.
     */
    private View addressItem(final Address address) {
        final AddressLayout addressLayout = new AddressLayout(context, address);
        addressLayout.setListener(new AddressLayout.Listener() {
            @Override
            public void onRemove(Address address) {
                context.removeAddress(address);
            }

            @Override
            public void onSelect() {

            }
        });
        addressMap.put(address, addressLayout);
        return addressLayout;
    }


    private View placeHolder() {
        // The placeholder is set visible each time it is attached, so it shows whenever the list
        // page lays it out.
        PlaceHolder holder = new PlaceHolder(context, R.drawable.not_found, "آدرسی در پروفایل شما ذخیره نشده است، برای ایجاد آدرس اقدام کنید") {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                setVisibility(VISIBLE);
            }
        };
        holder.setLayoutParams(LinearParams.get(-1, -2, Gravity.CENTER));
        return holder;
    }

    @Override
    public boolean onBackPressed() {
        // On the form page, back returns to the list and consumes the event; on the list page the
        // base class decides.
        if (lockPager.getCurrentItem() > 0) {
            lockPager.setCurrentItem(lockPager.getCurrentItem() - 1);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Opens the searchable list for a picker, but refuses CITY before a province is chosen and
     * ZONE before a city is chosen, showing an alert instead. The dialog is kept in the dialog
     * field so select can close it after a pick.
     */
    private void showPopUp(final int type) {
        if (type == CITY && province == null) {
            context.showAlertMessage("لطفا ابتدا استان محل سکونت خود را انتخاب کنید");
            return;
        }
        if (type == ZONE && city == null) {
            context.showAlertMessage("لطفا ابتدا شهر محل سکونت خود را انتخاب کنید");
            return;
        }
        dialog = new AppAlertDialog(context);
        dialog.setCancelable(true);
        dialog.setView(createListView(type));
        dialog.setNeutralButton("بازگشت", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    private View createListView(int type) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(listSearchHeader(type));
        layout.addView(listSearchContainer(type));
        return layout;
    }

    private View listSearchHeader(int type) {
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(-1, big + margin));
        layout.setBackgroundResource(R.color.lite);
        layout.addView(searchIcon());
        layout.addView(searchInput(type));
        return layout;
    }

    private View searchInput(int type) {
        AppEditText editText = new AppEditText(context);
        editText.setLayoutParams(FrameParams.get(-1, -1, new int[]{medium, 0, margin + margin, 0}));
        editText.setSingleLine();
        editText.setMaxLines(1);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.DKGRAY);
        editText.setHintTextColor(Color.GRAY);
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        switch (type) {
            case CITY:
                editText.setHint("جستجوی شهر...");
                break;
            case PROVINCE:
                editText.setHint("جستجوی استان...");
                break;
            case ZONE:
                editText.setHint("جستجوی محله...");
                break;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().toLowerCase());
            }
        });
        editText.setPadding(0, 0, 0, 0);
        return editText;
    }

    private View searchIcon() {
        ImageView icon = new ImageView(context);
        icon.setLayoutParams(FrameParams.get(margin, margin, new int[]{0, 0, medium, 0}, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        icon.setImageResource(R.drawable.ic_search_dark);
        icon.setScaleX(-1);
        return icon;
    }

    /**
     * Each popup replaces recyclerView, so search and select always act on the most recently
     * opened list. The adapter receives a copy of the list while the tag keeps the full original,
     * which search uses to rebuild the filtered view.
     */
    private View listSearchContainer(int type) {
        ArrayList list = getList(type);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setLayoutParams(LinearParams.get(-1, -2));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(new CoachAdaptor(context, new ArrayList<>(list), CoachAdaptor.Type.LIST));
        recyclerView.setTag(list);
        return recyclerView;
    }

    /**
     * The default branch serves ZONE; CITY needs the chosen province and ZONE the chosen city,
     * which showPopUp has already checked.
     */
    private ArrayList getList(int type) {
        switch (type) {
            case CITY:
                return ZoneInstance.getInstance().getCities(province, context);
            case PROVINCE:
                return ZoneInstance.getInstance().getProvinces(context);
            default:
                return ZoneInstance.getInstance().getZones(city, context);

        }
    }

    /**
     * Filters the open list by a case-insensitive substring match on titles: the adapter's list is
     * cleared and refilled from the unfiltered tag list, so an empty query restores every item.
     * For example, the query "ab" keeps titles "Abc" and "Tab" and drops "Xyz".
     */
    private void search(String search) {
        ArrayList list = ((CoachAdaptor) recyclerView.getAdapter()).getList();
        ArrayList oldList = (ArrayList) recyclerView.getTag();
        list.clear();
        if (search.length() == 0) {
            list.addAll(oldList);
        } else {
            // Only Province, City and Zone items can match; any other object in the list is
            // dropped while a query is active.
            for (Object o : oldList) {
                if (o instanceof Province) {
                    if (((Province) o).getTitle().toLowerCase().contains(search)) {
                        list.add(o);
                    }
                } else if (o instanceof City) {
                    if (((City) o).getTitle().toLowerCase().contains(search)) {
                        list.add(o);
                    }
                } else if (o instanceof Zone) {
                    if (((Zone) o).getTitle().toLowerCase().contains(search)) {
                        list.add(o);
                    }
                }
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private void saveAddress() {
        // The form needs a province, a city, a postal code of exactly 10 characters and non-empty
        // address text; a short code such as 9 digits shows the incomplete-form alert and returns.
        if (province == null || city == null || TextUtils.isEmpty(postTvMap.get(POST).getText()) || postTvMap.get(POST).getText().length() != 10 || TextUtils.isEmpty(postTvMap.get(ADDRESS).getText())) {
            context.showAlertMessage("لطفا تمامی اطلاعات را تکمیل نمایید");
            return;
        }
        // When the chosen city's isTehran() is true, a zone is also required; without one the
        // method returns without saving and without an alert. For other cities the zone may stay
        // null.
        if (!city.isTehran() || zone != null) {
            Address address = new Address();
            address.setProvince(province);
            address.setCity(city);
            address.setZone(zone);
            address.setAddress_description(postTvMap.get(ADDRESS).getText().toString());
            address.setAddress_code(postTvMap.get(POST).getText().toString());
            context.saveAddress(address);
        }
    }

    /**
     * Receives the item picked in a popup list and updates the matching selection and card title,
     * then closes the open dialog. A null item is ignored and leaves the dialog open.
     */
    public void select(Object o) {
        if (o == null) {
            return;
        } else if (o instanceof Province) {
            // A new province invalidates the city and zone, so both are cleared along with their
            // titles.
            province = (Province) o;
            city = null;
            zone = null;
            fieldTvMap.get(CITY).setText("");
            fieldTvMap.get(ZONE).setText("");
            fieldTvMap.get(PROVINCE).setText(province.getTitle());
        } else if (o instanceof Zone) {
            zone = (Zone) o;
            fieldTvMap.get(ZONE).setText(zone.getTitle());
        } else if (o instanceof City) {
            // A new city clears the zone and shows the zone card only when isTehran() is true for
            // it.
            city = (City) o;
            zone = null;
            fieldTvMap.get(ZONE).setText("");
            fieldTvMap.get(CITY).setText(city.getTitle());
            if (city.isTehran()) {
                fieldMap.get(ZONE).setVisibility(VISIBLE);
            } else {
                fieldMap.get(ZONE).setVisibility(GONE);
            }
        }
        // The dialog check is needed because select can be reached with no dialog shown or one
        // already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        if(button!=null){
            // While a request runs the submit button is half transparent and disabled, so a second
            // save cannot be sent; it returns to full opacity when refreshing ends.
            button.setAlpha(refreshing?.5f:1);
            button.setEnabled(!refreshing);
        }
    }

    /**
     * Forces a list reload and shows page 0: if page 0 is already current, setCurrentItem(0) would
     * not report a page change, so setPage is called directly; otherwise the page change runs
     * setPage(0).
     */
    public void update() {
        updateList = true;
        if (lockPager.getCurrentItem() == 0) {
            setPage(0);
        } else {
            lockPager.setCurrentItem(0);
        }
    }

    /**
     * Requests the address list with Filter.full() and appends one row per returned address to
     * addressList; callers clear the list beforehand.
     */
    private void getAddresses() {
        context.oracle().getAddresses(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String json) {
                // The response is parsed as an Address wrapper whose getData holds the array; data
                // stays unchanged when it is null.
                Address result = GSON.fromJson(json, Address.class);
                if (result.getData() != null) {
                    data = result.getData();
                    for (Address address : data) {
                        addressList.addView(addressItem(address));
                    }
                }
                // With no rows added, the list shows the placeholder between two spacers instead
                // of staying blank.
                if (addressList.getChildCount() == 0) {
                    addressList.addView(spaceV());
                    addressList.addView(placeHolder());
                    addressList.addView(spaceV());
                }
                // Refreshing ends 1000 ms after the rows are added rather than at once.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                },1000);
            }

            @Override
            public void onError(String message) {
                setRefreshing(false);
                showError(this, message);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                // A retry repeats the same request, calling onBefore and the refresh indicator
                // again.
                getAddresses();
            }
        }, Filter.full());
    }
}
