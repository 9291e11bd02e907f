/*
 * Binds a list of AccessPoint items to rows of the access_point_row layout, both in the main list
 * and in the drop-down. Each row shows the SSID, a security description from WifiUtils, and a
 * signal icon whose drawable level encodes both the signal strength and whether the network is
 * secured. Rows are recycled: a ViewHolder stored as the view's tag keeps the child views, so
 * their lookups happen once per inflated row.
 */
package com.selneren.app.provisioning;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selneren.lib.prov.model.AccessPoint;
import com.selneren.lib.prov.model.SecurityMode;

import java.util.List;

/**
 * Adapter class for populating the Access Points screen(s).
 * 
 */
public class AccessPointAdapter extends ArrayAdapter<AccessPoint> {

    /**
     * Bars per band of the signal drawable: open networks use levels 0-3 and secured networks use
     * levels 4-7.
     */
    static final int NUM_SIGNAL_STRENGTH_LEVELS = 4;

    public AccessPointAdapter(Context context, List<AccessPoint> objects) {
        // Both constructors name android.R.id.text1 as the text view, which is the same view
        // getView fills with the SSID.
        super(context, R.layout.access_point_row, android.R.id.text1, objects);
    }

    public AccessPointAdapter(Context context) {
        super(context, R.layout.access_point_row, android.R.id.text1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder;
        // A new row is inflated and its child views are cached once; a recycled row takes them
        // back from its tag.
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.access_point_row, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) rowView.findViewById(android.R.id.text1);
            holder.tvDetails = (TextView) rowView.findViewById(R.id.tvDetail);
            holder.iv = (ImageView) rowView.findViewById(R.id.ivSignalStrength);
            // The ImageView's background must be a LevelListDrawable, or this cast throws.
            holder.signalStrength = (LevelListDrawable) holder.iv.getBackground();
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        AccessPoint ap = getItem(position);
        holder.tvName.setText(ap.getSsid());

        // Each listed secured case runs on into the next, so any of them ends with 1; NONE, or any
        // unlisted value, leaves 0.
        int signalLevelMultiplier = 0;
        switch (ap.getSecurity()) {
        case NONE:
            signalLevelMultiplier = 0;
            break;
        case WPA_PERSONAL:
            signalLevelMultiplier = 1;
        case WPA_ENTERPRISE:
            signalLevelMultiplier = 1;
        case WEP:
            signalLevelMultiplier = 1;
        }

        // For example, a WEP network whose RSSI maps to bar 2 of 0-3 gets 1 * 4 + 2 = 6, while an
        // open network with the same signal gets 2.
        int signalLevel = signalLevelMultiplier * NUM_SIGNAL_STRENGTH_LEVELS + WifiManager.calculateSignalLevel(
                ap.getRssi(), NUM_SIGNAL_STRENGTH_LEVELS);
        holder.signalStrength.setLevel(signalLevel);

        holder.tvDetails.setText(WifiUtils.getDisplayStringForSecurityMode(getContext(), ap.getSecurity()));
        return rowView;

    }

    /**
     * Adapter uses the same view to display access points in the drop-down list
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    private static class ViewHolder {
        private TextView tvName;
        private TextView tvDetails;
        private ImageView iv;
        private LevelListDrawable signalStrength;
    }

}
