package com.ixvaza.unionpay.common.view;

import com.ixvaza.unionpay.common.bean.response.CommonDetailedResult;

/**
 * A screen that shows a detail page (a trade, the rates, the business info).
 */
public interface DetailedResultView {
    /**
     * The result's group list may be null (see CommonDetailedResult).
     */
    void showResult(CommonDetailedResult result);
}
