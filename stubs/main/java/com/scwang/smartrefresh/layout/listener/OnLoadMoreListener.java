// Stand-in for SmartRefreshLayout 1.x's OnLoadMoreListener (com.scwang.smartrefresh.layout.listener), not served by any registry.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when a load-more starts; the owner loads its next page and calls finishLoadMore(). */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
