package com.newland.mtype.module.common.emv;

import android.content.Context;

/** Stands in for the Newland SDK's EMV module. */
public interface EmvModule {
    void initEmvModule(Context context);

    void setOnlinePinConfig(OnlinePinConfig config);

    EmvTransController getEmvTransController(EmvControllerListener listener);
}
