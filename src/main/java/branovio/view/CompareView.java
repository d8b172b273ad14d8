/*
 * Builds a two-slot product comparison screen: a toolbar, then a scrolling area with two image
 * slots side by side above a list of detail rows. Each slot is keyed by a Boolean in four maps for
 * the frame, close button, label and image. True is the first slot and is tied to leftProduct;
 * false is the second and is tied to rightProduct. clear and fill switch a slot between its empty
 * state and a shown product, and both end by calling frameDetail, which rebuilds the detail rows
 * from the two current products. The frame's tag records whether a slot is occupied, and the
 * public fill reads it to pick the slot for a newly chosen product.
 */
package branovio.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import branovio.R;
import branovio.activity.CompareActivity;
import branovio.activity.SelectActivity;
import branovio.instance.AppInstance;
import branovio.lib.BaseView;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;
import branovio.model.Detail;
import branovio.model.Product;

import java.util.HashMap;
import java.util.HashSet;

public class CompareView extends BaseView<CompareActivity> {

    /**
     * Views of each slot, keyed by slot (true is the first, left slot). They are filled while the
     * views are built and are read by clear and fill, so they must exist before either runs.
     */
    private HashMap<Boolean,ImageView> imageMap=new HashMap<>();
    private HashMap<Boolean,TextView> labelMap=new HashMap<>();
    private HashMap<Boolean,View> frameMap=new HashMap<>();
    private HashMap<Boolean,View> closeMap=new HashMap<>();
    private LinearLayout layout;
    /**
     * Products shown in the true and false slots; null means that slot is empty.
     */
    private Product leftProduct,rightProduct;

    /**
     * The order matters: list() creates the slot views and the detail layout that clear and
     * frameDetail read, so both slots can be reset only after it runs. The product held by
     * AppInstance then goes into the first free slot, which is the false slot.
     */
    public CompareView(CompareActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        addView(header());
        addView(list());
        clear(true);
        clear(false);
        // The held product must be non-null, since fill reads its cover and title.
        fill(AppInstance.getInstance().getProduct());
    }

    private View list() {
        NestedScrollView scrollView=new NestedScrollView(context);
        // below the toolbar (id 99666201)
        scrollView.setLayoutParams(RelativeParams.get(-1,-2,new long[]{RelativeLayout.BELOW,99666201L}));
        scrollView.setSmoothScrollingEnabled(true);
        LinearLayout holder=new LinearLayout(context);
        holder.setOrientation(LinearLayout.VERTICAL);
        holder.setLayoutParams(new FrameLayout.LayoutParams(-1,-2));
        holder.setMinimumHeight((int) dimen[1]);
        holder.addView(imageContainer());
        holder.addView(detailContainer());
        scrollView.addView(holder);
        return scrollView;
    }

