/*
 * Inflates the consent layouts and checks that the numbers held in IdResources, LayoutResources
 * and StringResources resolve to the expected views and texts. The first test covers the views
 * each screen looks up and their widget types. The second checks that the prompt texts contain the
 * policy wording.
 */
package app.gdpr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConsentResourcesTest {

    /** The consent screen looks its views up by the numbers in IdResources, not through R. */
    @Test
    public void consentScreensFindTheirViewsByNumber() {
        Context context = RuntimeEnvironment.getApplication();
        // A null parent inflates the layout detached, which is enough for findViewById to search
        // it.
        View screen = LayoutInflater.from(context).inflate(LayoutResources.activity_gdprconfirm, null);
        int[] ids = {IdResources.progress_holder, IdResources.product_name, IdResources.product_description,
                IdResources.gdpr_accept_button, IdResources.gdpr_demo_label, IdResources.gdpr_confirmation_title};
        for (int id : ids) {
            // The id in hex is the failure message, so a view that is not found is named by its
            // number.
            assertNotNull(Integer.toHexString(id), screen.findViewById(id));
        }
        assertTrue(screen.findViewById(IdResources.gdpr_confirmation_container) instanceof RelativeLayout);
        assertTrue(screen.findViewById(IdResources.gdpr_confirmation_description) instanceof TextView);
        assertTrue(screen.findViewById(IdResources.top_padding) instanceof RelativeLayout);
        assertTrue(screen.findViewById(IdResources.title_container) instanceof RelativeLayout);

        // The policy page's layout is taken from R, but its progress view is still looked up by
        // the IdResources number.
        View policyPage = LayoutInflater.from(context).inflate(R.layout.activity_gdprweb, null);
        assertTrue(policyPage.findViewById(IdResources.progress_indicator) instanceof ProgressBar);
    }

    /** The consent text becomes a link by replacing the policy wording inside it. */
    @Test
    public void consentTextsHoldThePolicyWordingThatBecomesTheLink() {
        Context context = RuntimeEnvironment.getApplication();
        String wording = context.getString(StringResources.gdpr_privacy_policy);
        // Both the accept prompt and the update notice must hold the policy wording as an exact
        // substring of their text.
        assertTrue(context.getString(StringResources.gdpr_accept_the_privacy_policy_to_continue).contains(wording));
        assertTrue(context.getString(StringResources.gdpr_privacy_policy_update).contains(wording));
        // The loading text is only checked for being non-empty.
        assertTrue(context.getString(StringResources.gdpr_loading).length() > 0);
    }
}
