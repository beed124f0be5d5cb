package app.billing;

import app.core.BaseActivity;

/**
 * Consent for analytics and adverts. The app names no consent SDK: its consent form is its own
 * and has no questions, so the form is done as soon as it is applied, and consent is then given.
 */
public class ConsentManager {
    /** Read through BaseActivity.isConsentGiven(); LoadingScreen waits for it before analytics. */
    public boolean consentGiven = false;

    public ConsentManager(BaseActivity activity) {
    }

    /**
     * Fetches the consent form; the empty form needs nothing fetched.
     */
    public void requestConsentForm() {
    }

    /**
     * Shows the form fetched by requestConsentForm. The empty form is done at once.
     */
    public void showConsentForm() {
        consentGiven = true;
    }
}
