package com.app.library.data.interfaces;

import java.util.ArrayList;

/**
 * Receives a request's result: callNumber 1 for a cached copy, 2 for the network's. Subclasses
 * override what they need.
 */
public class DataHandler<T> {

    /**
     * Every body is empty, so an override calling super does nothing more.
     */
    public void onSuccess(T result, int callNumber) {
    }

    public void onSuccess(ArrayList<T> results, int callNumber) {
    }

    public void onFail(Exception e) {
    }

    public void onFail(Object errorObj, boolean isServerSide) {
    }

    public void onProgress(long bytesWritten, long totalSize) {
    }
}
