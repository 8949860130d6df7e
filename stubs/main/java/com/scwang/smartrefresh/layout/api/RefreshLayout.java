// Stand-in for SmartRefreshLayout 1.x's RefreshLayout (com.scwang.smartrefresh.layout.api), not served by any registry.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A list holder that runs a refresh cycle and a load-more cycle: a start calls the listener, the
 * owner ends the cycle with a finish call once its data has arrived.
 */
public interface RefreshLayout {

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    /** Starts a load-more; false when one is already running or no listener is set. */
    boolean autoLoadMore();

    void finishRefresh();

    void finishLoadMore();
}
