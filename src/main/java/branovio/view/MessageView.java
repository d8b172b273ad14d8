/*
 * Shows the message inbox: a toolbar with a back button and a centred title, a swipe-to-refresh
 * list below it, and the app logo placed over the toolbar's left corner. The list is a
 * RecyclerView driven by MainAdaptor in MESSAGE mode, and it starts empty. The activity drives the
 * screen through setRefreshing and fetch. fetch replaces the adapter's rows with the given
 * messages followed by a welcome message built from the stored handshake.
 */
package branovio.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import branovio.R;
import branovio.activity.MessageActivity;
import branovio.adaptor.MainAdaptor;
import branovio.instance.UserInstance;
import branovio.lib.BaseView;
import branovio.lib.ui.AppSwipeRefresh;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.params.RelativeParams;
import branovio.model.Handshake;
import branovio.model.Message;

import java.util.ArrayList;
import java.util.Collections;

public class MessageView extends BaseView<MessageActivity> {
    private RecyclerView recyclerView;
    private AppSwipeRefresh refreshLayout;

    public MessageView(MessageActivity context) {
        super(context);
        setBackgroundResource(R.color.white);
        addView(toolbar());
        addView(list());
        // The logo is added last, so it is drawn above the toolbar it overlaps.
        addView(logo());
    }

    private View logo() {
        ImageView imageView = new ImageView(context);
        if (isMaterial)
            imageView.setElevation(medium);
        // aligned to the parent's left and top
        imageView.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{medium, 0, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}));
        imageView.setImageResource(R.mipmap.app_logo);
        imageView.setScaleY(0.7f);
        imageView.setScaleX(0.7f);

        return imageView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private View list() {
        refreshLayout = new AppSwipeRefresh(context);
        // below the toolbar (99666201)
        refreshLayout.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                new long[]{RelativeLayout.BELOW, 99666201L}));
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(new MainAdaptor(context, new ArrayList<>(), MainAdaptor.Type.MESSAGE, span));
        refreshLayout.addView(recyclerView);
        return refreshLayout;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        toolbar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size));
        toolbar.setText("صندوق پیام", Gravity.CENTER);
        toolbar.setBackButton(Gravity.RIGHT);
        return toolbar;
    }

    /**
     * Keeps the base view's refreshing state and the swipe spinner in step.
     */
    @Override
    public void setRefreshing(boolean shouldRefresh) {
        super.setRefreshing(shouldRefresh);
        refreshLayout.setRefreshing(shouldRefresh);
    }

    /**
     * Clears the list returned by the adapter's getList and refills it, then notifies the adapter.
     * The received messages come first and the welcome message is always appended last, so an
     * empty array yields a single welcome row. Any throwable is printed and swallowed.
     */
    public void fetch(Message[] messages) {
        try {
            Handshake handshake = UserInstance.getHandshake(context);
            ArrayList<Message> list = ((MainAdaptor) recyclerView.getAdapter()).getList();
            list.clear();
            Collections.addAll(list, messages);

            list.add(Message.welcome(handshake.getInbox_message()));
            recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }
}
