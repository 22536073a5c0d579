/*
 * Shows the signed-in user's spending orders as a pageable list and opens a detail screen for a
 * tapped order. First display, pull-to-refresh, load-more and returning from a detail all go
 * through getOrderList. Each of these first sets viewRefreshState, which the paging helper turns
 * into the page number and which the response handlers read again to choose between replacing and
 * appending rows. Detail screens are child fragments hosted in an overlay container that is
 * cleared and hidden on return.
 */
package com.ixtalor.sdk.ui.order;

import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.core.base.BaseFragment;
import com.ixtalor.core.callback.Callback;
import com.ixtalor.core.util.DateHelper;
import com.ixtalor.core.util.LogHelper;
import com.ixtalor.core.util.PagingHelper;
import com.ixtalor.core.util.PreferencesHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.core.util.ViewRefreshState;
import com.ixtalor.core.widget.MaterialToolBar;
import com.ixtalor.core.widget.spring.SimpleFooter;
import com.ixtalor.core.widget.spring.SimpleHeader;
import com.ixtalor.core.widget.spring.SpringView;
import com.ixtalor.sdk.data.api.ClientRequest;
import com.ixtalor.sdk.data.api.HostConstants;
import com.ixtalor.sdk.data.api.ResultBody;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.model.OrderList;
import com.ixtalor.sdk.ui.order.adapter.OrderListAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the SpringView listener so pull gestures on the list call onRefresh and onLoadmore.
 */
public class OrderListFragment extends BaseFragment implements SpringView.OnFreshListener {

    /**
     * Derives the page number to request from the current load mode; shared by every list load.
     */
    private final PagingHelper paging = PagingHelper.create();
    private final OrderListAdapter adapter = new OrderListAdapter();
    /**
     * Load mode of the latest request; it is set right before each getOrderList call and read
     * again in the callbacks, so it must be assigned first.
     */
    private ViewRefreshState viewRefreshState = ViewRefreshState.Default;
    private FrameLayout containerView;
    private SpringView springView;
    private TextView tvNoData;
    private RelativeLayout layoutNoDataRoot;

    /**
     * Run when the toolbar's navigation button is pressed; nothing happens while it is unset.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override protected String getLayoutResName() {
        return "xt_fragment_order_list";
    }

    @Override
    protected void initView(View layout) {
        MaterialToolBar toolBar = (MaterialToolBar) findViewById(layout, "order_list_toolbar");
        toolBar.setTitleSize(16f);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });

        containerView = (FrameLayout) findViewById(layout, "order_container");
        layoutNoDataRoot = (RelativeLayout) findViewById(layout, "xt_layout_no_data_root");
        tvNoData = (TextView) findViewById(layout, "xt_tv_no_data");
        ImageView closeCopyHintView = (ImageView) findViewById(layout, "xt_iv_close_cop_hint");
        RelativeLayout copyHintLayout = (RelativeLayout) findViewById(layout, "xt_rl_cop_hint");

        // Spring wrapper around the list whose refresh and load-more gestures this fragment
        // receives.
        springView = (SpringView) findViewById(layout, "xt_recharge_spinner");
        springView.setListener(this);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new SimpleHeader(getActivity()));
        springView.setFooter(new SimpleFooter(getActivity()));
        // The copy hint stays hidden for the rest of the day once it has been dismissed
        String dismissedDate = PreferencesHelper.getDefault().getString("order_copy_hint", "");
        // No stored date means the hint was never dismissed, so it is shown.
        if (TextHelper.isEmpty(dismissedDate)) {
            copyHintLayout.setVisibility(View.VISIBLE);
        } else {
            String today = DateHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd");
            if (dismissedDate.equals(today)) {
                copyHintLayout.setVisibility(View.GONE);
            } else {
                copyHintLayout.setVisibility(View.VISIBLE);
            }
        }
        closeCopyHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores today's date in the same pattern that is read above, so the comparison
                // matches until the date changes.
                PreferencesHelper.getDefault().put("order_copy_hint", DateHelper.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
                copyHintLayout.setVisibility(View.GONE);
            }
        });
        ListView listView = (ListView) findViewById(layout, "xt_recharge_list_view");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears any earlier detail view before showing the overlay container that hosts
                // the new child fragment.
                containerView.removeAllViews();
                containerView.setVisibility(View.VISIBLE);
                final OrderDetailFragment fragment = new OrderDetailFragment();
                String orderNumber = adapter.getItem(position).getOrderNumber();
                fragment.setArguments(OrderDetailFragment.toBundle(orderNumber));
                // commitAllowingStateLoss lets the replace go through even after the host's state
                // has been saved; if that state is later restored, this transaction is not part of
                // it.
                getChildFragmentManager().beginTransaction().replace(containerView.getId(), fragment).commitAllowingStateLoss();
                fragment.setOnBackCallback(new Runnable() {
                    @Override
                    public void run() {
                        containerView.removeAllViews();
                        containerView.setVisibility(View.GONE);
                        // Append is not LoadMore, so a successful reload replaces the rows rather
                        // than adding to them.
                        viewRefreshState = ViewRefreshState.Append;
                        getOrderList();

                    }
                });
            }
        });
    }

    /**
     * The first load runs in the Default state, so its result replaces the list and decides
     * whether the empty view shows.
     */
    @Override protected void initData() {
        getOrderList();
    }

