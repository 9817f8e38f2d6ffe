/*
 * Shows a full-screen consent screen whose product name, description and background come from the
 * launching intent's extras, with a privacy-policy link built from the device language. onCreate
 * applies GdprManager's orientation setting and then builds the views. initViews sets the content,
 * the backgrounds, the layout weights and the description text, wires the accept button to
 * AcceptClickListener and title touches to TouchCounter, and shows a demo label when debug mode is
 * on. In the description, the privacy wording becomes an anchor, and its URL spans are replaced
 * with PrivacyLinkSpan so that taps reach activity code. Back sends the task to the background
 * instead of finishing.
 */
package com.torletro.clgdpr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.gdpr.AcceptClickListener;
import app.gdpr.ColorResources;
import app.gdpr.DialogShowListener;
import app.gdpr.GdprManager;
import app.gdpr.IdResources;
import app.gdpr.LayoutResources;
import app.gdpr.DebugModeToggleListener;
import app.gdpr.PrivacyLinkSpan;
import app.gdpr.StringResources;
import app.gdpr.TouchCounter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class GDPRConfirmActivity extends AppCompatActivity {
    public FrameLayout progressHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyOrientation();
        initViews();
        // This must come after initViews, because the view exists only once setContentView has run
        // inside it.
        this.progressHolder = (FrameLayout)findViewById(IdResources.progress_holder);

    }
    /**
     * Landscape locks to sensor landscape, Auto follows the sensor, and any other value locks to
     * portrait.
     */
    public final void applyOrientation() {
        switch (GdprManager.getOrientation()) {
            case Landscape:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case Auto:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }
    /**
     * get the product name used in the privacy policy request
     */
    public final String getProductName() {
        // This is the same request-name extra that buildPrivacyUrl appends, and initViews compares
        // it against a fixed name.
        return getIntent().getExtras().getString("kDISPLAY_PRODUCT_NAME_FOR_REQUEST");
    }
    /**
     * get the privacy url
     */
    public final String buildPrivacyUrl() {
        Locale mLocale = Locale.getDefault();
        Bundle extras = getIntent().getExtras();
        // The LANGUAGE parameter comes from getLanguageCode. The Product parameter comes from the
        // extras, or from a fixed default name when the intent has no extras.
        if(extras != null) {
            return new String("https://www.vendor.example/prog/ap/privacy-redirect.jsp?LANGUAGE=" + getLanguageCode() + "&Product="
                    + extras.getString("kDISPLAY_PRODUCT_NAME_FOR_REQUEST"));
        }
        else {
            return new String("https://www.vendor.example/prog/ap/privacy-redirect.jsp?LANGUAGE=" + getLanguageCode() + "&Product=PowerDVD");
        }
    }
    /**
     * Turns the display rotation into an ActivityInfo orientation constant, using the current
     * width and height to tell portrait-natural devices from landscape-natural ones.
     */
    public final int getScreenOrientationCode() {
        final int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // The device's natural orientation is portrait when the screen is taller than wide
        // at 0 or 180 degrees, or wider than tall at 90 or 270 degrees
        if ((((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180))&& (height > width)) ||
                (((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) && (width > height))) {
            // For a portrait-natural device, rotation 0 is portrait, 90 is landscape, 180 is
            // reverse portrait and 270 is reverse landscape.
            switch(rotation) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        else{
            // Each rotation maps one quarter-turn over. A screen 1920 wide and 1080 high at
            // ROTATION_0 gives LANDSCAPE, and 1080 by 1920 at ROTATION_90 gives PORTRAIT. A square
            // screen always lands in this branch.
            switch(rotation) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }
    /**
     * On N and later this reads the first locale of the default list, and before N the default
     * Locale. Any language not listed below gives ENG.
     */
    public final String getLanguageCode() {
        String lang = null;
        String country = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) country = LocaleList.getDefault().get(0).getCountry();
        else country = Locale.getDefault().getCountry();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) lang = LocaleList.getDefault().get(0).getLanguage();
        else lang = Locale.getDefault().getLanguage();
        if (lang.equalsIgnoreCase("zh")) {
            // zh with country TW or HK gives CHT, and zh with any other country, such as CN or SG,
            // gives CHS.
            if (country.equalsIgnoreCase("TW") || country.equalsIgnoreCase("HK")) return "CHT";
            else return "CHS";
        }
        else if (lang.equalsIgnoreCase("ja")) return "JPN";
        else if (lang.equalsIgnoreCase("ko")) return "KOR";
        else if (lang.equalsIgnoreCase("de")) return "DEU";
        else if (lang.equalsIgnoreCase("es")) return "ESP";
        else if (lang.equalsIgnoreCase("fr")) return "FRA";
        else if (lang.equalsIgnoreCase("it")) return "ITA";
        else if (lang.equalsIgnoreCase("ru")) return "RUS";
        else return "ENG";
    }

    public final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = (cm != null) ? cm.getActiveNetworkInfo() : null;
        // Returns false when the connectivity service is unavailable or when there is no active
        // network.
        return activeNetwork != null && activeNetwork.isConnected();
    }
    /**
     * onOptionsItemSelected also calls this, so each call sets the content view again and
     * re-attaches all listeners.
     */
    public final void initViews() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutResources.activity_gdprconfirm);
        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Bundle extras = getIntent().getExtras();
        // Without extras, the title, the description and the background stay as the layout defines
        // them.
        if(extras != null) {
            final TextView titleView = (TextView) findViewById(IdResources.product_name);
            final TextView contentView = (TextView)findViewById(IdResources.product_description);

            titleView.setText(extras.getString("kDISPLAY_PRODUCT_NAME_FOR_DISPLAY")); //product name which user sees on the title text view
            contentView.setText(extras.getString("kDISPLAY_PRODUCT_DESCRIPTION"));
            // For one fixed product name under a Thai default language, the title shrinks to 95%
            // of its current size.
            if("PowerDirector Mobile for Android".equals(getProductName()) && Locale.getDefault().getLanguage().equals("th")) {
                scaleTextSizeReflectively(titleView, 0.95f);
            }
            RelativeLayout containerView = (RelativeLayout)findViewById(IdResources.gdpr_confirmation_container);

            // Landscape always takes the landscape background, Auto decides by the current screen
            // orientation, and any other setting takes the portrait background.
            switch (GdprManager.getOrientation()) {
                case Landscape: {
                    containerView.setBackgroundResource(extras.getInt("kDISPLAY_PRODUCT_BACKGROUND_RESOURCE_ID_LANDSCAPE"));
                }
                break;
                case Auto:{
                    // Auto uses the portrait background unless the screen is landscape or reverse
                    // landscape.
                    if(getScreenOrientationCode() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && getScreenOrientationCode() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                        containerView.setBackgroundResource(extras.getInt("kDISPLAY_PRODUCT_BACKGROUND_RESOURCE_ID_PORTRAIT"));
                    else
                        containerView.setBackgroundResource(extras.getInt("kDISPLAY_PRODUCT_BACKGROUND_RESOURCE_ID_LANDSCAPE"));
                }
                break;
                default: {
                    containerView.setBackgroundResource(extras.getInt("kDISPLAY_PRODUCT_BACKGROUND_RESOURCE_ID_PORTRAIT"));
                }
                break;
            }
        }
        // Runs whether or not extras exist.
        applyLayoutWeights();
        setDescriptionText();

        this.findViewById(IdResources.gdpr_accept_button).setOnClickListener(new AcceptClickListener(this));
        final View flagView = findViewById(IdResources.gdpr_demo_label);
        // The demo label shows when updateDebugMode returns true. INVISIBLE keeps the label's
        // layout space when it is hidden.
        if (GdprManager.updateDebugMode(this)) {

            flagView.setVisibility(View.VISIBLE);
        }
        else {
            flagView.setVisibility(View.INVISIBLE);
        }
        findViewById(IdResources.gdpr_confirmation_title).setOnTouchListener(new TouchCounter(this));
    }
    public final void setDescriptionText() {
        final TextView contentView = (TextView) findViewById(IdResources.gdpr_confirmation_description);
        final String privacyLink = buildPrivacyUrl();
        final String privacyWording = getString(StringResources.gdpr_privacy_policy);
        final String html = "<a href='" + privacyLink + "'>" + privacyWording + "</a>";

        Bundle extras = getIntent().getExtras();
        // A missing extras bundle and a missing kIS_FIRST_LAUNCH key both count as a first launch,
        // which picks the accept-to-continue message. False picks the policy-update message.
        final boolean result = extras == null || extras.getBoolean("kIS_FIRST_LAUNCH", true);
        String originText = result ? getString(StringResources.gdpr_accept_the_privacy_policy_to_continue) : getString(StringResources.gdpr_privacy_policy_update);
        // Every occurrence of the privacy wording becomes an anchor. If the chosen message lacks
        // the wording, no link appears.
        originText = originText.replace(privacyWording, html);

        setHtmlText(contentView, originText);
    }

    @Override
    public void onBackPressed() {
        // The activity stays alive and the whole task moves behind others, so back does not close
        // the screen.
        moveTaskToBack(true);
    }
    /**
     * Looks up setTextSize(int, float) by reflection and passes COMPLEX_UNIT_PX, so the size is in
     * pixels. Any reflection failure is printed and otherwise ignored.
     */
    public static void setTextSizeReflectively(Object view, float textSize) {
        if (view == null) return;
        try {
            Method method = view.getClass().getMethod( "setTextSize", new Class[] {Integer.TYPE, Float.TYPE} );
            if ( method != null ) method.invoke( view, new Object[] { TypedValue.COMPLEX_UNIT_PX, new Float( textSize ) } );
        } catch ( NoSuchMethodException e ) {
            System.out.println( e.toString() );
        } catch ( IllegalArgumentException e ) {
            System.out.println( e.toString() );
        } catch ( IllegalAccessException e ) {
            System.out.println( e.toString() );
        } catch ( InvocationTargetException e ) {
            System.out.println( e.toString() );
        }
    }
    /**
     * Reads the current size through getTextSize, multiplies it and sets it back in pixels. For
     * example, a scale of 0.95 turns 40px into 38px.
     */
    public static void scaleTextSizeReflectively(Object view, float scale) {
        if (view == null) return;
        try {
            Method method = view.getClass().getMethod( "getTextSize" );
            if ( method != null ) setTextSizeReflectively(view, scale * ((Float)method.invoke( view )).floatValue() );
        } catch ( NoSuchMethodException e ) {
            System.out.println( e.toString() );
        } catch ( IllegalArgumentException e ) {
            System.out.println( e.toString() );
        } catch ( IllegalAccessException e ) {
            System.out.println( e.toString() );
        } catch ( InvocationTargetException e ) {
            System.out.println( e.toString() );
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home rebuilds the views through initViews. Returning false reports the item as not
        // consumed.
        if (item.getItemId() == android.R.id.home) {
            Log.d("[onOptionsItemSelected]", "hide webView");
            initViews();
        }
        return false;
    }
    /**
     * Only in portrait or reverse portrait, this gives the top padding and the title container
     * zero height with a weight, so the weight alone sets their share of the parent LinearLayout.
     */
    public final void applyLayoutWeights() {
        if(getScreenOrientationCode() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE &&
                getScreenOrientationCode() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            RelativeLayout containerView = (RelativeLayout)findViewById(IdResources.top_padding);
            RelativeLayout titleView = (RelativeLayout)findViewById(IdResources.title_container);

            // Bottom gives 0.15 and 0.168, Top gives 0.08 and 0.238, and anything else gives 0.105
            // and 0.213. Each pair sums to 0.318, so only the split between padding and title
            // changes.
            switch(GdprManager.getPosition()) {
                case Bottom: {
                    containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0.15f));
                    titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0.168f));
                }
                break;
                case Top:
                {
                    containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0.08f));
                    titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0.238f));
                }
                break;
                default:
                {
                    containerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0.105f));
                    titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 0.213f));
                }
            }
        }
    }
    public final void showDebugDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog newDialog;

        // A non-cancelable dialog ignores back and outside taps, so only its button closes it.
        builder.setCancelable(false);
        // The message offers OFF when updateDebugMode returns true and ON otherwise.
        // DebugModeToggleListener acts when OK is pressed.
        builder.setMessage("Switch " + (GdprManager.updateDebugMode(this) ? "OFF" : "ON") + " Debug Mode")
                .setPositiveButton("OK", new DebugModeToggleListener(this));

        newDialog = builder.create();
        newDialog.setOnShowListener(new DialogShowListener(this));
        newDialog.show();
        // AlertDialog creates its buttons only during show(), so this lookup has to follow it.
        Button nbutton = newDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        int color = getResources().getColor(ColorResources.main_black);
        nbutton.setTextColor(color);
    }
    /**
     * Sets the given HTML text on the view, replacing each link span with a {@link PrivacyLinkSpan}.
     *
     * @param textView the view to show the text
     * @param text the HTML text
     */
    @SuppressWarnings("deprecation")
    public final void setHtmlText(TextView textView, String text) {
        CharSequence sequence = Html.fromHtml(text);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects every link span that Html.fromHtml produced over the whole text.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            replaceUrlSpan(strBuilder, span);
        }
        textView.setText(strBuilder);

        // LinkMovementMethod delivers taps to clickable spans. Without it the link is drawn but
        // does not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Puts a PrivacyLinkSpan on the same range with the same flags, then removes the URLSpan. The
     * new span receives the activity, not the span's URL.
     */
    public final void replaceUrlSpan(SpannableStringBuilder strBuilder, URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        PrivacyLinkSpan clickable = new PrivacyLinkSpan(this);
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

}
