package com.dralator.cartoonmaker;

public class MarketHelper {

  // SKU for removing ads
  static final String SKU_PREMIUM = "id_no_ads";
  /**
   * Passed with the purchase flow so its result can be told apart from other activity results.
   */
  static final int RC_REQUEST = 10001; // request code for the purchase flow
  /**
   * Placeholder key text; it holds no real value as written.
   */
  public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
  public static boolean isCommercial = false;
  public static final String APP_URL    = "https://play.google.com/store/apps/details?id=com.dralator.poptoon";
}
