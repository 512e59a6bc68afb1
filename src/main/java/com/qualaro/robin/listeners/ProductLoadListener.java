package com.qualaro.robin.listeners;

/**
 * Answer of a product or checkout call: the loaded value, or an error message (which may be null).
 */
public interface ProductLoadListener<T> {
    void onProductLoaded(T t);

    void onError(String message);
}
