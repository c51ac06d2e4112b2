/*
 * Wraps a metadata string as a META chunk, encoded with the connection's encoding; it reports its
 * complete length as just the content length, and write() sends only those encoded bytes, with
 * nothing written before them.
 */
package com.torberex.gma.vm;

import com.torberex.gma.core.android.Log;
import com.torberex.gma.vm.connection.AbstractDvmConnection;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DvmMetaChunk extends DvmChunk
{
	public DvmMetaChunk( String meta ) throws UnsupportedEncodingException
	{
		super( Type.META, meta.getBytes( AbstractDvmConnection.getEncoding() ) );
		Log.v( "public DvmMetaChunk(meta='", meta, "')" );
	}

	@Override
	public int getCompleteLength()
	{
		return getContentLength();
	}

	@Override
	public void write( DataOutputStream stream ) throws IOException
	{
		Log.v( "public void write(stream='", stream, "')" );
		stream.write( mData );
	}

}
