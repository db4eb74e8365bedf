/*
 * Typed sink for a load's result and its progress values.
 */
package com.torlavio.idle.version.loader;

public interface QuickMassLoaderCallback<T, P> {
    public void onLoaded(T result);
    public void onProgressUpdate(P progress);
 }
