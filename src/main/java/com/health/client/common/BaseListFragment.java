package com.health.client.common;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;

import java.util.List;

/**
 * 列表页 Fragment 的基类：与 BaseListActivity 相同的列表字段和分页状态。
 * <p>
 * 子类在 initView 中取 mListView 并设置 Adapter；"更多"行 mMoreItem 在 onCreate 时建好，早于 onCreateView。
 * 请求状态用 setState 记录(BaseConstant.GET_FINISH / GET_FOR_FIRST / GET_FOR_REFRESH / GET_FOR_MORE)，
 * 下一页请求的 requestId 存入 mMoreRequestId，起点为 mLastId。
 * 加载中与空数据视图取自本页布局中的 progress 和 empty(没有时忽略)。
 */
public abstract class BaseListFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /** 列表 */
    protected ListView mListView;

    /** 列表的全部行，Adapter 直接读取 */
    protected List<BaseItem> mItems;
    /** "更多"行，type 为 getMoreType()，放在 mItems 末尾表示还有下一页 */
    protected BaseItem mMoreItem;

    /** 当前请求状态，BaseConstant.GET_FINISH / GET_FOR_FIRST / GET_FOR_REFRESH / GET_FOR_MORE */
    protected int mState = BaseConstant.GET_FINISH;
    /** 正在加载下一页(mState 为 GET_FOR_MORE) */
    protected boolean mIsGetMore = false;
    /** 已加载的最后一条的 id，作为下一页请求的起点 */
    protected long mLastId = 0;
    /** 下一页请求的 requestId，0 表示没有 */
    protected int mMoreRequestId = 0;

    private View mProgressView;
    private View mEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMoreItem = new BaseItem(getMoreType());
    }

    @Override
    public void onDestroyView() {
        mProgressView = null;
        mEmptyView = null;
        super.onDestroyView();
    }

    /**
     * 记录请求状态并更新界面。
     *
     * @param state        BaseConstant.GET_FINISH / GET_FOR_FIRST / GET_FOR_REFRESH / GET_FOR_MORE
     * @param refreshing   刷新仍在进行(本类没有刷新条，由子类的列表自己处理)
     * @param showProgress 显示加载中视图(并隐藏空数据视图)；false 时隐藏加载中视图
     */
    protected void setState(int state, boolean refreshing, boolean showProgress) {
        mState = state;
        mIsGetMore = state == BaseConstant.GET_FOR_MORE;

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
        if (mProgressView == null && mRootView != null) {
            mProgressView = mRootView.findViewById(R.id.progress);
        }
        return mProgressView;
    }

    private View getEmptyView() {
        if (mEmptyView == null && mRootView != null) {
            mEmptyView = mRootView.findViewById(R.id.empty);
        }
        return mEmptyView;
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

    /** 本页图片的本地缓存目录，没有时返回 null */
    protected abstract String getLocalCacheDir();

    /** 某行的头像加载完成 */
    protected abstract void onAvatarLoaded(View view, int position, String url, Bitmap bitmap);

    /** 某行的图片加载完成 */
    protected abstract void onImageLoaded(View view, int position, String url, int index, Bitmap bitmap);
}
