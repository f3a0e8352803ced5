/*
 * Shows a paged list of daily bills under a header holding the deposit total and spare money, with
 * the data held by the engine's day-bill manager. onCreate shows any cached bills, then asks the
 * manager for the amount summary and the first page. Replies arrive as messages, and the receivers
 * registered in onRegisterMsgReceiver send them either to updateList, which rebuilds every row
 * from the manager's cache, or to onMoreOrders, which appends one loaded page. A trailing row of
 * type TYPE_MORE means another page may exist, and scrolling onto it requests the page after
 * mLastId. Scroll and pull-to-refresh start a request only while mState is GET_FINISH, and the
 * page reply sets it back.
 */
package com.health.client.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.health.client.common.engine.BaseEngine;
import com.health.client.common.engine.BaseMsgLooper;
import com.health.client.common.engine.CommonAPI;
import com.health.client.common.item.BaseItem;
import com.health.client.common.item.DayBillItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.DayBillItemView;
import com.health.client.common.view.RefreshableView;
import com.jalvofen.health.core.domain.common.ListRes;
import com.jalvofen.health.core.domain.daily.DailyBill;
import com.jalvofen.health.core.domain.daily.UserBill;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DailyBillsListActivity extends BaseListActivity implements
        RefreshableView.RefreshListener {
    /**
     * Row types double as the adapter's view types, so they must stay between 0 and
     * getViewTypeCount() - 1.
     */
    private static final int TYPE_ORDER = 0;

    /**
     * Type of the trailing load-more row (mMoreItem); onMoreOrders removes it before appending a
     * page and adds it back only when another page may follow.
     */
    private static final int TYPE_MORE = 1;

    private DailyBillAdapter mDailyBillAdapter;

    private ImageView ivTitleBack;

    private TextView tvDepositValue;
    private TextView tvSpareMoneyValue;
    String pdfUrl =  "http://files.example/colligate/file/00100000224821.pdf";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_bills);
        initView();

        // Cached bills from an earlier load are shown at once, before any reply arrives.
        List<DailyBill> tlist = BaseEngine.singleton().getDayBillMgr().getDailyBillList();
        if (tlist != null && tlist.size() > 0) {
            updateList();
        }
        // Both replies come back through the receivers in onRegisterMsgReceiver; the empty cursor
        // asks for the list from its start, the same call that pull-to-refresh makes.
        BaseEngine.singleton().getDayBillMgr().requestDailyBillAmount("");
        BaseEngine.singleton().getDayBillMgr().requestDailyBillList("");

    }

    private void initView() {

        mListView = (ListView) findViewById(R.id.list);
        mDailyBillAdapter = new DailyBillAdapter(this);

        // The header holds the back button and the money totals, so it scrolls with the bills; it
        // is added before setAdapter because older ListView versions reject a header added after
        // an adapter is set.
        View topView = LayoutInflater.from(this).inflate(R.layout.item_bill_list_header, null);
        tvDepositValue = (TextView) topView.findViewById(R.id.tv_deposit_value);
        tvSpareMoneyValue = (TextView) topView.findViewById(R.id.tv_spareMoney_value);
        ivTitleBack = (ImageView) topView.findViewById(R.id.iv_title_back);
        ivTitleBack.setImageResource(R.mipmap.ic_title_back_white);
        ivTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView.addHeaderView(topView);
        mListView.setAdapter(mDailyBillAdapter);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        // The activity handles scrolling itself, which drives the loading of further pages in
        // onScroll.
        mListView.setOnScrollListener(this);

    }
    /**
     * Fills the header from the first UserBill only; an empty list leaves the previous text.
     * compareTo is used rather than equals so that scale is ignored: a deposit of 0.00 compares
     * equal to ZERO and blanks the field, while equals would see different scales and show it.
     */
    private void updateUserBillAmountData(List<UserBill> list) {
        if (!list.isEmpty()) {
            UserBill userBill = list.get(0);
            BigDecimal depositSum = userBill.getDeposit();
            BigDecimal billMoneySum = userBill.getBillMoney();
            BigDecimal spareMoneySum = userBill.getSpareMoney();
            if (depositSum.compareTo(BigDecimal.ZERO) != 0) {
                tvDepositValue.setText("押金总额：" + depositSum);
            } else {
                tvDepositValue.setText("");
            }

            if (spareMoneySum.compareTo(BigDecimal.ZERO) != 0) {
                tvSpareMoneyValue.setText("" + spareMoneySum);
            } else {
                tvSpareMoneyValue.setText("");
            }

        }

    }

    @Override
    public void onRegisterMsgReceiver() {
        // Page replies come here for the first load, for refresh and for further pages alike; only
        // a reply whose requestId equals the stored mMoreRequestId is treated as a further page.
        registerMsgReceiver(CommonAPI.API_DAILY_BILL_PAGE_QUERY, new BaseMsgLooper.OnMsgListener() {

            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                // Returning to GET_FINISH lets onScroll and onDoRefresh issue the next request.
                setState(BaseConstant.GET_FINISH, false, false);
                boolean isMore = mMoreRequestId != 0 && mMoreRequestId == requestId;

                // Records whether another page may follow; it is set only for a successful
                // further-page reply.
                boolean isMOre = false;
                if (isMsgOK(msg) && isMore) {

                    ListRes list = (ListRes) (msg.obj);
                    List pageList = null;

                    if (list != null) {
                        pageList = list.getList();
                    }

                    // The requested page size comes back in the reply's data, and a page at least
                    // that long suggests more pages: with a count of 20, a page of 20 bills keeps
                    // the load-more row and a page of 12 drops it.
                    int size = data.getInt("count", 0);

                    if (pageList != null && pageList.size() >= size) {
                        isMOre = true;
                    }
                }

                // A failed further-page reply still reaches onMoreOrders with a null list, which
                // removes the load-more row so scrolling stops requesting. Any other reply, failed
                // or not, redraws the list from the manager's cache.
                if (isMore) {
                    onMoreOrders(isMsgOK(msg) && msg.obj != null ? ((ListRes<DailyBill>) msg.obj).getList() : null, isMOre);

                } else {
                    updateList();
                }

            }

        });
        // Amount replies fill the header; on an error the deposit label is kept without a value
        // and spare money is cleared.
        registerMsgReceiver(CommonAPI.API_DAILY_BILL_USER_MONEY_SHOW, new BaseMsgLooper.OnMsgListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onMsg(Message msg) {
                hideWaitDialog();
                Bundle data = msg.getData();
                int requestId = data.getInt("requestId", 0);
                if (isMsgOK(msg)) {
                    ListRes re = (ListRes) (msg.obj);
                    if (re != null) {

                        List<UserBill> userBill = (List<UserBill>) (re.getList());
                        updateUserBillAmountData(userBill);
                    }

                } else if (isMsgError(msg)) {
                    tvDepositValue.setText("押金总额：");
                    tvSpareMoneyValue.setText("");
                }

            }
        });
    }

    /**
     * Appends one further page to the current rows instead of rebuilding them.
     */
    private void onMoreOrders(List<DailyBill> list, boolean isMore) {

        if (mItems == null) {
            mItems = new ArrayList<BaseItem>();
        } else {
            if (mItems.size() > 0) {

                // Searching from the end finds the load-more row, which sits last, and removes
                // only that one so the new bills follow the old ones directly.
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.type == TYPE_MORE) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }

        if (list != null && list.size() > 0) {// 假如请求到

            // The last bill's id becomes the cursor for the next page; if it does not parse as a
            // long, the exception is swallowed and mLastId keeps the previous cursor.
            try {
                String str_lastId = list.get(list.size() - 1).getId();
                mLastId = Long.parseLong(str_lastId);

            } catch (Exception e) {

            }

            for (int i = 0; i < list.size(); i++) {
                DailyBill mOrder = list.get(i);
                // Null entries in the page are skipped rather than shown.
                if (mOrder == null) {
                    continue;
                }

                DayBillItem info = new DayBillItem(mOrder, TYPE_ORDER);
                mItems.add(info);
            }
        }

        if (isMore) {
            mItems.add(mMoreItem);
        }

        if (mDailyBillAdapter == null) {
            mDailyBillAdapter = new DailyBillAdapter(this);
            mListView.setAdapter(mDailyBillAdapter);
        } else {
            mDailyBillAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds every row from the manager's cached list, replaces mItems, and shows the empty view
     * when no rows remain.
     */
    private void updateList() {

        List<DailyBill> list = BaseEngine.singleton().getDayBillMgr().getDailyBillList();

        boolean isMore = false;
        List<BaseItem> items = new ArrayList<BaseItem>();
        if (list != null && list.size() > 0) {
            String str_lastId = list.get(list.size() - 1).getId();
            mLastId = Long.parseLong(str_lastId);

            // A cache of 20 or more bills is taken as a full page, so a load-more row is added: 20
            // bills give 21 rows, while 19 bills give 19 rows and no further loading.
            if (list.size() >= 20) {
                isMore = true;
            }

            for (int i = 0; i < list.size(); i++) {
                DailyBill mOrder = list.get(i);
                if (mOrder == null) {
                    continue;
                }

                DayBillItem info = new DayBillItem(mOrder, TYPE_ORDER);
                items.add(info);
            }
        }

        if (items.size() > 0 && isMore) {
            items.add(mMoreItem);
        }
        mItems = items;

        if (mDailyBillAdapter == null) {
            mDailyBillAdapter = new DailyBillAdapter(this);
            mListView.setAdapter(mDailyBillAdapter);
        } else {
            mDailyBillAdapter.notifyDataSetChanged();
        }

        if (mItems == null || (mItems != null && mItems.size() <= 0)) {
            setEmptyVisible(true, false);
        } else {
            setEmptyVisible(false, false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the header view, so the sum equals it only once the last row is
        // on screen. The request fires only when the list is idle (GET_FINISH) and its last row is
        // the load-more marker; switching to GET_FOR_MORE keeps later scroll events from repeating
        // it. The returned id is kept in mMoreRequestId so the reply can be told apart from other
        // page replies.
        if (firstVisibleItem + visibleItemCount == totalItemCount && mState == BaseConstant.GET_FINISH && mItems != null
                && !mItems.isEmpty() && mItems.get(mItems.size() - 1).type == TYPE_MORE) {
            setState(BaseConstant.GET_FOR_MORE, false, false);
            mMoreRequestId = BaseEngine.singleton().getDayBillMgr().requestDailyBillList(String.valueOf(mLastId));
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Ignored while another list request is pending. The reply comes back through the page
        // receiver, which rebuilds the list through updateList when its requestId differs from
        // mMoreRequestId.
        if (mState == BaseConstant.GET_FINISH) {
            BaseEngine.singleton().getDayBillMgr().requestDailyBillList("");

            setState(BaseConstant.GET_FOR_REFRESH, true, false);
        }

    }


    @Override
    protected String getLocalCacheDir() {
        return null;
    }

    @Override
    protected void onAvatarLoaded(View convertView, int position, String url, Bitmap bitmap) {
    }

    @Override
    protected void onImageLoaded(View convertView, int position, String url,
                                 int imageType, Bitmap bitmap) {
    }

    /**
     * Reads the activity's mItems directly, so any change to mItems must be followed by
     * notifyDataSetChanged, as updateList and onMoreOrders do.
     */
    private class DailyBillAdapter extends BaseAdapter {
        private Context mContext;

        public DailyBillAdapter(Context context) {
            super();
            mContext = context;
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            if (mItems != null && position >= 0 && position < mItems.size()) {
                obj = mItems.get(position);
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The item's type is used as the view type, so each row type must be 0 or 1 to fit
            // getViewTypeCount.
            BaseItem item = (BaseItem) getItem(position);
            return item.type;
        }

        @Override
        public View getView(int position, View view, ViewGroup convertView) {
            // Each call inflates a new row and does not use the recycled view. The root of the
            // bill layout is cast to DayBillItemView, so item_daily_bill must have that view at
            // its root.
            final BaseItem item = (BaseItem) getItem(position);
            if (item == null) {
                return null;
            }

            View v = null;
            if (item.type == TYPE_ORDER) {
                v = LayoutInflater
                        .from(mContext).inflate(R.layout.item_daily_bill, convertView, false);
            } else {
                v = LayoutInflater
                        .from(mContext)
                        .inflate(R.layout.list_more,
                                convertView, false);
                BaseConstant.MoreItemHolder holder = new BaseConstant.MoreItemHolder();

                holder.progressBar = v
                        .findViewById(R.id.more_item_progress);

                v.setTag(holder);
            }

            if (item.type == TYPE_ORDER) {
                final DayBillItem orderItem = (DayBillItem) item;
                DayBillItemView pview = (DayBillItemView) v;
                pview.setInfo(orderItem);
                pview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(DailyBillsListActivity.this, DailyBillsDetailActivity.class);
                        // The bill goes to the detail screen as the "data" extra, so DailyBill
                        // must be Serializable or Parcelable for this putExtra call to compile.
                        intent.putExtra("data",orderItem.dailyBill);
                        startActivity(intent);

                    }
                });

            } else if (item.type == TYPE_MORE) {
                BaseConstant.MoreItemHolder holder = (BaseConstant.MoreItemHolder) v
                        .getTag();

                if (holder != null) {

                    // mIsGetMore decides whether the load-more row shows its spinner.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }

            return v;
        }
    }

    /**
     * Tells the base list activity which item type is the load-more row.
     */
    @Override
    protected int getMoreType() {
        return TYPE_MORE;
    }

}
