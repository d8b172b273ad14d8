/*
 * Backs a strip of square image cells for ImageSliderActivity, one per InternalChat, each built in
 * code as an image with a clickable overlay on top. Cell size comes from setChildSize, which must
 * be called before cells are created, and the highlighted cell from setSelectedItem. Binding loads
 * the item's link into the image, dims every cell except the selected one, and a click asks the
 * activity's slider to show that item.
 */
package branovio.adaptor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import branovio.R;
import branovio.activity.ImageSliderActivity;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.model.InternalChat;

import java.util.ArrayList;

public class ImageAdaptor extends BaseAdaptor<ImageSliderActivity> {

    /**
     * Number of cells meant to span the width, or -1 for fixed 90dp cells; read each time a cell
     * is created.
     */
    private int childSize;
    /**
     * Position drawn at full opacity; the setter triggers no refresh, so it affects only cells
     * bound afterwards.
     */
    private int selectedItem;


    public ImageAdaptor(ImageSliderActivity context, ArrayList<InternalChat> list) {
        super(context, list, Type.IMAGE);
    }

    public void setChildSize(int childSize) {
        this.childSize = childSize;
    }

    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getSelectedItem() { return selectedItem; }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int type) { return new Holder(createItem()); }


    @Override
    public int getItemCount() { return this.list.size(); }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every cell comes from createItem.
        return 0;
    }

    private View createItem() {

        View view;
        // A child size of -1 means a fixed size; otherwise the screen width is split evenly
        int size = childSize == -1 ? context.toPx(90f) : (int) (((ImageSliderActivity) context).dimen[0] * 1f / (childSize * 1f));

        // With dimen[0] of 1080 and childSize 4 the cell is 1080 / 4 = 270px, used for both width
        // and height.
        view = new RelativeLayout(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));

        ((RelativeLayout) view).addView(image());
        ((RelativeLayout) view).addView(clickable());

        return view;
    }




    /**
     * Full-cell view added after the image, so it draws above it and takes the touches, with the
     * background from selectableBackground; on material devices it is raised by 5px elevation.
     */
    private View clickable() {
        View view = new View(context);
        view.setId(100002);
        view.setLayoutParams(RelativeParams.get(-1, -1));
        if (((ImageSliderActivity) context).isMaterial)
            view.setElevation(5);

        view.setBackgroundResource(context.selectableBackground());
        return view;
    }

    private View image() {

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.END_OF}));
        layout.setId(100022);

        ImageView view = new ImageView(context);
        view.setId(100013);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(FrameParams.get(-1, -1));

        view.setBackgroundResource(R.color.dark);
        // Shrinking the image and its dark background to 95% around the center leaves a thin gap
        // between neighbouring cells.
        view.setScaleX(0.95f);
        view.setScaleY(0.95f);

        layout.addView(view);

        return layout;
    }



    @Override
    public void onBindViewHolder(final Holder holder, int position) {

        final InternalChat banner = (InternalChat) list.get(position);

        holder.click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageSliderActivity) context).imageSliderView.showImage(banner);
            }
        });

        // Both branches set alpha so recycled cells are reset; with selectedItem 2, cell 2 shows
        // at 1 and every other cell at 0.5.
        if (position == selectedItem)
            holder.layout.setAlpha(1);
        else
            holder.layout.setAlpha(0.5f);

        context.loadImage(banner.getLink(), holder.image);
    }

}
