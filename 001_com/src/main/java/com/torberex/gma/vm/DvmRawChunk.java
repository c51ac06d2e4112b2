package com.torberex.gma.vm;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.connection.AbstractDvmConnection;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Sent as bare encoded bytes, with no length or type header.
 */
public class DvmRawChunk extends DvmChunk
{
  public DvmRawChunk(String meta) throws UnsupportedEncodingException
  {
    super(DvmChunk.Type.RAW, meta.getBytes(AbstractDvmConnection.getEncoding()));
    Log.v("public DvmRawChunk(meta='", meta, "')");
  }

  @Override
  public int getCompleteLength()
  {
    // No header in a raw chunk
    return getContentLength();
  }

  public void write(DataOutputStream stream) throws IOException
  {
    Log.v("public void write(stream='", stream, "')");
    // mData is never null here, because the constructor always encodes a string.
    stream.write(mData);
  }

  /**
   * The trailing newline is part of the bytes that get sent.
   */
  public static final String META_FILE_TRANSFER = "filetransfer\n";
}
