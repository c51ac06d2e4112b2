/*
 * Forwards the body of an HTTP POST to an in-process program and then runs that program on the
 * calling thread. The body is gathered in the process's output buffer and must end with a newline.
 * It is then parked on the process's channel, and interpretPCode takes it through the reader built
 * on that same channel. The write only parks the buffer, so running the program after it is what
 * actually delivers the data.
 */
package com.torberex.gas.uaproxy.handler;

import com.torberex.gas.uaproxy.UAException;
import com.torberex.gas.uaproxy.UAProcess;
import com.torberex.gas.uaproxy.jfglrun.JFglrunProcess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.servlet.http.HttpServletRequest;

/** Handler for HTTP POST data. The updates are sent to the virtual machine for execution. */
class WriteHandlerJFglrun extends WriteHandler
{
	final private static int BUF_SIZE = 32768;

	JFglrunProcess jfglrun;
	public WriteHandlerJFglrun(UAProcess vm)
	{
		super(vm);
		jfglrun = (JFglrunProcess) vm;
	}

	final private static boolean useThreadPool = false;

	@Override
	public void go() throws UAException
	{
		HttpServletRequest request = vm.getRequest();

		if (request != null)
		{
			ByteArrayOutputStream data = vm.getOutputBuffer();

			try(InputStream is = request.getInputStream())
			{
				byte[] tmpdata = new byte[BUF_SIZE];
				int count;

				while ((count = is.read(tmpdata, 0, tmpdata.length)) != -1)
					data.write(tmpdata, 0, count);

				// An empty body sends nothing and runs nothing.
				if (data.size() != 0)
				{
					// Every order sent to the VM must end with a '\n'
					byte[] bdata = data.toByteArray();
					if (bdata[bdata.length - 1] != '\n')
						throw new UAException("Invalid protocol data received. Dvm orders must end with a '\n' character.");

					vm.vmReceiveData();

					ByteBuffer bb = ByteBuffer.wrap(bdata);
					vm.getLogger().vm("Sending VM", this, request, "size=", data.size(), ", data=", data.toString());
	
					vm.getDvmChannel().write(bb);
					// This must follow the write: the program's reader blocks until a parked
					// buffer exists.
					jfglrun.interpretPCode();
				}
			}
			catch (IOException ioe)
			{
				throw new UAException("Failed to read HTTP request body", ioe);
			}
			finally
			{
				// Reset even on failure, so the buffer held by the process starts empty for the
				// next request.
				data.reset();
			}
		}
	}
}
