package com.torberex.gma.client.controllers.functioncalls.android;

import com.torberex.gma.client.controllers.functioncalls.AbstractFunctionCall;
import com.torberex.gma.core.Path;
import com.torberex.gma.core.android.Log;

/**
 * Call the {@link Path#getPublicRootPath(Activity)} to get the public root path on the
 * external storage.
 */
public class GetExternalStoragePath extends AbstractFunctionCall {

	@Override
	public void invoke(Object[] args) throws RuntimeException {
		Log.v("public void invoke(args='", (Object) args, "')");
		
		// check the arguments
		if (args.length > 1) {
			throwIllegalArgumentException(Arg.NO, Arg.ONE);
		}
		
		if (args.length == 1) {
			String subFolderName = (String) args[0];
			returnValues(Path.getPublicRootPath(getCurrentActivity(), subFolderName));
		} else {
			returnValues(Path.getPublicRootPath(getCurrentActivity()));
		}
	}

}
