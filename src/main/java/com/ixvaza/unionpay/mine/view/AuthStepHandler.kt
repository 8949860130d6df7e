package com.ixvaza.unionpay.mine.view

import com.ixvaza.unionpay.mine.repository.bean.response.IdCardOCRResult

/**
 * The ID-card step: the server's reading of a card photo, front or back.
 */
interface AuthStepHandler {
    /**
     * isFrontResult says which side of the card the result belongs to.
     */
    fun onOcrResult(result: IdCardOCRResult?, isFrontResult: Boolean)
    fun onOcrFailed(isFrontResult: Boolean)
}
