/*
 * Builds LinearLayout.LayoutParams from size plus optional weight, margins and gravity, with every
 * overload funnelling into the five-argument get. A weight of -Integer.MAX_VALUE means no weight
 * was given, so a weight of 0 is still applied. Integer.MIN_VALUE means no gravity, and margins
 * follow left, top, right, bottom order.
 */
package branovio.lib.ui.params;

import android.widget.LinearLayout;

public class LinearParams {
    public static LinearLayout.LayoutParams get(int width, int height) {
        return get(width, height, -Integer.MAX_VALUE, null, Integer.MIN_VALUE);
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight, int[] margins) {
        return get(width, height, weight, margins, Integer.MIN_VALUE);
    }

    /**
     * Pass the weight as a float literal such as 1f. A plain int argument matches the gravity
     * overload instead and sets gravity, not weight.
     */
    public static LinearLayout.LayoutParams get(int width, int height, float weight) {
        return get(width, height, weight, null, Integer.MIN_VALUE);
    }

    public static LinearLayout.LayoutParams get(int width, int height, int[] margins) {
        return get(width, height, -Integer.MAX_VALUE, margins, Integer.MIN_VALUE);
    }

    public static LinearLayout.LayoutParams get(int width, int height, int gravity) {
        return get(width, height, -Integer.MAX_VALUE, null, gravity);
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight, int gravity) {
        return get(width, height, weight, null, gravity);
    }

    public static LinearLayout.LayoutParams get(int width, int height, int[] margins, int gravity) {
        return get(width, height, -Integer.MAX_VALUE, margins, gravity);
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight, int[] margins, int gravity) {
        LinearLayout.LayoutParams layoutParams;
        // Exact float comparison against the sentinel works because overloads pass the same
        // constant unchanged. Any other value, including 0, takes the weighted constructor.
        if (weight != -Integer.MAX_VALUE) {
            layoutParams = new LinearLayout.LayoutParams(width, height, weight);
        } else {
            layoutParams = new LinearLayout.LayoutParams(width, height);
        }

        if (gravity != Integer.MIN_VALUE) {
            layoutParams.gravity = gravity;
        }
        if (margins != null) {
            // For example, {0, 16} sets the left margin to 0 and the top margin to 16, leaving
            // right and bottom at their defaults.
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
