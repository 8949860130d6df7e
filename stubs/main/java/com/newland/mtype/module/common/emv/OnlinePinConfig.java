package com.newland.mtype.module.common.emv;

import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;

/** Stands in for the Newland SDK's online PIN settings; the stand-in PIN pad reads none of them. */
public class OnlinePinConfig {
    public void setWorkingKey(WorkingKey key) {}

    public void setPinManageType(PinManageType type) {}

    public void setPinPadding(byte[] padding) {}

    public void setDisplayContent(String content) {}

    public void setTimeout(int seconds) {}

    public void setInputMaxLen(int length) {}

    public void setEnterEnabled(boolean enabled) {}
}
