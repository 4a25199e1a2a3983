// Stand-in for IGAWorks' commerce SDK (an ad/analytics service, not rebuilt).
package com.igaworks.commerce;

import java.util.Arrays;

public class IgawCommerceProductCategoryModel {
    private final String[] categories;

    private IgawCommerceProductCategoryModel(String[] categories) {
        this.categories = categories;
    }

    public static IgawCommerceProductCategoryModel create(String... categories) {
        return new IgawCommerceProductCategoryModel(categories);
    }

    @Override
    public String toString() {
        return String.join(">", Arrays.asList(categories));
    }
}
