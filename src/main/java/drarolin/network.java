package drarolin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Device discovery over UDP: a request to the devices' port, then one reply a device */
public class network {

	public static final int PORT = 4747; // the devices' port

	private DatagramSocket socket;
	private byte [] buf;

	/** Sends the discovery request to drarolin.address, the LAN broadcast by default */
	public boolean request() {
		try {
			// The socket is made once and reused, so every request and its replies share one local
			// port.
			if (socket == null) {
				socket = new DatagramSocket();
				socket.setBroadcast(true);
				socket.setSoTimeout(1000); // wait about one second for each reply
			}
			byte [] req = {0, 0, 1, 0};
			// An unresolvable drarolin.address throws UnknownHostException, an IOException, so
			// request returns false.
			InetAddress address = InetAddress.getByName(System.getProperty("drarolin.address", "255.255.255.255"));
			socket.send(new DatagramPacket(req, req.length, address, PORT));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Waits for the next reply; false when none came in time */
	public boolean getresponse() {
		// The buffer is new for each reply, so an earlier getBuf keeps its bytes. Replies longer
		// than 40 bytes are cut. Call request first, because the socket is still null before that.
		buf = new byte[40]; // bytes 0-3 header, 4-7 IPv4 address, 8-23 name, 24-39 group name
		try {
			socket.receive(new DatagramPacket(buf, buf.length));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The bytes of the last reply */
	public byte [] getBuf() {
		return buf;
	}
}
