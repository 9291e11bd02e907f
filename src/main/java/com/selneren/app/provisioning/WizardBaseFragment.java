package com.selneren.app.provisioning;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The base class for all of the wizard fragments.
 */
public abstract class WizardBaseFragment extends Fragment implements OnWizardStepListener {

    private WizardStep mWizardStep;
    
    
    /**
     * Once true it is never reset: it is set on the first onResume, or at once when the fragment
     * is re-created from saved state.
     */
    protected boolean mWizardStepAlreadyVisited = false; 

    /**
     * Shows the next wizard step.
     */
    protected void showNextWizardStep(Fragment nextFragment) {
        // The back stack entry added here is what onPrevious pops, so both must use the same
        // fragment manager. The four animations are forward enter and exit, then back enter and
        // exit.
        FragmentManager fragManager = FragmentUtils.getParentFragmentManager(this);
        fragManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left,
                        R.anim.slide_in_from_left, R.anim.slide_out_to_right)
                .replace(R.id.wizard_content, nextFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here, so the button methods below only work after the fragment has been attached.
        mWizardStep = FragmentUtils.getParent(this, WizardStep.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( savedInstanceState != null ){
        	//There is some saved data and this fragment is being re-created.
        	mWizardStepAlreadyVisited = true; 
        }
    }
    
    @Override
    public void onResume(){
    	super.onResume(); 
    	mWizardStepAlreadyVisited = true; 
    }
    

    @Override
    public void onPrevious() {
        FragmentManager fragManager = FragmentUtils.getParentFragmentManager(this);
        // Runs the pop synchronously, undoing the replace made by showNextWizardStep.
        fragManager.popBackStackImmediate();
    }

    /**
     * Override the text of the Next button.
     */
    protected void overrideNextButton(String title) {
        mWizardStep.overrideNextButton(title);
    }

    /**
     * Override the text of the Previous button.
     */
    protected void overridePreviousButton(String title) {
        mWizardStep.overridePreviousButton(title);
    }

    /**
     * Override the background resource of the Next button.
     *
     * @param drawableResId The background drawable resource ID
     */
    protected void overrideNextButtonBackground(int drawableResId) {
        mWizardStep.overrideNextButtonBackground(drawableResId);
    }

    /**
     * Override the text appearance of the Next button.
     *
     * @param colorResId The color resource ID
     */
    protected void overrideNextButtonAppearance(int colorResId) {
        mWizardStep.overrideNextButtonAppearance(colorResId);
    }

    /**
     * Sets whether the Previous button is enabled.
     *
     * @param enabled Whether the button is enabled
     */
    protected void setPreviousButtonEnabled(boolean enabled) {
        mWizardStep.setPreviousButtonEnabled(enabled);
    }

    /**
     * Sets whether the Next button is enabled.
     *
     * @param enabled Whether the button is enabled
     */
    protected void setNextButtonEnabled(boolean enabled) {
        mWizardStep.setNextButtonEnabled(enabled);
    }

    /**
     * Hides the wizard button bar.
     */
    protected void hideWizardButtonBar() {
        mWizardStep.hideWizardButtonBar();
    }

    /**
     * Shows the wizard button bar.
     */
    protected void showWizardButtonBar() {
        mWizardStep.showWizardButtonBar();
    }

    /**
     * Reverts the Next button appearance back to defaults.
     */
    protected void revertNextButtonToDefault() {
        overrideNextButton(getString(R.string.next));
        overrideNextButtonBackground(R.drawable.selectable_item_background);
        overrideNextButtonAppearance(android.R.color.primary_text_light);
    }

    /**
     * Changes the appearance of the Next button to the Finish button style.
     */
    protected void overrideNextButtonAsFinish() {
        overrideNextButton(getString(R.string.finish));
        overrideNextButtonBackground(R.drawable.finish_background);
        overrideNextButtonAppearance(android.R.color.white);
    }
}
