package com.torberex.gma.vm;

import com.torberex.gma.core.android.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * The payload is one transfer-type byte, a 4-byte id, then the data bytes.
 */
public class DvmFileTransferChunk extends DvmChunk
{
  public FileTransfer.Type mFileTransferType;

  public int mFileTransferId;

  public int mOffset;

  public int mLength;

  /**
   * Has no data and mLength 0, so the content length is 5.
   */
  public DvmFileTransferChunk(FileTransfer.Type type, int id)
  {
    this(type, id, null, 0, 0);
    Log.v("public DvmFileTransferChunk(type='", type, "', id='", id, "')");
  }

  public DvmFileTransferChunk(FileTransfer.Type type, int id, byte[] data)
  {
    // data must not be null, because its whole length becomes mLength.
    this(type, id, data, 0, data.length);
    Log.v("public DvmFileTransferChunk(type='", type, "', id='", id, "', data='", data, "')");
  }

  public DvmFileTransferChunk(FileTransfer.Type type, int id, byte[] data, int offset, int length)
  {
    super(Type.FILE_TRANSFER, data);

    Log.v("public DvmFileTransferChunk(type='", type, "', id='", id, "', data='", data, "', offset='", offset, "', length='", length, "')");

    mFileTransferType = type;
    mFileTransferId   = id;

    mOffset = offset;
    mLength = length;
  }

  @Override
  public int getContentLength()
  {
    // Counts the 5 transfer-header bytes plus mLength - mOffset. The helpers always pass offset 0,
    // so a 12-byte buffer gives 17.
    return 1 + 4 + mLength - mOffset;
  }

  public void write(DataOutputStream stream) throws IOException
  {
    Log.v("public void write(stream='", stream, "')");

    // Chunk length is transfer header + length - offset
    int chunkLength = 1 + 4 + mLength - mOffset;

    stream.writeInt(chunkLength);
    stream.writeInt(chunkLength);
    stream.writeByte(mType.getByte());

    stream.writeByte(mFileTransferType.getByte());
    stream.writeInt(mFileTransferId);

    // With no data, only the headers are written, and the length still counts mLength.
    if (mData != null) {
      stream.write(mData, mOffset, mLength);
    }
  }

  // -----------------------------------------------------------------------
  // Helper functions
  // -----------------------------------------------------------------------

  public static DvmFileTransferChunk createGetFile(int fileTransferId, String encoding, String targetName, String mimeType) throws UnsupportedEncodingException
  {
    Log.v("public DvmFileTransferChunk createGetFile(id='", fileTransferId, "', encoding='", encoding, "', filename='", targetName, "', extensions='", mimeType, "')");

    // An unknown encoding throws UnsupportedEncodingException, which this method passes on to the
    // caller.
    byte[] targetNameBuffer   = targetName.getBytes(encoding);
    byte[] targetMimeTypeBuffer = mimeType.getBytes(encoding);

    // Compute total data size 4 (length) + length + 1 (termination 0) + 4 (length) +  length + 1 (termination 0)
    ByteBuffer buffer = ByteBuffer.allocate(4 + targetNameBuffer.length + 1 + 4 + targetMimeTypeBuffer.length + 1);
    // Each string is preceded by its byte count including the terminating 0. For example, a 5-byte
    // name and a 10-byte MIME type give 6 and 11, and a 25-byte buffer in total.
    buffer.putInt(targetNameBuffer.length + 1);
    buffer.put(targetNameBuffer);
    buffer.put((byte) 0);
    buffer.putInt(targetMimeTypeBuffer.length + 1);
    buffer.put(targetMimeTypeBuffer);
    buffer.put((byte) 0);

    return new DvmFileTransferChunk(FileTransfer.Type.GETFILE, fileTransferId, buffer.array());
  }

  public static DvmFileTransferChunk createStatus(int fileTransferId, FileTransfer.Status status)
  {
    Log.v("public DvmFileTransferChunk createStatus(id='", fileTransferId, "', status='", status, "')");

    // ByteBuffer defaults to big-endian, matching the DataOutputStream header fields.
    ByteBuffer buffer = ByteBuffer.allocate(4);
    buffer.putInt(status.getValue());

    return new DvmFileTransferChunk(FileTransfer.Type.STATUS, fileTransferId, buffer.array());
  }

  public static DvmFileTransferChunk createAck(int fileTransferId, String encoding, String filename)
  {
    Log.v("public DvmFileTransferChunk createAck(id='", fileTransferId, "', encoding='", encoding, "', filename='", filename, "')");

    byte[] data = null;

    try {
      byte[] filenameBuffer = filename.getBytes(encoding);

      // Compute total data size 4 (length) + length + 1 (termination 0)
      ByteBuffer buffer = ByteBuffer.allocate(4 + filenameBuffer.length + 1);
      buffer.putInt(filenameBuffer.length + 1);
      buffer.put(filenameBuffer);
      buffer.put((byte) 0);

      data = buffer.array();
    } catch (UnsupportedEncodingException e) {
      Log.e("[VM] Unable to encode file transfer parameters", e);
    }

    return new DvmFileTransferChunk(FileTransfer.Type.ACK, fileTransferId, data);
  }
}
