package com.green.booster.utils;

import com.green.booster.netlib.AccelInit;

public class Rid {
    /**
     * The raw resource id of the route file of a country code (raw/route_&lt;code&gt;), 0 if none.
     */
    public static int rid(String name) {
        return AccelInit.getContext().getResources().getIdentifier("route_" + name, "raw",
                AccelInit.getContext().getPackageName());
    }
}
