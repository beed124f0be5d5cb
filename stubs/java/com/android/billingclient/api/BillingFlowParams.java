// Stand-in for the Google Play Billing library (not served by Maven Central): called members only.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static final class ProrationMode {
        public static final int IMMEDIATE_WITH_TIME_PRORATION = 1;
        public static final int IMMEDIATE_AND_CHARGE_PRORATED_PRICE = 2;
    }

    final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /**
         * Unlike the library, which keeps the old SKU, token and proration mode for a subscription
         * change, this stub drops them.
         */
        public Builder setOldSku(String oldSku, String purchaseToken) {
            return this;
        }

        public Builder setReplaceSkusProrationMode(int mode) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
