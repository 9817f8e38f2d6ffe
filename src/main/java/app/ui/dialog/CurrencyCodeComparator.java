/*
 * Comparator that sorts Currency objects by the natural string order of their currency codes, so
 * EUR sorts before USD.
 */
package app.ui.dialog;

import java.util.Comparator;
import java.util.Currency;

/**
 * Orders currencies by their currency code.
 */
public class CurrencyCodeComparator implements Comparator<Currency> {
    public final PriceUpdateTask owner;

    public CurrencyCodeComparator(PriceUpdateTask owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Currency lhs, Currency rhs) {
        return lhs.getCurrencyCode().compareTo(rhs.getCurrencyCode());
    }
}
