/*
 * Receives loaded data of type T when a loader finishes.
 */
package com.priveza.coffeescale.object;

public interface PrivezaDataLoadingCallback<T> {
    public void onLoadingComplete(T data);
}