    /**
     * The row container is kept in the layout field, which frameDetail empties and refills on
     * every slot change.
     */
    private View detailContainer() {
        layout=new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1,-2));
        return layout;
    }

    private View imageContainer() {
        LinearLayout holder=new LinearLayout(context);
        // A 200 dp tall strip split into two equal-weight slot parts with a divider between them,
        // with the true slot added first.
        holder.setLayoutParams(LinearParams.get(-1,toPx(200)));
        holder.addView(imagePart(true));
        holder.addView(line());
        holder.addView(imagePart(false));
        return holder;
    }

    /**
     * Each part centres the image above its label inside a frame and overlays the close button.
     * The frame itself is the clickable area stored in frameMap.
     */
    private View imagePart(boolean flag) {
        FrameLayout holder=new FrameLayout(context);
        holder.setLayoutParams(LinearParams.get(0,-1,1.0f));
        LinearLayout layout=new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(FrameParams.get(-2,-2, Gravity.CENTER));
        layout.addView(image(flag));
        layout.addView(tv(flag));
        holder.setBackgroundResource(context.selectableBackground());
        holder.addView(layout);
        holder.addView(delete(flag));
        frameMap.put(flag,holder);
        return holder;
    }

    private View delete(boolean flag) {
        AppButton cancelButton=new AppButton(context);
        if (isMaterial) cancelButton.setElevation(tiny);
        // A square button of size big in the top-right corner, with top and right margins of big.
        // It starts hidden and is shown only once fill puts a product in the slot.
        cancelButton.setLayoutParams(FrameParams.get(big,big,new int[]{0,big,big,0}, Gravity.RIGHT | Gravity.TOP));
        cancelButton.setScale(0.7f);
        cancelButton.setImageResource(R.drawable.ic_dismiss);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        cancelButton.setVisibility(View.GONE);
        closeMap.put(flag,cancelButton);
        return cancelButton;
    }

    private View tv(boolean flag) {
        AppText text=new AppText(context);
        text.setLayoutParams(LinearParams.get(-2,-2,new int[]{medium,medium,medium,0},Gravity.CENTER_HORIZONTAL));
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        // Product titles wrap to at most three lines and end with an ellipsis beyond that.
        text.setMaxLines(3);
        text.bold();
        labelMap.put(flag,text);
        return text;
    }

    /**
     * The image starts at 50 dp; clear keeps it at 50 and fill enlarges it to 105 dp.
     */
    private View image(final boolean flag) {
        int size=toPx(50);
        final ImageView image=new ImageView(context);
        image.setLayoutParams(LinearParams.get(size,size,Gravity.CENTER_HORIZONTAL));
        imageMap.put(flag,image);
        return image;
    }

    /**
     * Builds one comparison row of two cells split by a divider. flag true makes a key row on the
     * lite background, and false makes a value row on white. frameDetail adds a key row and then a
     * value row for each key.
     */
    private View textContainer(String label, boolean flag) {
        LinearLayout holder=new LinearLayout(context);
        holder.setOrientation(LinearLayout.HORIZONTAL);
        holder.setLayoutParams(LinearParams.get(-1,toPx(45)));
        if (!flag) holder.setBackgroundColor(Color.WHITE); else holder.setBackgroundResource(R.color.lite);
        holder.addView(text(label,flag,true));
        holder.addView(line());
        holder.addView(text(label,flag,false));
        return holder;
    }

    private View line() {
        View line=new View(context);
        line.setLayoutParams(LinearParams.get(tiny,-1));
        line.setBackgroundResource(R.color.lite);
        return line;
    }

    /**
     * Fills one cell of a row. In a key row (flag true), only the second cell (important false)
     * gets the label, right-aligned and bold, so the first cell stays blank. In a value row, the
     * first cell shows leftProduct's value and the second shows rightProduct's, taken from the
     * first Detail whose key equals label. With no match, or a null label, the cell stays empty.
     * Example: left details {B:2} and right {B:3} with label B give a key row showing B and a
     * value row showing 2 and 3.
     */
    private View text(String label, boolean flag, boolean important) {
        AppText text=new AppText(context);
        text.setLayoutParams(LinearParams.get(0,-1,1.0f));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        text.setEllipsize(TextUtils.TruncateAt.END);
        if(flag){
            text.setGravity(Gravity.RIGHT |Gravity.CENTER_VERTICAL);
            text.setTextColor(Color.BLACK);
            text.bold();
        } else {
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.DKGRAY);
        }
        if (flag && !important) text.setText(label); else if (!flag){
            if (important) {
                if (leftProduct != null && leftProduct.getProduct_information() != null) {
                    for (Detail d : leftProduct.getProduct_information()) {
                        if (d != null && d.getInfo_key() != null && d.getInfo_key().equals(label)) {
                            text.setText(d.getInfo_val());
                            break;
                        }
                    }
                }
            } else {
                if (rightProduct != null && rightProduct.getProduct_information() != null) {
                    for (Detail d : rightProduct.getProduct_information()) {
                        if (d != null && d.getInfo_key() != null && d.getInfo_key().equals(label)) {
                            text.setText(d.getInfo_val());
                            break;
                        }
                    }
                }
            }
        }
        text.setPadding(margin,0,margin,0);
        return text;
    }

    private View header() {
        AppToolbar toolbar=new AppToolbar(context);
        // list() anchors the scroll view below this id, so the two must match.
        toolbar.setId(99666201);
        toolbar.setLayoutParams(RelativeParams.get(-1,toolbar_size));
        toolbar.setBackButton(5);
        toolbar.setText("\u0645\u0642\u0627\u06cc\u0633\u0647 \u0645\u062d\u0635\u0648\u0644", Gravity.CENTER);
        return toolbar;
    }

    /**
     * Returns a slot to its empty state: the add prompt and a 50 dp add icon, a hidden close
     * button, and a null tag so the public fill treats the slot as free. Tapping the frame then
     * opens the product picker. Clearing the product before calling frameDetail drops this slot's
     * values from the rows.
     */
    private void clear(final boolean flag) {
        View frame=frameMap.get(flag);
        View close=closeMap.get(flag);
        TextView label=labelMap.get(flag);
        ImageView image=imageMap.get(flag);
        label.setText("\u0627\u0641\u0632\u0648\u062f\u0646 \u0645\u062d\u0635\u0648\u0644");
        close.setVisibility(View.GONE);
        int size=toPx(50);
        image.setLayoutParams(LinearParams.get(size,size,Gravity.CENTER_HORIZONTAL));
        image.setImageResource(R.drawable.ic_add_circle_outline);
        frame.setTag(null);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseProduct();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (flag)leftProduct=null;else rightProduct=null;
        frameDetail();
    }

    /**
     * Shows a product in a slot. The tag marks the slot occupied, and the frame click is replaced
     * so tapping no longer opens the picker. The close button becomes visible and empties just
     * this slot through clear. The image grows to 105 dp and loads the cover with a sample
     * placeholder. product must be non-null.
     */
    private void fill(final boolean flag, final Product product) {
        View frame=frameMap.get(flag);
        View close=closeMap.get(flag);
        TextView label=labelMap.get(flag);
        ImageView image=imageMap.get(flag);
        frame.setTag(CompareView.class.getSimpleName());
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear(flag);
            }
        });
        int size=toPx(105);
        image.setLayoutParams(LinearParams.get(size,size,Gravity.CENTER_HORIZONTAL));
        context.loadImage(product.getProduct_cover(),image,R.mipmap.sample_product);
        label.setText(product.getProduct_title());
        if (flag)leftProduct=product;else rightProduct=product;
        frameDetail();
    }

    /**
     * Rebuilds all detail rows from scratch, which is why it runs after every slot change. With no
     * product the list stays empty. With one product it lists every non-null Detail of that
     * product in its own order. With both it lists only the keys they share, skipping null keys.
     */
    private void frameDetail() {
        layout.removeAllViews();
        if (leftProduct==null && rightProduct==null) return;
        if (leftProduct==null){
            if (rightProduct.getProduct_information()!=null)
            for (Detail d:rightProduct.getProduct_information()){
                if (d==null) continue;
                layout.addView(textContainer(d.getInfo_key(),true));
                layout.addView(textContainer(d.getInfo_key(),false));
            }
        } else if (rightProduct==null)
        {
            if (leftProduct.getProduct_information()!=null)
            for (Detail d:leftProduct.getProduct_information()){
                if (d==null) continue;
                layout.addView(textContainer(d.getInfo_key(),true));
                layout.addView(textContainer(d.getInfo_key(),false));
            }
        } else{
            // only keys present in both products are compared
            HashSet<String> sameKeys=new HashSet<>();
            // Example: left keys {A, B} and right keys {B, C} give {B}. Rows follow the set's
            // iteration order, not either product's order. A key repeated within a product still
            // yields only one pair of rows.
            if (leftProduct.getProduct_information()!=null && rightProduct.getProduct_information()!=null)
            for (Detail d:leftProduct.getProduct_information()){
                for (Detail n:rightProduct.getProduct_information()){
                    if (d!=null && n!=null && d.getInfo_key()!=null && n.getInfo_key()!=null && n.getInfo_key().equals(d.getInfo_key()) && !sameKeys.contains(n.getInfo_key())){
                        sameKeys.add(n.getInfo_key());
                    }
                }
            }

            if (sameKeys.size()>0){
                for (String d:sameKeys){
                    layout.addView(textContainer(d,true));
                    layout.addView(textContainer(d,false));
                }
            }
        }

    }

    /**
     * The shared list type is set in AppInstance before the redirect, so it is already in place
     * when SelectActivity starts.
     */
    private void chooseProduct() {
        AppInstance.getInstance().setListType(SelectActivity.Type.SELECT);
        ((CompareActivity)context).redirect(SelectActivity.class);
    }

    /**
     * Puts a newly chosen product in the first free slot, trying the false slot before the true
     * one. When both slots are occupied, the product is ignored. Occupancy is read from the frame
     * tags that fill sets and clear resets.
     */
    public void fill(Product product) {
        View frame0=frameMap.get(false);
        View frame1=frameMap.get(true);
        if (frame0.getTag()==null) fill(false,product);
        else if (frame1.getTag()==null) fill(true,product);
    }
}
