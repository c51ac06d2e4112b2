package com.torberex.gma.extension.v1;

import android.content.Intent;
import android.os.Bundle;

/**
 * A front call: a function of the client that a program calls by module and name. The client
 * finds every public, concrete class with a public no-argument constructor that implements this
 * interface: its module is the last segment of its package (the whole package outside the
 * client's own), its name the class's simple name, both lower-cased. It answers through its
 * IFunctionCallController.
 */
public interface IFunctionCall {

    /** The controller through which the call answers. */
    void setFunctionCallController(IFunctionCallController controller);

    /** Runs the call with the program's arguments. */
    void invoke(Object[] args) throws RuntimeException;

    /** The result of an activity the call started. */
    void onActivityResult(int resultCode, Intent data);

    /** The result of an activity the call started with that request code. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle state);

    void onRestoreInstanceState(Bundle state);
}
