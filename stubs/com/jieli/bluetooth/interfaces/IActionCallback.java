package com.jieli.bluetooth.interfaces;

import com.jieli.bluetooth.bean.base.BaseError;

/** Stand-in for the earbuds SDK: the outcome of an action. */
public interface IActionCallback<T> {
    void onSuccess(T message);

    void onError(BaseError error);
}
