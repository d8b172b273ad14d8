/*
 * Builds a circular avatar with a full-size tap overlay and two small badges, edit and delete. The
 * badges start hidden. setEditable shows the edit badge and makes the overlay open an image
 * picker, and setDeletable shows the delete badge and clears the image when it is tapped. In both
 * cases the new file, or null, goes to a CallBack. The setImage overloads post their work to the
 * UI thread, so they can be called from any thread.
 */
package branovio.lib.ui;

import android.view.View;
import android.widget.ImageView;

import branovio.R;
import branovio.lib.BaseActivity;
import branovio.lib.BaseView;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.util.ImageTool;

import de.hdodenhof.circleimageview.CircleImageView;

public class AppAvatar extends BaseView {
    private BaseActivity context;
    private CircleImageView avatar;
    private ImageView delete, edit;
    private View clickable;

    public interface CallBack {
        void onSelected(String file);
    }

    /**
     * Children are added in stacking order: image, overlay, edit, delete. Later children draw over
     * earlier ones, and on material devices the elevations (4f for the overlay, 5f for the badges)
     * keep the badges above the overlay.
     */
    public AppAvatar(BaseActivity context) {

        super(context);
        this.context = context;
        addView(avatar());
        addView(clickable());
        addView(edit());
        addView(deletable());
    }

    private View deletable() {
        delete = new ImageView(context);

        if (context.isMaterial)
            delete.setElevation(5f);

        // The delete badge is big by big, with only a tiny top margin; the edit badge below uses a
        // tiny bottom margin instead.
        delete.setLayoutParams(RelativeParams.get(context.big, context.big, new int[]{0, context.tiny, 0, 0}, 11, 10));
        delete.setBackgroundResource(R.drawable.shape_circle_white);
        delete.setImageResource(R.drawable.ic_remove_red);
        delete.setPadding(context.tiny, context.tiny, context.tiny, context.tiny);
        delete.setVisibility(GONE);
        return (delete);
    }

    /**
     * Covers the whole avatar so taps anywhere show the ripple or selectable feedback; setEditable
     * attaches its click listener here.
     */
    private View clickable() {
        clickable = new View(context);
        clickable.setLayoutParams(RelativeParams.get(-1, -1));

        if (context.isMaterial) {
            clickable.setElevation(4f);
            clickable.setBackground(context.rippleBackground(context.getResources().getColor(R.color.colorAccent)));
        } else
            clickable.setBackgroundResource(context.selectableBackground());
        return (clickable);
    }

    private View edit() {
        edit = new ImageView(context);

        if (context.isMaterial)
            edit.setElevation(5f);

        edit.setLayoutParams(RelativeParams.get(context.big, context.big, new int[]{0, 0, 0, context.tiny}, 11, 12));
        edit.setBackgroundResource(R.drawable.shape_circle_accent);
        edit.setImageResource(R.drawable.ic_add);
        edit.setPadding(context.tiny, context.tiny, context.tiny, context.tiny);
        edit.setVisibility(GONE);
        return (edit);
    }

    private View avatar() {
        //UI
        avatar = new CircleImageView(context);
        avatar.setLayoutParams(RelativeParams.get(-1, -1));
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatar.setBorderColor(context.parseColor(R.color.colorPrimary));
        avatar.setBorderWidth(context.line);
        return (avatar);
    }

    /**
     * A null callBack makes the badge visible but inert; otherwise a tap clears the shown image by
     * loading a null file, then reports null as the selection.
     */
    public void setDeletable(final CallBack callBack) {
        //UI
        delete.setVisibility(VISIBLE);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callBack != null) {
                    context.loadImageFile(null, avatar);
                    callBack.onSelected(null);
                }
            }
        });
    }

    public void setNotDeletable() {
        //UI
        delete.setVisibility(GONE);
    }

    /**
     * The picker opens from the overlay. The picked file is shown first and then passed to
     * callBack. If callBack is null, the exception is caught and printed after the image has
     * already loaded.
     */
    public void setEditable(final CallBack callBack) {
        //UI
        edit.setVisibility(VISIBLE);
        clickable.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageTool.pickImage(context, new ImageTool.ImageCallBack() {
                    @Override
                    public void onResult(String file) {
                        try {
                            context.loadImageFile(file, avatar);
                            callBack.onSelected(file);
                        } catch (Throwable ths) {
                            ths.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public void setImage(final String path) {
        setImage(path, 0);
    }

    /**
     * def is passed to loadImage along with path; setImage(path) passes 0 for it.
     */
    public void setImage(final String path, final int def) {
        //UI
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                context.loadImage(path, avatar, def);
            }
        });


    }

    /**
     * Here path is a resource id, not a file path, and is set directly on the image.
     */
    public void setImage(final int path) {
        //UI
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                avatar.setImageResource(path);
            }
        });


    }
}
