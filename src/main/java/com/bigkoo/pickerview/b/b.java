/*
 * Chained builder for a picker view. Options live in a private object created with argument 2, and
 * the constructor stores the context and listener there. Each setter writes fields and returns
 * this, and a() builds a view.b from those options.
 */
package com.bigkoo.pickerview.b;

import android.content.Context;

import com.bigkoo.pickerview.d.g;

import java.util.Calendar;

public class b {
    private com.bigkoo.pickerview.c.a_2 a = new com.bigkoo.pickerview.c.a_2(2);

    public b(Context context, g listener) {
        a.Q = context;
        a.b=listener;
    }

    public b a(String year, String month, String day,
               String hours, String minutes, String seconds) {
        a.B = year;
        a.C = month;
        a.D = day;
        a.E = hours;
        a.F = minutes;
        a.G = seconds;
        return this;
    }

    public b a(Calendar date) {
        a.u=date;
        return this;
    }

    public b a(boolean cyclic) {
        a.ah = cyclic;
        return this;
    }

    /**
     * The array is stored as given; its length and entries are not checked here.
     */
    public b a(boolean[] type) {
        a.t = type;
        return this;
    }

    public com.bigkoo.pickerview.view.b a() {
        return new com.bigkoo.pickerview.view.b(a);
    }

}
