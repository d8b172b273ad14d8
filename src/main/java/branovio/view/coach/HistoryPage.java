/*
 * Shows the coach's customers in a list that a repeating Handler task refreshes. run() requests
 * the customers and schedules itself again after 20 seconds. The task is started on attach and
 * restarted by recheckUser and by setService(true). Each result replaces the whole list, toggles
 * the empty placeholder and clears the app badge. The init and isRequesting flags keep the swipe
 * spinner to the first load and block a new request while that first one runs.
 */
package branovio.view.coach;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import branovio.R;
import branovio.activity.DashboardActivity;
import branovio.adaptor.CoachAdaptor;
import branovio.instance.BadgerInstance;
import branovio.lib.BaseView;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppSwipeRefresh;
import branovio.lib.ui.PlaceHolder;
import branovio.lib.ui.params.RelativeParams;
import branovio.model.Filter;
import branovio.model.History;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryPage extends CoachPage implements Runnable
{

    private AppSwipeRefresh refresh;
    private PlaceHolder placeHolder;

    private ArrayList<History> list = new ArrayList<>();
    private CoachAdaptor adaptor;

    /**
     * init is true once a request has shown the spinner, so later polls run without it. isFetched
     * makes fetch() load only once. isRequesting mirrors the refreshing state set through
     * setRefreshing.
     */
    private boolean init;
    private boolean isFetched;
    private boolean isRequesting;
    /**
     * The Handler is created on the constructing thread, and polling posts run on its looper.
     */
    private Handler handler = new Handler();

    public HistoryPage(DashboardActivity context)
    {
        super(context);
        adaptor = new CoachAdaptor(context, list, CoachAdaptor.Type.CHAT);
        addView(list());
        addView(holder());
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Starts polling as soon as the page is shown. Duplicate posts collapse because run()
        // removes pending callbacks before it schedules the next one.
        handler.post(this);
    }

    private View holder()
    {
        // Shown centred over the list when a result has no customers.
        placeHolder = new PlaceHolder(context, R.drawable.not_found, "کاربری یافت نشد، هنوز شخصی در برنامه اشتراک مشاوره با شما را تهیه نکرده است");
        placeHolder.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        return placeHolder;
    }

    private View list()
    {
        refresh = new AppSwipeRefresh(context);
        refresh.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));


        RecyclerView recycler = new RecyclerView(context);
        recycler.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recycler.setLayoutManager(new LinearLayoutManager(context));
        // The list uses the shared list object, so clearing and refilling it in onResult needs
        // only notifyDataSetChanged.
        recycler.setHasFixedSize(true);
        recycler.setAdapter(adaptor);

        refresh.addView(recycler);

        return refresh;
    }

    /**
     * Keeps isRequesting, the base view and the swipe spinner in one state.
     */
    @Override
    public void setRefreshing(boolean isRefreshing)
    {
        super.setRefreshing(isRefreshing);
        isRequesting = isRefreshing;
        refresh.setRefreshing(isRefreshing);
    }

    /**
     * Loads only while nothing has been fetched yet and no refresh is showing, so repeated calls
     * after the first success do nothing.
     */
    public void fetch()
    {
        super.fetch();
        if (!isFetched && !refresh.isRefreshing())
        {
            getChats();
        }
    }

    private void getChats()
    {
        // isRequesting becomes true only through setRefreshing(true). onBefore calls that only
        // while init is false, so this check blocks overlapping requests during the first load.
        if (isRequesting) return;

        Filter filter = Filter.full();
        context.oracle().getCustomers(new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                // Once init is set, later polls skip the spinner and leave isRequesting false.
                if (init)
                {
                    return;
                }

                setRefreshing(true);
                init = true;
            }

            @Override
            public void onResult(String json)
            {
                // The previous entries are cleared first, so a result with no data empties the
                // list and shows the placeholder.
                list.clear();
                History history = BaseView.GSON.fromJson(json, History.class);
                if (history != null && history.getData() != null)
                {
                    Collections.addAll(list, history.getData());
                }
                adaptor.notifyDataSetChanged();


                if (list.size() > 0)
                {
                    placeHolder.setVisibility(View.GONE);
                }
                else
                {
                    placeHolder.setVisibility(View.VISIBLE);
                }

                BadgerInstance.setBadge(context, 0);

                // The spinner is cleared one second after the data is shown, and isFetched is set
                // at once.
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setRefreshing(false);
                    }
                }, 1000);
                isFetched = true;
            }

            @Override
            public void onError(String error)
            {
                setRefreshing(false);
                // init is reset so the next attempt shows the spinner and sets isRequesting again.
                init = false;
            }

            @Override
            public void onConnection()
            {
                setRefreshing(false);
                init = false;
            }

            @Override
            public void onRetry()
            {
                // Retry goes through getChats, so the isRequesting check still applies.
                getChats();
            }
        }, filter);
    }

    /**
     * Stops when the activity is closed and does not reschedule. Otherwise it requests the
     * customers and leaves exactly one run pending 20000 ms later.
     */
    @Override
    public void run()
    {
        if (context.isClosed)
        {
            return;
        }
        getChats();
        handler.removeCallbacks(this);
        handler.postDelayed(this, 20000);
    }

    /**
     * Any pending poll is removed first, so setService(false) stops polling and setService(true)
     * restarts it at once.
     */
    public void setService(boolean isService)
    {
        super.setService(isService);
        handler.removeCallbacks(this);
        if (isService)
        {
            handler.post(this);
        }
    }

    /**
     * Restarts polling at once, for example after the user changes, and removes any poll already
     * waiting.
     */
    @Override
    public void recheckUser()
    {
        super.recheckUser();
        try
        {
            handler.removeCallbacks(this);
            handler.post(this);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
