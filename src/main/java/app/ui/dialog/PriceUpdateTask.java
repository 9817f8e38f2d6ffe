/*
 * Fills the InterstitialTrialDialog's subscription buttons with per-month prices. run does nothing
 * while the fragment is detached. Otherwise it sets up the dialog content and maps currencies to
 * locales from every available locale. It then picks products for the left button and the action
 * view from the monthly, trial-eligible and free-trial flags. The yearly product, divided by 3,
 * always goes on the right button. Finally it posts PriceTextUpdater to restyle the texts.
 * formatPrice divides the product's c() value by one million and by the month count, then splices
 * the result into the b() price string.
 */
package app.ui.dialog;

import android.app.Activity;
import android.widget.TextView;

import app.iap.AppLogger;

import c.a.a.a.I;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.Currency;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PriceUpdateTask implements Runnable {
    public final InterstitialTrialDialog fragment;
    public SortedMap<Currency, Locale> currencySymbols;

    public PriceUpdateTask(InterstitialTrialDialog fragment) {
        this.fragment = fragment;
        // Keys are ordered by CurrencyCodeComparator; a TreeMap put on an existing key replaces
        // its value, so each currency keeps the last locale put for it.
        this.currencySymbols = new TreeMap(new CurrencyCodeComparator(this));
    }

    @Override
    public void run() {
        if (this.fragment.getActivity() != null) {
            InterstitialTrialDialog.setupContent(this.fragment);
            loadCurrencies();
            // The trial branch needs the free-trial flag plus either the monthly or the eligible
            // flag. If eligible, the monthly price goes on the left; otherwise the quarterly
            // product divided by 12 does. The else branch puts the monthly price on the left and
            // posts the quarterly product divided by 12 to the action view, if that view is a
            // TextView.
            if ((InterstitialTrialDialog.isWithMonthly(this.fragment) || InterstitialTrialDialog.isFreeTrialEligible(this.fragment)) && InterstitialTrialDialog.isFreeTrial(this.fragment)) {
                if (InterstitialTrialDialog.isFreeTrialEligible(this.fragment)) {
                    showPrice(InterstitialTrialDialog.getMonthlyPurchase(this.fragment), 1.0F, InterstitialTrialDialog.getLeftButton(this.fragment));
                } else {
                    showPrice(InterstitialTrialDialog.getQuarterlyPurchase(this.fragment), 12.0F, InterstitialTrialDialog.getLeftButton(this.fragment));
                }
            } else {
                showPrice(InterstitialTrialDialog.getMonthlyPurchase(this.fragment), 1.0F, InterstitialTrialDialog.getLeftButton(this.fragment));
                if (InterstitialTrialDialog.getActionView(this.fragment) instanceof TextView) {
                    postPrice(InterstitialTrialDialog.getQuarterlyPurchase(this.fragment), 12.0F, (TextView) InterstitialTrialDialog.getActionView(this.fragment));
                }
            }
            showPrice(InterstitialTrialDialog.getYearlyPurchase(this.fragment), 3.0F, InterstitialTrialDialog.getRightButton(this.fragment));
            postToUi();
            // The toast comes after the prices are set; both paths end the method here.
            if (!App.isNetworkAvailable()) {
                App.showShortToast(R.string.network_not_available);
                return;
            }
            return;
        }
    }

    public final void loadCurrencies() {
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                // Currency.getInstance throws for locales without a supported country, such as
                // language-only ones; those are skipped.
                this.currencySymbols.put(Currency.getInstance(locale), locale);
            } catch (Exception e) {
            }
        }
    }

    public final String formatPrice(I productInfo, float numMonth) {
        String currencySymbol;
        String priceText = productInfo.b();
        // c() is read as millionths: 4990000 becomes 4.99. Parsing through a String yields float
        // precision.
        float priceValue = Float.parseFloat(String.valueOf(productInfo.c())) / 1E06F;
        String priceFormat = "%.2f";
        try {
            String koreaSymbol = Currency.getInstance(Locale.KOREA).getSymbol();
            String japanSymbol = Currency.getInstance(Locale.JAPAN).getSymbol();
            String indonesiaSymbol = Currency.getInstance(new Locale("id", "ID")).getSymbol();
            String indiaSymbol = Currency.getInstance(new Locale("hi", "IN")).getSymbol();
            // The symbol is rendered for the locale mapped to the product's currency code d(). Any
            // exception in this block is logged, and the two-decimal format is kept.
            currencySymbol = Currency.getInstance(productInfo.d()).getSymbol(this.currencySymbols.get(Currency.getInstance(productInfo.d())));
            // These currencies are shown without decimals
            if (currencySymbol != null && (currencySymbol.equals(koreaSymbol) || currencySymbol.equals(japanSymbol) || currencySymbol.equals(indonesiaSymbol) || "Rp".equals(currencySymbol) || currencySymbol.equals(indiaSymbol))) {
                // Example: a 59000 price divided by 12 is 4916.67, which is shown as "4917".
                priceFormat = "%.0f";
            }
        } catch (Exception e) {
            AppLogger.logError(e);
        }
        // Formatted with the device's default locale, so 4.99 can come out as "4.99" or "4,99".
        String calculatePrice = String.format(Locale.getDefault(), priceFormat, new Object[]{Float.valueOf(priceValue / numMonth)});
        // Matches the first number in the store string, with thousands groups split by '.', ',' or
        // whitespace and an optional two-digit fraction. Example: in "$59.99" with numMonth 12,
        // "59.99" is matched and replaced by "5.00", giving "$5.00".
        Matcher priceMatcher = Pattern.compile("\\d{1,3}(?:[.,\\s]\\d{3})*(?:[.,\\s]\\d{2})?").matcher(priceText);
        if (priceMatcher.find()) {
            return priceText.replace(priceMatcher.group(), calculatePrice);
        }
        // Fallback when b() holds no number: the currency symbol followed by the computed value.
        return Currency.getInstance(productInfo.d()).getSymbol(this.currencySymbols.get(Currency.getInstance(productInfo.d()))) + calculatePrice;
    }

    /**
     * Writes the three-line text that applySpans expects: plan label, price, per-month suffix. The
     * label is monthly for 1, quarterly for 3, and yearly for any other count, including 12.
     */
    public final void showPrice(I productInfo, float numMonth, TextView destView) {
        if (this.fragment.getActivity() != null) {
            if (productInfo != null) {
                String priceValue = formatPrice(productInfo, numMonth);
                String optDisplay = numMonth == 1.0F ? App.getStringRes(R.string.subscribe_monthly) : numMonth == 3.0F ? App.getStringRes(R.string.subscribe_quarterly) : App.getStringRes(R.string.subscribe_yearly);
                destView.setText(optDisplay + "\n" + priceValue + "\n" + this.fragment.getString(R.string.subscribe_month));
            }
        }
    }

    /**
     * Builds the same label and price as showPrice, but hands them with the view's current text
     * size to a SubscribeTextRunnable on the UI thread instead of setting the text here.
     */
    public final void postPrice(I productInfo, float numMonth, TextView destView) {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            if (productInfo != null) {
                String priceValue = formatPrice(productInfo, numMonth);
                String optDisplay = numMonth == 1.0F ? App.getStringRes(R.string.subscribe_monthly) : numMonth == 3.0F ? App.getStringRes(R.string.subscribe_quarterly) : App.getStringRes(R.string.subscribe_yearly);
                activity.runOnUiThread(new SubscribeTextRunnable(this, optDisplay, destView.getTextSize(), priceValue, destView));
            }
        }
    }

    public final void postToUi() {
        Activity activity = this.fragment.getActivity();
        if (activity != null) {
            // Posted after the showPrice calls in run, so the updater reads buttons that already
            // hold their price texts.
            activity.runOnUiThread(new PriceTextUpdater(this));
        }
    }
}
