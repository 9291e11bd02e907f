package com.selneren.app.provisioning;

/**
 * Interface to be implemented by fragments that are navigated by the wizard's
 * "Next" and "Previous" buttons
 * 
 */
public interface OnWizardStepListener {

    /**
     * Invoked when "Next" button is clicked
     */
    public void onNext();

    /**
     * Invoked when "Previous" button is clicked
     */
    public void onPrevious();
}
