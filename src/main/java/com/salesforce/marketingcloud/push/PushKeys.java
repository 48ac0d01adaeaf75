/*
 * Holds short string constants that act as the keys of push payload fields, one for each field
 * such as title, text, style, media, buttons and actions. Every member is static, so callers read
 * them as PushKeys.title and so on; nothing here parses or checks a payload.
 */
package com.salesforce.marketingcloud.push;

/**
 * Key variables for the push data contract
 */
public final class PushKeys {
  
  /**
   * Sole instance; the private constructor prevents any other instance from being made.
   */
  public static final PushKeys INSTANCE = new PushKeys(); private PushKeys() { }

  public static final String type = "t";
  public static final String title = "ti";
  public static final String text = "tx";
  public static final String style = "s";
  public static final String icon = "ic";
  public static final String smallIcon = "sic";
  public static final String largeIcon = "lic";
  public static final String subtitle = "sti";
  public static final String fontColor = "fc";
  public static final String fontSize = "fz";
  public static final String fontStyle = "fs";
  public static final String backgroundColor = "bgc";
  public static final String padding = "pd";
  public static final String alignment = "an";
  public static final String media = "md";
  public static final String altText = "at";
  public static final String viewTemplate = "vt";
  public static final String identifier = "id";
  public static final String buttons = "btn";
  public static final String items = "it";
  public static final String url = "ul";
  public static final String actions = "ac";
  public static final String timerInMilliSec = "tms";
}