    @Override
    public void onRefresh() {
        viewRefreshState = ViewRefreshState.Refresh;
        getOrderList();
    }

    @Override
    public void onLoadmore() {
        viewRefreshState = ViewRefreshState.LoadMore;
        getOrderList();
    }

    private void getOrderList() {
        String token = AccountManager.with().getToken();
        String uid = AccountManager.with().getUid();
        // Without both a token and a uid no request is sent, but the spinner is still stopped so a
        // pull gesture does not stay open.
        if (TextHelper.isEmpty(token) || TextHelper.isEmpty(uid)) {
            springView.onFinishFreshAndLoad();
            ToastHelper.show("请先登录");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("user_play", uid);
        map.put("order_type", "1");
        map.put("page", String.valueOf(paging.getCurrentPage(viewRefreshState)));
        ClientRequest.with().post(HostConstants.getSpendOrder, map, new Callback.PrepareCallback<String, ResultBody<List<OrderList>>>() {
            @Override
            public ResultBody<List<OrderList>> prepare(String rawResult) throws Throwable {
                return OrderList.format(rawResult);
            }

            @Override public void onSuccess(ResultBody<List<OrderList>> result) {
                springView.onFinishFreshAndLoad();
                // Code 1 marks success; any other code shows the server message and leaves the
                // rows as they are.
                if (result.getCode() == 1) {
                    List<OrderList> orderList = result.getData();
                    // Default, Refresh and Append all replace the rows; only LoadMore appends. For
                    // example, with two pages shown a load-more adds the third page's rows, while
                    // a refresh drops them all and keeps only the new rows.
                    boolean isRefresh = viewRefreshState != ViewRefreshState.LoadMore;
                    adapter.setDataChanged(orderList, isRefresh);
                    if (isRefresh) {
                        // The empty view is decided only on replacing loads; an empty load-more
                        // page leaves the existing rows visible.
                        if (orderList.isEmpty()) {
                            layoutNoDataRoot.setVisibility(View.VISIBLE);
                            springView.setVisibility(View.GONE);
                            tvNoData.setText("暂无订单记录");
                        } else {
                            layoutNoDataRoot.setVisibility(View.GONE);
                            springView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                springView.onFinishFreshAndLoad();
                LogHelper.e(ex.getMessage());
                // A failed load-more keeps the rows already shown; any other failure swaps the
                // list for the network-error view.
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request is handled the same way as an error.
                springView.onFinishFreshAndLoad();
                LogHelper.e(cex.getMessage());
                if (viewRefreshState != ViewRefreshState.LoadMore) {
                    layoutNoDataRoot.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                    tvNoData.setText("网络异常");
                }
            }
        });
    }
}
