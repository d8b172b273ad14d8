/*
 * Shows the user's transaction history, or a trainer's income history, under a header that shows
 * the current balance. On attach, refresh writes the balance line from the stored User and then
 * asks the backend for transactions. The JSON result replaces the MainAdaptor list, toggles the
 * empty placeholder and stops the swipe spinner a second later. Application.isTrainer() picks the
 * labels, the balance source and whether the add-credit action is offered. The header's id
 * 99666201 anchors the list beneath it.
 */
package branovio.view;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import branovio.Application;
import branovio.R;
import branovio.activity.TransactionActivity;
import branovio.adaptor.MainAdaptor;
import branovio.instance.UserInstance;
import branovio.lib.BaseView;
import branovio.lib.activity.ViewManager;
import branovio.lib.oracle.interfaces.ResultInterface;
import branovio.lib.ui.AppButton;
import branovio.lib.ui.AppSwipeRefresh;
import branovio.lib.ui.AppToolbar;
import branovio.lib.ui.PlaceHolder;
import branovio.lib.ui.params.FrameParams;
import branovio.lib.ui.params.LinearParams;
import branovio.lib.ui.params.RelativeParams;
import branovio.lib.ui.params.ToolbarParams;
import branovio.lib.ui.text.AppText;
import branovio.model.Filter;
import branovio.model.Payment;
import branovio.model.User;

import java.util.ArrayList;
import java.util.Collections;

public class TransactionView extends BaseView<TransactionActivity> {

    private AppText title;
    private PlaceHolder placeHolder;
    private AppSwipeRefresh refreshLayout;
    /**
     * Created in the constructor before list() runs, because list() installs it on the
     * RecyclerView; sendRequest changes its list in place.
     */
    private MainAdaptor adaptor;

    public TransactionView(TransactionActivity context) {
        super(context);

        adaptor = new MainAdaptor(context, new ArrayList<>(), MainAdaptor.Type.TRANSACTION, span);

        setBackgroundResource(R.color.white);
        addView(header());
        addView(list());
        addView(logo());
    }

