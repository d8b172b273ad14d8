/*
 * Builds a panel that prompts the user to sign in. It has a header row with a back link and a
 * title, an explanatory paragraph, and a button that opens SignActivity. Both click handlers treat
 * a PlayerActivity host differently: back finishes that activity instead of hiding the sliding
 * panel, and sign-in skips hiding the panel.
 */
package branovio.view.drag;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import branovio.R;
import branovio.activity.PlayerActivity;
import branovio.activity.SignActivity;
import branovio.lib.BaseActivity;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppClickableText;
import branovio.lib.ui.text.AppText;

public class HintView extends DragView
{
    /**
     * The layout is built once in the constructor; this view loads no data.
     */
    public HintView(BaseActivity context)
    {
        super(context);
        addView(layout());
    }

    private View layout()
    {
        LinearLayout output = new LinearLayout(context);
        output.setBackgroundResource(R.color.transparent);
        output.setOrientation(LinearLayout.VERTICAL);
        output.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        output.addView(container());
        return output;
    }

    /**
     * The back link and the title share one FrameLayout, so they overlap in the same row. The
     * title is pinned right and vertically centered, while the back link's params set no gravity.
     */
    private View layer()
    {
        FrameLayout output = new FrameLayout(context);
        output.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{medium,0,margin,0}));
        output.addView(clear());
        output.addView(text());
        return output;
    }

    /**
     * Children stack top to bottom: header, paragraph, then button.
     */
    private View container()
    {
        LinearLayout output = new LinearLayout(context);
        output.setOrientation(LinearLayout.VERTICAL);
        output.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{0,margin,0,0}));
        output.addView(layer());
        output.addView(hint());
        output.addView(function());
        return output;
    }

    private View hint()
    {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{margin,margin,margin,margin}));
        // Right-aligned paragraph, limited to five lines.
        text.setMaxLines(5);
        text.setGravity(Gravity.RIGHT);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        text.setText("برای استفاده کامل از امکانات اپلیکیشن، برای ساخت/ورود به حساب کاربری خود اقدام کنید. با حساب کاربری تمامی امکانات فروشگاه و بخش های مختلف برای شما قابل دسترس خواهد بود.");
        return text;
    }

    private View function()
    {
        Button output = new Button(context);
        output.setTextColor(Color.WHITE);
        output.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        output.setGravity(Gravity.CENTER);
        output.setBackgroundResource(R.drawable.button_accent);
        output.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT,toPx(50),new int[]{margin,margin,margin,margin},1));
        output.setTypeface(context.getTypeface());
        output.setText("وارد حساب کاربری خود شوید");
        output.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // In a PlayerActivity the sliding panel is left alone and only the redirect
                // happens.
                if(!(context instanceof PlayerActivity))
                {
                    context.hideSliding();
                }
                ((BaseActivity)context).redirect(SignActivity.class);
            }
        });
        return output;
    }

    private View clear()
    {
        AppClickableText text = new AppClickableText(context,true);
        // The height is the fixed big dimension rather than wrap-content, and the chevron is
        // attached through setIcon with margin as its first argument.
        text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT,big,new int[]{0,0,0,0}));
        text.setTextColor(Color.parseColor("#CCCCCC"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        text.setIcon(margin,R.drawable.ic_chevron_left_gray);
        text.setText("بازگشت");
        text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // In a PlayerActivity, back ends the activity; elsewhere it only hides the sliding
                // panel.
                if(context instanceof PlayerActivity)
                {
                    context.finish();
                }
                else
                {
                    context.hideSliding();
                }
            }
        });
        return text;
    }

    private View text()
    {
        AppText text = new AppText(context);
        text.setMaxLines(1);
        text.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,new int[]{0,0,0,0},Gravity.RIGHT|Gravity.CENTER_VERTICAL));
        text.bold();
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
        text.setText("ورود به حساب کاربری");
        return text;
    }
}
