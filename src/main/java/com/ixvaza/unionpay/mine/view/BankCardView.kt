package com.ixvaza.unionpay.mine.view

import com.ixvaza.unionpay.mine.repository.bean.response.BankCardOCRResult

/**
 * The server's reading of a bank-card photo; on failure the recognised number is dropped.
 */
interface BankCardView {
    fun onBankCardOcrResult(result: BankCardOCRResult?)
    /**
     * Called on failure, so no earlier number stays in the form.
     */
    fun clearCardNum()
}
