package drarolin;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class drarolin_2 extends frame implements ActionListener {

	private JButton jbtSearch = new JButton(ResourceBundle.getBundle("drarolin/en-US").getString("Search_Next"));
	private JButton jbtConnect = new JButton(ResourceBundle.getBundle("drarolin/en-US").getString("Connect"));
	/**
	 * namebox and groupbox are never placed in a panel; they only hold the names and groups at the
	 * same indexes as ipbox.
	 */
	private JComboBox ipbox, namebox, groupbox;
	private JTextField name, group;
	
	private JPanel p1 = new JPanel();
	private JPanel p2 = new JPanel();

	private network net = new network();
	/**
	 * Holds the latest reply, refilled by setInfo on each call.
	 */
	private byte [] buf;
	
	public drarolin_2() {

		Container cp = getContentPane(); // content pane
		cp.setLayout(new BorderLayout()); // Set BorderLayout for cp
		cp.add(p1, BorderLayout.CENTER); // Info panel in the center
		cp.add(p2, BorderLayout.SOUTH); // Button panel at the bottom

		ipbox = new JComboBox();
		// Placeholder entry that the first accepted reply clears away.
		ipbox.addItem(ResourceBundle.getBundle("drarolin/en-US").getString("0.0.0.0"));
		namebox = new JComboBox();
		groupbox = new JComboBox();
		name = new JTextField(ResourceBundle.getBundle("drarolin/en-US").getString("Unknown"), 12);
		group = new JTextField(ResourceBundle.getBundle("drarolin/en-US").getString("Unknown"), 12);
		ipbox.setMaximumRowCount(6);
		
		p1.setLayout(new FlowLayout());
		p1.add(new Label(ResourceBundle.getBundle("drarolin/en-US").getString("IP:")));
		p1.add(ipbox);
		
		p1.add(new Label(ResourceBundle.getBundle("drarolin/en-US").getString("|_Name:")));
		p1.add(name);
		p1.add(new Label(ResourceBundle.getBundle("drarolin/en-US").getString("|_Group_Name:")));
		p1.add(group);
		
		name.setEditable(false);
		group.setEditable(false);
		
		p2.setLayout(new FlowLayout());
		p2.add(jbtSearch);
		p2.add(jbtConnect);
		
		// Stays disabled until a search lists at least one device.
		jbtConnect.setEnabled(false);

		jbtConnect.addActionListener(this);
		jbtSearch.addActionListener(this);
		ipbox.addActionListener(this);

		//
		// Initial search
		//
        if(!net.request())
            return;

		// Counts replies that left a device listed; the boxes are cleared only on the first reply,
		// so an earlier list survives a search that gets no reply.
		int i = 0;
		while (net.getresponse() == true) {
			if(i==0){
				ipbox.removeAllItems();
				namebox.removeAllItems();
				groupbox.removeAllItems();
				jbtConnect.setEnabled(true);
			}
			setInfo();
			// Reached when setInfo rejected the first reply: the boxes stay empty and i stays 0,
			// so the next reply clears them again.
			if(namebox.getItemCount()==0){ // no device's reply yet: nothing listed
				jbtConnect.setEnabled(false);
				continue;
			}
			// After each reply the fields show the first listed device, not the newest one.
			name.setText(namebox.getItemAt(0).toString());
			group.setText(groupbox.getItemAt(0).toString());
			i++;
		}
		
	}

	/** Main method */
	public static void main(String[] args) {
		drarolin_2 drarolin = new drarolin_2();

		drarolin.pack(); // Pack components tightly in its window
		
		drarolin.setVisible(true); // Show the window
	}
	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == jbtSearch) {

	        if(!net.request())
	            return;

			int i = 0;
			while (net.getresponse() == true) {
				if(i==0){
					ipbox.removeAllItems();
					namebox.removeAllItems();
					groupbox.removeAllItems();
					jbtConnect.setEnabled(true);
				}
				setInfo();
				if(namebox.getItemCount()==0){ // no device's reply yet: nothing listed
					jbtConnect.setEnabled(false);
					continue;
				}
				name.setText(namebox.getItemAt(0).toString());
				group.setText(groupbox.getItemAt(0).toString());
				i++;
			}

			// No reply listed a device, so the fields say so while the previous list stays in the
			// boxes.
			if(i==0){
				name.setText(ResourceBundle.getBundle("drarolin/en-US").getString("Not_Found!"));
				group.setText(ResourceBundle.getBundle("drarolin/en-US").getString("Not_Found!"));
			}
			
		}else if (e.getSource() == ipbox){
			// -1 when nothing is selected, for example right after removeAllItems.
			int i = ipbox.getSelectedIndex(); 
			if(i<0)
				return;
			// Adding the first item to the empty ipbox selects it and fires this event before
			// setInfo has added the matching name, so the other boxes can be shorter here.
			if(namebox.getItemCount()<i+1)
				return;
			name.setText(namebox.getItemAt(i).toString());
			group.setText(groupbox.getItemAt(i).toString());
		}else if (e.getSource() == jbtConnect) {
						
			try { 

				// The launcher is chosen by the prefix of the os.name property.
				String osName = System.getProperty(ResourceBundle.getBundle("drarolin/en-US").getString("os.name")); 
				if (osName.startsWith(ResourceBundle.getBundle("drarolin/en-US").getString("Mac_OS"))) { 
					// Found by reflection, so the class is needed only when this branch runs.
					Class fileMgr = Class.forName(ResourceBundle.getBundle("drarolin/en-US").getString("com.apple.eio.FileManager")); 
					Method openURL = fileMgr.getDeclaredMethod(ResourceBundle.getBundle("drarolin/en-US").getString("openURL"), 
							new Class[] {String.class}); 
					openURL.invoke(null, new Object[] {new StringBuffer().append(ResourceBundle.getBundle("drarolin/en-US").getString("http://")).append(ipbox.getSelectedItem()).append(ResourceBundle.getBundle("drarolin/en-US").getString("/")).toString()}); 
				} else if (osName.startsWith(ResourceBundle.getBundle("drarolin/en-US").getString("Windows"))) {
					Runtime.getRuntime().exec(new StringBuffer().append(ResourceBundle.getBundle("drarolin/en-US").getString("rundll32_url.dll,FileProtocolHandler_http://")).append(ipbox.getSelectedItem()).append(ResourceBundle.getBundle("drarolin/en-US").getString("/")).toString()); 
				} else {
					String[] browsers = {ResourceBundle.getBundle("drarolin/en-US").getString("firefox"), ResourceBundle.getBundle("drarolin/en-US").getString("opera"), ResourceBundle.getBundle("drarolin/en-US").getString("konqueror"), ResourceBundle.getBundle("drarolin/en-US").getString("epiphany"), ResourceBundle.getBundle("drarolin/en-US").getString("mozilla"), ResourceBundle.getBundle("drarolin/en-US").getString("netscape") }; 
					String browser = null; 
					// Runs which on each name in order; exit status 0 means it is installed, and
					// the loop stops at the first one found.
					for (int count = 0; count < browsers.length && browser == null; count++) 
						if (Runtime.getRuntime().exec(new String[] {ResourceBundle.getBundle("drarolin/en-US").getString("which"), browsers[count]}).waitFor() == 0) 
							browser = browsers[count]; 
					if (browser == null) 
						throw new Exception(ResourceBundle.getBundle("drarolin/en-US").getString("Could_not_find_web_browser")); 
					else
						Runtime.getRuntime().exec(new String[] {browser, new StringBuffer().append(ResourceBundle.getBundle("drarolin/en-US").getString("http://")).append(ipbox.getSelectedItem()).append(ResourceBundle.getBundle("drarolin/en-US").getString("/")).toString()}); 
				} 
				}catch (Exception ex) { 
					// Failures, including no browser found, are only printed to standard output.
					System.out.println(ex); 
				} 
			}
		}

	public void setInfo(){
		buf = net.getBuf();
		// Replies need byte 0 and byte 2 equal to 1; a rejected reply sets the name field but adds
		// nothing to the boxes.
		if(buf[0]!=1 || buf[2]!=1){
			name.setText(ResourceBundle.getBundle("drarolin/en-US").getString("Not_Found!"));
			return;
		}
		// IP address bytes are unsigned
		short ip1 = buf[4];
		// Java bytes are signed, so 0xC0 reads as -64 and adding 256 gives 192.
		if(ip1<0) ip1 = (short) (ip1 + 256);
		short ip2 = buf[5];
		if(ip2<0) ip2 = (short) (ip2 + 256);
		short ip3 = buf[6];
		if(ip3<0) ip3 = (short) (ip3 + 256);
		short ip4 = buf[7];
		if(ip4<0) ip4 = (short) (ip4 + 256);
		String ip_s = new StringBuffer().append(Short.toString(ip1)).append(ResourceBundle.getBundle("drarolin/en-US").getString(".")).append(Short.toString(ip2)).append(ResourceBundle.getBundle("drarolin/en-US").getString(".")).append(Short.toString(ip3)).append(ResourceBundle.getBundle("drarolin/en-US").getString(".")).append(Short.toString(ip4)).toString();
		ipbox.addItem(ip_s);
		// Bytes 8 to 23 hold the name and 24 to 39 the group, decoded with the default charset,
		// with padding trimmed.
		namebox.addItem(new String(buf,8,16).trim());
		groupbox.addItem(new String(buf,24,16).trim());
	}

}
