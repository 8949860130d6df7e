package com.ixvaza.unionpay.common.view;

import com.ixvaza.unionpay.common.bean.response.CommonDetailedResult;

/** TEMPORARY copy (owner WM): only what W8 calls. */
public interface DetailedResultView {
    default void showDetail(CommonDetailedResult result) {
    }

    default void showRateList(CommonDetailedResult result) {
    }
}
