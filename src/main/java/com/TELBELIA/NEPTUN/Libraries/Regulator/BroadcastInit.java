/*
 * Discovers controllers on the local network: it writes a CRC-16 of the request's first six bytes
 * into its last two, broadcasts it through Protocol.UDPSend to port 6350, then walks the sender
 * addresses and replies that Protocol collected in matching order. Each reply of at least 28 bytes
 * yields a two-character model, a three-character version and a 17-byte MAC string, and only
 * replies whose model bytes are 'N','3' become Neptun entries in the returned list.
 */
package com.TELBELIA.NEPTUN.Libraries.Regulator;

import android.util.Log;

import java.util.ArrayList;
import java.util.Vector;

public class BroadcastInit
{
	private static byte[] init={0x02, 'T', 'Q', 'I', 0x00, 0x00, 0x00, 0x00};//данные для инициализации
	private static final int PORT=6350;

	public static ArrayList<Neptun> transmitInit()
	{
		System.out.println("Enter BroadcastInit");
		int len=init.length;
		short crc=CRC.crc16(init,len-2);	//вычисляю CRC
		// The high byte goes before the low byte, which is the order CRC.checkCRC expects.
		init[len-1]=(byte)(crc&0xff);
		init[len-2]=(byte)((crc>>8)&0xff);

		Protocol proto=new Protocol();
		proto.UDPSend(PORT,init);	//отсылаю инициализирующий пакет

		Vector<String> ips=proto.getAllIPs();		//получил ответы от контроллеров
		Vector<byte[]> data=proto.getData();

		ArrayList<Neptun> ret=new ArrayList<Neptun>();

		Log.d("Neptun","Broadcast, found devices: "+ips.size());
		for(int i=0;i<ips.size()&&i<data.size();i++)		//пробегаюсь по контроллерам
		{
			if(data.elementAt(i)==null||data.elementAt(i).length<11+17)
			{
				continue;
			}
			String modelController;
			modelController = ""+(char)data.elementAt(i)[6]+(char)data.elementAt(i)[7];
			String versionController;
			versionController = (char)(data.elementAt(i)[8])+"."+(char)(data.elementAt(i)[9])+"."+(char)(data.elementAt(i)[10]);
			String macController;
			macController = new String(Protocol.copyOfRange(data.elementAt(i), 11, 11 + 17));
			Log.d("Neptun","Device: "+modelController+", mac: "+macController+", version: "+versionController);

			if(data.elementAt(i)[7] == '3'  &&  data.elementAt(i)[6] == 'N')	//нептун высечен {'N','3'}
			{
				ret.add(new Neptun(ips.elementAt(i),macController,versionController,modelController));
			}
		}
		return ret;
	}
}
