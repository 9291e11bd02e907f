package com.selneren.app.provisioning;

/**
 * The interface through which wizard fragments control the text, appearance and visibility
 * of the wizard buttons.
 */
public interface WizardStep {

    /**
     * Override the text of the Next button.
     */
    public void overrideNextButton(String title);

    /**
     * Override the text of the Previous button.
     */
    public void overridePreviousButton(String title);

    /**
     * Override the background resource of the Next button.
     *
     * @param drawableResId The background drawable resource ID
     */
    public void overrideNextButtonBackground(int drawableResId);

    /**
     * Override the text appearance of the Next button.
     *
     * @param colorResId The color resource ID
     */
    public void overrideNextButtonAppearance(int colorResId);

    /**
     * Sets whether the Previous button is enabled.
     *
     * @param enabled Whether the button is enabled
     */
    public void setPreviousButtonEnabled(boolean enabled);

    /**
     * Sets whether the Next button is enabled.
     *
     * @param enabled Whether the button is enabled
     */
    public void setNextButtonEnabled(boolean enabled);

    /**
     * Hides the wizard button bar.
     */
    public void hideWizardButtonBar();

    /**
     * Shows the wizard button bar.
     */
    public void showWizardButtonBar();
}
