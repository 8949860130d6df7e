/*
 * Chained builder for a picker view. The constructor puts the context and listener into a private
 * options object created with argument 1. Each setter writes one option and returns this, and a()
 * hands those options to a new view.a_2.
 */
package com.bigkoo.pickerview.b;

import android.content.Context;
import android.support.annotation.ColorInt;

import com.bigkoo.pickerview.d.e;

public class a_2 {
    private com.bigkoo.pickerview.c.a_2 a = new com.bigkoo.pickerview.c.a_2(1);

    public a_2(Context context, e listener) {
        a.Q = context;
        a.a = listener;
    }

    public a_2 a(int textSize) {
        a.ab = textSize;
        return this;
    }

    public a_2 a(String textContentTitle) {
        this.a.T = textContentTitle;
        return this;
    }

    public a_2 a(boolean cyclic) {
        a.ah = cyclic;
        return this;
    }

    /**
     * The caller picks T at each call.
     */
    public <T> com.bigkoo.pickerview.view.a_2<T> a() {
        return new com.bigkoo.pickerview.view.a_2<T>(a);
    }

    public a_2 b( @ColorInt int dividerColor) {
        this.a.ae = dividerColor;
        return this;
    }

    public a_2 c(int textColorOut) {
        this.a.ad = textColorOut;
        return this;
    }
}
