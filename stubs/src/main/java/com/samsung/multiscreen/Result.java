// Stand-in for the Samsung multiscreen SDK's Result callback (com.samsung.multiscreen, not served).
package com.samsung.multiscreen;

public interface Result<T> {
    void onSuccess(T result);

    void onError(Error error);
}
