package com.melvelia.mposbasesdk.oaf.datahub.aio;

/**
 * Requests a signal-strength reading; implementations deliver the result asynchronously.
 */
public interface RSSI {

  void getRSSI();



}
