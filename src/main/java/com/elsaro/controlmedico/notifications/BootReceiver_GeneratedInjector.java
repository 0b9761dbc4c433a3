/*
 * Declares the hook through which a component fills a BootReceiver's injected members.
 */
package com.elsaro.controlmedico.notifications;

public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}
