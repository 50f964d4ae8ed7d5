/*
 * CRC-16 helpers for controller packets: crc16 runs a bitwise, MSB-first CRC with polynomial
 * 0x1021 and start value 0xFFFF over a prefix; checkCRC compares that CRC with a packet's last two
 * bytes, stored high byte first; bytesToHex prints bytes as uppercase hex pairs.
 */
package com.TELBELIA.NEPTUN.Libraries.Regulator;

public class CRC
{
	public static short crc16(byte[] data,int length)
	{
		short crc=(short)0xFFFF;
		int i=0;
		while(length--!=0)
		{
			crc^=(data[i++]<<8);
			for (byte k = 0; k < 8; k++)
			crc=(crc&0x8000)!=0?(short)((crc<<1)^0x1021):(short)(crc<<1);
		}
		return crc;
	}
	protected static final char[] hexArray={'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
	
	public static String bytesToHex(byte[] bytes)
	{
	    char[] hexChars=new char[bytes.length*2];
	    int v;
	    for(int j=0;j<bytes.length;j++)
	    {
	        v=bytes[j]&0xFF;
	        hexChars[j*2]=hexArray[v>>>4];
	        hexChars[j*2+1]=hexArray[v&0x0F];
	    }
	    return new String(hexChars);
	}
	
	public static boolean checkCRC(byte[] ret)
	{
		short crc=crc16(ret,ret.length-2);
		return (byte)(crc&0xff)==ret[ret.length-1]&&(byte)((crc>>8)&0xff)==ret[ret.length-2];
	}
}