    private View logo() {

        ImageView view = new ImageView(context);

        if (isMaterial)
            view.setElevation(medium);

        // Pinned to the parent's top-left corner, opposite the back button, and scaled to 70% on
        // both axes.
        view.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{medium, 0, 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}));
        view.setImageResource(R.mipmap.app_logo);
        view.setScaleY(0.7f);
        view.setScaleX(0.7f);
        return view;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every attach to a window reloads the balance and the list, so returning to this screen
        // shows fresh data.
        refresh();
    }

    private View list() {

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(RelativeParams.get(-1, -1, new long[]{RelativeLayout.BELOW, 99666201}));

        refreshLayout = new AppSwipeRefresh(context);
        refreshLayout.setLayoutParams(FrameParams.get(-1, -1));
        // Starts in the refreshing state so the spinner shows before the first request's onBefore
        // fires.
        refreshLayout.setRefreshing(true);

        RecyclerView view = new RecyclerView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        view.setLayoutManager(new LinearLayoutManager(context));
        view.setHasFixedSize(true);
        view.setAdapter(adaptor);

        // The placeholder is layered over the list and stays visible until a result shows the list
        // has rows; its text depends on the trainer flag.
        placeHolder = new PlaceHolder(context, R.drawable.not_found, Application.isTrainer() ? "درآمدی ثبت نشده است" : "تراکنشی انجام نشده است");
        placeHolder.setLayoutParams(FrameParams.get(-1, -2, Gravity.CENTER));

        this.refreshLayout.addView(view);
        layout.addView(this.refreshLayout);
        layout.addView(placeHolder);
        return layout;
    }

    private View header() {

        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        toolbar.setLayoutParams(RelativeParams.get(-1, toolbar_size * 3));
        toolbar.addView(headerContainer());
        return toolbar;
    }

    private View headerContainer() {

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(ToolbarParams.get(-1, -1));

        AppText App = new AppText(context);

        if (isMaterial)
            App.setElevation(medium);

        App.setTextColor(-1);
        App.setLayoutParams(LinearParams.get(-1, toolbar_size, new int[]{0, 0, 0, 0}));
        App.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        App.setMaxLines(1);
        App.setGravity(Gravity.CENTER);

        if(Application.isTrainer())
            App.setText("آمار درآمد من");
        else
            App.setText("تراکنش های مالی");

        layout.addView(App);
        layout.addView(backButton());
        layout.addView(textBox());
        return layout;
    }

    private View textBox() {

        LinearLayout layout = new LinearLayout(context);

        if (isMaterial)
            layout.setElevation(medium);

        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(FrameParams.get(-1, -2, new int[]{0, margin, 0, 0}, Gravity.CENTER));

        if (isMaterial)
            layout.setBackground(wideRipple(parseColor(R.color.black)));
        else
            layout.setBackgroundResource(selectableBackground());

        // Empty at construction; refresh() fills it with the spanned balance line.
        title = new AppText(context);
        title.setTextColor(Color.WHITE);
        title.setLayoutParams(LinearParams.get(-1, -2, new int[]{0, medium, 0, 0}));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        title.setMaxLines(1);
        title.setGravity(Gravity.CENTER);

        AppText time = new AppText(context);
        time.setTextColor(Color.WHITE);
        time.setLayoutParams(LinearParams.get(-2, -2, new int[]{0, medium, 0, medium}, Gravity.CENTER));
        time.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        time.bold();
        time.setGravity(Gravity.CENTER_HORIZONTAL);
        time.setMaxLines(1);
        time.setCompoundDrawablePadding(small);
        time.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_add_box), null);
        time.setText("افزایش اعتبار");

        // Trainers never see the add-credit row, and the click handler below ignores them too, so
        // for them the box only displays the balance.
        if(Application.isTrainer())
            time.setVisibility(GONE);

        layout.addView(title);
        layout.addView(time);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Application.isTrainer())
                    context.showSliding(ViewManager.Type.CHARGE);
            }
        });
        return layout;
    }

    private View backButton() {

        AppButton button = new AppButton(context);

        if (isMaterial)
            button.setElevation(margin);

        // Same top-right square back button as the share screen: a half-scale arrow rotated 180
        // degrees that calls the activity's back handling.
        button.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, new int[]{0, 0, 0, 0}, Gravity.RIGHT | Gravity.TOP));
        button.setImageResource(R.drawable.ic_arrow_back_white);
        button.setScale(0.5f);
        button.setRotation(180f);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });

        return button;
    }

    public void refresh() {
        try {
            User user = UserInstance.getUser(context);

            // Builds label, two spaces, formatted amount, two spaces, unit word. Trainers see the
            // doctor income; everyone else sees the wallet.
            String price = (Application.isTrainer() ? "درآمد شما  " : "اعتبار شما  ") + context.formatPrice((Application.isTrainer() ? user.getDoctor().getDoctor_income() : user.getUser_wallet()).intValue()) + "  تومان";
            Spannable spannable = new SpannableString(price);
            // The spans run from the first double space to the space just before the unit word.
            // With a label of length L and an amount of length A, they cover positions L through
            // L+A+2. This enlarges and recolors the amount and its surrounding spaces but not the
            // label or the unit.
            spannable.setSpan(new AbsoluteSizeSpan(22, true), price.indexOf("  "), price.indexOf(" تومان"), 0);
            spannable.setSpan(new ForegroundColorSpan(parseColor(R.color.fontColor)), price.indexOf("  "), price.indexOf(" تومان"), 0);
            title.setText(spannable);
            // The request is sent only after the title is set; if reading the user or building the
            // text throws, the catch skips the request as well.
            sendRequest();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Mirrors the base refreshing state onto the swipe spinner.
        refreshLayout.setRefreshing(refreshing);
    }

    private void sendRequest() {

        Filter filter = Filter.full();
        filter.setSort_by("des");

        context.oracle().getTransactions(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {

                // GSON parses the body into Payment; the rows are replaced only when the Payment
                // and its data are both non-null, otherwise the previous rows stay.
                Payment payment = GSON.fromJson(result, Payment.class);
                if (payment != null && payment.getData() != null) {
                    adaptor.getList().clear();
                    Collections.addAll(adaptor.getList(), payment.getData());
                    adaptor.notifyDataSetChanged();
                }

                // Placeholder visibility follows the list size even when the old rows were kept.
                placeHolder.setVisibility(adaptor.getList().size() > 0 ? View.GONE : View.VISIBLE);

                // The spinner stops 1000 ms after the result, not immediately.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onError(String error) {
                // showError and showConnection receive this callback, whose onRetry reissues the
                // same request through sendRequest.
                showError(this, error);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                sendRequest();
            }
        }, filter);
    }
}
