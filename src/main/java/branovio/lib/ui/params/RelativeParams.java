/*
 * Builds RelativeLayout.LayoutParams from size, optional margins and a flat list of rules passed
 * as longs. All overloads reach the four-argument get, where rules are applied before margins. Any
 * exception is printed, and whatever params were built so far are returned.
 */
package branovio.lib.ui.params;

import android.widget.RelativeLayout;

public class RelativeParams {
    public static RelativeLayout.LayoutParams get(int width, int height) {
        // The cast makes rules a null array rather than one null element, which the null check
        // below handles.
        return get(width, height, null, (long[]) null);
    }

    public static RelativeLayout.LayoutParams get(int width, int height, int[] margins) {
        return get(width, height, margins, (long[]) null);
    }

    public static RelativeLayout.LayoutParams get(int width, int height, long... rules) {
        return get(width, height, null, rules);
    }

    public static RelativeLayout.LayoutParams get(int width, int height, int[] margins, long... rules) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        try {
            if (rules != null) {
                int counter = 0;
                for (long rule : rules) {
                    counter++;
                    // Values up to 100 are read as rule verbs. A following value above 100 becomes
                    // that rule's subject, for example a view id for a relative placement. A value
                    // above 100 is never a verb itself. A following value of 100 or below is not
                    // consumed, and is applied as its own rule on the next pass.
                    if (rule <= 100) {
                        // counter was already incremented, so rules[counter] is the element after
                        // the current one.
                        if (counter < rules.length && rules[counter] > 100) {
                            layoutParams.addRule((int) rule, (int) rules[counter]);
                        } else {
                            layoutParams.addRule((int) rule);
                        }
                    }
                }
            }

            // Margins are set only after all rules, in left, top, right, bottom order.
            if (margins != null) {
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
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        return layoutParams;
    }
}
