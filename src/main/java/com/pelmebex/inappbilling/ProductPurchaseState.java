package com.pelmebex.inappbilling;

public class ProductPurchaseState {

    public static boolean m_productPurchaseState = false;

    /**
     * @return - true, if a purchase has been recorded, otherwise false.
     */

    public static boolean getPurchaseProductState(String url) {
        // The url argument is ignored; every caller gets the shared static flag.
        return m_productPurchaseState;
    }
}
