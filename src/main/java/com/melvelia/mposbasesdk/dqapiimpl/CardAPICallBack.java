/*
 * EventBus subscriber that maps device reply events to listener calls by event type. Each
 * onEventMainThread method runs on the main thread and forwards only when both a listener and a
 * non-null event are present. Power-on and QPboc results are received without being forwarded.
 */
package com.melvelia.mposbasesdk.dqapiimpl;

import com.melvelia.mposbasesdk.dqapi.CallBackCardInterface;
import com.melvelia.mposbasesdk.dqentity.CardTypeInfo;
import com.melvelia.mposbasesdk.dqentity.CloseCard;
import com.melvelia.mposbasesdk.dqentity.IDCardApduResult;
import com.melvelia.mposbasesdk.dqentity.PowerOnICCardBean;
import com.melvelia.mposbasesdk.dqentity.Result0LLVar;
import com.melvelia.mposbasesdk.dqentity.ResultVar;
import com.melvelia.mposbasesdk.dqentity.magcardinfonew;
import com.melvelia.mposbasesdk.dqpboc.callback.QPbocResult;

public class CardAPICallBack {

    /**
     * Set through CardAPI.setCallback; since one shared instance receives all events, the most
     * recently set listener gets every result.
     */
    private CallBackCardInterface callback;

    public void onEventMainThread(CardTypeInfo cardTypeInfo) {

        if (callback != null && cardTypeInfo != null) {

            callback.onReceiveCheckCard(cardTypeInfo);
        }

    }

    public void onEventMainThread(CloseCard closeCard) {

        if (callback != null && closeCard != null) {

            callback.onReceiveCloseCheckCard(closeCard.getStateCommand());
        }
    }

    public void onEventMainThread(IDCardApduResult idCardApduResult) {

        if (callback != null && idCardApduResult != null) {
            callback.onReceiverIDCard(idCardApduResult.getState(),
                    idCardApduResult.getRespondData());
        }
    }

    /**
     * Power-on replies reach this subscriber but are not passed to the listener.
     */
    public void onEventMainThread(PowerOnICCardBean powerOnICCardBean) {

    }

    /**
     * Result0LLVar replies go to the second-authorize callback, while ResultVar replies below go
     * to the PBOC start callback.
     */
    public void onEventMainThread(Result0LLVar result0LLVar) {

        if (callback != null && result0LLVar != null) {

            callback.onReceivePbocSecondAuthorize(
                    result0LLVar.getStateCommand(), result0LLVar.getVar());
        }
    }

    public void onEventMainThread(ResultVar resultVar) {

        if (callback != null && resultVar != null) {

            callback.onReceivePbocStart(resultVar.getStateCommand(),
                    resultVar.getVar());
        }
    }

    public void onEventMainThread(magcardinfonew magcardinfonew) {

        if (callback != null && magcardinfonew != null) {

            callback.onReceiveEncryptedMagData(magcardinfonew);
        }

    }

    /**
     * QPboc results reach this subscriber but are not passed to the listener.
     */
    public void onEventMainThread(QPbocResult qPbocResult) {

    }

    public void setCallback(CallBackCardInterface callback) {
        this.callback = callback;
    }

}
