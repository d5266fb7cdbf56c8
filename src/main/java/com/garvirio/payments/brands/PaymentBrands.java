package com.garvirio.payments.brands;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Payment brands offered at checkout,
 * for example "VISA", "MASTER", "PAYPAL".
 */
public class PaymentBrands {

    public static final Set<String> BRANDS = new LinkedHashSet<>();

    static {
        BRANDS.add("VISA");
        BRANDS.add("MASTER");
        BRANDS.add("PAYPAL");
        BRANDS.add("GOOGLEPAY");
        BRANDS.add("MADA");
    }
}
