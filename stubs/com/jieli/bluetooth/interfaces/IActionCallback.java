/* Stand-in for the earbuds' vendor SDK (a device's SDK, not served): only the members the plugin calls. */
package com.jieli.bluetooth.interfaces;

import com.jieli.bluetooth.bean.base.BaseError;

/** The outcome of an action. */
public interface IActionCallback<T> {
    void onSuccess(T message);

    void onError(BaseError error);
}
