/*
 * Horizontal row holding an AppText label and an ImageView icon, in an order chosen at
 * construction. The icon stays GONE until setIcon gives it a drawable, size and margins. Most
 * setters forward to the label or the icon, and getTextView exposes the label directly. Both
 * children are created in the constructor, so every setter can be called right after construction.
 * The activity's small value sets the horizontal margins of both children.
 */
package branovio.lib.ui.text;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import branovio.lib.BaseActivity;
import branovio.lib.ui.params.LinearParams;

public class AppClickableText extends LinearLayout {

    private BaseActivity context;

    private AppText text;

    private ImageView icon;

    public AppClickableText(BaseActivity context) {
        this(context, false);
    }

    public AppClickableText(BaseActivity context, boolean iconFirst) {
        super(context);
        setOrientation(HORIZONTAL);
        this.context = context;
        // Because addView appends, iconFirst decides which child sits on the left.
        if (iconFirst) {
            addView(icon());
            addView(text());
        } else {
            addView(text());
            addView(icon());
        }
    }

    /**
     * The icon starts GONE, so it takes no space until setIcon makes it visible.
     */
    private View icon() {
        icon = new ImageView(context);
        icon.setVisibility(GONE);
        return icon;
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        text.setShadowLayer(radius, dx, dy, color);
    }

    private View text() {
        text = new AppText(context);
        text.setMaxLines(1);
        // The label gets a small gap on each side and is vertically centred within the row.
        text.setLayoutParams(LinearParams.get(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new int[]{context.small, 0, context.small, 0}, Gravity.CENTER_VERTICAL));
        // With one line and end ellipsis, long labels are cut with a trailing ellipsis. setMaxLine
        // can raise the line limit later.
        text.setEllipsize(TextUtils.TruncateAt.END);
        return text;
    }

    public void setTextSize(int param, float size) {
        text.setTextSize(param, size);
    }

    public void setTextColorResource(int id) {
        text.setTextColorResource(id);
    }

    public void setText(CharSequence text) {
        this.text.setText(text);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void setIcon(int size, int id) {
        setIcon(size, id, 1);
    }

    /**
     * Besides the drawable and scale, this sets the icon's square size, margins and vertical
     * centring, then shows it. setIconResource only swaps the drawable.
     */
    public void setIcon(int size, int id, float scale) {
        icon.setImageResource(id);
        icon.setScaleY(scale);
        icon.setScaleX(scale);
        icon.setLayoutParams(LinearParams.get(size, size, new int[]{context.small, 0, context.small, 0}, Gravity.CENTER_VERTICAL));
        icon.setVisibility(VISIBLE);
    }


    public String getText() {
        return text.getText().toString();
    }

    public void setIconResource(int resource) {
        icon.setImageResource(resource);
    }

    public void setMaxLine(int maxLine) {
        text.setMaxLines(maxLine);
    }

    public void setTextGravity(int gravity) {
        text.setGravity(gravity);
    }


    public void setLineSpacing(float add, float mult) {
        text.setLineSpacing(add, mult);
    }

    public AppText getTextView() {
        return text;
    }

    public void setTypeface(int style) {
        // Applies the style to the label's current typeface, so the custom font is kept.
        text.setTypeface(text.getTypeface(), style);
    }

    public void setTypeface(Typeface typeface, int style) {
        text.setTypeface(typeface, style);
    }

    public void setTypeface(Typeface typeface) {
        text.setTypeface(typeface);
    }

    public void setIconBackgroundResource(int resource) {
        icon.setBackgroundResource(resource);
    }

    public void setIconPadding(int padding) {
        icon.setPadding(padding, padding, padding, padding);
    }

    /**
     * Clears only the icon's horizontal margins, for example those given by setIcon. The label's
     * margins stay.
     */
    public void removeMargin(){
        ((LinearLayout.LayoutParams)icon.getLayoutParams()).leftMargin=0;
        ((LinearLayout.LayoutParams)icon.getLayoutParams()).rightMargin=0;
    }

    public void setRotationIcon(int rotationIcon){
        if (icon != null){
            icon.setRotation(rotationIcon);
        }
    }

    public void setHint(CharSequence hint){
        text.setHint(hint);
    }

    public void setHintTextColor(int color){
        text.setHintTextColor(color);
    }
    /**
     * Applies bold to the label's current typeface.
     */
    public void bold(){
        text.bold();
    }
}
