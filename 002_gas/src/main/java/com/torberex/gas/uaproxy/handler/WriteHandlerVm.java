/*
 * Forwards the body of an HTTP POST to the virtual machine over its channel. The whole body is
 * collected in the process's output buffer and checked to end with a newline. It is then written
 * in a loop that waits on each write's Future until nothing is left. The order is logged only
 * after it has been sent.
 */
package com.torberex.gas.uaproxy.handler;

import com.torberex.gas.uaproxy.UAException;
import com.torberex.gas.uaproxy.UAProcess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;

/** Handler for HTTP POST data. The updates are sent to the virtual machine for execution. */
class WriteHandlerVm extends WriteHandler
{
	final private static int BUF_SIZE = 32768;
	public WriteHandlerVm(UAProcess vm)
	{
		super(vm);
	}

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

				if (data.size() != 0)
				{
					// Every order sent to the VM must end with a '\n'
					byte[] bdata = data.toByteArray();
					if (bdata[bdata.length - 1] != '\n')
						throw new UAException("Invalid protocol data received. Dvm orders must end with a '\n' character.");

					ByteBuffer bb = ByteBuffer.wrap(bdata);
	
					// A write may take only part of the buffer and advances its position, so the
					// loop resumes with the rest. Example: with 100 bytes, if the first write
					// takes 60, the next call sends the remaining 40.
					while (bb.remaining() != 0)
					{
						Future<Integer> vmWrite = vm.getDvmChannel().write(bb);
						try
						{
							// Waiting here keeps a second write from starting while the previous
							// one is still pending.
							vmWrite.get();
						}
						catch (InterruptedException | ExecutionException failure)
						{
							throw new UAException("Failed to write to the VM socket.", failure);
						}
					}

					vm.getLogger().vm("Sending VM", this, request, "size=", data.size(), ", data=", data.toString());
				}
			}
			catch (IOException ioe)
			{
				throw new UAException("Failed to read HTTP request body", ioe);
			}
			finally
			{
				// Reset even on failure, so the next request starts with an empty buffer.
				data.reset();
			}
		}
	}
}
