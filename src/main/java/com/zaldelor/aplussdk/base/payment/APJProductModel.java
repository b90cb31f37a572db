/*
 * Flattens a Google Play Billing ProductDetails into plain fields the SDK can hand to the game,
 * taking one price from either the one-time offer or the first subscription offer. Prices are
 * converted from micros to whole currency units once, at construction. The setters let callers
 * overwrite any field afterwards.
 */
package com.zaldelor.aplussdk.base.payment;

import com.android.billingclient.api.ProductDetails;

/** @noinspection unused*/
public class APJProductModel {
    private String productId;
    private String name;
    private double priceAmountMicros;
    private String priceCurrencyCode;
    private String formattedPrice;
    private String descriptionString;

    /**
     * One-time offer details take precedence. When both offer kinds are null, or the subscription
     * branch throws, the price fields keep their defaults of 0.0 and null, while id, name and
     * description are still set.
     */
    public APJProductModel(ProductDetails productDetails) {
        this.productId = productDetails.getProductId();
        this.name = productDetails.getName();
        this.descriptionString = productDetails.getDescription();
        if (productDetails.getOneTimePurchaseOfferDetails() != null) {
            // Despite the field name, the value is stored in whole currency units. For example,
            // 1,990,000 micros / 1000000D gives 1.99.
            this.priceAmountMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000D;
            this.priceCurrencyCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
            this.formattedPrice = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
        } else if (productDetails.getSubscriptionOfferDetails() != null) {
            try {
                // Only the first subscription offer is read. With two or more pricing phases the
                // phase at index 1 is used, otherwise index 0, so a three-phase list yields its
                // second phase, not its last.
                int index = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().size() > 1 ? 1 : 0;
                ProductDetails.PricingPhase pricingPhase = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(index);
                // This is the same micros conversion as the one-time branch: 4,990,000 becomes
                // 4.99.
                this.priceAmountMicros = pricingPhase.getPriceAmountMicros() / 1000000D;
                this.priceCurrencyCode = pricingPhase.getPriceCurrencyCode();
                this.formattedPrice = pricingPhase.getFormattedPrice();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(double priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public void setFormattedPrice(String formattedPrice) {
        this.formattedPrice = formattedPrice;
    }

    public String getDescriptionString() {
        return descriptionString;
    }

    public void setDescriptionString(String descriptionString) {
        this.descriptionString = descriptionString;
    }
}
