/*
 * Builds FrameLayout.LayoutParams from size plus optional margins and gravity, with every overload
 * passing through the four-argument get. Integer.MIN_VALUE means no gravity. Margins are read in
 * left, top, right, bottom order.
 */
package branovio.lib.ui.params;

import android.widget.FrameLayout;

public class FrameParams {
    public static FrameLayout.LayoutParams get(int width, int height) {
        return get(width, height, null, Integer.MIN_VALUE);
    }

    public static FrameLayout.LayoutParams get(int width, int height, int[] margins) {
        return get(width, height, margins, Integer.MIN_VALUE);
    }

    public static FrameLayout.LayoutParams get(int width, int height, int gravity) {
        return get(width, height, null, gravity);
    }

    public static FrameLayout.LayoutParams get(int width, int height, int[] margins, int gravity) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        // Only a non-sentinel gravity replaces the default gravity.
        if (gravity != Integer.MIN_VALUE) {
            layoutParams.gravity = gravity;
        }
        if (margins != null) {
            // Each array entry goes to the side at its index, and entries after the fourth are
            // ignored.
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
        return layoutParams;
    }
}
