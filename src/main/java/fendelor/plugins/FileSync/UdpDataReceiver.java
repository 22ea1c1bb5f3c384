package fendelor.plugins.FileSync;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public abstract class UdpDataReceiver implements Runnable
{
	private Thread mThread = null;
	private boolean mRunning = false;
	private int mPort = 5000;
	
	public UdpDataReceiver(int port)
	{
		mPort = port;
	}
	
	public void start()
	{		
		if (mRunning)
			stop();
		
		mRunning = true;
		mThread = new Thread(this);
		mThread.start();       
	}
	

	
	public void stop()
	{
		mRunning = false;
		mThread.interrupt();
	}
	
	public boolean isRunning()
	{
		return mRunning;
	}
	
	public void run()
	{
		DatagramConnection udpConnection = null;
		Datagram datagram = null;
		
		try 
		{
			udpConnection =(DatagramConnection)Connector.open("datagram://:" + mPort);
			if (null == udpConnection) 
			{
				throw new Exception("Could not open port for incoming UDP Packets! Port: " + mPort);
			}
			datagram = udpConnection.newDatagram(udpConnection.getMaximumLength());
			
			while (mRunning) 
			{
				try 
				{
					datagram.reset();
					datagram.setLength(udpConnection.getMaximumLength());
		      	    udpConnection.receive(datagram);
		      	    
		      	    onDataReceived(datagram.getData(), datagram.getLength());
				} 
				catch (Exception e) 
				{
					//Nur den Fehler hier schlucken...
					System.out.println("*** ERROR1:");
					e.printStackTrace();
				}
			}
        } 
		catch (Exception e) 
		{
			System.out.println("*** ERROR2:");
			e.printStackTrace();
   	    }
		finally
		{
			if (null != udpConnection)
			{
				try 
				{
					udpConnection.close();
				}
				catch (Exception e) 
				{
				}	
			}
		}
		System.out.println("Stopped Waiting.");
	}  
	
	protected abstract void onDataReceived(byte[] data, int length);
}
