/*
 * Hosts the batch provisioning wizard: a single fragment slot plus a Next and Previous button bar.
 * Button clicks are routed to whichever fragment fills the slot, and fragments change the buttons
 * through the WizardStep methods. When the application reports batch provisioning already in
 * progress, the activity opens BatchProgressActivity and finishes instead of building the wizard.
 * It also holds the network warning dialog created by the access points step and dismisses it when
 * destroyed.
 */
package com.selneren.app.provisioning.batch;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.selneren.app.provisioning.BaseActivity;
import com.selneren.app.provisioning.OnWizardStepListener;
import com.selneren.app.provisioning.ProvisioningApplication;
import com.selneren.app.provisioning.R;
import com.selneren.app.provisioning.WizardStep;

public class BatchMainActivity extends BaseActivity implements WizardStep,
    View.OnClickListener {

  private Button mBtnNext;
  private Button mBtnPrevious;
  /**
   * Public so BatchAccessPointsFragment can store the warning dialog it builds.
   */
  public AlertDialog mNetworkInfoDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    /*
		 * If batch provisioning is in progress, we need to recreate the ongoing
		 * progress view.
		 */
    if (((ProvisioningApplication) getApplication())
        .isBatchProvisioningInProgress()) {
      // The progress screen replaces this one, and finish keeps the wizard off the back stack.
      startActivity(new Intent(this, BatchProgressActivity.class));
      finish();
    } else {
      requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
      setContentView(R.layout.wizard_container_screen);
      mBtnNext = (Button) findViewById(R.id.btnNext);
      mBtnPrevious = (Button) findViewById(R.id.btnPrev);
      setWizardStepListeners(mBtnNext, mBtnPrevious);
      // The first step is added only on first creation; after recreation the fragment manager
      // restores the current step.
      if (savedInstanceState == null)
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.wizard_content,
                BatchUnprovisionedDevicesFragment.newInstance()).commit();
    }
  }

  @Override
  public void onClick(View v) {
    // Each fragment placed in wizard_content must implement OnWizardStepListener, or this cast
    // fails.
    OnWizardStepListener wizardStepListener = (OnWizardStepListener) getSupportFragmentManager()
        .findFragmentById(R.id.wizard_content);
    if (v.getId() == R.id.btnNext)
      wizardStepListener.onNext();
    else if (v.getId() == R.id.btnPrev)
      wizardStepListener.onPrevious();
  }

  private void setWizardStepListeners(Button... btns) {
    for (Button b : btns)
      b.setOnClickListener(this);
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

  @Override
  public void overrideNextButtonAppearance(int colorResourceId) {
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
   * A disabled button stays visible at 40% opacity; setClickable(false) is what stops its clicks.
   */
  private void setButtonEnabled(Button btn, boolean enabled) {
    btn.setClickable(enabled);
    btn.setFocusable(enabled);
    btn.setAlpha(enabled ? 1f : .4f);
  }

  @Override
  public void hideWizardButtonBar() {
    findViewById(R.id.wizard_button_bar).setVisibility(View.GONE);
  }

  @Override
  public void showWizardButtonBar() {
    findViewById(R.id.wizard_button_bar).setVisibility(View.VISIBLE);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Dismissing here keeps the dialog from outliving the activity, and clearing the field drops
    // the reference.
    if (mNetworkInfoDialog != null) {
      mNetworkInfoDialog.dismiss();
      mNetworkInfoDialog = null;
    }

  }

}
