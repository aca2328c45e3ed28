/*
 * Converts between byte arrays and Base64 text through RSAUtil, and reads a whole file into memory
 * to return its contents as Base64.
 */
package com.lanbefen.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class Convertor {
	public static String Byte2Base64(byte[] src) {
		return RSAUtil.encryptBASE64(src);
	}

	public static byte[] Base642Byte(String src)
			throws UnsupportedEncodingException {
		return RSAUtil.decryptBASE64(src);
	}
	
	
	public static String convertFileToBase64(File file) throws IOException
	{
		  InputStream in= new FileInputStream(file);
		  byte[] bytes;
		  try
		  {	    
		    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		    byte[] barr = new byte[1024]; 
		    int r;
		    // read returns -1 at end of stream, which ends the loop, and the buffer grows by at
		    // most 1024 bytes per pass, so an empty file gives an empty array.
		    while((r=in.read(barr)) > 0)
		    {
		      buffer.write(barr, 0, r);
		    }    
		    bytes = buffer.toByteArray();	    
		  }
		  finally
		  {
		    in.close();    
		  }
		 
		  return Byte2Base64(bytes);
	}
}
