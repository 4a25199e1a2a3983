// Stand-in for IGAWorks' commerce SDK (an ad/analytics service, not rebuilt).
package com.igaworks.commerce;

public class IgawCommerce {
    public enum IgawPaymentMethod {
        MobilePayment
    }
}
