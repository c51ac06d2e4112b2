package com.torberex.gma.vm;

import com.torberex.gma.core.android.Log;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Wire format: two 4-byte big-endian lengths, then one type byte, then the payload.
 */
public class DvmChunk
{
  public enum Type
  {
    RAW((byte) 0xFF),
    META((byte) 0xFE),
    UNKNOWN((byte) 0),
    AUI((byte) 1),
    PING((byte) 2),
    INTERRUPT((byte) 3),
    CLOSE((byte) 4),
    FILE_TRANSFER((byte) 5);

    private final byte mByte;

    Type(byte value)
    {
      mByte = value;
    }

    public final byte getByte()
    {
      return mByte;
    }

    /**
     * Any unmatched byte yields UNKNOWN. 0 reaches UNKNOWN through the else branch.
     */
    public static Type fromByte(byte value)
    {
      Log.v("public Type fromByte(value='", value, "')");

      if (value == RAW.mByte) {
        return RAW;
      } else if (value == AUI.mByte) {
        return AUI;
      } else if (value == PING.mByte) {
        return PING;
      } else if (value == INTERRUPT.mByte) {
        return INTERRUPT;
      } else if (value == CLOSE.mByte) {
        return CLOSE;
      } else if (value == FILE_TRANSFER.mByte) {
        return FILE_TRANSFER;
      } else {
        return UNKNOWN;
      }
    }
  }

  public Type mType = null;

  public byte[] mData = null;

  public DvmChunk(Type type, byte[] data)
  {
    Log.v("public DvmChunk(type='", type, "', data='", data, "')");

    mType = type;
    mData = data;
  }

  public DvmChunk()
  {
    this(Type.UNKNOWN, null);
    Log.v("public DvmChunk()");
  }

  public DvmChunk(Type type)
  {
    this(type, null);
    Log.v("public DvmChunk(type='", type, "')");
  }

  public int getContentLength()
  {
    return mData == null ? 0 : mData.length;
  }

  public int getCompleteLength()
  {
    // For example, a 10-byte payload gives 4 + 4 + 1 + 10 = 19.
    return 4 + 4 + 1 + getContentLength();
  }

  public void write(DataOutputStream stream) throws IOException
  {
    Log.v("public void write(stream='", stream, "')");

    // Retrieve chunk length without header
    int chunkLength = getContentLength();

    // Both length fields hold the same value. It covers the payload but not the 9 header bytes.
    stream.writeInt(chunkLength);
    stream.writeInt(chunkLength);
    stream.writeByte(mType.getByte());

    if (mData != null) {
      stream.write(mData);
    }
  }
}
