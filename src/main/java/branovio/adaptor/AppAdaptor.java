/*
 * Lists the installed apps that accept a plain-text ACTION_SEND, each as a tile with the app's
 * icon and label. The constructor queries and sorts them once, so the list stays fixed for the
 * adapter's life. Tapping a tile sends the handshake's share text, followed by the user's share
 * id, straight to that app's activity. getItemViewType returns the position, so each row gets its
 * own view type, and createView receives the position and can give the first rows extra top
 * margin.
 */
package branovio.adaptor;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import branovio.R;
import branovio.instance.UserInstance;
import branovio.lib.BaseActivity;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.text.AppText;
import branovio.model.Handshake;
import branovio.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppAdaptor extends RecyclerView.Adapter<AppAdaptor.Holder> {

    /**
     * View ids given to the generated icon and label so that Holder can find them with
     * findViewById.
     */
    private static final int IMAGE = 54515;
    private static final int TEXT = 14815;

    private BaseActivity context;
    private ArrayList<ResolveInfo> list;
    /**
     * Icon width and height in pixels, converted from 55 dp once in the constructor.
     */
    private int size;

    public AppAdaptor(BaseActivity context) {

        this.context = context;

        list = getApps();

        if (list.size() > 0) {
            // Sorts by label in descending order, ignoring case; for example, "Zoom", "Mail" and
            // "chat" end up in that order. Each comparison loads both labels from the
            // PackageManager again.
            Collections.sort(list, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo a, ResolveInfo b) {

                    String first = String.valueOf(a.loadLabel(context.getPackageManager()));
                    String second = String.valueOf(b.loadLabel(context.getPackageManager()));

                    return second.compareToIgnoreCase(first);

                }
            });
        }

        size = context.toPx(55.0f);
    }

    /**
     * Collects every activity that resolves the share intent, skipping null entries. If the query
     * throws, the trace is printed and whatever was gathered so far is returned, which may be an
     * empty list.
     */
    private ArrayList<ResolveInfo> getApps() {

        ArrayList<ResolveInfo> list = new ArrayList<>();

        try {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Resolution matches on action and type, not extras, so this text does not change
            // which apps are returned.
            intent.putExtra(Intent.EXTRA_TEXT, "ExampleApp");
            intent.setType("text/plain");

            List<ResolveInfo> result = context.getPackageManager().queryIntentActivities(intent, 0);

            for (ResolveInfo info : result) {

                if (info != null) {

                    list.add(info);
                }
            }

        } catch (Throwable t) {

            t.printStackTrace();
        }

        return list;
    }

    /**
     * Builds the share text by concatenation; for example, share text "Join: " and id "abc" give
     * "Join: abc". If the user or handshake is missing, nothing is sent. Failures, such as a
     * target activity that cannot be started, are printed rather than thrown.
     */
    private void share(ResolveInfo app) {

        try {

            User user = UserInstance.getUser(context);
            Handshake handshake = UserInstance.getHandshake(context);

            if (user == null || handshake == null) {

                return;
            }

            String text = handshake.getShare_text() + user.getUser_share_id();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setType("text/plain");

            // Names the exact activity found by the query, so the system chooser is skipped.
            intent.setClassName(app.activityInfo.packageName, app.activityInfo.name);
            intent.setPackage(app.resolvePackageName);

            context.startActivity(intent);

        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int position) {

        // The second argument is really the view type, and it equals the position because of
        // getItemViewType.
        View view = createView(position);

        Holder holder = new Holder(view);

        return holder;
    }

    private View createView(int position) {

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        // Rows at positions 0 to 2 get a top margin of 1.5 toolbar heights; for example, a
        // toolbar_size of 56 gives (int) 84.0 = 84 px.
        layoutParams.setMargins(0, position <= 2 ? (int) (context.toolbar_size * 1.5f) : 0, 0, 0);
        layout.setLayoutParams(layoutParams);

        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
        imageParams.topMargin = context.small;
        imageParams.gravity = Gravity.CENTER_HORIZONTAL;
        image.setLayoutParams(imageParams);
        image.setId(IMAGE);
        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        AppText text = new AppText(context);
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        text.setGravity(Gravity.CENTER);
        text.setId(TEXT);
        text.setLayoutParams(LinearParams.get(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, new int[]{0, context.medium, 0, context.small}));
        text.bold();

        // Material devices get a ripple in the accent colour; others get the theme's selectable
        // background.
        if (context.isMaterial) {

            layout.setBackground(context.rippleWideBackground(context.parseColor(R.color.colorAccent)));

        } else {

            layout.setBackgroundResource(context.selectableBackground());
        }

        layout.addView(image);
        layout.addView(text);

        return layout;
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {

        // The click listener captures this row's app, so a tap shares to the app bound at that
        // moment.
        final ResolveInfo app = list.get(i);

        Drawable header = app.loadIcon(context.getPackageManager());

        holder.avatar.setImageDrawable(header);

        holder.text.setText(app.loadLabel(context.getPackageManager()));

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                share(app);
            }
        });
    }

    @Override
    public int getItemCount() {

        return list.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Unique types mean a holder is only reused for the same position, and the position
        // reaches onCreateViewHolder.
        return position;
    }

    public static class Holder extends RecyclerView.ViewHolder {

        private ImageView avatar;
        private AppText text;
        private View layout;

        public Holder(View view) {
            super(view);

            // These lookups depend on the ids set in createView; the root layout itself takes the
            // clicks.
            avatar = view.findViewById(IMAGE);
            text = view.findViewById(TEXT);
            layout = view;
        }
    }
}
