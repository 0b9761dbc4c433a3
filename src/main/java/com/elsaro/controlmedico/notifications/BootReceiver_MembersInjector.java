/*
 * Fills the api field of a BootReceiver. injectMembers pulls an ApiService from the provider and
 * hands it to the static injectApi, which assigns the field directly.
 */
package com.elsaro.controlmedico.notifications;

import com.elsaro.controlmedico.data.api.ApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<ApiService> apiProvider;

  public BootReceiver_MembersInjector(Provider<ApiService> apiProvider) {
    this.apiProvider = apiProvider;
  }

  public static MembersInjector<BootReceiver> create(Provider<ApiService> apiProvider) {
    return new BootReceiver_MembersInjector(apiProvider);
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    injectApi(instance, apiProvider.get());
  }

  public static void injectApi(BootReceiver instance, ApiService api) {
    // Stores the given value as is, null included, replacing any earlier one.
    instance.api = api;
  }
}
