// Stand-in for IGAWorks' adbrix SDK (an ad/analytics service, not rebuilt): events go to
// IgawCommon.events.
package com.igaworks.adbrix;

import android.content.Context;

import com.igaworks.IgawCommon;
import com.igaworks.commerce.IgawCommerce;
import com.igaworks.commerce.IgawCommerceProductModel;

public class IgawAdbrix {

    public static void firstTimeExperience(String name) {
        IgawCommon.events.add("firstTimeExperience:" + name);
    }

    public static void retention(String name) {
        IgawCommon.events.add("retention:" + name);
    }

    /**
     * Only recorded in the event list, not sent to adbrix; the context goes unused.
     */
    public static void purchase(Context context, String orderId, IgawCommerceProductModel product, IgawCommerce.IgawPaymentMethod paymentMethod) {
        IgawCommon.events.add("purchase:" + orderId + ":" + product + ":" + paymentMethod);
    }
}
