/*
 * Thin subclass of WEBaseMarketPlat whose constructors pass their arguments straight to the base
 * class.
 */
package com.tq.we.lib;

import android.content.Context;

public class WEMarketPlat extends WEBaseMarketPlat {

    public WEMarketPlat(Context context, String plat) {
        super(context, plat);
    }
    public WEMarketPlat(String plat) {
        super(plat);
    }

}
