/*
 * Callback that hands one untyped result object to its receiver.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

public interface ItemCallback {
    void onResult(Object data);
}
