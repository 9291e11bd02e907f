/*
 * Shows each SummaryItem as a row with a label and a value, and puts a placeholder string in place
 * of an empty or null value. Row views are reused through a ViewHolder kept in the view tag.
 */
package com.selneren.app.provisioning;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class SummaryAdapter extends ArrayAdapter<SummaryItem> {
	public SummaryAdapter(Context context, List<SummaryItem> objects) {
		super(context, R.layout.summary_row_item_normal, android.R.id.text1, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rootView = convertView;

		// If the view can't be reused, inflate a new one
		if (rootView == null) {
			rootView = LayoutInflater.from(getContext()).inflate(R.layout.summary_row_item, parent,
					false);

			holder = new ViewHolder();
			holder.tvLabel = (TextView) rootView.findViewById(android.R.id.text1);
			holder.tvValue = (TextView) rootView.findViewById(android.R.id.text2);
			rootView.setTag(holder);
		} else {
			holder = (ViewHolder) rootView.getTag();
		}

		final SummaryItem summaryItem = getItem(position);
		String value = summaryItem.value;

		// TextUtils.isEmpty treats both null and "" as empty.
		if (TextUtils.isEmpty(value)) {
			value = getContext().getString(R.string.summary_empty);
		}

		holder.tvLabel.setText(summaryItem.label);
		holder.tvValue.setText(value);

		return rootView;
	}

	private static class ViewHolder {
		private TextView tvLabel;
		private TextView tvValue;
	}
}
