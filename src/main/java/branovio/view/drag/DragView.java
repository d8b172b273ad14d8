package branovio.view.drag;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.view.View;

import branovio.lib.BaseActivity;
import branovio.lib.BaseView;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;

/**
 * Base of the panels ViewManager.showSliding slides up from the bottom of a screen. A movable
 * panel follows the soft keyboard: ViewManager reports the keyboard to it, and the view from
 * {@link #space()}, placed at the bottom of the panel, grows by the keyboard's height so the
 * panel's fields rise above it.
 */
@SuppressLint("ViewConstructor")
public class DragView extends BaseView<BaseActivity> {

    private View space;

    public DragView(BaseActivity context) {
        super(context);
        setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
    }

    /**
     * Whether onOpen and onClose are called as the keyboard opens and closes. False unless a
     * panel says otherwise.
     */
    public boolean isMovable() {
        return false;
    }

    public void onOpen(int keypadHeight) {
        setSpace(keypadHeight);
    }

    public void onClose() {
        setSpace(0);
    }

    /**
     * An empty view for the bottom of a vertical layout, as tall as the keyboard while it is open.
     */
    public final View space() {
        space = new View(context);
        space.setLayoutParams(LinearParams.get(MATCH_PARENT, 0));
        return space;
    }

    /**
     * Changes the height only when it differs: each change lays the screen out again, which calls
     * onOpen or onClose again.
     */
    private void setSpace(int height) {
        if (space == null || space.getLayoutParams().height == height)
            return;
        space.getLayoutParams().height = height;
        space.requestLayout();
    }
}
