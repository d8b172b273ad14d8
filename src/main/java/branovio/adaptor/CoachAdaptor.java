/*
 * Builds and binds RecyclerView rows in code, without XML layouts, in one of two shapes chosen by
 * the Type given to the constructor: a chat history row (avatar, name, date, unread counter, last
 * message) for CHAT, or a one-line row with a right-aligned title and an icon for LIST and
 * CATEGORY. Each built view is tagged with one of the integer constants below as its id, and
 * Holder finds views by those ids, so a view the chosen shape does not build stays null in the
 * holder. onBindViewHolder fills CHAT and LIST items and wires clicks that either open the chat
 * screen or pass the item to the address picker. Sizes come from metrics copied off the hosting
 * BaseActivity at construction.
 */
package branovio.adaptor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.vanniktech.emoji.EmojiTextView;

import branovio.Application;
import branovio.R;
import branovio.activity.AddressActivity;
import branovio.activity.ChatActivity;
import branovio.activity.DashboardActivity;
import branovio.instance.AppInstance;
import branovio.lib.BaseActivity;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.text.AppText;
import branovio.lib.util.DateHelper;
import branovio.model.City;
import branovio.model.History;
import branovio.model.Province;
import branovio.model.Zone;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CoachAdaptor extends RecyclerView.Adapter<CoachAdaptor.Holder> {
    /**
     * Private view ids shared by the builders and Holder; a view must carry the same id for its
     * holder field to be found.
     */
    private static final int BOTTOM = 50447182;
    private static final int TOP = 50447181;
    private static final int LEFT = 50447183;
    private static final int RIGHT = 50447184;
    private static final int COUNTER = 681874814;
    private static final int COPY = 6874814;
    private static final int ADVERTISE = 8487247;

    /**
     * Public view ids; of all the constants here, only CLICK, TITLE, DATE, DESCRIPTION, IMAGE,
     * LINE and the private COUNTER are set by the builders in this class.
     */
    public static final int CLICK = 2000882;
    public static final int ICON = 200000882;
    public static final int RADIO = 6669998;
    public static final int CHECK_BOX = 65413633;

    public static final int TITLE = 65403686;
    public static final int DATE = 3240008;
    public static final int DESCRIPTION = 65198333;
    public static final int IMAGE = 65402636;
    public static final int TV = 654086;

    public static final int LINE = 5145146;
    public static final int LABEL = 514514;
    public static final int TABS = 5146514;
    public static final int LAYOUT = 51484514;

    public static final int EDIT = 6599993;
    public static final int DELETE = 6599163;
    public static final int SEARCH = 6481888;

    public static final int DETAIL = 99666204;
    public static final int FUNCTION = 99666203;
    public static final int FOOTER = 99666202;
    public static final int HEADER = 99666201;

    public static final int TEXT = 408636;
    public static final int CARD = 65402633;
    public static final int VIEW = 65841;
    public static final int PRICE = 651114;
    public static final int FAVORITE = 651116;
    public static final int DISCOUNT = 659916;
    public static final int MINUS = 35991063;
    public static final int PLUS = 65991063;
    public static final int AVATAR = 65408636;

    /**
     * Shared Gson instance, the same object as Application.GSON.
     */
    public static final Gson GSON = Application.GSON;
    /**
     * Picks both the row layout built in createView and the branch of onBindViewHolder that runs.
     */
    public static enum Type {
        CHAT,
        LIST,
        CATEGORY
    }


    private Type type;

    /**
     * Returns the adapter's own backing list rather than a copy, so changes made through it appear
     * on the next bind but need a RecyclerView notify call to be redrawn.
     */
    public ArrayList getList() {
        return list;
    }

    private ArrayList list;
    /**
     * Sizing metrics copied from the activity once in the constructor; later changes on the
     * activity are not seen here.
     */
    public int toolbar_size;
    public boolean isMaterial;

    public int small;
    public int medium;
    public int big;

    public int line;
    public int tiny;
    public int margin;

    private BaseActivity context;
    public float[] dimen;

    /**
     * The list is kept by reference; for CHAT every item must be a History because
     * onBindViewHolder casts it, while LIST accepts any object.
     */
    public CoachAdaptor(BaseActivity context, ArrayList list, Type type) {
        this.context = context;
        this.list = list;
        this.type = type;

        toolbar_size = context.toolbar_size;
        isMaterial = context.isMaterial;
        margin = context.margin;
        medium = context.medium;
        dimen = context.dimen;
        small = context.small;
        tiny = context.tiny;
        line = context.line;
        big = context.big;
    }

    private int toPx(int size) {
        return context.toPx(size);
    }

    /**
     * The second argument is the view type, which is always 0 because getItemViewType defers to
     * the base class; the layout is really picked from the adapter's Type field in createView.
     */
    @Override public Holder onCreateViewHolder(ViewGroup parent, int type) {
        return new Holder(createView(type));
    }

    @Override public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }


    @Override public int getItemCount() {
        return list.size();
    }

    /**
     * The parameter receives the view type passed down from onCreateViewHolder, not an adapter
     * position.
     */
    private View createView(int position) {
        switch (type) {
            case CHAT:
                return historyItem(position);
            case LIST:
            case CATEGORY:
                return listItem(position);
            default:
                return new Space(context);
        }
    }

    /**
     * Row height is the toolbar height minus the medium spacing; the root FrameLayout carries
     * CLICK, so it is both the holder's parent and its click target.
     */
    private View listItem(int position) {

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(LinearParams.get(-1, toolbar_size - medium));
        layout.setBackgroundResource(context.selectableBackground());
        layout.setId(CLICK);


        AppText label = new AppText(context);
        label.setId(TITLE);
        label.setTextColor(Color.DKGRAY);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // Gravity flags occupy separate bits, so adding them gives the same value as OR-ing them:
        // right-aligned and vertically centered.
        label.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
        label.setMaxLines(2);
        // The left margin of big keeps the title clear of the big-by-big icon anchored at the left
        // edge, so a long title wraps onto its second line instead of running under the icon.
        label.setLayoutParams(FrameParams.get(-1, -1, new int[]{big, 0, margin, 0}));
        label.bold();


        ImageView imageView = new ImageView(context);
        imageView.setId(IMAGE);
        imageView.setLayoutParams(FrameParams.get(big, big, Gravity.LEFT + Gravity.CENTER_VERTICAL));
        // Scaling draws the icon at 70% around its center without changing its laid-out size.
        imageView.setScaleX(0.7f);
        imageView.setScaleY(0.7f);

        layout.addView(label);
        layout.addView(imageView);

        return layout;
    }

    /**
     * Rows are 130dp tall and positioned by RelativeLayout rules that reference sibling ids
     * (IMAGE, TITLE, DATE), so each referenced view must be added to this same layout for the
     * rules to resolve.
     */
    private View historyItem(int position) {

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(LinearParams.get(-1, context.toPx(130f)));
        layout.setBackgroundResource(context.selectableBackground());

        // The divider is added first and has no vertical rule, so it sits along the top edge,
        // spanning from the left side to the avatar.
        layout.addView(line());
        layout.addView(image(position));
        layout.addView(text(TITLE));
        layout.addView(text(DATE));
        layout.addView(text(COUNTER));
        // The last message is an EmojiTextView placed left of the avatar and below the title, up
        // to three lines ending in an ellipsis.
        layout.addView(emojiText(DESCRIPTION));

        return layout;
    }


    /**
     * The argument becomes the view's id, so callers pass the id constant, DESCRIPTION here.
     */
    private View emojiText(int position) {

        EmojiTextView text = new EmojiTextView(context);
        text.setTypeface(context.getTypeface());
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setId(position);

        text.setLayoutParams(RelativeParams.get(-1, -2, new int[]{margin, 0, 0, 0}, new long[]{RelativeLayout.LEFT_OF, IMAGE, RelativeLayout.BELOW, TITLE}));
        text.setTextColor(Color.GRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        // Emoji glyphs are drawn at 22dp converted to pixels, larger than the 12dp text around
        // them.
        text.setEmojiSize(context.toPx(22f));
        text.setGravity(Gravity.RIGHT);
        text.setMaxLines(3);

        return text;
    }

    /**
     * Builds one text view whose placement and style depend on the id passed in, which also
     * becomes its id; only DESCRIPTION yields an EmojiTextView, every other id an AppText.
     */
    private TextView text(int position) {

        TextView text;
        if (position == DESCRIPTION) {
            text = new EmojiTextView(context);
            ((EmojiTextView) text).setTypeface(context.getTypeface());
        } else {
            text = new AppText(context);
        }

        switch (position) {
            case DATE:
                // The date hugs the left edge; TITLE is laid out to its right, so the title gets
                // whatever width remains between date and avatar.
                text.setLayoutParams(RelativeParams.get(-2, -2, new int[]{0, margin + small, margin, margin}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT}));
                text.setMaxLines(1);
                text.setTextColor(Color.GRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                text.setGravity(Gravity.CENTER);

                // At 70% scale the 15dp date draws smaller while keeping the layout space of the
                // unscaled text.
                text.setScaleX(0.7f);
                text.setScaleY(0.7f);

                break;
            case TITLE:
                // Fills the width between DATE and IMAGE, cut to one line with an ellipsis.
                text.setLayoutParams(RelativeParams.get(-1, -2, new int[]{0, margin + small, 0, margin - small - tiny}, new long[]{RelativeLayout.RIGHT_OF, DATE, RelativeLayout.LEFT_OF, IMAGE}));
                text.setMaxLines(1);
                text.setTextColor(Color.BLACK);
                text.setTypeface(text.getTypeface(), Typeface.BOLD);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

                text.setGravity(Gravity.RIGHT);
                break;
            // COUNTER always gets an AppText, which the bold() cast below relies on.
            case COUNTER:

                if (isMaterial)
                    text.setElevation(small);

                // A small circle pinned to the top-right of the row with a green circular
                // background and centered white text.
                text.setLayoutParams(RelativeParams.get(big - small, big - small, new int[]{medium, margin - small, margin - small, medium}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP}));
                text.setBackgroundResource(R.drawable.shape_circle_green);
                text.setMaxLines(1);
                text.setTextColor(Color.WHITE);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setGravity(Gravity.CENTER);

                ((AppText) text).bold();

                break;
            case DESCRIPTION:


                text.setLayoutParams(RelativeParams.get(-1, -2, new int[]{margin, 0, 0, 0}, new long[]{RelativeLayout.LEFT_OF, IMAGE, RelativeLayout.RIGHT_OF, COUNTER, RelativeLayout.BELOW, TITLE}));
                text.setTextColor(Color.GRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                text.setGravity(Gravity.RIGHT);
                text.setMaxLines(3);

        }

        // Applied after the switch so every id gets end ellipsizing and carries its own id.
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setId(position);

        return text;
    }

    /**
     * Divider whose thickness is the activity's line metric.
     */
    private View line() {
        View view = new View(context);
        view.setId(LINE);
        view.setBackgroundColor(Color.LTGRAY);
        view.setLayoutParams(RelativeParams.get(-1, line, new long[]{RelativeLayout.LEFT_OF, IMAGE}));
        return view;
    }

    /**
     * Only the CHAT case gives the avatar a size and position: a 75dp circle aligned to the right
     * edge.
     */
    private View image(int position) {
        CircleImageView imageView = new CircleImageView(context);
        imageView.setId(IMAGE);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.drawable.shape_circle_white);
        imageView.setBorderColor(context.parseColor(R.color.gray));
        // The grey border is tiny pixels wide, drawn around the circular crop.
        imageView.setBorderWidth(tiny);
        if (isMaterial)
            imageView.setElevation(tiny);

        switch (type) {
            case CHAT:

                int size = context.toPx(75f);
                imageView.setLayoutParams(RelativeParams.get(size, size, new int[]{medium, margin, margin, margin}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT}));
                break;
        }

        return imageView;
    }

    /**
     * Each bind must set every view it shows, since recycled holders keep the values of the item
     * they showed before.
     */
    @Override public void onBindViewHolder(final Holder holder, int position) {

        if (this.type == Type.CHAT) {
            final History contact = (History) list.get(position);
            holder.title.setText(contact.getUser().getUsername());
            // CHAT rows have no CLICK view, so the listener goes on the root view.
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The dashboard's service flag is cleared and the contact stored on the
                    // AppInstance singleton before redirecting, so both are set by the time the
                    // chat screen is requested.
                    if (context instanceof DashboardActivity)
                        ((DashboardActivity) context).setService(false);

                    AppInstance.getInstance().setHistory(contact);
                    context.redirect(ChatActivity.class);
                }
            });

            final long date = contact.getRecord_last_stamp();
            // A stamp of 0 shows an empty date, which also clears text left over from a recycled
            // row.
            holder.date.setText(date == 0 ? "" : DateHelper.format(date));
            // Without a last record a fixed Persian prompt to start the consultation is shown
            // instead of a brief.
            holder.description.setText(contact.getRecord_last() == null ? "مشاوره را شروع کنید" : contact.getRecord_last().getBrief());

            // Both branches set visibility so a recycled row never keeps the badge of its previous
            // item; INVISIBLE keeps the badge's layout space. For example, 3 unread shows "3",
            // while 0 hides the circle.
            if (contact.getRecord_unread_doctor() > 0) {
                holder.counter.setVisibility(View.VISIBLE);
                holder.counter.setText(contact.getRecord_unread_doctor() + "");
            } else
                holder.counter.setVisibility(View.INVISIBLE);

            // The first row hides its top divider so the list does not begin with a line; every
            // other row shows it.
            holder.line.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            // Loads the user's avatar into the circle, with a fallback the activity picks for that
            // same user.
            context.loadImage(contact.getUser().getUser_avatar(), holder.image, context.getDefaultAvatar(contact.getUser()));

        } else if (this.type == Type.LIST) {

            final Object item = list.get(position);
            // Every LIST row shows the same grey check icon.
            holder.image.setImageResource(R.drawable.ic_check_gray);

            // Province, City and Zone supply their titles; any other object shows String.valueOf,
            // which prints "null" for a null item.
            if (item instanceof Province)
                holder.title.setText(((Province) item).getTitle());
            else if (item instanceof City)
                holder.title.setText(((City) item).getTitle());
            else if (item instanceof Zone)
                holder.title.setText(((Zone) item).getTitle());
            else
                holder.title.setText(String.valueOf(item));

            // The captured final item lets the click hand the exact bound object to the address
            // view; outside AddressActivity a click does nothing.
            holder.click.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (context instanceof AddressActivity)
                        ((AddressActivity) context).addressView.select(item);
                }
            });
        }
    }


    /**
     * Looks up every id this class defines, whichever layout it was given; findViewById returns
     * null for ids the layout lacks, so only the fields matching the built shape are usable.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        View parent;
        View advertise;
        View click;
        View edit;
        View copy;
        View delete;
        View line;
        View overview;
        TextView description;
        TextView title;
        TextView counter;
        TextView label;
        TextView date;
        TextView tv;
        ImageView image;
        Space space_top;
        Space space_left;
        Space space_right;
        Space space_bottom;

        public Holder(View view) {
            super(view);
            // parent is the row root, the click target for CHAT rows.
            parent = view;

            line = view.findViewById(LINE);
            space_bottom = (Space) view.findViewById(BOTTOM);
            space_right = (Space) view.findViewById(RIGHT);
            space_left = (Space) view.findViewById(LEFT);
            space_top = (Space) view.findViewById(TOP);
            click = view.findViewById(CLICK);
            advertise = view.findViewById(ADVERTISE);
            description = (TextView) view.findViewById(DESCRIPTION);
            label = (TextView) view.findViewById(LABEL);
            counter = (TextView) view.findViewById(COUNTER);
            title = (TextView) view.findViewById(TITLE);
            tv = (TextView) view.findViewById(TV);
            date = (TextView) view.findViewById(DATE);
            image = (ImageView) view.findViewById(IMAGE);
            edit = view.findViewById(EDIT);
            copy = view.findViewById(COPY);
            delete = view.findViewById(DELETE);
            overview = view.findViewById(FUNCTION);
        }


    }

}
