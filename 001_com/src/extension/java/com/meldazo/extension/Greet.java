/*
 * Example of the extension API (com.torberex.gma.extension.v1), as a customer's library adds it
 * to the app: the front call "greet" of the module "com.meldazo.extension". It returns a greeting
 * for the name it is given.
 */
package com.meldazo.extension;

import android.content.Intent;
import android.os.Bundle;

import com.torberex.gma.extension.v1.IFunctionCall;
import com.torberex.gma.extension.v1.IFunctionCallController;

public class Greet implements IFunctionCall {

    private IFunctionCallController mController;

    @Override
    public void setFunctionCallController(IFunctionCallController controller) {
        mController = controller;
    }

    @Override
    public void invoke(Object[] args) throws RuntimeException {
        if (args.length != 1) {
            mController.raiseError(this, "greet expects one argument");
            return;
        }
        mController.returnValues(this, "Hello " + args[0]);
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
    }
}
