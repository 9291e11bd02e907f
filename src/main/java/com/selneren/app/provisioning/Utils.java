package com.selneren.app.provisioning;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selneren.lib.prov.model.RegulatoryDomain;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	/**
	 * Splits the String, till the last "/"
	 * 
	 * @param string
	 * @return String
	 */
	public static String splitString(String string) {
		// Keeps everything up to and including the last "/". Example: "a/b/c" gives "a/b/". Input
		// without "/" is returned unchanged. Trailing empty parts are dropped by split, so "a/b/"
		// gives "a/".
		String resultString = "";
		String[] splits = string.split("/");
		if (splits.length > 1) {
			for (int i = 0; i < splits.length - 1; i++) {
				resultString += splits[i];
				resultString += "/";
			}
			string = resultString;
		}
		return string;
	}

	public static String getCurrentPath() {
		return "";
	}

	/**
	 * Returns files in the current path. Includes both files and directories.
	 * 
	 * @param path
	 * @return
	 */
	public static ArrayList<String> getFiles(String path) {
		// Directory names get a trailing "/" so they can be told apart from files. A path that is
		// not a directory, or an empty directory, yields an empty list.
		ArrayList<String> list = new ArrayList<String>();
		File filePath = new File(path);
		if (filePath.isDirectory()) {
			File[] files = filePath.listFiles();
			if (files.length > 0) {
				for (File file : files) {
					StringBuilder name = new StringBuilder(file.getName());
					if (file.isDirectory()) {
						name.append("/");
					}
					list.add(name.toString());
				}
				return list;
			}
		}
		return list;
	}

	/**
	 * Check to see if the given file (identified by the given {@code fileName}
	 * exists directly in the directory at {@code directoryPath}
	 * 
	 * @param fileName
	 *            the name of the file to search for
	 * @param directoryPath
	 *            the absolute directory path to search
	 * @return {@code true} IFF the file exists in the identified directory.
	 */
	public static boolean checkFileExists(String fileName, String directoryPath) {
		boolean flag = false;
		File file = new File(directoryPath);
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			// Compares bare names only, case-sensitively; a subdirectory with that name also
			// counts as a match.
			for (File tFile : files) {
				if (tFile.getName().equals(fileName)) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	public static String constructUrlPrefix(String ipAddress, String port) {
		StringBuilder sb = new StringBuilder();
		if (!ipAddress.startsWith("http://")) {
			sb.append("http://");
		}
		sb.append(ipAddress);
		if ((port != null) && (!"".equals(port.trim()))) {
			sb.append(":").append(port);
		}
		return sb.toString();
	}

	/******************************************************************
	 * Name: getAlertDialog() Description: cancels the parent dialog and shows
	 * an alert dialog that brings the parent back when dismissed
	 * Parameters: Context context, String titleMessage, String bodyText,
	 * AlertDialog parentDialog <br>
	 * param context
	 * param titleMessage
	 * param bodyText
	 * param parentDialog
	 * return AlertDialog
	 */
	public static AlertDialog getAlertDialog(Context context, String titleMessage, String bodyText,
			final AlertDialog parentDialog) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(titleMessage);
		alertDialog.setMessage(bodyText);
		// The parent is cancelled before the child is shown so only one dialog is visible; OK
		// shows the parent again.
		parentDialog.cancel();
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface childDialog, int which) {
				childDialog.dismiss();
				parentDialog.show();
			}
		});
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * FCC allows 11 channels and ETSI 13. TELEC, UNKNOWN and any other value, including null, get
	 * 14.
	 */
	public static int getMaxChannelsForDomain(RegulatoryDomain regDomain) {
		if (regDomain == RegulatoryDomain.FCC) {
			return 11;
		} else if (regDomain == RegulatoryDomain.ETSI) {
			return 13;
		} else if (regDomain == RegulatoryDomain.TELEC) {
			return 14;
		} else if (regDomain == RegulatoryDomain.UNKNOWN) {
			return 14;
		}
		return 14;
	}

	public static String getBandForChannel(int channel) {
		// Any channel above 14 is treated as 5 GHz.
		if (channel > 14) {
			return "5GHz";
		} else {
			return "2.4GHz";
		}
	}

	/**
	 * Gets the valid channels list for the given inputs.
	 * 
	 * @param band
	 *            - 2.4 GHz or 5 GHz
	 * @param regDomain
	 *            - Regulatory domain (FCC / ETSI)
	 * @param currentScreen
	 *            - current screen (client/scan params screens)
	 * @param ctx
	 * @return
	 */
	public static List<String> getValidChannelsList(String band, RegulatoryDomain regDomain, String currentScreen,
			Context ctx) {

		List<String> channelsList;
		if (band != null && band.contains("5GHz")) {
			// Common channels run 36-48 in steps of 4. On the client and scan-params screens they
			// extend to 64 and are preceded by the "any" entry.
			int commonUpperLimit = 48;
			channelsList = new ArrayList<String>();
			if ("client".equals(currentScreen) || "scan-params".equals(currentScreen)) {
				channelsList.add(ctx.getResources().getString(R.string.any_channel));
				commonUpperLimit = 64;
			}
			for (int channel = 36; channel <= commonUpperLimit; channel += 4) {
				channelsList.add(String.valueOf(channel));
			}

			List<String> etsiSpecificChannels = new ArrayList<String>();
			// ETSI's 100-140 channels are offered only on the client and scan-params screens;
			// FCC's 149-165 are offered on every screen.
			if ("client".equals(currentScreen) || "scan-params".equals(currentScreen)) {
				for (int channel = 100; channel <= 140; channel += 4) {
					etsiSpecificChannels.add(String.valueOf(channel));
				}
			}
			List<String> fccSpecificChannels = new ArrayList<String>();
			for (int channel = 149; channel <= 165; channel += 4) {
				fccSpecificChannels.add(String.valueOf(channel));
			}

			// Each domain gets its own copy so that channelsList stays the common base.
			List<String> validChannels_FCC = new ArrayList<String>(channelsList);
			List<String> validChannels_ETSI = new ArrayList<String>(channelsList);
			List<String> validChannels_TELEC = new ArrayList<String>(channelsList);
			if (regDomain == RegulatoryDomain.FCC) {
				validChannels_FCC.addAll(fccSpecificChannels);
				return validChannels_FCC;
			} else if (regDomain == RegulatoryDomain.ETSI) {
				validChannels_ETSI.addAll(etsiSpecificChannels);
				return validChannels_ETSI;
			} else if (regDomain == RegulatoryDomain.TELEC) {
				// uses the common channels
				return validChannels_TELEC;
			} else if (regDomain == RegulatoryDomain.UNKNOWN) {
				// uses the common channels
				return channelsList;
			}
			return channelsList;
		} else {
			int maxChannelsForRegDomain = Utils.getMaxChannelsForDomain(regDomain);
			int startChannel = 1;
			// Channel 0 stands for the "any" entry (client screen) or the "all" entry (scan-params
			// screen); other screens start at 1. Example: FCC on the client screen gives any,
			// 1..11, which is 12 entries.
			if ("client".equals(currentScreen) || "scan-params".equals(currentScreen)) {
				startChannel = 0;
			}

			channelsList = new ArrayList<String>();
			for (int i = startChannel; i <= maxChannelsForRegDomain; i++) {
				if (i == 0) {
					if ("client".equals(currentScreen)) {
						channelsList.add(ctx.getString(R.string.any_channel));
					} else if ("scan-params".equals(currentScreen)) {
						channelsList.add(ctx.getString(R.string.all_channel));
					}
				} else {
					channelsList.add(String.valueOf(i));
				}
			}
		}
		return channelsList;
	}

}
