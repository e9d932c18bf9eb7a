/*
 * Declares a static hook taking a purchase listener and a purchase wrapper; its body is empty, so
 * calling it has no effect.
 */
package app.billing;

public abstract class PurchaseNotifier {

    public static void dispatchPurchase(BillingManager.PurchaseListener l, PurchaseWrapper purchase) {

    }


}
