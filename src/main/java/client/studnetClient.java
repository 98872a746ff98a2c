/*
 * Builds the login panel and its menus, loads a saved tenant number and password from files under
 * the user's home folder, and runs the SSH login on a background worker. Widgets, the session and
 * the channel are static so StartupTask and the listeners can reach them; the constructor fills
 * them, so it must run before any is read. A login opens a JSch session and a shell channel whose
 * output goes to System.out, then waits until the console text holds a closing bracket. done()
 * then parses the state and traffic fields from that bracketed text to colour the window and show
 * a tray message.
 */
package client;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class studnetClient {
	/**
	 * Holds the tenant number, which is also the SSH user name. It is loaded from the un file, and
	 * any non-blank value is written back there at each login.
	 */
	static JTextField mieternummer;
	/**
	 * Declared as JTextField but filled with the JPasswordField made in the constructor, so
	 * getText returns the typed password for the session and the pn file.
	 */
	static JTextField webpass;
		JPanel panel;
	static JButton loginButton;
	static JButton logoutButton;
	/**
	 * The console. The login listeners call the console object's redirect methods on it, and
	 * done() parses its text after login.
	 */
	static JTextArea textFeld;
	private static JPanel subPanel;	  
	static JScrollPane scrollpane;
	static JCheckBoxMenuItem savePasswordItem;
	/**
	 * file2 and fileAS are both set to null at the start of each login; file9 is set only when the
	 * console is switched on.
	 */
	private File file2;
	private File file9;
	private File fileAS;
	static JCheckBoxMenuItem autostartItem;
	static JCheckBoxMenuItem showConsoleItem;
	/**
	 * session and channel are assigned during login and read by the logout button in StartupTask.
	 */
	static Session session;
	static Channel channel;
	static JFrame frame;
	/**
	 * Shows the traffic value parsed by done().
	 */
	static JLabel traffic;
	static TrayIcon trayIcon;
	/**
	 * Shared with StartupTask for all its log calls.
	 */
	final static Logger logger = Logger.getLogger(studnetClient.class);

				
    public studnetClient() throws IOException {	
			
            // BorderLayout places the menu bar at NORTH, the form grid at CENTER and the console
            // at SOUTH.
            panel = new JPanel(new BorderLayout());
            Color defaultColor = panel.getBackground();
            Border border = panel.getBorder();
            // The line is drawn in the panel's own background colour, so it acts as a 6-pixel
            // margin around the existing border.
            Border margin = new LineBorder(defaultColor,6);
            panel.setBorder(new CompoundBorder(border,margin));
            
                subPanel = new JPanel();
                    // Zero rows with four columns means the grid adds as many rows as the
                    // components need, four per row.
                    subPanel.setLayout( new GridLayout( 0, 4 ));
        

				JMenuBar menu = new JMenuBar();
                    panel.add( menu, BorderLayout.NORTH );
                    Border thickBorder3 = new LineBorder(Color.WHITE, 2 );
                    menu.setBorder( thickBorder3 );	
				JMenu submenu1 = new JMenu("File");
				JMenu submenu2 = new JMenu("Settings");
				JMenu submenu3 = new JMenu("Info");
				JMenu submenu4 = new JMenu("Message");
                    menu.add( submenu1 );
					menu.add( submenu2 );
					menu.add( submenu3 );
					menu.add( submenu4 );
					
					JMenuItem subsubmenu1 = new JMenuItem("Close");
						submenu1.add( subsubmenu1 );
						subsubmenu1.addActionListener( new ActionListener()
							{ public void actionPerformed( ActionEvent e )
							{
								System.exit(0);		 
							}
					 });
						
					JMenuItem subsubmenu5 = new JMenuItem( "DSGVO" );
						submenu3.add( subsubmenu5 );
						subsubmenu5.addActionListener( new ActionListener()
						{ public void actionPerformed( ActionEvent e )
								{									
						JOptionPane.showMessageDialog(null,"DSGVO \nHinweise zu Ihren datenschutzrechtlichen Informationsrechten nach Art. 13\r\n"
								+ "Datenschutz-Grundverordnung (DSGVO) sowie weitere Informationen zum\r\n"
								+ "studNET finden Sie unter: https://www.student-services.example/wohnen/studnet");
								}
		 				});
                        
                    JMenuItem subsubmenu3 = new JMenuItem( "Contact Us" );
                        submenu3.add( subsubmenu3 );
                        subsubmenu3.addActionListener( new ActionListener()
                        { public void actionPerformed( ActionEvent e )
                                    {
                            JOptionPane.showMessageDialog(null,"studNET "
                            		+ "\nOffice hours: Example Street 1 room 101 Tuesday 2-4 p.m "
                            		+ "\nHotline: 01700000000 Monday to Friday 8:30-9:30 a.m "
                            		+ "\nHelpdesk: https://studnet.student-services.example" );
                                    }
                        });
                        
                    JMenuItem subsubmenu4 = new JMenuItem( "Version" );
                        submenu3.add( subsubmenu4 );
                        subsubmenu4.addActionListener( new ActionListener()
                        { public void actionPerformed( ActionEvent e )
                                    {
                            JOptionPane.showMessageDialog(null,"Version: 2.2.0");
                                    }
                        });
				
                  
                    // 14 text rows tall, wrapping at word boundaries; its width comes from the
                    // layout.
                    textFeld = new JTextArea(14, 0);									
						textFeld.setLineWrap(true);
						textFeld.setWrapStyleWord(true);							
							textFeld.setFont(new Font("SansSerif", Font.BOLD, 10 ));
						scrollpane = new JScrollPane(textFeld);
							scrollpane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
								panel.add( scrollpane, BorderLayout.SOUTH );
						// Created before the listeners below so the Connect and Enter handlers can
						// both use the same console object.
						final MessageConsole mc = new MessageConsole(textFeld);			

						
					mieternummer = new JTextField(6);	
						mieternummer.setFont(new Font("SansSerif", Font.BOLD, 12 ));
						// Binding space to "none" in the focused input map stops the tenant field
						// from taking spaces; the password field gets the same binding.
						final KeyStroke keyStroke = KeyStroke.getKeyStroke(Character.valueOf((char) KeyEvent.VK_SPACE), 0);
						mieternummer.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke, "none");

						try {
							String home1 = System.getProperty( "user.home" );
							// The un file holds one line, read by decoding Base64 and then
							// applying the same encryptDecrypt call used when saving. A missing
							// file is only logged, while other IOExceptions leave the constructor.
							FileReader fr1 = new FileReader(home1+File.separator+"studnetClient/un");
							BufferedReader br1 = new BufferedReader(fr1);	
							String zeile1 = br1.readLine(); 
			                Base64 base64 = new Base64();
			                String decrypted64 =  new String (base64.decode( zeile1.getBytes() ));
								final String decrypted1 = XOREncryption.encryptDecrypt(decrypted64);
							mieternummer.setText(decrypted1);
								br1.close();		
						} catch (FileNotFoundException e) {
							logger.info("no user-file",e);				
		            }
		
					webpass = new JPasswordField();
						webpass.setToolTipText("Use the password from your personal data sheet!");
						webpass.setFont(new Font("SansSerif", Font.BOLD, 12 ));
						final KeyStroke keyStroke2 = KeyStroke.getKeyStroke(Character.valueOf((char) KeyEvent.VK_SPACE), 0);
						webpass.getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke2, "none");
			
		
						try {
							String home1 = System.getProperty( "user.home" );
							// The pn file is read the same way as un, and its absence also just
							// leaves the field empty.
							FileReader fr2 = new FileReader(home1+File.separator+"studnetClient/pn");
							BufferedReader br2 = new BufferedReader(fr2);	
							String zeile2 = br2.readLine(); 
			                Base64 base64 = new Base64();
			                String decrypted65 =  new String (base64.decode( zeile2.getBytes() ));
								final String decrypted2 = XOREncryption.encryptDecrypt(decrypted65);
							webpass.setText(decrypted2);	
							 		br2.close();
						} catch (FileNotFoundException e) {
							logger.info("no password-file",e);				
		            }

				logoutButton = new JButton("Logout");
					// Stays disabled until the shell channel has connected inside the worker.
					logoutButton.setEnabled(false);
					logoutButton.setFont(new Font("SansSerif", Font.BOLD, 12 ));
					Border thickBorder1 = new LineBorder(Color.WHITE, 2 );
					logoutButton.setBorder( thickBorder1 );						
				loginButton = new JButton("Connect");
					loginButton.setFont(new Font("SansSerif", Font.BOLD, 12 ));
					Border thickBorder2 = new LineBorder(Color.WHITE, 2 );
					loginButton.setBorder( thickBorder2 );
					// loginSrvstudgw only starts the worker and returns, so the inputs are
					// disabled right away on the event thread. The worker enables them again if
					// the login fails.
					loginButton.addActionListener( new ActionListener()
							{ public void actionPerformed( ActionEvent ev )
									{
										loginSrvstudgw( ev );				
											loginButton.setEnabled(false);
											savePasswordItem.setEnabled(false);
											webpass.setEnabled(false);
											mieternummer.setEnabled(false);
										mc.redirectOut();
										mc.setMessageLines(1000);
										mc.redirectErr(Color.RED, null);
									}
							} );
		 		// Enter in the password field runs the same steps as the Connect button.
		 		webpass.addActionListener( new ActionListener()
		 				{ public void actionPerformed( ActionEvent ev )
		 						{
		 							loginSrvstudgw( ev );				
											loginButton.setEnabled(false);
											savePasswordItem.setEnabled(false);
											webpass.setEnabled(false);
											mieternummer.setEnabled(false);
										mc.redirectOut();
										mc.setMessageLines(1000);
										mc.redirectErr(Color.RED, null);
		 						}
		 				} );
		 		JLabel mieterLabel = new JLabel( "Tenant number: ", SwingConstants.CENTER );
					savePasswordItem = new JCheckBoxMenuItem("Save password");
			    	mieterLabel.setFont(new Font("SansSerif", Font.BOLD, 12 ));
			    // The empty labels place the fields in the middle two columns. Cells 1 to 5 are
			    // empty, then the tenant label and field fill cells 6 and 7, giving row 2 as
			    // empty, label, field, empty. Later rows follow the same pattern for the password,
			    // the buttons and the traffic line.
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel (""));	  
			    subPanel.add( new JLabel (""));	  
			    subPanel.add( mieterLabel );
			    subPanel.add( mieternummer);		
			// Ticking writes a Run value under HKEY_CURRENT_USER pointing at the installed exe and
			// creates the empty as marker. Any exception unticks the item again. Unticking removes
			// the Run value and the marker, and its failures are only logged.
			ActionListener autostartListener = new ActionListener() {
			      public void actionPerformed(ActionEvent actionEvent) {
			    	  if(autostartItem.isSelected()) {
			    		  try{
			    			 String value = System.getenv("ProgramFiles(X86)") + "\\studNET Login Client\\studNET_login_client.exe";
			    			 WinRegistry.writeStringValue(
									 WinRegistry.HKEY_CURRENT_USER,
			    					"Software\\Microsoft\\Windows\\CurrentVersion\\Run", 
			    					"studNET Client", 
			    					value);	 
				    		String home6 = System.getProperty( "user.home" );
				    		fileAS = new File(home6+File.separator+"studnetClient/as");
				    			FileWriter fw5 = new FileWriter(fileAS);     	    	                  	     
				    			fw5.close();
				    	    	}
				    			catch(Exception e)	{ 
				    	    		logger.info(e);
				    	    		autostartItem.setSelected(false);
				    			}	    	   		 							    		 
			    	    }else{ 
			    	    	try{
			    	    		WinRegistry.deleteValue(
                                        WinRegistry.HKEY_CURRENT_USER,
                                        "Software\\Microsoft\\Windows\\CurrentVersion\\Run", 
                                        "studNET Client");
				    	    	String home7 = System.getProperty( "user.home" );
				    	    	File fileAS2 = new File(home7+File.separator+"studnetClient/as");
				    	    		fileAS2.delete();	
			    	    			}catch(Exception e) 
			    	    			{ logger.info(e);}
			    		 }			       
			      }
			    };
			    autostartItem = new JCheckBoxMenuItem("Autostart");
			    autostartItem.addActionListener(autostartListener);
			    submenu2.add(autostartItem);
			    
			    // Shows or hides the console, repacks the frame, and creates or deletes the empty
			    // mc marker that StartupTask reads at the next start.
			    ActionListener showConsoleListener = new ActionListener() {
				      public void actionPerformed(ActionEvent actionEvent) {
				    	  if(showConsoleItem.isSelected()) {
				    		  try{
				    			textFeld.setVisible(true);
				     	    	scrollpane.setVisible(true);
				    			frame.pack();
				    				String home9 = System.getProperty( "user.home" );
				    				file9 = new File(home9+File.separator+"studnetClient/mc");
				    					FileWriter fw9 = new FileWriter(file9);     	    	                  	     
				    					fw9.close();
				    	    		}
				    				catch(Exception e)	{ 
				    					logger.info(e);
				    				}	
				    		}else
				    	    try{
				    				textFeld.setVisible(false);
			    	    	    	scrollpane.setVisible(false);
			    	    	    		frame.pack();
					    				String home10 = System.getProperty( "user.home" );
					    				File file10 = new File(home10+File.separator+"studnetClient/mc");
					    					file10.delete();	
				    	    			}
											catch(Exception e) 
												{ logger.info(e);
											}
				      }
				    };
				    showConsoleItem = new JCheckBoxMenuItem("Show Console");
				    showConsoleItem.addActionListener(showConsoleListener);
				    submenu4.add(showConsoleItem);
					    
			    subPanel.add( new JLabel (""));	
			    	// Save password has no listener of its own; its state is read only when a
			    	// login reaches the save step.
			    	submenu2.add( savePasswordItem );
			    subPanel.add( new JLabel (""));	
			    	JLabel passLabel = new JLabel( "Password:", SwingConstants.CENTER );
				    	passLabel.setFont(new Font("SansSerif", Font.BOLD, 12 ));
			    subPanel.add( passLabel );
			    subPanel.add( webpass );
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel (""));	  
			    subPanel.add( loginButton );
			    subPanel.add( logoutButton );	
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel (""));	
			    subPanel.add( new JLabel ("Your Traffic:", SwingConstants.CENTER ));
			    traffic = new JLabel();
			    subPanel.add( traffic );
			    subPanel.add( new JLabel (""));
		panel.add( subPanel, BorderLayout.CENTER );			
	}
    
	public JPanel getPanel() {
        return panel;
    }
	
