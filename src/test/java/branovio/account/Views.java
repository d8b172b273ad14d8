package branovio.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Looks inside one part of a screen, where the Driver looks at the whole screen. */
final class Views
{
    private Views()
    {
    }

    /** The first shown view of the type under the root, or null. */
    static <T extends View> T first(View root, Class<T> type)
    {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Every shown view of the type under the root that passes the test, in order. */
    static <T extends View> List<View> all(View root, Class<T> type, java.util.function.Predicate<View> test)
    {
        List<View> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE)
            return found;
        if (type.isInstance(root) && test.test(root))
            found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(all(((ViewGroup) root).getChildAt(i), type, test));
        return found;
    }

    /** The texts shown under the root, in order. */
    static List<String> texts(View root)
    {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts)
    {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
