/*
 * Renders one list row per ProvisioningProgress, showing the device SSID and an animated status
 * text. The status's ProvisioningStatus decides the text colour, the row alpha and which progress
 * or complete icon shows. The constructor resolves a display string for each status once from
 * resources, and getView reuses recycled rows through a ViewHolder kept in the row tag. The lookup
 * methods let callers find and change an item by SSID. Because updateItem changes the shared item
 * in place, the new status appears only when that row is drawn again.
 */
package com.selneren.app.provisioning.batch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.selneren.app.provisioning.R;

import java.util.HashMap;
import java.util.Map;

public class BatchProgressAdapter extends ArrayAdapter<ProvisioningProgress> {

    /**
     * Filled once in the constructor from string resources and read by getView for the status
     * text; a get for any status not put here returns null.
     */
    private final Map<ProvisioningStatus, String> PROGRESS_MESSAGE_MAP = new HashMap<>(
            ProvisioningStatus.values().length);

    /**
     * ArrayAdapter wraps the array in a fixed-size list, so items are changed in place rather than
     * added or removed; context must resolve the strings below when the adapter is built.
     */
    public BatchProgressAdapter(Context context, int textViewResourceId,
            ProvisioningProgress[] objects) {
        super(context, textViewResourceId, objects);

        PROGRESS_MESSAGE_MAP.put(ProvisioningStatus.NOT_ATTEMPTED,
                context.getString(R.string.notif_not_attempted));
        PROGRESS_MESSAGE_MAP.put(ProvisioningStatus.ASSOCIATING,
                context.getString(R.string.notif_associating));
        PROGRESS_MESSAGE_MAP.put(ProvisioningStatus.ASSOCIATION_FAILED,
                context.getString(R.string.notif_association_failed));

        PROGRESS_MESSAGE_MAP.put(ProvisioningStatus.CONFIGURING,
                context.getString(R.string.notif_provisioning));
        PROGRESS_MESSAGE_MAP.put(ProvisioningStatus.CONFIGURED,
                context.getString(R.string.notif_provisioned));
        PROGRESS_MESSAGE_MAP.put(ProvisioningStatus.CONFIGURATION_FAILED,
                context.getString(R.string.notif_provisioning_failed));

        PROGRESS_MESSAGE_MAP.put(ProvisioningStatus.VERIFYING,
                context.getString(R.string.notif_verifiying));
        PROGRESS_MESSAGE_MAP.put(ProvisioningStatus.VERIFIED,
                context.getString(R.string.notif_verified));
        PROGRESS_MESSAGE_MAP.put(ProvisioningStatus.VERIFICATION_FAILED,
                context.getString(R.string.notif_verification_failed));

    }

    /**
     * Caches a row's child views in the row tag so recycled rows skip findViewById; tvStatus is
     * reassigned on every bind because the switcher's current child changes after setText.
     */
    private static class ViewHolder {
        private TextView tvName;
        private TextView tvStatus;
        private View frame;
        private View complete;
        private View prog;
        private TextSwitcher switcherStatus;
    }

    /**
     * Supplies the TextViews a TextSwitcher alternates between, inflated with the switcher as
     * parent so its layout params apply, but not attached, since the switcher adds them itself.
     */
    private static class TextViewFactory implements ViewSwitcher.ViewFactory {
        private Context mContext;
        private ViewGroup mParent;

        public TextViewFactory(Context context, ViewGroup parent) {
            mContext = context;
            mParent = parent;
        }

        @Override
        public View makeView() {
            return LayoutInflater.from(mContext).inflate(R.layout.progress_status_text, mParent,
                    false);
        }

    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // is built and stored in the tag; otherwise the holder from that earlier inflation is
        // reused.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.batch_progress_row_item,
                    parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) view.findViewById(android.R.id.text1);
            viewHolder.switcherStatus = (TextSwitcher) view.findViewById(R.id.switcherStatus);
            viewHolder.frame = view.findViewById(R.id.container_progress_status);
            viewHolder.complete = viewHolder.frame.findViewById(R.id.ivComplete);
            viewHolder.prog = viewHolder.frame.findViewById(R.id.pbInProgress);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // setFactory creates and adds the switcher's child views, so it runs only while the
        // switcher has none; a recycled row already has them, and a second call would add more
        // children.
        if (viewHolder.switcherStatus.getChildCount() == 0)
            viewHolder.switcherStatus.setFactory(new TextViewFactory(getContext(),
                    viewHolder.switcherStatus));

