package com.elranix.iot_commission.data;

import android.os.Binder;

/**
 * Carries one object through a Bundle within this process.
 */
public class ObjectWrapperForBinder<T> extends Binder {
  private final T data;

  public ObjectWrapperForBinder(T data) {
    this.data = data;
  }

  public T getData() {
    return data;
  }
}
