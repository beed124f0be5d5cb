/*
 * Connects to the Google Play billing library, restores and processes subscription and credit
 * purchases, and starts purchase, upgrade and downgrade flows, reporting results to the hosting
 * BaseActivity. Purchases arrive through two paths: onPurchasesUpdated after a billing flow, or
 * the restore methods once a connection is set up. Both paths feed processPurchases, which checks
 * each purchase with ServerClient, asks for acknowledgement of new ones and updates the activity
 * directly for ones already acknowledged. processPurchases records a token and SKU in shared
 * fields, which the acknowledge callback and the upgrade and downgrade flows read later. The
 * launch methods do not connect the client, so a restore method must have connected it first.
 */
package app.billing;

import app.core.BaseActivity;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    
    private BaseActivity view;
    private BillingClient billingClient;    
    /**
     * Token of the purchase that most recently reached the end of the processPurchases loop body;
     * it stays null until then and is passed as the old subscription token when upgrading or
     * downgrading.
     */
    private String purchaseToken;
    /**
     * SKU recorded alongside purchaseToken; the acknowledge callback reads it to decide which
     * grant to apply.
     */
    private String lastSku;
    /**
     * Copied into the settings status flag by applyPurchaseState; when true that method resumes
     * playback unconditionally.
     */
    private boolean forceRefresh = false;
    /**
     * Set once a restore has run its query, so callers can poll whether purchase state is known;
     * restorePurchases sets it only on an OK setup, restorePurchasesSafely sets it on any setup
     * result.
     */
    public boolean queried = false;
    /**
     * Acknowledgement completes asynchronously, after the processPurchases loop has moved on, so
     * this reads whatever lastSku the loop recorded last rather than a SKU tied to the
     * acknowledged purchase. Monthly sets limit 0, annual sets limit 1, the credits SKU adds 100
     * credits, and a null lastSku grants nothing but still shows the toast.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                view.updateUi(true);
                if (lastSku != null) {
                    if (lastSku.equals("evp_recorder_monthly_subscription")) {
                        view.setLimit(0);
                    } else if (lastSku.equals("evp_recorder_annual_subscription")) {
                        view.setLimit(1);
                    } else if (lastSku.equals("evp_recorder_100_credits")) {
                        view.addCredits(100);
                    }
                }
                view.showToast("Subscription Purchased");
            }
        }
    };
    public BillingManager(BaseActivity view) { 
        
        this.view = view;        
        // Pending purchases must be enabled on the builder before build, and registering this
        // object as listener routes every billing flow result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(view).enablePendingPurchases().setListener(this).build();        
        
    }
    
    /**
     * The purchase counts as valid only when the server check returns true; the check is called
     * once per purchase as processPurchases visits it.
     */
    private boolean isValidPurchase(Purchase purchase){
        
        return ServerClient.verifySubscription(purchase);
    }
    
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        
        // A null list with OK is treated like an error and reaches the final branch, which shows
        // the debug message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            
            processPurchases(purchases);
            
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            
            // When the item is already owned, the flow returns no purchases, so current
            // subscriptions are read synchronously from the client's cache and processed instead.
            Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            List<Purchase> currentPurchases = queryPurchases.getPurchasesList();
            if(currentPurchases != null) {
                processPurchases(currentPurchases);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            view.showToast("Purchase Canceled");
        } else {
            view.showToast("Error " + billingResult.getDebugMessage());
        }
    }
    
    /**
     * Opens a fresh connection and, on OK, reprocesses owned subscriptions; an empty or null list
     * marks the UI as not subscribed. Disconnects are ignored, so nothing reconnects
     * automatically.
     */
    public void restorePurchases(){
        
        // Start the setup of billing.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }
            
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    List<Purchase> currentPurchases = queryPurchases.getPurchasesList();
                    if (currentPurchases != null && currentPurchases.size() > 0) {
                        processPurchases(currentPurchases);
                    }
                    else{
                        view.updateUi(false);
                    }
                    // Reached only on an OK setup; a failed setup leaves queried false.
                    queried =true;
                }
            }
        });
    }
    /**
     * Same as restorePurchases, but any exception thrown while querying or processing is
     * swallowed, and queried is set whether setup succeeded or not.
     */
    public void restorePurchasesSafely(){
        
        // Start the setup of billing.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
            }
            
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                try {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        
                        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        List<Purchase> currentPurchases = queryPurchases.getPurchasesList();
                        if (currentPurchases != null && currentPurchases.size() > 0) {
                            processPurchases(currentPurchases);
                        } else {
                            view.updateUi(false);
                        }
                    }
                }
                catch(Exception ex){
                }
                queried = true;
            }
        });
    }
    
    /**
     * Walks the purchases in order; an invalid purchase shows an error and stops the loop, so
     * purchases after it are not processed. Only subscription and credit purchases that pass
     * validation reach the lines that record purchaseToken and lastSku.
     */
    void processPurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // For each purchase, we will check the SKU.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // A purchased item whose SKU is neither subscription SKU is skipped by the
                // continue below without recording its token.
                if (purchase.getSku().equals("evp_recorder_monthly_subscription") ||
                        purchase.getSku().equals("evp_recorder_annual_subscription")) {
                    if (isValidPurchase(purchase)) {
                        // An unacknowledged purchase gets its grant from acknowledgeListener after
                        // acknowledgement; an acknowledged one, as on a restore, is granted here
                        // directly.
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                            billingClient.acknowledgePurchase(params, acknowledgeListener);
                        } else {
                            // For example, a restored acknowledged annual purchase calls
                            // updateUi(true) then setLimit(1).
                            view.updateUi(true);
                            if (purchase.getSku().equals("evp_recorder_monthly_subscription")) {                                
                                view.setLimit(0);
                            } else if (purchase.getSku().equals("evp_recorder_annual_subscription")) {
                                view.setLimit(1);
                            }
                        }
                    } else {
                        view.showToast("Error : invalid Purchase");
                        // Ends processing of the whole list, not just this purchase.
                        break;
                    }                    
                    
                } else {
                    continue;
                }
            } else if (purchase.getSku().equals("evp_recorder_100_credits")) {
                // This branch runs only when the PURCHASED check above failed, for the credits
                // SKU; it validates and acknowledges like the subscription path, and
                // already-acknowledged credits add 100 directly.
                if (isValidPurchase(purchase)) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        billingClient.acknowledgePurchase(params, acknowledgeListener);
                    } else if (purchase.getSku().equals("evp_recorder_100_credits")) {
                        view.addCredits(100);
                    }
                } else {
                    view.showToast("Error : invalid Purchase");
                    break;
                }                                        
            } else {
                // Pending or unspecified subscription purchases mark the UI as not subscribed;
                // other SKUs in these states are ignored silently.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    if (purchase.getSku().equals("evp_recorder_monthly_subscription") ||
                            purchase.getSku().equals("evp_recorder_annual_subscription")) {
                        view.updateUi(false);
                        view.showToast("Subscription is Pending. Please complete Transaction");
                    }
                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    if (purchase.getSku().equals("evp_recorder_monthly_subscription") ||
                            purchase.getSku().equals("evp_recorder_annual_subscription")) {
                        view.updateUi(false);
                        view.showToast("Subscription Status Unknown");
                    }
                }
                // Skips the token bookkeeping below, so these purchases never become the old SKU
                // for an upgrade or downgrade.
                continue;
            }
            purchaseToken = purchase.getPurchaseToken();
            lastSku = purchase.getSku();                        
        }        
    }    
    public void setForceRefresh(boolean force){
        
        this.forceRefresh = force;
    }
    /**
     * Persists forceRefresh as the status flag first, then decides playback. With force on,
     * playback resumes and all sensors are registered. Otherwise playback resumes only with ad
     * removal enabled and a positive credit count, e.g. ad removal on with 0 credits pauses.
     */
    public void applyPurchaseState(){
               
        view.getSettings().setStatusFlag(forceRefresh);
        
        if (forceRefresh) {
            
            view.getPlayback().resume();
            view.registerAllSensors();
            return;
        }
        
        if (view.getSettings().isAdRemovalEnabled() && view.getSettings().getCredits() > 0) {
            
            view.getPlayback().resume();
        } else {
            
            view.getPlayback().pause();
        }
    }
    /**
     * Looks up details for the monthly subscription and launches the flow with the first result;
     * an empty list launches nothing and the response code is not checked.
     */
    public void launchMonthlyPurchase() {
        
        List<String> skuList = new ArrayList<> ();
        skuList.add("evp_recorder_monthly_subscription");
        
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList.size() > 0) {
                            
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                            billingClient.launchBillingFlow(view, flowParams);
                        }
                    }
                });
        
    }
    
    /**
     * Replaces the annual subscription with the monthly one using the token recorded by
     * processPurchases, so that method must have processed the annual purchase beforehand.
     */
    public void launchDowngradeToMonthly() {
        
        List<String> skuList = new ArrayList<> ();
        skuList.add("evp_recorder_monthly_subscription");
        
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList.size() > 0) {
                            
                            // Immediate-with-time proration switches plans at once and credits the
                            // unused annual time toward the new plan.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setOldSku("evp_recorder_annual_subscription",
                                            purchaseToken)
                                    .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            billingClient
                                    .launchBillingFlow(view, flowParams);
                        }
                    }
                });
    }
    public void launchAnnualPurchase() {
        
        List<String> skuList = new ArrayList<> ();
        skuList.add("evp_recorder_annual_subscription");
        
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList.size() > 0) {
                            
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                            billingClient.launchBillingFlow(view, flowParams);
                        }
                    }
                });
    }
    /**
     * Mirror of launchDowngradeToMonthly: replaces the monthly subscription identified by
     * purchaseToken with the annual one.
     */
    public void launchUpgradeToAnnual() {
        
        List<String> skuList = new ArrayList<> ();
        skuList.add("evp_recorder_annual_subscription");
        
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList.size() > 0) {
                            
                            // Immediate-and-charge-prorated-price switches at once and charges the
                            // price difference for the rest of the current period.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setOldSku("evp_recorder_monthly_subscription",
                                            purchaseToken)
                                    .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_AND_CHARGE_PRORATED_PRICE)
                                    .setSkuDetails(skuDetailsList.get(0))
                                    .build();
                            billingClient
                                    .launchBillingFlow(view, flowParams);
                        }
                    }
                });
    }
}