        ProvisioningProgress progress = getItem(position);
        viewHolder.tvName.setText(progress.device.SSID);

        if (progress.status == ProvisioningStatus.NOT_ATTEMPTED) {
            // To avoid switching animation on first set of text
            viewHolder.switcherStatus.setCurrentText(PROGRESS_MESSAGE_MAP
                    .get(ProvisioningStatus.NOT_ATTEMPTED));
        } else {
            // setText writes to the switcher's other child and shows it, running any in and out
            // animations set on the switcher.
            viewHolder.switcherStatus.setText(PROGRESS_MESSAGE_MAP.get(progress.status));
        }
        // current textView of switcher
        viewHolder.tvStatus = (TextView) viewHolder.switcherStatus.getCurrentView();

        // Rows are recycled, so each case sets the alpha, the frame and icon visibility explicitly
        // rather than relying on a fresh view. A status without a colour of its own takes the
        // name's.
        switch (progress.status) {
        // Untried devices are dimmed to half alpha and show no icon frame.
        case NOT_ATTEMPTED:
            view.setAlpha(0.5f);
            viewHolder.tvStatus.setTextColor(viewHolder.tvName.getTextColors());
            viewHolder.frame.setVisibility(View.GONE);
            break;
        case ASSOCIATING:
        case CONFIGURING:
        case VERIFYING:
            view.setAlpha(1.0f);
            viewHolder.tvStatus.setTextColor(viewHolder.tvName.getTextColors());
            viewHolder.frame.setVisibility(View.VISIBLE);
            viewHolder.complete.setVisibility(View.GONE);
            viewHolder.prog.setVisibility(View.VISIBLE);
            break;
        // All three failure stages look the same: failure colour, frame shown, neither icon.
        case ASSOCIATION_FAILED:
        case CONFIGURATION_FAILED:
        case VERIFICATION_FAILED:
            view.setAlpha(1.0f);
            viewHolder.tvStatus.setTextColor(getContext().getResources()
                    .getColor(R.color.status_failed));
            viewHolder.frame.setVisibility(View.VISIBLE);
            viewHolder.complete.setVisibility(View.GONE);
            viewHolder.prog.setVisibility(View.GONE);
            break;
        // CONFIGURED and VERIFIED differ only in the complete icon, which appears once
        // verification succeeds.
        case CONFIGURED:
            view.setAlpha(1.0f);
            viewHolder.tvStatus.setTextColor(getContext().getResources().getColor(
                    R.color.status_successful));
            viewHolder.frame.setVisibility(View.VISIBLE);
            viewHolder.complete.setVisibility(View.GONE);
            viewHolder.prog.setVisibility(View.GONE);
            break;
        case VERIFIED:
            view.setAlpha(1.0f);
            viewHolder.tvStatus.setTextColor(getContext().getResources().getColor(
                    R.color.status_successful));
            viewHolder.frame.setVisibility(View.VISIBLE);
            viewHolder.complete.setVisibility(View.VISIBLE);
            viewHolder.prog.setVisibility(View.GONE);
            break;
        // Any other status leaves the alpha, colour and icons as the recycled row had them.
        default:
        }
        return view;
    }

    /**
     * Sets the status on the first item whose SSID equals name and returns that item, or null if
     * none matches; nothing here redraws the list, so the change shows on the next getView for
     * that row.
     */
    public ProvisioningProgress updateItem(String name, ProvisioningStatus status) {
        ProvisioningProgress progressItem = findItemByName(name);
        if (progressItem != null) {
            progressItem.status = status;
        }
        return progressItem;
    }

    /**
     * Linear scan in adapter order; with duplicate SSIDs the first match wins.
     */
    public ProvisioningProgress findItemByName(String name) {
        ProvisioningProgress progressItem;
        for (int i = 0; i < getCount(); i++) {
            progressItem = getItem(i);
            if (progressItem.device.SSID.equals(name)) {
                return progressItem;
            }
        }
        return null;
    }

    /**
     * Same scan as findItemByName but returns the index, or -1 when absent, which
     * BatchProgressFragment.refreshRow treats as nothing to redraw.
     */
    public int findItemPositionByName(String name) {
        for (int i = 0; i < getCount(); i++) {
            ProvisioningProgress progressItem = getItem(i);
            if (progressItem.device.SSID.equals(name)) {
                return i;
            }
        }
        return -1;
    }

}
