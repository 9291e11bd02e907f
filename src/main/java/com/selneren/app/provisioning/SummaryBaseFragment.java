/*
 * Base for the wizard summary screens: a subclass supplies the adapter, which is built once in
 * onCreate and attached to the list in onViewCreated, and the next button is turned into a finish
 * button on every resume.
 */
package com.selneren.app.provisioning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public abstract class SummaryBaseFragment extends WizardBaseFragment {
	private SummaryAdapter mSummaryAdapter;
	private ListView mListViewSummary;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before any view exists, so the same adapter is attached again each time the view
		// is recreated.
		mSummaryAdapter = buildSummaryAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View fragView = inflater.inflate(R.layout.summary_screen, container, false);

		mListViewSummary = ((ListView) fragView.findViewById(android.R.id.list));

		return fragView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Depends on onCreateView having set mListViewSummary first.
		mListViewSummary.setAdapter(mSummaryAdapter);
		super.onViewCreated(view, savedInstanceState);
	}

	protected abstract SummaryAdapter buildSummaryAdapter();

	@Override
	public void onResume() {
		super.onResume();
		overrideNextButtonAsFinish();
	}
}
