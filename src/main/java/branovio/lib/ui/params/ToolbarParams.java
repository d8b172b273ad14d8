/*
 * Builds Toolbar.LayoutParams from size plus optional margins and gravity, all overloads passing
 * through the four-argument get. Integer.MIN_VALUE means no gravity, and margins are read by index
 * as left, top, right and bottom.
 */
package branovio.lib.ui.params;

import androidx.appcompat.widget.Toolbar;

public class ToolbarParams {
    public static Toolbar.LayoutParams get(int width, int height) {
        return get(width, height, null, Integer.MIN_VALUE);
    }

    public static Toolbar.LayoutParams get(int width, int height, int[] margins) {
        return get(width, height, margins, Integer.MIN_VALUE);
    }

    public static Toolbar.LayoutParams get(int width, int height, int gravity) {
        return get(width, height, null, gravity);
    }

    public static Toolbar.LayoutParams get(int width, int height, int[] margins, int gravity) {
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(width, height);
        // Without a real gravity value, the default gravity from the Toolbar.LayoutParams
        // constructor is kept.
        if (gravity != Integer.MIN_VALUE) {
            layoutParams.gravity = gravity;
        }

        if (margins != null) {
            int i = 0;
            // Entries past the fourth are skipped, and missing ones leave that side unchanged.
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
