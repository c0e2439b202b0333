/*
 * Declares one injection method for each consent screen: the GDPR and PDPA fragments and the
 * country confirmation dialog, each taking the instance to fill.
 */
package consentdi;

import com.dorvodex.android.features.countryselector.presentation.CountryConfirmationDialog;
import com.dorvodex.android.features.privacy.gdpr.presentation.GdprFragment;
import com.dorvodex.android.features.privacy.pdpa.presentation.PdpaFragment;

/** Injects the consent dialogs; the fragment component extends it. */
public interface ConsentComponent {
    void injectGdprFragment(GdprFragment fragment);

    void injectPdpaFragment(PdpaFragment fragment);

    void injectCountryConfirmationDialog(CountryConfirmationDialog dialog);
}
