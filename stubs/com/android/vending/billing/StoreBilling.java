// Stand-in for the app store's in-app billing, which is neither served nor reachable here. It takes
// no payment: every purchase answers RESULT_UNPAID. Only a test's own call to setPaidForTest can make
// it answer RESULT_OK; nothing in the app calls that hook.
package com.android.vending.billing;

import android.app.Activity;

public final class StoreBilling {

    public static final int RESULT_OK = 0;
    public static final int RESULT_UNPAID = 1;

    private static boolean paidForTest;

    private StoreBilling() {
    }

    /** Test hook: makes the following purchases answer paid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Asks the store to buy sku for the user of activity; answers RESULT_OK only when it was paid. */
    public static int purchase(Activity activity, String sku) {
        return paidForTest ? RESULT_OK : RESULT_UNPAID;
    }
}
