package com.vansuita.pickimage.bundle;

/**
 * Stand-in for the com.vansuita.pickimage library (not served by any registry here): the setup
 * handed to {@code PickImageDialog.newInstance}. The app only ever passes a default one, so it
 * carries no options.
 */
public class PickSetup {
}
