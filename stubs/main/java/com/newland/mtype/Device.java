/*
 * One reader object answers for every module, since getStandardModule returns itself for any type,
 * and each read comes at once from its current card.
 */
package com.newland.mtype;

import android.content.Context;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import standin.reader.StandInCard;
import standin.reader.StandInReader;

/** Stands in for the Newland ME terminal: one stand-in reader serves all its modules. */
public class Device extends StandInReader implements CardReader, Swiper, PinInput, EmvModule, QPBOCModule {

    public Object getStandardModule(ModuleType type) {
        return this;
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(serial);
    }

    /** Reports at once which reader saw the card, or a timeout when there is none. */
    @Override
    public void openCardReader(OpenCardType[] types, long timeout, TimeUnit unit, String message, CardRule rule, DeviceEventListener<OpenCardReaderEvent> listener) {
        StandInCard c = card;
        // Card type 0, 1 and 2 map to the chip, contactless and stripe readers; no card gives a
        // null module, which the event reports as a failure.
        listener.onEvent(new OpenCardReaderEvent(c == null ? null : new ModuleType[]{ModuleType.COMMON_ICCARD, ModuleType.COMMON_NCCARD, ModuleType.COMMON_SWIPER}[c.type]), null);
    }

    @Override
    public void cancelCardRead() {
    }

    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] models, WorkingKey key, String model) {
        return new SwipResult(card);
    }

    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] models, TrackSecurityPaddingType padding, WorkingKey key, String model, byte[] random, byte[] extra) {
        return new SwipResult(card);
    }

    @Override
    public SwipResult startQPBOC(int transType, int accountType, BigDecimal amount, long timeout, TimeUnit unit, boolean forceOnline) {
        return new SwipResult(card);
    }

    @Override
    public void loadWorkingKeyAndVerify(WorkingKeyType type, int mainKeyIndex, int index, byte[] key, byte[] checkValue) {
        // The slot is the key type's ordinal: PININPUT 0, MAC 1, DATAENCRYPT 2.
        if (!loadKey(type.ordinal(), key, checkValue)) throw new IllegalStateException("check value mismatch");
    }

    @Override
    public PinInputEvent startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType inputType, String account, int maxLength, byte[] padding, boolean enterEnabled, String amount, long timeout, TimeUnit unit) {
        return new PinInputEvent(bytes(pinBlock(account)));
    }

    @Override
    public byte[] calcMac(MacAlgorithm algorithm, WorkingKey key, byte[] data) {
        return mac(keys[MAC_KEY], data);
    }

    @Override
    public void initEmvModule(Context context) {
    }

    @Override
    public void setOnlinePinConfig(OnlinePinConfig config) {
    }

    @Override
    public EmvTransController getEmvTransController(EmvControllerListener listener) {
        return new EmvTransController(listener, new EmvTransInfo(card));
    }
}