private void loginSrvstudgw( ActionEvent evt )
{   
	SwingWorker sw = new SwingWorker()
	{
			@Override
			protected Object doInBackground() throws Exception	{		
		        
              {
                  		try {	
            				JSch jsch = new JSch();	
                    			// The host comes from the studnet.host system property and falls
                    			// back to the literal address.
                    			String host = System.getProperty("studnet.host", "203.0.113.10");  	
            	               		final String username   = mieternummer.getText().trim();      	          
            	                       file2 = null;
           	                       fileAS = null;	
           	                       
            				String password   = webpass.getText().trim();   

           	     		// The tenant number is saved before connecting, so even a failed login
           	     		// keeps it for the next start.
           	     		if (!username.trim().isEmpty()) {
           	       			String encrypted1 = XOREncryption.encryptDecrypt(username);
           	                Base64 base64 = new Base64();
           	                String encrypted64 =  new String (base64.encode( encrypted1.getBytes() ));		
           	               	 
           	                String home1 = System.getProperty( "user.home" );
           	                File file1 = new File(home1+File.separator+"studnetClient/un");		           	     
           	                	FileWriter fw1 = new FileWriter(file1);	           	     
           	               		fw1.write(encrypted64);
           	               		fw1.close();
           	    			}       
            	                		// the gateway's key is kept at the first login, and a later login to another key is refused
            	                		File knownHosts = new File(System.getProperty( "user.home" )+File.separator+"studnetClient/known_hosts");
            	                		// createNewFile creates an empty file only when none
            	                		// exists, so setKnownHosts always gets a file and its
            	                		// length tells whether a key has been kept yet.
            	                		knownHosts.createNewFile();
            	                		jsch.setKnownHosts(knownHosts.getPath());
            	                		session = jsch.getSession(username, host);
            	                			session.setPassword(password);
            	                			// For example, on the first login the file has length
            	                			// 0, giving "no"; after that it is non-empty, giving
            	                			// "yes".
            	                			session.setConfig("StrictHostKeyChecking", knownHosts.length() > 0 ? "yes" : "no");
            	                    		// A keepalive goes out every 15000 ms, and the session
            	                    		// is dropped after 5 of them go unanswered.
            	                    		session.setServerAliveCountMax(5);
            	                    		session.setServerAliveInterval(15000);        
            	                    			session.connect(0);  
            	                        channel=session.openChannel("shell");
            	                            channel.setOutputStream(System.out);
            	     		             	channel.connect(); 

            	     		             		logoutButton.setEnabled(true);
            	     		             			loginButton.setBackground(Color.green);           	     		             		
            	     		             		// the gateway's line follows the shell: done() reads it from the console
            	     		             		while (channel.isConnected() && !textFeld.getText().contains("]")) {
            	     		             			// The wait polls every 100 ms and also ends when the
            	     		             			// channel drops, in which case the console may hold
            	     		             			// no bracket for done().
            	     		             			Thread.sleep(100);
            	     		             		}
            	                
            	     		             	             	     		             		
            	    		// Reached only after the shell connected and the wait ended, so a
            	    		// failed login never writes pn. Unticked, the file is deleted, and the
            	    		// next start shows an empty password with Save password unticked.
            	    		if (savePasswordItem.isSelected()) {       			
            	     			           	     		
            	       			String encrypted2 = XOREncryption.encryptDecrypt(password);
            	       			Base64 base64 = new Base64();
            	                String encrypted65 =  new String (base64.encode( encrypted2.getBytes() ));	
            	       			
            	       			
            	                String home2 = System.getProperty( "user.home" );
            	                file2 = new File(home2+File.separator+"studnetClient/pn");
            	                	FileWriter fw2 = new FileWriter(file2);	
            	               		fw2.write(encrypted65);     	    	                  	     
            	               		fw2.close();
            	    		}  else 
            	    		{	try{	    	    	            	    	    	
            	      			String home4 = System.getProperty( "user.home" );
            	      				File file4 = new File(home4+File.separator+"studnetClient/pn");
            	      					file4.delete();	
            	    	    	}catch(Exception e) {
            	    	    	logger.info("no password-file to delete",e);
            	    	    	}	    	    	
            	    	} 
            	    	
                                }
                			catch (JSchException ex) {
    	                // The failure is classified by searching the printed stack trace text.
    	                // Several strings can match, each giving its own dialog, and a trace
    	                // matching none shows no dialog. Rethrowing after the form is restored
    	                // makes get() in done() throw.
    	                StringWriter sw = new StringWriter();
    	                ex.printStackTrace(new PrintWriter(sw));
    	                String exceptionAsString = sw.toString();
    	                final String err1 = "NoRouteToHostException";
    	                final String err2 = "ConnectException";
    	                final String err3 = "Auth fail";
    	                if(exceptionAsString.contains(err1))
    	                { JOptionPane.showMessageDialog(null,"The logon server is not reachable: No route to host","Warning",JOptionPane.WARNING_MESSAGE);
	    	                logger.info("Anmeldeserver nicht erreichbar",ex);
    	                }if(exceptionAsString.contains(err2))
    	                { JOptionPane.showMessageDialog(null,"The logon server is not reachable: Connection timed out","Warning",JOptionPane.WARNING_MESSAGE);
	                		logger.info("Anmeldeserver nicht erreichbar",ex);
    	                }if(exceptionAsString.contains(err3))
    	                { JOptionPane.showMessageDialog(null,"Your tenant number or password is wrong","Warning",JOptionPane.WARNING_MESSAGE);
	                		logger.info("Anmeldedaten falsch",ex);
    	                }
    					loginButton.setEnabled(true);
    						loginButton.setBackground(null);
    						savePasswordItem.setEnabled(true);
							webpass.setEnabled(true);
							mieternummer.setEnabled(true);
						logoutButton.setEnabled(false);  	    		
							throw ex;}
                			catch (Exception ex)	{
                				// Any other failure gets the generic dialog and the same restore
                				// of buttons and fields before it is rethrown to done().
                				JOptionPane.showMessageDialog(null,"An error has occurred, please contact studNET","Warning",JOptionPane.WARNING_MESSAGE);
    	    	            	logger.info("Anderer Fehler",ex);	  
    					loginButton.setEnabled(true);
    						loginButton.setBackground(null);
    						savePasswordItem.setEnabled(true);
						webpass.setEnabled(true);
						mieternummer.setEnabled(true);
						logoutButton.setEnabled(false);  	
							throw ex;
                		}
              }
		// The empty result is printed by done() through System.out.
		return "";		
			}
			public void done()
			{
				try{
					// get() rethrows a background failure wrapped in an ExecutionException, which
					// jumps to the catch, so nothing is parsed after a failed login.
					System.out.println(get());
		            String sperr = textFeld.getText() ;						
		            // the server output carries "[.../state/traffic/limit]"
		            final String substr = StringUtils.substringBetween(sperr, "[", "]");
			            String[] segments = substr.split("/");
			            // The last three segments are used. For example, "[a/0/12/40]" gives state
			            // "0", traffic "12" and the tray text "12 from 40".
			            final String state = segments[segments.length-3];
			            final String substr2 = segments[segments.length-2]; 
			            final String substr3 = segments[segments.length-1];  	            
			            final String substr4 = substr2.concat(" from ").concat(substr3);					
					traffic.setText(substr2);
					traffic.setHorizontalAlignment(SwingConstants.CENTER);
					traffic.setVerticalAlignment(SwingConstants.CENTER);
				          // The check uses contains, so a state such as "12" also takes this
				          // branch. State 3 additionally turns the traffic label red, and any
				          // other state turns the console black and the traffic blue and shows the
				          // welcome tray message.
				          if(state.contains("1")||state.contains("2")){
				          textFeld.setForeground(Color.RED);
				          trayIcon.displayMessage("Sorry","You have been banned!",TrayIcon.MessageType.ERROR);
		            	  JOptionPane.showMessageDialog(null,sperr ,"Warning", JOptionPane.ERROR_MESSAGE );
				          }else if(state.contains("3")){
						          textFeld.setForeground(Color.RED);
						          traffic.setForeground(Color.RED);
						          trayIcon.displayMessage("Sorry","You have been banned!",TrayIcon.MessageType.ERROR);
				            	  JOptionPane.showMessageDialog(null,sperr ,"Warning", JOptionPane.ERROR_MESSAGE);
						          }else{textFeld.setForeground(Color.BLACK);
									 traffic.setForeground(Color.BLUE);
					          			trayIcon.displayMessage("Welcome, your Traffic:",substr4 ,TrayIcon.MessageType.INFO);
					          }  	    	  							 
		            }catch (Exception ex) {
		            	logger.info("Connection failed", ex);
		            }}
				};
				sw.execute(); 				
				}
   
	public static void main(String[] egal) {
		// Only queues StartupTask on the event thread; the argument array is not read.
		EventQueue.invokeLater( new StartupTask() );
		
	}		
}
