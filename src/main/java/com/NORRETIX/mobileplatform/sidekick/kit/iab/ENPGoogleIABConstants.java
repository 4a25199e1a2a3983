package com.NORRETIX.mobileplatform.sidekick.kit.iab;

/**
 * Values for the "excute" extra that select the request ENPGoogleIAB runs once billing is
 * initialized; each constant must match one of its cases.
 */
public class ENPGoogleIABConstants {

    public static final String excuteProductPurchase = "PurchaseProduct";
    public static final String excuteProductConsume = "PurchaseConsume";
    public static final String excuteLoadOwnedPurchaseFromGoogle = "LoadOwnedPurchaseFromGoogle";
    public static final String excuteGetListOwnedProducts = "GetListOwnedProducts";
    public static final String excuteGetPurchaseListingDetails = "GetPurchaseListingDetails";
    public static final String excuteGetProductListingDetails = "GetProductListingDetails";
}
