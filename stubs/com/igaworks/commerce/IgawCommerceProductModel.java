// Stand-in for IGAWorks' commerce SDK (an ad/analytics service, not rebuilt): a product bought.
package com.igaworks.commerce;

import java.util.Map;

public class IgawCommerceProductModel {
    private final String text;

    private IgawCommerceProductModel(String text) {
        this.text = text;
    }

    /**
     * extraAttrs is ignored here, unlike adbrix's model, which keeps the extra attributes.
     */
    public static IgawCommerceProductModel create(String productId, String productName, double price, double discount,
                                                  int quantity, String currency, IgawCommerceProductCategoryModel category,
                                                  Map<String, String> extraAttrs) {
        return new IgawCommerceProductModel(productId + "/" + productName + "/" + price + "/" + discount + "/"
                + quantity + "/" + currency + "/" + category);
    }

    @Override
    public String toString() {
        return text;
    }
}
