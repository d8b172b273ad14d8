/*
 * Mirrors a view tree horizontally in place. reverseParent walks every descendant depth-first and
 * hands each one to reverseChild, which swaps left and right margins, parent-alignment and side-of
 * rules, and gravity on the child's layout params, then flips TextView gravity or reverses the
 * child order of a horizontal LinearLayout. The root passed to reverseParent is only walked and is
 * never changed itself. Most edits mutate the existing params object; only one RelativeLayout case
 * installs a fresh copy through update.
 */
package branovio.lib.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import branovio.lib.ui.AppButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewReverser {

    public static void check(Context context, View view) {
    }

    /**
     * Recurses into each child before reversing that child, so a horizontal LinearLayout's own
     * children are mirrored before their order is reversed. A null view or one that is not a
     * ViewGroup returns at once.
     */
    public static void reverseParent(View view) {
        if (view != null && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View childView = ((ViewGroup) view).getChildAt(i);
                if (childView != null) {
                    reverseParent(childView);
                    reverseChild(childView);
                }
            }
        }
    }

    /**
     * Does nothing when the view or its layout params are null. The TextView and LinearLayout
     * steps below also sit inside that check, so a view without params keeps its gravity and child
     * order.
     */
    public static void reverseChild(View view) {
        if (view != null) {
            if (view.getLayoutParams() != null) {
                ViewGroup.LayoutParams tparams = view.getLayoutParams();

                if (tparams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tparams;

                    // Only leftMargin and rightMargin are swapped, so a leftMargin of 16 and a
                    // rightMargin of 0 become 0 and 16.
                    int leftMargin = params.leftMargin;
                    params.leftMargin = params.rightMargin;
                    params.rightMargin = leftMargin;

                    // A rule slot holds RelativeLayout.TRUE when set and 0 when cleared, so
                    // addRule(verb, 0) removes a rule and addRule(verb) sets it. If both
                    // parent-alignment rules are set, only the first branch runs, which leaves
                    // ALIGN_PARENT_RIGHT alone.
                    if (params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else if (params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    }

                    // These slots hold anchor view ids, with 0 meaning no anchor. Traced:
                    // LEFT_OF=a with RIGHT_OF=0 becomes LEFT_OF=0 and RIGHT_OF=a; LEFT_OF=a with
                    // RIGHT_OF=b becomes LEFT_OF=b and RIGHT_OF=a; only RIGHT_OF=b becomes
                    // RIGHT_OF=0 and LEFT_OF=b.
                    int leftOf = params.getRules()[RelativeLayout.LEFT_OF];
                    int rightOf = params.getRules()[RelativeLayout.RIGHT_OF];
                    if (leftOf > 0) {
                        params.addRule(RelativeLayout.LEFT_OF, rightOf > 0 ? rightOf : 0);
                        params.addRule(RelativeLayout.RIGHT_OF, leftOf);

                        // Only this branch re-installs the params through setLayoutParams, which
                        // also requests a new layout. The in-place edits in the other branches do
                        // not request one by themselves.
                        update(view, params);
                    } else if (rightOf > 0) {
                        params.addRule(RelativeLayout.RIGHT_OF, 0);
                        params.addRule(RelativeLayout.LEFT_OF, rightOf);
                    }
                } else if (tparams instanceof DrawerLayout.LayoutParams) {
                    DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) tparams;
                    // Uses an exact comparison, so only a gravity of exactly LEFT or exactly RIGHT
                    // is flipped. START, END or combined values such as LEFT|TOP are left
                    // unchanged.
                    if (params.gravity == Gravity.LEFT) {
                        params.gravity = Gravity.RIGHT;
                    } else if (params.gravity == Gravity.RIGHT) {
                        params.gravity = Gravity.LEFT;
                    }
                } else if (tparams instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tparams;
                    int leftMargin = params.leftMargin;
                    params.leftMargin = params.rightMargin;
                    params.rightMargin = leftMargin;

                    // The original gravity is captured once, so every test below reads the
                    // starting value and at most one assignment takes effect. For example,
                    // TOP|LEFT matches only the second block and becomes TOP|RIGHT. Reading
                    // params.gravity instead would let the third block flip it back. Values with
                    // START, END or CENTER_HORIZONTAL match no block.
                    int gravity = params.gravity;
                    if (gravity == Gravity.LEFT) {
                        params.gravity = Gravity.RIGHT;
                    } else if (gravity == Gravity.RIGHT) {
                        params.gravity = Gravity.LEFT;
                    }

                    if (gravity == (Gravity.TOP | Gravity.LEFT)) {
                        params.gravity = Gravity.TOP | Gravity.RIGHT;
                    } else if (gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
                        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    }

                    if (gravity == (Gravity.TOP | Gravity.RIGHT)) {
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                    } else if (gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
                        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    }

                    if (gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
                        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    } else if (gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
                        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    }
                } else if (tparams instanceof Toolbar.LayoutParams) {
                    Toolbar.LayoutParams params = (Toolbar.LayoutParams) tparams;
                    int leftMargin = params.leftMargin;
                    params.leftMargin = params.rightMargin;
                    params.rightMargin = leftMargin;

                    // Applies the same margin swap and gravity table as the LinearLayout branch,
                    // again testing only the gravity captured before any change.
                    int gravity = params.gravity;
                    if (gravity == Gravity.LEFT) {
                        params.gravity = Gravity.RIGHT;
                    } else if (gravity == Gravity.RIGHT) {
                        params.gravity = Gravity.LEFT;
                    }

                    if (gravity == (Gravity.TOP | Gravity.LEFT)) {
                        params.gravity = Gravity.TOP | Gravity.RIGHT;
                    } else if (gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
                        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    }

                    if (gravity == (Gravity.TOP | Gravity.RIGHT)) {
                        params.gravity = Gravity.TOP | Gravity.LEFT;
                    } else if (gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
                        params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    }

                    if (gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
                        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    } else if (gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
                        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    }
                }

                // Views of type AppButton skip both the text-gravity flip and the child reordering
                // below.
                if (!(view instanceof AppButton)) {
                    // Unlike the params branches, each test here re-reads tv.getGravity(), so the
                    // next block sees the value set by the one before. For example, TOP|RIGHT
                    // becomes TOP|LEFT in the second block and then matches none of the later
                    // tests.
                    if (view instanceof TextView) {
                        TextView tv = (TextView) view;
                        if (tv.getGravity() == Gravity.RIGHT) {
                            tv.setGravity(Gravity.LEFT);
                        } else if (tv.getGravity() == Gravity.LEFT) {
                            tv.setGravity(Gravity.RIGHT);
                        }

                        if (tv.getGravity() == (Gravity.TOP | Gravity.RIGHT)) {
                            tv.setGravity(Gravity.TOP | Gravity.LEFT);
                        } else if (tv.getGravity() == (Gravity.TOP | Gravity.LEFT)) {
                            tv.setGravity(Gravity.TOP | Gravity.RIGHT);
                        }

                        if (tv.getGravity() == (Gravity.BOTTOM | Gravity.RIGHT)) {
                            tv.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                        } else if (tv.getGravity() == (Gravity.BOTTOM | Gravity.LEFT)) {
                            tv.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                        }

                        if (tv.getGravity() == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
                            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        } else if (tv.getGravity() == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
                            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                        }

                        if (tv.getGravity() == Gravity.RIGHT) {
                            tv.setGravity(Gravity.LEFT);
                        } else if (tv.getGravity() == Gravity.LEFT) {
                            tv.setGravity(Gravity.RIGHT);
                        }
                    } else if (view instanceof LinearLayout) {
                        LinearLayout v = (LinearLayout) view;
                        // Vertical LinearLayouts keep their order. The children are copied into a
                        // list first because removeAllViews empties the container, so A, B, C are
                        // re-added as C, B, A, each with the layout params it already carries.
                        if (v.getOrientation() == LinearLayout.HORIZONTAL) {
                            List<View> views = new ArrayList<>();
                            for (int i = 0; i < v.getChildCount(); i++) {
                                views.add(v.getChildAt(i));
                            }
                            Collections.reverse(views);
                            v.removeAllViews();
                            for (View cView : views) {
                                v.addView(cView);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new RelativeLayout.LayoutParams from the old width and height, copies the four side
     * margins and every rule slot by index, and sets it on the view. The returned object is not
     * used by its caller. Fields outside these, such as alignWithParent or start and end margins,
     * are not carried over.
     */
    private static RelativeLayout.LayoutParams update(View view, RelativeLayout.LayoutParams tparams) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tparams.width, tparams.height);
        params.setMargins(tparams.leftMargin, tparams.topMargin,
                tparams.rightMargin, tparams.bottomMargin);
        // Copying each slot keeps cleared rules at 0 and anchor ids as they are, including the
        // LEFT_OF and RIGHT_OF values just swapped.
        for (int i = 0; i < tparams.getRules().length; i++) {
            params.addRule(i, tparams.getRules()[i]);
        }
        view.setLayoutParams(params);

        return params;
    }
}
