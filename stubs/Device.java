// Stand-in for the devices on the network (a device is not rebuilt): it listens on the devices'
// UDP port and answers each discovery request with one reply a device, in the layout that
// drarolin_2.setInfo() reads. Run: java stubs/Device.java IP NAME GROUP [IP NAME GROUP ...]
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Device {

	public static void main(String[] args) throws Exception {
		DatagramSocket socket = new DatagramSocket(4747); // network.PORT
		System.out.println("Device stand-in listening on UDP port 4747");
		byte [] req = new byte[512];
		while (true) {
			DatagramPacket request = new DatagramPacket(req, req.length);
			socket.receive(request);
			for (int d = 0; d + 2 < args.length; d += 3) {
				byte [] buf = new byte[40];
				buf[0] = 1;
				buf[2] = 1;
				System.arraycopy(InetAddress.getByName(args[d]).getAddress(), 0, buf, 4, 4);
				byte [] name = args[d + 1].getBytes(), group = args[d + 2].getBytes();
				System.arraycopy(name, 0, buf, 8, Math.min(16, name.length));
				System.arraycopy(group, 0, buf, 24, Math.min(16, group.length));
				socket.send(new DatagramPacket(buf, buf.length, request.getSocketAddress()));
			}
		}
	}
}
