/*
 * Creates a single-line centered button that uses the activity typeface, with no caps, no padding
 * and 13 dip text. It keeps the activity so that bold and regular can later switch the style of
 * that same typeface.
 */
package branovio.lib.ui;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import branovio.lib.BaseActivity;

public class AppTextButton extends Button  {

    private BaseActivity context;

    public AppTextButton(BaseActivity context){
        super(context);
        init(context);
    }

    public AppTextButton(BaseActivity context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppTextButton(BaseActivity context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(BaseActivity context) {
        this.context = context;
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        setAllCaps(false);
        setTypeface(context.getTypeface());
        setPadding(0,0,0,0);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }
    public void bold(){
        setTypeface(context.getTypeface(), Typeface.BOLD);

    }
    public void regular(){
        setTypeface(context.getTypeface());
    }

    /**
     * While refreshing, the button is half transparent and disabled, so it takes no clicks until
     * this is called with false.
     */
    public void setRefreshing(boolean refreshing){
        setAlpha(refreshing ? .5f : 1f);
        setEnabled(!refreshing);
    }
}
