/*
 * Serves as an abstract base for RecyclerView adapters tied to a BaseActivity subclass. It keeps
 * the item list and a Type tag, and copies the activity's size values into fields when it is
 * built. Subclasses create and bind rows, and the shared Holder fetches a fixed set of child views
 * by numeric id. Item count comes from the list, and every row shares view type 0 unless a
 * subclass overrides getItemViewType.
 */
package branovio.adaptor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import branovio.lib.BaseActivity;
import branovio.lib.ViewInterface;

import java.util.ArrayList;

public abstract class BaseAdaptor<T extends BaseActivity> extends RecyclerView.Adapter<BaseAdaptor.Holder> implements ViewInterface {

    /**
     * Row kind for an adapter, passed to the constructor and kept in the public type field.
     */
    public enum Type {

        IMAGE,
        APPS,
        SEARCH,
        ITEM,
        TOPIC,
        CHAT,
        MESSAGE,
        BOOK_HORIZONTAL,
        BOOK_GRID,
        TEACHER,
        CATEGORY,
        CATEGORY_GRID,
    }

    public T context;
    /**
     * Raw list whose size drives getItemCount; subclasses cast its items when binding.
     */
    public ArrayList list;

    public Type type;

    public int toolbar_size;
    public boolean isMaterial;
    public int medium;
    public int margin;
    public float[] dimen;
    public int small;
    public int line;
    public int big;
    public int tiny;

    /**
     * Copies the size values once, so later changes to the activity's int fields are not seen
     * here. The dimen array is shared by reference, so changes to its elements are seen.
     */
    public BaseAdaptor(T context, ArrayList list, Type type) {
        this.context = context;
        this.list = list;
        this.type = type;

        this.toolbar_size = context.toolbar_size;
        this.isMaterial = context.isMaterial;
        this.margin = context.margin;
        this.medium = context.medium;
        this.dimen = context.dimen;
        this.small = context.small;
        this.tiny = context.tiny;
        this.line = context.line;
        this.big = context.big;
    }

    @Override
    public abstract Holder onCreateViewHolder(ViewGroup viewGroup, int position);

    @Override
    public abstract void onBindViewHolder(Holder holder, int i);

    @Override
    public int getItemCount() {

        return list.size();
    }

    @Override
    public int getItemViewType(int position) {

        // A single view type lets holders be recycled across all positions.
        return 0;
    }

    /**
     * Holder with a field for every view that any row might use. Each field is looked up by a
     * fixed id, and a row without that id leaves the field null, so binding code may only use
     * fields whose ids its row layout sets.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        public View parent;
        public ImageView avatar;
        public ImageView image;
        public TextView title;
        public TextView date;
        public TextView description;
        public TextView status;
        public TextView detail;
        public View space;
        public View lineView;
        public View layout;
        public View space_bottom;
        public View space_left;
        public View space_right;
        public View space_top;
        public View click;
        public TextView label;
        public ImageView icon;
        public ImageView icon_1;
        public TextView counter;
        public TextView address;
        public TextView price;
        public ImageView icon_2;
        public TextView time;
        public TextView function_1;
        public TextView function_2;
        public TextView function_3;
        public TextView function_4;
        public TextView function_5;
        public TextView function_6;
        public RatingBar ratingBar;

        public Holder(View view) {
            super(view);

            // The row's root view, always non-null, unlike the looked-up fields.
            parent = view;
            click = view.findViewById(100002);
            space = view.findViewById(100043);
            lineView = view.findViewById(100034);
            layout = view.findViewById(100022);
            space_bottom = view.findViewById(100055);
            space_left = view.findViewById(100053);
            space_right = view.findViewById(100052);
            space_top = view.findViewById(100054);
            icon = view.findViewById(100003);
            icon_1 = view.findViewById(100004);
            icon_2 = view.findViewById(100005);
            avatar = view.findViewById(100014);
            image = view.findViewById(100013);
            title = view.findViewById(100018);
            date = view.findViewById(100021);
            description = view.findViewById(100019);
            status = view.findViewById(100001);
            detail = view.findViewById(100009);
            label = view.findViewById(100023);
            counter = view.findViewById(100031);
            address = view.findViewById(100017);
            price = view.findViewById(100026);
            time = view.findViewById(100047);
            function_1 = view.findViewById(100056);
            function_2 = view.findViewById(100057);
            function_3 = view.findViewById(100058);
            function_4 = view.findViewById(100059);
            function_5 = view.findViewById(100060);
            function_6 = view.findViewById(100061);
            ratingBar = view.findViewById(100065);
        }

    }

    /**
     * Converts through the activity, so the results match its own sizing.
     */
    public final int toPx(int dp) {

        return context.toPx(dp);
    }

    /**
     * Resolves a colour resource through the activity for use in rows.
     */
    public final int parseColor(int res) {

        return context.parseColor(res);
    }

}
