package com.health.client.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.view.RefreshableView;

import java.util.List;

/**
 * 列表界面的基类：列表、下拉刷新条、加载中与空数据视图，以及分页状态。
 * <p>
 * 子类在 setContentView 之后自己取 mListView(及 mUpdateBar、mProgress、mEmpty)，建好 mItems 后交给自己的
 * Adapter。请求状态用 setState 记录：BaseConstant.GET_FOR_FIRST(首次加载，显示加载中)、GET_FOR_REFRESH
 * (下拉刷新中)、GET_FOR_MORE(加载下一页)，应答到达后回到 GET_FINISH。只有 GET_FINISH 时才应发起新请求。
 * <p>
 * 分页：还可能有下一页时，子类在 mItems 末尾加入 mMoreItem(其 type 为 getMoreType())，记下最后一条的
 * mLastId，并把下一页请求的 requestId 存入 mMoreRequestId，以便应答时区分"下一页"与"整页刷新"。
 */
public abstract class BaseListActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /** 列表(布局中的 list) */
    protected ListView mListView;
    /** 下拉刷新条；setState 的 refreshing 为 false 时收起 */
    protected RefreshableView mUpdateBar;
    /** 加载中视图；子类未设置时取布局中的 progress */
    protected View mProgress;
    /** 空数据视图；子类未设置时取布局中的 empty */
    protected View mEmpty;

    /** 列表的全部行，Adapter 直接读取 */
    protected List<BaseItem> mItems;
    /** "更多"行，type 为 getMoreType()，放在 mItems 末尾表示还有下一页 */
    protected BaseItem mMoreItem;

    /** 当前请求状态，BaseConstant.GET_FINISH / GET_FOR_FIRST / GET_FOR_REFRESH / GET_FOR_MORE */
    protected int mState = BaseConstant.GET_FINISH;
    /** 正在加载下一页(mState 为 GET_FOR_MORE)，"更多"行据此显示进度 */
    protected boolean mIsGetMore = false;
    /** 已加载的最后一条的 id，作为下一页请求的起点 */
    protected long mLastId = 0;
    /** 下一页请求的 requestId，0 表示没有 */
    protected int mMoreRequestId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 先建"更多"行：super.onCreate 已会注册消息接收者
        mMoreItem = new BaseItem(getMoreType());
        super.onCreate(savedInstanceState);
    }

    /**
     * 记录请求状态并更新界面。
     *
     * @param state        BaseConstant.GET_FINISH / GET_FOR_FIRST / GET_FOR_REFRESH / GET_FOR_MORE
     * @param refreshing   下拉刷新条保持刷新状态；false 时收起刷新条
     * @param showProgress 显示加载中视图(并隐藏空数据视图)；false 时隐藏加载中视图
     */
    protected void setState(int state, boolean refreshing, boolean showProgress) {
        mState = state;
        mIsGetMore = state == BaseConstant.GET_FOR_MORE;

        if (!refreshing && mUpdateBar != null) {
            mUpdateBar.finishRefresh();
        }

        View progress = getProgressView();
        if (progress != null) {
            progress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        }
        if (showProgress) {
            View empty = getEmptyView();
            if (empty != null) {
                empty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示或隐藏空数据视图。
     *
     * @param visible 没有数据，显示空数据视图
     * @param loading 仍在加载：显示加载中视图而不显示空数据视图；false 时隐藏加载中视图
     */
    protected void setEmptyVisible(boolean visible, boolean loading) {
        View empty = getEmptyView();
        if (empty != null) {
            empty.setVisibility(visible && !loading ? View.VISIBLE : View.GONE);
        }
        View progress = getProgressView();
        if (progress != null) {
            progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private View getProgressView() {
        if (mProgress == null) {
            mProgress = findViewById(R.id.progress);
        }
        return mProgress;
    }

    private View getEmptyView() {
        if (mEmpty == null) {
            mEmpty = findViewById(R.id.empty);
        }
        return mEmpty;
    }

    /** 子类把 this 设为列表的滚动监听时调用；默认不处理 */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** 子类把 this 设为列表的滚动监听时调用；默认不处理 */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** "更多"行的 type，与子类 Adapter 的其他行 type 不同 */
    protected abstract int getMoreType();

    /** 本界面图片的本地缓存目录，没有时返回 null */
    protected abstract String getLocalCacheDir();

    /** 某行的头像加载完成 */
    protected abstract void onAvatarLoaded(View view, int position, String url, Bitmap bitmap);

    /** 某行的图片加载完成 */
    protected abstract void onImageLoaded(View view, int position, String url, int index, Bitmap bitmap);
}
