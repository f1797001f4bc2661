/*
 * Checks that getPurchaseProductState answers with the static m_productPurchaseState flag, which
 * is false by default, and resets the flag in finally so later tests see false.
 */
package com.pelmebex.inappbilling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProductPurchaseStateTest
{
    @Test
    public void answersTheRecordedPurchaseFlag()
    {
        assertFalse(ProductPurchaseState.getPurchaseProductState("product"));
        ProductPurchaseState.m_productPurchaseState = true;
        try
        {
            assertTrue(ProductPurchaseState.getPurchaseProductState("product"));
        }
        finally
        {
            ProductPurchaseState.m_productPurchaseState = false;
        }
    }
}
