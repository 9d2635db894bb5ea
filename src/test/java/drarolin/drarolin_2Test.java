/*
 * Tests drive the window that drarolin_2.main builds, with a separate Device process answering UDP
 * discovery on network.PORT for two devices. setUp starts that process and opens the window, and
 * each test then checks what the window lists. Helpers reach private components by reflection and
 * act on them through invokeAndWait, so the event thread has finished before anything is asserted.
 * tearDown stops the process before disposing the window, and tests that reopen the window call it
 * themselves.
 */
package drarolin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The jobs through drarolin_2 as main() builds it, against the device stand-in in stubs/ */
public class drarolin_2Test {

	private Process device;
	private drarolin_2 window;

	@Before
	public void setUp() throws Exception {
		device = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/Device.java",
				"127.0.0.1", "NAS-ONE", "WORKGROUP", "127.200.0.9", "PRINTER", "OFFICE").start();
		// readLine blocks until the process prints its first line, so the port is bound before
		// main sends its discovery request.
		new BufferedReader(new InputStreamReader(device.getInputStream())).readLine(); // it listens
		open();
	}

	@After
	public void tearDown() throws Exception {
		device.destroy();
		device.waitFor();
		window.dispose();
	}

	private void open() {
		drarolin_2.main(new String[0]);
		// getFrames can still return frames from earlier opens, so only a visible drarolin_2 is
		// taken.
		for (Frame f : Frame.getFrames())
			if (f instanceof drarolin_2 && f.isVisible())
				window = (drarolin_2) f;
	}

	private Object get(String field) throws Exception {
		Field f = drarolin_2.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(window);
	}

	private String text(String field) throws Exception {
		return ((JTextField) get(field)).getText();
	}

	private void click(String button) throws Exception {
		JButton b = (JButton) get(button);
		// doClick runs on the event dispatch thread, and invokeAndWait returns only after its
		// listeners have finished.
		SwingUtilities.invokeAndWait(b::doClick);
	}

	private void choose(int index) throws Exception {
		JComboBox ipbox = (JComboBox) get("ipbox");
		SwingUtilities.invokeAndWait(() -> ipbox.setSelectedIndex(index));
	}

	/** Answers the next request, with the stand-in stopped, as a device of another kind: a header setInfo refuses */
	private void answerWithAnotherHeader() throws Exception {
		// Binding network.PORT works only after the Device process has stopped, because it holds
		// the same port.
		DatagramSocket other = new DatagramSocket(network.PORT);
		new Thread(() -> {
			try {
				DatagramPacket request = new DatagramPacket(new byte[4], 4);
				other.receive(request);
				// All 40 bytes are zero, so the header differs from the 1, 0, 1, 0 that Device
				// writes.
				other.send(new DatagramPacket(new byte[40], 40, request.getSocketAddress()));
			} catch (Exception e) {
			}
			// The socket is closed after one reply, which lets a later request or test bind the
			// port again.
			other.close();
		}).start();
	}

	private void assertNothingListed() throws Exception {
		assertEquals(0, ((JComboBox) get("ipbox")).getItemCount());
		assertEquals("Not Found!", text("name"));
		assertFalse(((JButton) get("jbtConnect")).isEnabled());
	}

	private void assertListed() throws Exception {
		JComboBox ipbox = (JComboBox) get("ipbox");
		assertEquals(2, ipbox.getItemCount());
		assertArrayEquals(new Object[] {"127.0.0.1", "127.200.0.9"}, new Object[] {ipbox.getItemAt(0), ipbox.getItemAt(1)});
		assertEquals("NAS-ONE", text("name"));
		assertEquals("WORKGROUP", text("group"));
		assertTrue(((JButton) get("jbtConnect")).isEnabled());
	}

	@Test
	public void startListsTheDevicesThatAnswer() throws Exception {
		assertListed();
	}

	@Test
	public void startWithNoDeviceShowsUnknown() throws Exception {
		// With the device process stopped, the startup search gets no reply within the socket's
		// one-second timeout.
		tearDown();
		open();
		assertEquals("0.0.0.0", ((JComboBox) get("ipbox")).getItemAt(0));
		assertEquals("Unknown", text("name"));
		assertEquals("Unknown", text("group"));
		assertFalse(((JButton) get("jbtConnect")).isEnabled());
		window.dispose();
		answerWithAnotherHeader();
		open();
		assertNothingListed();
	}

	@Test
	public void searchNextListsAnewThenNotFound() throws Exception {
		click("jbtSearch");
		assertListed();
		// After the process is destroyed, the next search times out without a reply.
		device.destroy();
		device.waitFor();
		click("jbtSearch");
		assertEquals("Not Found!", text("name"));
		assertEquals("Not Found!", text("group"));
		answerWithAnotherHeader();
		click("jbtSearch");
		assertNothingListed();
		assertEquals("Not Found!", text("group"));
	}

	@Test
	public void choosingAnAddressShowsThatDevice() throws Exception {
		choose(1);
		assertEquals("PRINTER", text("name"));
		assertEquals("OFFICE", text("group"));
	}

	@Test
	public void connectOpensTheChosenDeviceInTheBrowser() throws Exception {
		File log = new File("target/browser.log");
		log.delete();
		choose(1);
		click("jbtConnect");
		// Polls up to 100 times at 100 ms, about ten seconds, then waits 200 ms more so the write
		// can finish.
		for (int i = 0; i < 100 && !log.exists(); i++)
			Thread.sleep(100);
		Thread.sleep(200);
		assertEquals("http://127.200.0.9/\n", new String(Files.readAllBytes(log.toPath())));
	}
}
