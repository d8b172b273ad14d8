/*
 * Builds CoordinatorLayout.LayoutParams from any mix of size, margins, gravity, behavior and
 * anchor. Every overload funnels into the seven-argument get, and Integer.MIN_VALUE marks a
 * gravity, anchor id or anchor gravity as not set. The margins array is read as left, top, right,
 * bottom. A shorter array leaves the remaining margins at their default, and entries past the
 * fourth are ignored. The same sentinel and margin order recur in the sibling params helpers.
 */
package branovio.lib.ui.params;

import androidx.coordinatorlayout.widget.CoordinatorLayout.Behavior;
import androidx.coordinatorlayout.widget.CoordinatorLayout.LayoutParams;

public class CoordinatorParams {
    public static LayoutParams get(int width, int height) {
        return get(width, height, null, Integer.MIN_VALUE, null);
    }

    public static LayoutParams get(int width, int height, Behavior behavior) {
        return get(width, height, null, Integer.MIN_VALUE, behavior);
    }

    public static LayoutParams get(int width, int height, int[] margins) {
        return get(width, height, margins, Integer.MIN_VALUE);
    }

    /**
     * This overload differs from the margins-plus-anchor form only by argument count: four ints
     * and an array here, five there.
     */
    public static LayoutParams get(int width, int height, int[] margins, int gravity) {
        return get(width, height, margins, gravity, null);
    }

    public static LayoutParams get(int width, int height, int[] margins, Behavior behavior) {
        return get(width, height, margins, Integer.MIN_VALUE, behavior);
    }

    public static LayoutParams get(int width, int height, int gravity) {
        return get(width, height, null, gravity);
    }


    public static LayoutParams get(int width, int height, int gravity, Behavior behavior) {
        return get(width, height, null, gravity, behavior);
    }

    public static LayoutParams get(int width, int height, int[] margins, int gravity, Behavior behavior) {
        return get(width, height, margins, gravity, behavior, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * No gravity is set, only the anchor and its gravity.
     */
    public static LayoutParams get(int width, int height, int[] margins, int anchorId, int anchorGravity) {
        return get(width, height, margins, Integer.MIN_VALUE, null, anchorId, anchorGravity);
    }

    public static LayoutParams get(int width, int height, int anchorId, int anchorGravity) {
        return get(width, height, null, Integer.MIN_VALUE, null, anchorId, anchorGravity);
    }


    public static LayoutParams get(int width, int height, int[] margins, int gravity, Behavior behavior, int anchorId, int anchorGravity) {
        LayoutParams layoutParams = new LayoutParams(width, height);
        // Gravity is left at the LayoutParams default unless a real value is given.
        if (gravity != Integer.MIN_VALUE) {
            layoutParams.gravity = gravity;
        }
        if (margins != null) {
            // The index i picks the side, so {8, 4} sets only the left margin to 8 and the top
            // margin to 4.
            int i = 0;
            for (int margin : margins) {
                switch (i) {
                    case 0:
                        layoutParams.leftMargin = margin;
                        break;

                    case 1:
                        layoutParams.topMargin = margin;
                        break;

                    case 2:
                        layoutParams.rightMargin = margin;
                        break;

                    case 3:
                        layoutParams.bottomMargin = margin;
                        break;
                }
                i++;
            }
        }
        if (behavior != null) {
            layoutParams.setBehavior(behavior);
        }
        // Anchoring needs both values: passing only an anchor id leaves the params unanchored.
        if (anchorId != Integer.MIN_VALUE && anchorGravity != Integer.MIN_VALUE) {
            layoutParams.setAnchorId(anchorId);
            layoutParams.anchorGravity = anchorGravity;
        }
        return layoutParams;
    }
}
