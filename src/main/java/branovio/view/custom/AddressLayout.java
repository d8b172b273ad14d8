/*
 * Shows one address as a selectable row: its description in the middle, a radio button at the end,
 * and a delete button at the start. The delete button appears only when the host is an
 * AddressActivity, which also hides the radio button. A tap anywhere on the view toggles the radio
 * button, and turning it on reports onSelect to the Listener; the delete button reports onRemove
 * with this address. The constructor builds the views before calling fetch, which fills the text,
 * and owners can call unSelect to clear the radio button.
 */
package branovio.view.custom;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatRadioButton;

import branovio.R;
import branovio.activity.AddressActivity;
import branovio.lib.BaseActivity;
import branovio.lib.BaseView;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;
import branovio.model.Address;

public class AddressLayout extends BaseView<BaseActivity> {

    /**
     * Optional callback; every call site checks it for null, so the row works without one.
     */
    private Listener listener;
    /**
     * View ids for the children; ADDRESS_LAYOUT is also the anchor that the divider's BELOW rule
     * refers to.
     */
    private static final int DELETE = 41545;
    private static final int EDIT = 415645;
    private static final int RADIO = 415;
    private static final int ADDRESS_LAYOUT = 2000882;
    private static final int ADDRESS_TEXT = 65403686;
    /**
     * text and button are assigned while the constructor builds the row, and fetch, unSelect and
     * the click listener rely on them being set.
     */
    private AppText text;
    private AppCompatRadioButton button;
    private Address address;

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public AddressLayout(BaseActivity context, Address address) {
        super(context);
        this.address = address;
        addView(addressItem());
        addView(line());
        setBackgroundResource(selectableBackground());
        // Only a change to checked reaches onSelect, so tapping a checked row clears it silently.
        // The button still toggles while hidden in AddressActivity, so onSelect can fire there too
        // if a listener is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                button.setChecked(!button.isChecked());
            }
        });
        // Runs last because fetch writes into text, which addressItem has just created; a null
        // address makes it throw.
        fetch();
    }

    private View line() {
        View line = new View(context);
        // placed below the address row
        line.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, this.line, new int[]{margin, 0, margin, 0}, new long[]{RelativeLayout.BELOW, ADDRESS_LAYOUT}));
        line.setBackgroundResource(R.color.colorPrimary);
        return line;
    }

    private View addressItem() {
        LinearLayout basketItem = new LinearLayout(context);
        // Fixed 80dp height. From left to right the children are the optional delete button, the
        // text, which takes all leftover width through zero width and weight 1, and the radio
        // button.
        basketItem.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toPx(80.0F)));
        basketItem.setId(ADDRESS_LAYOUT);
        basketItem.setOrientation(LinearLayout.HORIZONTAL);
        if (context instanceof AddressActivity) {
            basketItem.addView(basketFunction(DELETE));
        }
        basketItem.addView(basketTv(ADDRESS_TEXT));
        basketItem.addView(addressRadioButton(RADIO));
        basketItem.setBackgroundResource(context.selectableBackground());
        return basketItem;
    }

    private View basketTv(int id) {
        text = new AppText(context);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setId(id);
        text.setGravity(Gravity.CENTER | Gravity.RIGHT);
        // Long descriptions are cut after five lines, with an ellipsis at the end.
        text.setMaxLines(5);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setTextColor(Color.DKGRAY);
        text.setLayoutParams(LinearParams.get(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F, new int[]{medium, 0, medium, 0}, Gravity.CENTER_VERTICAL));
        return text;
    }

    private AppCompatRadioButton addressRadioButton(int id) {
        button = new AppCompatRadioButton(context);
        button.setSupportButtonTintList(ColorStateList.valueOf(context.parseColor(R.color.colorPrimary)));
        button.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, 0, small, 0}, Gravity.CENTER_VERTICAL));
        button.setId(id);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Fires only on becoming checked and only when both a listener and an address
                // exist. onSelect carries no argument, so the listener has to know which row it
                // was attached to.
                if (listener != null && address != null && b)
                    listener.onSelect();
            }
        });
        if (context instanceof AddressActivity)
            button.setVisibility(GONE);
        return button;
    }

    private View basketFunction(int id) {
        int big = this.big;
        AppButton tv = new AppButton(context);
        tv.setId(id);
        // Each case sets a square big-by-big size, a medium margin on one side and its icon.
        switch (id) {
            case DELETE:
                tv.setLayoutParams(LinearParams.get(big, big, new int[]{medium, 0, 0, 0}, Gravity.CENTER_VERTICAL));
                tv.setImageResource(R.mipmap.ic_basket_close);
                break;
            case EDIT:
                tv.setLayoutParams(LinearParams.get(big, big, new int[]{0, 0, medium, 0}, Gravity.CENTER_VERTICAL));
                tv.setImageResource(R.mipmap.ic_basket_edit);
                break;
        }
        tv.setScale(0.7f);
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only DELETE acts on a click; removal itself is left to the listener, which
                // receives this row's address.
                switch (id) {
                    case DELETE:
                        if (listener != null && address != null)
                            listener.onRemove(address);
                        break;
                }
            }
        });
        return tv;
    }


    @Override
    public void fetch() {
        // Reads the description from the address given to the constructor; being public, it can be
        // called again to redraw the same address.
        text.setText(address.getAddress_description());
    }

    /**
     * Clearing fires the change listener with false, which never reaches onSelect, so unselecting
     * is not reported.
     */
    public void unSelect() {
        button.setChecked(false);
    }

    /**
     * Callbacks for the row's owner: a selection with no arguments, and a removal that carries the
     * address.
     */
    public interface Listener {
        void onSelect();

        void onRemove(Address address);
    }
}
