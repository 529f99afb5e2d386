// Stand-in for QRefreshLayout (com.zhangxq.refreshlayout, served by no registry here): pull to
// refresh is androidx SwipeRefreshLayout's; this adds load-more.
package com.zhangxq.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout plus load-more: when the RecyclerView inside is scrolled down to its end,
 * the OnLoadListener is called once; the layout counts as loading until setLoading(false).
 * A refresh in progress blocks loading.
 */
public class QRefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener onLoadListener;
    private boolean loading;
    private RecyclerView hookedList;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // dy > 0: a real scroll downwards, not the (0, 0) a layout reports.
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                startLoading();
            }
        }
    };

    public QRefreshLayout(Context context) {
        super(context);
    }

    public QRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    private void startLoading() {
        if (loading || isRefreshing() || onLoadListener == null) {
            return;
        }
        loading = true;
        onLoadListener.onLoad();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        RecyclerView list = findRecyclerView(this);
        if (list != hookedList) {
            if (hookedList != null) {
                hookedList.removeOnScrollListener(scrollListener);
            }
            if (list != null) {
                list.addOnScrollListener(scrollListener);
            }
            hookedList = list;
        }
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
