package com.tellerix.sdk;

import com.tellerix.external.Controller;

/**
 * The app's side of the consent dialog; handed on to the controller as it is.
 */
public interface ConsentDialogListener extends Controller.ConsentDialogListener {
}
