/*
 * Frames the current wizard step, held in wizard_content, with Next and Previous buttons. A click
 * is forwarded to whichever child fragment occupies wizard_content at that moment. Through the
 * WizardStep methods, a step can relabel, restyle, enable or disable the buttons, and hide or show
 * the whole button bar. The button fields are set only after the base class inflates the layout in
 * onCreateView, so these methods must wait until then.
 */
package com.selneren.app.provisioning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * A parent fragment for wizard sequences.
 */
public abstract class BaseWizardContainerFragment extends BaseContainerFragment implements WizardStep,
        View.OnClickListener {

    private Button mBtnNext;
    private Button mBtnPrevious;

    @Override
    public void onClick(View v) {
        // The child in wizard_content at the time of the click must implement
        // OnWizardStepListener.
        OnWizardStepListener wizardStepListener = (OnWizardStepListener) getChildFragmentManager().findFragmentById(
                R.id.wizard_content);
        if (v.getId() == R.id.btnNext) {
            wizardStepListener.onNext();
        } else if (v.getId() == R.id.btnPrev) {
            wizardStepListener.onPrevious();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = super.onCreateView(inflater, container, savedInstanceState);
        mBtnNext = (Button) fragView.findViewById(R.id.btnNext);
        mBtnPrevious = (Button) fragView.findViewById(R.id.btnPrev);
        setWizardStepListeners(mBtnNext, mBtnPrevious);
        return fragView;
    }

    /**
     * The base onCreateView inflates this layout, so it must hold wizard_content, btnNext, btnPrev
     * and wizard_button_bar.
     */
    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.wizard_container_screen;
    }

    private void setWizardStepListeners(Button... btns) {
        for (Button b : btns) {
            b.setOnClickListener(this);
        }
    }

    @Override
    public void overrideNextButton(String text) {
        setButtonText(mBtnNext, text);
    }

    @Override
    public void overridePreviousButton(String text) {
        setButtonText(mBtnPrevious, text);
    }

    @Override
    public void overrideNextButtonBackground(int backgroundResourceId) {
        mBtnNext.setBackgroundResource(backgroundResourceId);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void overrideNextButtonAppearance(int colorResourceId) {
        // The value passed in is a color resource ID, which is resolved through the deprecated
        // Resources.getColor.
        mBtnNext.setTextColor(getResources().getColor(colorResourceId));
    }

    private void setButtonText(Button btn, String text) {
        btn.setText(text);
    }

    @Override
    public void setPreviousButtonEnabled(boolean enabled) {
        setButtonEnabled(mBtnPrevious, enabled);
    }

    @Override
    public void setNextButtonEnabled(boolean enabled) {
        setButtonEnabled(mBtnNext, enabled);
    }

    /**
     * A disabled button stays visible, dimmed to 40% opacity, but takes neither clicks nor focus.
     */
    private void setButtonEnabled(Button btn, boolean enabled) {
        btn.setClickable(enabled);
        btn.setFocusable(enabled);
        btn.setAlpha(enabled ? 1 : .4f);
    };

    @Override
    public void hideWizardButtonBar() {
        // getView() returns a view only between onCreateView and the view's destruction.
        getView().findViewById(R.id.wizard_button_bar).setVisibility(View.GONE);
    }

    @Override
    public void showWizardButtonBar() {
        getView().findViewById(R.id.wizard_button_bar).setVisibility(View.VISIBLE);
    }
}
