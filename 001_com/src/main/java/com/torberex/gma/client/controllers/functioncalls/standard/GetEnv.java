/*
 * Returns the value of the environment variable of the app's own process named by the single
 * argument, and refuses a null name with an error.
 */
package com.torberex.gma.client.controllers.functioncalls.standard;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.android.Log;

public class GetEnv extends AbstractFunctionCall {
  @Override
  public void invoke(Object[] args) throws RuntimeException {
    Log.v("public void invoke(args='", args, "')");

    if (args.length != 1) throwIllegalArgumentException(Arg.ONE);

    if (args[0] == null) {
      raiseError("First argument is null");
      return;
    }

    // An unset variable yields null, which is returned as the value.
    String env = System.getenv((String) args[0]);

    returnValues(env);
  }
}
