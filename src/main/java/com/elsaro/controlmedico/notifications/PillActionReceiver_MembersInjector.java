/*
 * Fills the api field of a PillActionReceiver. injectMembers gets an ApiService from the provider
 * and passes it to the static injectApi, which can also be called with an object already at hand.
 */
package com.elsaro.controlmedico.notifications;

import com.elsaro.controlmedico.data.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PillActionReceiver_MembersInjector implements MembersInjector<PillActionReceiver> {
  private final Provider<ApiService> apiProvider;

  public PillActionReceiver_MembersInjector(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<PillActionReceiver> create(Provider<ApiService> apiProvider) {
    return new PillActionReceiver_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(PillActionReceiver instance) {
    // The provider is asked on every injection, so each receiver gets whatever it yields at that
    // moment.
    injectApi(instance, apiProvider.get());
  }

  public static void injectApi(PillActionReceiver instance, ApiService api) {
    instance.api = api;
  }
}
