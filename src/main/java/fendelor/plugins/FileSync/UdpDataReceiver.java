/*
 * Receives UDP datagrams on a fixed port in a background thread and passes each packet's bytes to
 * a subclass through onDataReceived. start launches the thread; run opens the connection and
 * publishes it in mConnection. stop clears the volatile flag and closes that shared connection so
 * a blocked receive returns. Errors that are not IOExceptions are printed and the loop keeps
 * going, while an IOException ends the loop and closes the connection.
 */
package fendelor.plugins.FileSync;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.Datagram;
import javax.microedition.io.DatagramConnection;

public abstract class UdpDataReceiver implements Runnable
{
	private Thread mThread = null;
	private volatile boolean mRunning = false;
	private volatile DatagramConnection mConnection = null;
	private int mPort = 5000;
	
	public UdpDataReceiver(int port)
	{
		mPort = port;
	}
	
	public void start()
	{		
		// Calling start again stops the previous thread before a new one is created.
		if (mRunning)
			stop();
		
		mRunning = true;
		mThread = new Thread(this);
		mThread.start();       
	}
	

	
	public void stop()
	{
		mRunning = false;
		// The volatile field is read once, so the null check and the close use the same reference.
		DatagramConnection connection = mConnection;
		if (null != connection)
		{
			try 
			{
				// Closing the connection makes a pending receive in run fail with an IOException,
				// which ends the loop.
				connection.close();
			}
			catch (IOException e) 
			{
			}
		}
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
			mConnection = udpConnection;
			datagram = udpConnection.newDatagram(udpConnection.getMaximumLength());
			
			while (mRunning) 
			{
				try 
				{
					// Reset and length are restored on every pass because receive shrinks the
					// length to the last packet's size.
					datagram.reset();
					datagram.setLength(udpConnection.getMaximumLength());
		      	    udpConnection.receive(datagram);
		      	    
		      	    // The buffer is reused for the next packet, so only the first length bytes are
		      	    // valid, and only until this call returns.
		      	    onDataReceived(datagram.getData(), datagram.getLength());
				} 
				catch (IOException e) 
				{
					// The IOException is rethrown to the outer handler so a closed or broken
					// connection ends the loop instead of spinning.
					throw e;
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
