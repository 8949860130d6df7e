// Stand-in for the liveness SDK's configuration reader (com.livedetect.data.XmlParserHelper).
package com.livedetect.data;

import android.content.Context;

/** No configuration file is shipped: ValueUtils keeps its defaults. */
public final class XmlParserHelper {

    private static final XmlParserHelper instance = new XmlParserHelper();

    private XmlParserHelper() {
    }

    public static XmlParserHelper getInstance() {
        return instance;
    }

    public void getConfigData(Context context, String fileName) {
    }
}
