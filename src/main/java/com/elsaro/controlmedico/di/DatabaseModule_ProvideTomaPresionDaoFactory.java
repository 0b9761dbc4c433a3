/*
 * Supplies the TomaPresionDao by handing an AppDatabase, taken from a provider, to
 * DatabaseModule.INSTANCE.provideTomaPresionDao. get() and the static helper share one path.
 */
package com.elsaro.controlmedico.di;

import com.elsaro.controlmedico.data.local.AppDatabase;
import com.elsaro.controlmedico.data.local.dao.TomaPresionDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DatabaseModule_ProvideTomaPresionDaoFactory implements Factory<TomaPresionDao> {
  private final Provider<AppDatabase> dbProvider;

  public DatabaseModule_ProvideTomaPresionDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public TomaPresionDao get() {
    return provideTomaPresionDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideTomaPresionDaoFactory create(
      Provider<AppDatabase> dbProvider) {
    return new DatabaseModule_ProvideTomaPresionDaoFactory(dbProvider);
  }

  public static TomaPresionDao provideTomaPresionDao(AppDatabase db) {
    // If the module method returns null, checkNotNullFromProvides throws here rather than passing
    // null on to whatever depends on the DAO.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideTomaPresionDao(db));
  }
}
