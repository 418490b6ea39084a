package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

/**
 * Stand-in for the com.vansuita.pickimage library (not served by any registry here): receives the
 * image picked in a {@code PickImageDialog}, or the error.
 */
public interface IPickResult {

    /** Called with the picked image; {@code r.getError()} is set when the pick failed. */
    void onPickResult(PickResult r);
}
