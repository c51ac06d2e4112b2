/*
 * Ties a DVM process object to its accepted socket. The socket serves as the DVM channel, and
 * events and data are written to it synchronously.
 */
package com.torberex.gas.uaproxy.vm;

import com.torberex.gas.uaproxy.UAProcess;
import com.torberex.gas.uaproxy.VmState;

import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousByteChannel;
import java.nio.channels.AsynchronousSocketChannel;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class VmProcess extends UAProcess {
    private final AsynchronousSocketChannel vmSocket;

    public VmProcess(VmSession session, AsynchronousSocketChannel vmSocket) {
        super(session);
        this.vmSocket = vmSocket;
    }

    @Override
    public AsynchronousByteChannel getDvmChannel() {
        return vmSocket;
    }
    
    @Override
    public void sendEvent(String event) {
        // String.getBytes encodes with the platform default charset.
        sendData(event.getBytes());
    }

    @Override
    public void sendData(byte[] bdata) {
        boolean error = false;
        ByteBuffer bb = ByteBuffer.wrap(bdata);
        // One asynchronous write may take only part of the buffer, so writes repeat until the
        // buffer is empty, each waiting on its Future. The first failure sets ERROR and ends the
        // loop, dropping the remaining bytes.
        while (bb.remaining() != 0 && !error) {
            Future<Integer> vmWrite = this.vmSocket.write(bb);
            try {
                vmWrite.get();
            } catch (InterruptedException | ExecutionException e) {
                setState(VmState.ERROR);
                error = true;
            }
        }
    }


}
