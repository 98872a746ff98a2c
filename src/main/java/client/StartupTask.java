/*
 * Runs once on the Swing event thread at startup. It first reads a remote flag file, and when the
 * flag asks for it, shows the fetched notice lines and exits. Otherwise it builds the client
 * window, wires the logout button, the tray icon and the tray menu, and sets checkbox states from
 * marker files under the user's home folder. When the autostart marker exists it clicks Connect at
 * once. Last, it reads a remote version string and offers a download when that number is above the
 * built-in one. Every widget lives in a static field of studnetClient, so its constructor must run
 * before any of them is used here.
 */
package client;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

class StartupTask implements Runnable{
public void run( ) {
	String interupt1 = "0";	URL url1 = null;
	try{url1 = new URL("http://www.student-services.example/x2k7zglo8fQwFHbX/interrupt.txt");
	} catch (IOException e) {studnetClient.logger.info("URL1 not reachable",e);}
	// any remote flag other than "0" shows the notice text and stops the client
	try{URLConnection con1 = url1.openConnection();
		// Bounds the connect wait to 5000 ms and each read to 2000 ms, so a silent server only
		// delays startup before the catch below logs it.
		con1.setConnectTimeout(5*1000);
		con1.setReadTimeout(2*1000);
		BufferedReader br3 = new BufferedReader(new InputStreamReader(con1.getInputStream()));	      	
			// Only the first line counts. An empty file gives null and, like a failed fetch, lets
			// startup go on, so an unreachable server never blocks the client.
			final String zeile4 = br3.readLine(); 
				if(zeile4 != null && !interupt1.contentEquals(zeile4)){   URL url2 = null;
						try {url2 = new URL("http://www.student-services.example/x2k7zglo8fQwFHbX/iu_text.txt");
					} catch (IOException e) {studnetClient.logger.info("URL2 not reachable",e);}
					try{ URLConnection con2 = url2.openConnection();
							con2.setConnectTimeout(5*1000);
							con2.setReadTimeout(2*1000);
						BufferedReader iu = new BufferedReader(new InputStreamReader( con2.getInputStream()));
						String err = null; 	 	
					  // Each notice line gets its own modal warning dialog, shown one after
					  // another before the exit.
					  while ((err = iu.readLine()) != null) {
						 JOptionPane.showMessageDialog(null,err,"Warning",JOptionPane.WARNING_MESSAGE); 
						 }iu.close();			
		} catch (IOException e) {studnetClient.logger.info("File not reachable 3",e);}
		// Reached whenever the flag differs from "0", even if fetching the notice text failed, so
		// the flag alone decides the exit with status 1.
		System.exit(1);
			}br3.close();
	} catch (IOException e) {studnetClient.logger.info("File not reachable 2",e);}
		// Creates the folder that holds the un, pn, mc, as and known_hosts files; when the folder
		// already exists, nothing changes.
		new File(System.getProperty( "user.home" ), "studnetClient").mkdirs();
		studnetClient client = null;
			try {client = new studnetClient();
		} catch (IOException e1) {studnetClient.logger.info("error",e1);}
			studnetClient.frame =new JFrame("studNET LOGIN Client");
				// Disconnects the shell channel before its session, then re-enables the login
				// inputs and clears the console and traffic text, so the form is back in its state
				// before login.
				studnetClient.logoutButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) { 
						studnetClient.channel.disconnect();
							studnetClient.session.disconnect();
								studnetClient.loginButton.setEnabled(true);
									studnetClient.loginButton.setBackground(null);
										studnetClient.textFeld.setText("");
											studnetClient.traffic.setText("");
												studnetClient.savePasswordItem.setEnabled(true);
													studnetClient.webpass.setEnabled(true);
														studnetClient.mieternummer.setEnabled(true);
															studnetClient.logoutButton.setEnabled(false); }				     	 
									} );		
			studnetClient.frame.setContentPane(client.getPanel());
		studnetClient.frame.setResizable(false);			
	URL ikoneczka = getClass().getResource("/Ikonka.jpg");
	 		final Image ikonka = Toolkit.getDefaultToolkit().getImage(ikoneczka);		
			final PopupMenu menu = new PopupMenu();
			// The tray icon uses the same popup menu that gets the Show and Exit items below.
			studnetClient.trayIcon = new TrayIcon(ikonka, "studNET", menu);
		final SystemTray sysTray = SystemTray.getSystemTray();
	 // Together with this listener, closing the window only hides it and shows a tray note. The
	 // process ends only through Exit, File > Close or a System.exit call.
	 studnetClient.frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
			studnetClient.frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent windowEvent) {studnetClient.trayIcon.displayMessage("studNET","still running \nin background!",TrayIcon.MessageType.INFO);}});
						try {
			sysTray.add(studnetClient.trayIcon);
		} catch (AWTException e) {studnetClient.logger.info("Tray Icon",e);}				
	MenuItem item1 = new MenuItem("Show");	MenuItem item2 = new MenuItem("Exit");
		menu.add(item1); menu.add(item2);
	item1.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e)
					{ studnetClient.frame.setVisible(true);}});
	item2.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e)
					{System.exit(0);}});
	// A left click on the tray icon reopens the window, just as the Show item does.
	studnetClient.trayIcon.addMouseListener(new MouseAdapter() {public void mouseClicked(MouseEvent e) {if (e.getButton() == MouseEvent.BUTTON1){
		studnetClient.frame.setVisible(true);}}});		
			BufferedImage image = null;	
					// An IOException is ignored, so the window then keeps the default icon.
					try {image = ImageIO.read(getClass().getClassLoader().getResource("icon.png")); 		
			} catch (IOException e) {}		 		
						studnetClient.frame.setIconImage(image);
		studnetClient.frame.pack();
	 studnetClient.frame.setLocationRelativeTo(null);			 				 
	studnetClient.frame.setVisible(true);
	String home5 = System.getProperty( "user.home" );
		File file5 = new File(home5+File.separator+"studnetClient/pn");
			// The pn file's contents were already loaded into the password field by the
			// constructor; here its presence only ticks Save password.
			if(file5.exists() && file5.isFile()){
				studnetClient.savePasswordItem.setSelected(true);}	
	String home11 = System.getProperty( "user.home" );
		File file11 = new File(home11+File.separator+"studnetClient/mc");
			// The mc marker decides whether the console is shown. The frame is packed in both
			// branches so the window resizes to fit the shown or hidden text area.
			if(file11.exists() && file11.isFile()){
				studnetClient.showConsoleItem.setSelected(true);
					studnetClient.textFeld.setVisible(true);
						studnetClient.scrollpane.setVisible(true);
							studnetClient.frame.pack();
				}else{ studnetClient.textFeld.setVisible(false);
					studnetClient.scrollpane.setVisible(false);
				studnetClient.frame.pack();
	}
	String home8 = System.getProperty( "user.home" ); 
		final File fileAS3 = new File(home8+File.separator+"studnetClient/as");
			// With the as marker present, doClick runs the Connect listener at once. The window,
			// already shown above, is hidden again only when a saved password was loaded, so a
			// user without one still sees the form.
			if(fileAS3.exists() && fileAS3.isFile()){
				studnetClient.autostartItem.setSelected(true);
					studnetClient.loginButton.doClick();
			 if(!studnetClient.webpass.getText().isEmpty()){
				 	studnetClient.frame.setVisible(false);
			 }else               studnetClient.frame.setVisible(true);}
			URL url3 = null;
				try {url3 = new URL("http://www.student-services.example/x2k7zglo8fQwFHbX/version.txt");
			} catch (IOException e) {studnetClient.logger.info("URL3 not reachable",e);}
			try {URLConnection con3 = url3.openConnection();
				con3.setConnectTimeout(5*1000);
				con3.setReadTimeout(2*1000);
					BufferedReader br2 = new BufferedReader(new InputStreamReader(con3.getInputStream()));	
					String zeile3 = br2.readLine(); 
					// Dots are removed and the digits compared with 220, the built-in 2.2.0. For
					// example, "2.3.0" becomes 230 and offers the update, while "2.2.0" becomes
					// 220 and shows nothing.
					String intver = zeile3.replace(".","");
					int number = Integer.parseInt(intver);
						if(number > 220){		
							final int reply = JOptionPane.showConfirmDialog(null,"There is a new version for the program available! \nWould you like to download the new version now?","Update",JOptionPane.YES_NO_OPTION);
							if(reply == JOptionPane.YES_OPTION){		
						// Yes opens the installer link in the default browser. No does nothing,
						// and the client keeps running either way.
						try {Desktop.getDesktop().browse(new URL("https://www.student-services.example/sites/default/files/media/files/setup_client_login.exe").toURI());
						} catch (URISyntaxException  ex1) {studnetClient.logger.info("Site no available",ex1);
						} catch (IOException ex2) {
							studnetClient.logger.info("File not reachable 3",ex2);
					}}
				}br2.close();
			} catch (IOException e) {studnetClient.logger.info("File not reachable 3",e);}
}
}
