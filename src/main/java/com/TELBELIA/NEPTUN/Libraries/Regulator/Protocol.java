/*
 * Carries traffic to controllers over UDP and TCP. UDPSend broadcasts one datagram, then records
 * each reply's sender address and payload in two parallel vectors until no reply arrives within
 * TIMEOUT ms, and callers read the results afterwards through getAllIPs and getData. TCPConnect
 * must run before TCPSend: it opens a fresh socket and its output stream, TCPSend writes a request
 * and returns one read of the reply, and TCPClose resets the connection.
 */
package com.TELBELIA.NEPTUN.Libraries.Regulator;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Vector;

public class Protocol
{
	/**
	 * All timeouts are in milliseconds and, being static, are shared by every instance.
	 */
	public static int TIMEOUT=2500;
	public static int TIMEOUT_TCP=5000;
	public static int TIMEOUT_TCP_CONNECT=5000;
	private Socket socket;
	private boolean allowFlag=true;
	
	private Vector<String> ips;
	private Vector<byte[]> data;
	
	private DataOutputStream outToServer;
	public Protocol()
	{
		socket=new Socket();
		ips=new Vector<String>();
		data=new Vector<byte[]>();
	}
	/**
	 * Returns the live vector, unlike getAllIPs, which returns a copy.
	 */
	public synchronized Vector<byte[]> getData()
	{
		return data;
	}
	public synchronized void addData(byte[] rawData)
	{
		data.add(rawData);
	}
	public synchronized void addIP(String ip)
	{
		ips.add(ip);
	}
	public synchronized Vector<String> getAllIPs()
	{
		return new Vector<String>(ips);
	}
	/**
	 * Copies original[from..to) into a new array of length to-from; for example, from 11 to 28
	 * gives the 17 MAC bytes that BroadcastInit reads.
	 */
	public static byte[] copyOfRange(byte[] original,int from,int to)
	{
		byte[] binary;
		binary=new byte[to-from];
		int j=0;
		for(int i=from;i<to;i++,j++)
		{
			binary[j]=original[i];
		}
		return binary;
	}
	public void UDPSend(int port,byte[] arr)
	{
		DatagramSocket clientSocket=null;
		try
		{
			// Limited broadcast to every host on the local segment, unless the system property
			// neptun.broadcast names another. Sending it needs setBroadcast(true).
			InetAddress bcst=InetAddress.getByName(System.getProperty("neptun.broadcast","255.255.255.255"));
			DatagramPacket sPacket=new DatagramPacket(arr,arr.length,bcst,port);
			clientSocket=new DatagramSocket();
			clientSocket.setBroadcast(true);
			clientSocket.send(sPacket);			//send the package over the network
			byte[] receiveData=new byte[1024];
			DatagramPacket rPacket=new DatagramPacket(receiveData, receiveData.length);
			// The timeout applies to each receive, so collection stops 2500 ms after the last
			// reply, not after the send.
			clientSocket.setSoTimeout(TIMEOUT);	//Reader blocks after x seconds
			
			while(true)
			{
				if(clientSocket.isClosed())
				{
					break;
				}
				try
				{
					clientSocket.receive(rPacket);
					Log.v("UDP","Close find");
				}
				catch(SocketTimeoutException ste)
				{
					clientSocket.close();
					Log.v("UDP","Close timeout");
					break;
				}
				// Both appends happen once per packet, so index i of the address and data vectors
				// refers to the same reply; the copy is needed because the next receive reuses
				// receiveData.
				addIP(rPacket.getAddress().getHostAddress());
				addData(copyOfRange(rPacket.getData(),rPacket.getOffset(),rPacket.getOffset()+rPacket.getLength()));
			}
			clientSocket.close();
		}
		catch(UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch(SocketException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Also released when a send or receive fails with another I/O error.
			if(clientSocket!=null) clientSocket.close();
		}
	}
	/**
	 * Returns 0 once connected with the output stream ready, or -1 after logging if the host
	 * cannot be resolved, the connect exceeds TIMEOUT_TCP_CONNECT or the stream cannot be opened.
	 */
	public int TCPConnect(String ip,int port)
	{
		Log.d("NEPTUN", "Protocol TCPConnect "+ip);
		try
		{
			socket=new Socket();
			if(socket.isConnected()==false)
			{
				socket.connect(new InetSocketAddress(ip, port),TIMEOUT_TCP_CONNECT);
			}
			int counterConnect=0;
			Log.d("NEPTUN", "Counter connect="+counterConnect);
			outToServer=new DataOutputStream(socket.getOutputStream());
		}
		catch(UnknownHostException e)
		{
			e.printStackTrace();
			Log.d("NEPTUN", "Protocol TCP not Connect "+ip);
			return -1;
		} 
		catch(SocketException e)
		{
			e.printStackTrace();
			Log.d("NEPTUN", "Protocol TCP not Connect "+ip);
			return -1;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			Log.d("NEPTUN", "Protocol TCP not Connect "+ip);
			return -1;
		} 
		return 0;
	}
	public int TCPClose()
	{
		try
		{
			if(socket.isClosed()==false)
			{
				// A linger of zero makes close drop unsent data and reset the connection at once;
				// an already closed socket returns 0 with nothing done.
				socket.setSoLinger(true,0);
				socket.shutdownOutput();
				socket.shutdownInput();
				socket.close();
			}
		}
		catch(UnknownHostException e)
		{
			e.printStackTrace();
			Log.d("NEPTUN", "Protocol Not TCPClose(Unknown) "+socket.getInetAddress());
			return -1;
		} 
		catch(SocketException e)
		{
			e.printStackTrace();
			Log.d("lib", "Protocol Not TCPClose(SocketEX) "+socket.getInetAddress());
			return -1;
		}		
		catch (IOException e)
		{
			e.printStackTrace();
			Log.d("NEPTUN", "Protocol Not TCPClose(IO) "+socket.getInetAddress());
			return -1;
		}

		Log.d("NEPTUN", "Protocol TCPClose");
		return 0;
	}
	/**
	 * Returns whatever one read of up to 4000 bytes yields after the write. It throws when there
	 * is no connected socket or the peer has closed the stream, and returns null on other I/O
	 * errors, including a read that outlasts TIMEOUT_TCP.
	 */
	public byte[] TCPSend(byte[] data) throws Exception
	{
		try
		{
			if(socket==null)
			{
				System.out.println("lib: No connection");
				throw new Exception("No connection");
			}
			if(socket.isConnected()==false)
			{
				System.out.println("lib: No connection");
				throw new Exception("No connection");
			}
			socket.setSoTimeout(TIMEOUT_TCP);
			// The lock keeps another thread's request from being written between this write and
			// its read.
			synchronized (this)
			{
				outToServer.write(data);
				byte buffer[]=new byte[4000];
				int len=socket.getInputStream().read(buffer);
				allowFlag=true;
				if(len!=-1)
				{
					System.out.println("lib: TCP successful");
					return copyOfRange(buffer, 0, len);
				}
				else
				{
					System.out.println("lib: len == -1");
					throw new Exception("No connection");
				}
			}
		}
		catch(UnknownHostException e)
		{
			e.printStackTrace();
		} 
		catch(IOException e)
		{
			e.printStackTrace();
			System.out.println("lib: Exc: "+e.toString());
		}
		System.out.println("lib: some Exception");
		return null;
	}
	/**
	 * Socket.isConnected stays true once the socket has connected, even after it is closed.
	 */
	public boolean isConnected()
	{
		return socket.isConnected();
	}
}
