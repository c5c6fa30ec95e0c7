/*
 * Closes streams quietly and reads an InputStream fully into bytes or a String. The input is
 * always closed afterwards, so callers give up the stream they pass in.
 */
package com.lenovo.pushservice.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class LPStreamUtil
{
	public static void closeStream(Closeable closeable)
	{
		try
		{
			// A null argument is ignored and an IOException from close is dropped.
			if (closeable != null)
			{
				closeable.close();
			}
		}
		catch (IOException ex)
		{
			
		}
	}
	
	public static byte[] stream2ByteArray(InputStream is)
	{
		byte[] result = null;
		
		ByteArrayOutputStream os = null;
		
		try
		{
			os = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			
			int readed;
			while ((readed = is.read(buffer, 0, buffer.length)) != -1)
			{
				os.write(buffer, 0, readed);
			}
			// Any exception, including one from a null stream, leaves the result null.
			result = os.toByteArray();
		}
		catch (Exception ex)
		{
			LPStreamUtil.closeStream(os);
			LPStreamUtil.closeStream(is);
		}
		finally
		{
			LPStreamUtil.closeStream(os);
			LPStreamUtil.closeStream(is);
		}
		
		return result;
	}
	
	public static String stream2String(InputStream is)
	{
		String result = null;
		
		ByteArrayOutputStream os = null;
		
		try
		{
			os = new ByteArrayOutputStream();
			
			int readed;
			while ((readed = is.read()) != -1)
			{
				os.write(readed);
			}
			
			// Bytes are read one at a time and decoded with the platform default charset.
			result = os.toString();
		}
		catch (Exception ex)
		{
			LPStreamUtil.closeStream(os);
			LPStreamUtil.closeStream(is);
		}
		finally
		{
			LPStreamUtil.closeStream(os);
			LPStreamUtil.closeStream(is);
		}
		
		return result;
	}
}
