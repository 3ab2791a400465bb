/*
 * Runs a background thread that encodes a payload into multicast destination addresses and sends
 * it over and over until stopped. startConfig stores the payload and starts the thread, and
 * stopConfig clears the volatile running flag and interrupts the thread. Each pass walks the
 * payload two bytes at a time, sending every packet from a fresh socket followed by a 30 ms pause.
 * Subclasses can override sendMulticast and the start and stop hooks, which run on the sender
 * thread.
 */
package com.obbetia.smartconfig;

import com.obbetia.utils.Logger;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;

/**
 * Sends the payload encoded in multicast group addresses on port 1988:
 * a length probe to 239.96.13.(length-1), then for every two bytes a packet to
 * 239.(16 + index%16).byte0.byte1.
 */
public class UdpConfigSender implements ConfigSender {
	private static final int CONFIG_PORT = 1988;
	private static final String SECONDARY_PREFIX = "96.13.";
	private static final String MULTICAST_PREFIX = "239.";
	private static final int PROBE_PACKET_LENGTH = 5;
	private static final int SEQUENCE_BASE = 0x10;
	private static final long SEND_DELAY_MS = 30;
	private static final int GROUP_SIZE = SEQUENCE_BASE;
	private static final int PROBE_INTERVAL = 4;
	
	private volatile boolean running = false;
	
	private byte[] payload;
	
	private Thread senderThread;
	private Runnable senderTask = new Runnable() {
		@Override
		public void run() {
			int count = 0;
			onSendStart();
			Logger.i("configSender start");
			while(running) {
				try {
					sendConfigData(payload);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(count % 5 == 0) {
					Logger.i("sended 5 times");
				}
				count++;
			}
			onSendStop();
			Logger.i("configSender stop");
		}
	};
	
	protected void sendMulticast(DatagramPacket p, String addr) throws Exception {
		MulticastSocket multicastSocket = new MulticastSocket();
		try {
			multicastSocket.setReuseAddress(true);
			multicastSocket.joinGroup(InetAddress.getByName(addr));
			multicastSocket.send(p);
		} finally {
			multicastSocket.close();
		}
	}
	
	private void sendProbe(String addr, int len) throws Exception {
		InetAddress address = InetAddress.getByName(addr);
    	InetSocketAddress socketAddress = new InetSocketAddress(address, CONFIG_PORT);
    	byte[] buf = new byte[len];
    	DatagramPacket p = new DatagramPacket(buf, buf.length,socketAddress);
    	sendMulticast(p, addr);
    	Thread.sleep(SEND_DELAY_MS);
	}
	
	private void sendConfigData(byte[] data) throws Exception{
		// The probe address carries the payload length minus one, so a 47-byte payload gives
		// 239.96.13.46. The probe is sent before the pairs at i = 0, 4, 8 and so on.
		String sendaddr0 = MULTICAST_PREFIX + SECONDARY_PREFIX + (data.length - 1);
		for (int i = 0; i < data.length; i+=2) {
			if(i%PROBE_INTERVAL == 0) {
				sendProbe(sendaddr0, PROBE_PACKET_LENGTH);
			}
			String head =  MULTICAST_PREFIX + ((i/2)%GROUP_SIZE + SEQUENCE_BASE) + "."; 
			String sendaddr = head + (data[i]&0xFF) + "."
					+ (((i+1)<data.length)? data[i+1]&0xFF : 0);
			sendProbe(sendaddr, SEQUENCE_BASE/2+ i/SEQUENCE_BASE/2*SEQUENCE_BASE);
		}
	}

	
	
	@Override
	public boolean startConfig(byte[] sendData) {
		if(sendData == null || sendData.length == 0) {
    		Logger.e("ConfigSenderImp sendData length error");
    		return false;
    	}
		if(!running) {
			running = true;
			payload = sendData;
			senderThread = new Thread(senderTask);
			senderThread.start();
			Logger.i("ConfigSenderImp startConfig");
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean stopConfig() {
		if(running) {
			running = false;
			// A pause cut short by the interrupt throws InterruptedException, which the loop
			// prints before re-checking the cleared flag, so the thread exits without finishing
			// the pass.
			senderThread.interrupt();
			senderThread = null;
			return true;
		} else {
			return false;
		}
		
	}

	@Override
	public boolean isRunning() {
		return running;
	}
	
	@Override
	public boolean toggleConfig(byte[] sendData) {
		if(isRunning()) {
			stopConfig();
		} else {
			startConfig(sendData);
		}
		
		// Returns the state after the toggle: true means sending now runs, and false covers both a
		// stop and a rejected start.
		return isRunning();
	}
	
	protected void onSendStart() {
		
	}
	
	protected void onSendStop() {
		
	}
	
	public static void main(String[] args){
		ConfigSender sender = new UdpConfigSender();
		Logger.setLogType(0);
		byte[] data = new byte[47];
		for(int i=0;i<47;i++) {
			data[i] = (byte) i;
		}
		sender.startConfig(data);
	}

}
