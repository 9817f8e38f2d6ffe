/*
 * Holds the result of billing queries as four sku-keyed maps: owned purchases and sku details,
 * each split into in-app and subscription. BillingHelper.queryPurchases fills the purchase maps
 * after signature checks, and querySkuDetails reads the owned sku lists to decide which details to
 * request. Lookups search in-app before subscriptions, and list getters return fresh ArrayLists
 * built from the map values, so changing a returned list leaves the maps unchanged.
 */
package app.billing.iab;

import c.a.a.a.F;
import c.a.a.a.I;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    /**
     * Detail maps are keyed by e() of each entry and purchase maps by f(); putting an entry with
     * an existing key replaces the old one.
     */
    public Map<String, I> subsSkus;

    public Map<String, I> inappSkus;

    public Map<String, F> inappPurchases;

    public Map<String, F> subsPurchases;

    public Inventory() {
        this.inappPurchases = new HashMap<>();
        this.subsPurchases = new HashMap<>();
        this.inappSkus = new HashMap<>();
        this.subsSkus = new HashMap<>();
    }

    /**
     * In-app is searched first, so a sku present in both purchase maps returns the in-app entry;
     * an unknown sku gives null.
     */
    public F getPurchase(final String sku) {
        if(this.inappPurchases.containsKey(sku))
            return this.inappPurchases.get(sku);
        if(this.subsPurchases.containsKey(sku))
            return this.subsPurchases.get(sku);
        return null;
    }
    public I getSkuDetails(final String sku) {
        if(this.inappSkus.containsKey(sku))
            return this.inappSkus.get(sku);
        if(this.subsSkus.containsKey(sku))
            return this.subsSkus.get(sku);
        return null;
    }

    public List<I> getAllInappDetails() {
        return new ArrayList(this.inappSkus.values());
    }

    public boolean hasPurchase(String sku) {
        return this.inappPurchases.containsKey(sku) || this.subsPurchases.containsKey(sku);
    }

    public List<F> getSubsPurchases() {
        return new ArrayList(this.subsPurchases.values());
    }

    public List<I> getSubsDetails() {
        return new ArrayList(this.subsSkus.values());
    }

    /**
     * Lists skus of owned subscription purchases in no set order; querySkuDetails uses it to pick
     * which details to request.
     */
    public List<String> getSubsSkuList() {
        final List<String> skuList = new ArrayList<>();
        for(F purchase : subsPurchases.values())
            skuList.add(purchase.f());
        return skuList;
    }

    public void addSubsPurchases(List<F> purchaseList) {
        for(F purchase : purchaseList)
            addSubsPurchase(purchase);
    }

    public void addSubsDetails(List<I> skuDetails) {
        for(I details : skuDetails)
            addSubsDetail(details);
    }

    /**
     * Looks at purchases and details alike; a sku found in neither type throws
     * InvalidParameterException instead of returning null, unlike getPurchase.
     */
    public String getSkuType(String sku) {
        if(inappPurchases.containsKey(sku) || inappSkus.containsKey(sku))
            return BillingHelper.IN_APP_KEY;
        else if(subsPurchases.containsKey(sku) || subsSkus.containsKey(sku))
            return BillingHelper.IN_APP_SUB_KEY;
        else
            throw new InvalidParameterException("Invalid sku: " + sku);
    }

    public List<String> getInappSkuList() {
        final List<String> skuList = new ArrayList<>();
        for(final F purchase : inappPurchases.values())
            skuList.add(purchase.f());
        return skuList;
    }

    /**
     * In-app purchases come before subscription purchases in the returned list.
     */
    public List<F> getAllPurchases() {
        final List<F> purchaseList = new ArrayList<>(inappPurchases.values());
        purchaseList.addAll(subsPurchases.values());
        return purchaseList;
    }

    public List<F> getInappPurchases() {
        return new ArrayList<>(inappPurchases.values());
    }

    public void addInappDetails(final List<I> skuDetails) {
        for(final I details : skuDetails)
            addInappDetail(details);
    }

    public void addInappPurchases(final List<F> purchaseList) {
        for(final F purchase : purchaseList)
            addInappPurchase(purchase);
    }

    public void addSubsDetail(final I skuDetail) {
        subsSkus.put(skuDetail.e(), skuDetail);
    }

    public void addInappDetail(final I skuDetail) {
        inappSkus.put(skuDetail.e(), skuDetail);
    }

    public void addSubsPurchase(final F purchase) {
        subsPurchases.put(purchase.f(), purchase);
    }

    public void addInappPurchase(final F purchase) {
        inappPurchases.put(purchase.f(), purchase);
    }
}
