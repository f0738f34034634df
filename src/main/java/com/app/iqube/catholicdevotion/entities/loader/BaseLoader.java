/*
 * Defines the generic callback a loader uses to report either a list of results or an error
 * message.
 */
package com.app.iqube.catholicdevotion.entities.loader;

import java.util.List;

public class BaseLoader {

    public interface onLoaderResponseListener<T> {
        void onResponse(List<T> data);
        void onError(String errorMessage);
    }
}
