package com.torberex.gma.vm;

import com.torberex.gma.core.android.Log;

/**
 * Carries a negative COM status code and an optional description. No message is passed to
 * Exception, so getMessage() returns null.
 */
public class ComHttpException extends Exception
{
	/**
	 * 0 means no error. Every other code is negative, and the codes are grouped rather than listed
	 * in numeric order.
	 */
	public final static int COM_ERROR_NONE                 =    0;
	public final static int COM_ERROR_INTERNAL             = -15599;
	public final static int COM_CHARSET_RUNTIME_ERROR      = -15552;
	public final static int COM_HTTP_RUNTIME_ERROR         = -15549;
	public final static int COM_XML_RUNTIME_ERROR          = -15550;
	public final static int COM_WSDL_GENERATION_ERROR      = -15551;
	public final static int COM_ERROR_OPERATION_FAILED     = -15566;
	public final static int COM_ERROR_PARAMETER_NULL       = -15567;
	public static final int COM_ERROR_INDEX_OUT_OF_BOUND  = -15554;
	public final static int COM_BAD_URI                    = -15548;
	public static final int COM_WS_UNSUPPORTED_ERROR       = -15547;
	public final static int COM_WS_FEATURE_OPTION_INVALID_VALUE = -15546;
	public final static int COM_WS_REGISTERED              = -15545;
	public final static int COM_INVALID_PARAMETERS		   = -15535;

	/**
	 * Stream state codes run consecutively from -15555 to -15564.
	 */
	public final static int COM_STREAM_UNSUPPORTED          = -15555;
	public final static int COM_STREAM_NO_REQUEST_SENT      = -15556;
	public final static int COM_STREAM_REQUEST_ALREADY_SENT = -15557;
	public final static int COM_STREAM_WAIT_FOR_RESPONSE    = -15558;
	public final static int COM_STREAM_NO_STREAM            = -15559;
	public final static int COM_STREAM_ENDED                = -15560;
	public final static int COM_STREAM_IN_PROGRESS          = -15561;
	public final static int COM_STREAM_NOT_STARTED          = -15562;
	public final static int COM_STREAM_ALREADY_STARTED      = -15563;
	public final static int COM_STREAM_PEER_SHUTDOWN        = -15564;
	public final static int COM_WS_GETREQUEST_ERROR		    = -15565;

	/**
	 * The status can still change after construction through setStatus.
	 */
	private int    status             = COM_ERROR_NONE;
	private String comHttpDescription = null;

	public ComHttpException(int errStatus, String ourDescription)
	{
		Log.v("public ComHttpException(errStatus='", errStatus, "', ourDescription='", ourDescription, "')");
		status             = errStatus;
		comHttpDescription = ourDescription;
	}

	/**
	 * The description stays null until setComHttpDescription is called.
	 */
	public ComHttpException(int errStatus)
	{
		Log.v("public ComHttpException(errStatus='", errStatus, "')");
		status = errStatus;
	}

	public void setComHttpDescription(String ourDescription)
	{
		Log.v("public void setComHttpDescription(ourDescription='", ourDescription, "')");
		comHttpDescription = ourDescription;
	}

	public void setStatus(int errStatus)
	{
		Log.v("public void setStatus(errStatus='", errStatus, "')");
		status = errStatus;
	}

	public String getComHttpDescription()
	{
		return comHttpDescription;
	}

	public int getStatus()
	{
		return status;
	}
}
