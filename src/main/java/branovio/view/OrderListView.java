/*
 * Shows the user's order tracking list: a toolbar with a back button and centred title, a
 * swipe-to-refresh RecyclerView of MainAdaptor rows in ORDER mode, and a centred placeholder for
 * the empty case. The adaptor is created in the constructor before list() runs, because list()
 * attaches it. The activity drives the screen through setRefreshing and fetch. fetch keeps only
 * payments of type 3 and shows the placeholder exactly when none remain.
 */
package branovio.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import branovio.R;
import branovio.activity.OrderListActivity;
import branovio.adaptor.MainAdaptor;
import branovio.lib.BaseView;
import branovio.lib.ui.AppSwipeRefresh;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.PlaceHolder;
import branovio.lib.ui.params.RelativeParams;
import branovio.model.Payment;

import java.util.ArrayList;

public class OrderListView extends BaseView<OrderListActivity> {

    private AppSwipeRefresh refresh;
    private MainAdaptor adaptor;
    private PlaceHolder placeHolder;

    public OrderListView(final OrderListActivity context) {
        super(context);
        this.adaptor = new MainAdaptor(context, new ArrayList<>(), MainAdaptor.Type.ORDER, span);
        setBackgroundResource(R.color.white);
        addView(toolbar());
        addView(list());
        // The placeholder is added after the list, so it is drawn over the list area when visible.
        addView(holder());
    }

    private View holder() {
        placeHolder = new PlaceHolder(context, R.drawable.not_found,
                "هنوز سفارشی در فروشگاه نمونه ایجاد نکرده اید");
        // centered in the parent
        placeHolder.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        return placeHolder;
    }

    private View list() {
        refresh = new AppSwipeRefresh(context);
        // below the toolbar (99666201)
        refresh.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                new long[]{RelativeLayout.BELOW, 99666201L}));
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setAdapter(adaptor);
        refresh.addView(recyclerView);
        return refresh;
    }

    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setBackButton(Gravity.RIGHT);
        toolbar.setId(99666201);
        toolbar.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toolbar_size));
        toolbar.setText("پیگیری سفارشات", Gravity.CENTER);
        toolbar.setBackButton(Gravity.RIGHT);
        return toolbar;
    }

    /**
     * Mirrors the refreshing state onto the swipe spinner as well as the base view.
     */
    public void setRefreshing(boolean shouldRefresh) {
        super.setRefreshing(shouldRefresh);
        refresh.setRefreshing(shouldRefresh);
    }

    /**
     * Rebuilds the rows from scratch, keeping only payments whose type is 3. For example, types
     * {1, 3, 3} give two rows and hide the placeholder, while an empty array or one with no type 3
     * leaves the list empty and shows the placeholder.
     */
    public void fetch(Payment[] payments) {
        adaptor.getList().clear();
        for (Payment payment : payments)
            if (payment.getPayment_type() == 3)
                adaptor.getList().add(payment);
        adaptor.notifyDataSetChanged();
        if (adaptor.getList().size() > 0)
            placeHolder.setVisibility(View.GONE);
        else placeHolder.setVisibility(View.VISIBLE);
    }
}
