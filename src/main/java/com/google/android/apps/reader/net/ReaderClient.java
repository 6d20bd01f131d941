package com.google.android.apps.reader.net;

/**
 * Package-private holder for the client name constant.
 */
interface ReaderClient {

  /**
   * Name of this client.
   */
  public static final String CLIENT_NAME = "android";

}
