/*
 * Fixed set of result categories; reordering the constants changes each one's ordinal.
 */
package com.selneren.app.provisioning.qrcode;

public enum ParsedResultType {

  ADDRESSBOOK,
  EMAIL_ADDRESS,
  PRODUCT,
  URI,
  TEXT,
  GEO,
  TEL,
  SMS,
  CALENDAR,
  WIFI,
  ISBN
}
