/*
 * Declares the hook through which a component fills a PillActionReceiver's injected members.
 */
package com.elsaro.controlmedico.notifications;

public interface PillActionReceiver_GeneratedInjector {
  void injectPillActionReceiver(PillActionReceiver pillActionReceiver);
}
