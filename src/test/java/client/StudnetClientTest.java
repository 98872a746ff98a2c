/*
 * Drives the client through its static fields and Swing components, on the test thread and the
 * event dispatch thread. The class setup makes the temporary home and web folders, starts the SSH
 * gateway on port 22 and the HTTP server on a free port, and replaces System.exit with a recorded
 * status. serve writes the default pages before each test, and clean undoes a run afterwards. The
 * helpers poll for conditions, read and close dialogs, and decode the files the client saves.
 * Tests must call start before connect.
 */
package client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;

import org.apache.commons.codec.binary.Base64;
import org.apache.sshd.server.SshServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.StudnetHosts;

// Each test starts the client as main() does, against the stand-ins of stubs/, with user.home in a temporary folder.
public class StudnetClientTest {
	/**
	 * Set as user.home, so the client's files land in home/studnetClient, which clean empties.
	 */
	static File home;
	/**
	 * Root of the HTTP server; page writes under its x2k7zglo8fQwFHbX folder.
	 */
	static File web;
	static SshServer gateway;
	static HttpServer server;
	/**
	 * Volatile because System.exit may run on a client thread while the test thread polls; null
	 * means no exit yet.
	 */
	static volatile Integer exitStatus;
	/**
	 * Synchronized because the client may show tray messages from its own threads.
	 */
	static final List<String> trayMessages = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void standIns() throws Exception {
		home = Files.createTempDirectory("home").toFile();
		System.setProperty("user.home", home.getPath());
		web = Files.createTempDirectory("www").toFile();
		// Files.write in page does not create folders, so this one must exist first.
		new File(web, "x2k7zglo8fQwFHbX").mkdir();
		// A null host key gives the gateway a new key on each start.
		gateway = StudnetHosts.gateway(22, new File("stubs/tenants.txt"), null);
		// Port 0 lets the system pick a free port, which serve reads back.
		server = StudnetHosts.web(0, web);
		// With the proxy set to the local server, HTTP requests are answered by path, whatever
		// host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			// Throwing instead of allowing the exit keeps the JVM that runs the tests alive, and
			// the caller sees a SecurityException.
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
	}

	@AfterClass
	public static void stopStandIns() throws Exception {
		System.setSecurityManager(null);
		gateway.stop();
		server.stop(0);
	}

	@After
	public void clean() throws Exception {
		// Quit first, since a running client may still hold or write its files.
		quit();
		File folder = new File(home, "studnetClient");
		// listFiles gives null when the folder is missing or is a plain file, as one test makes
		// it.
		for (File file : folder.listFiles() == null ? new File[0] : folder.listFiles()) {
			file.delete();
		}
		folder.delete();
		trayMessages.clear();
		exitStatus = null;
	}

	// what ends the program, but its files
	static void quit() throws Exception {
		// Asks again after each close, because closing one dialog can let the client show the
		// next.
		for (JDialog dialog = showingDialog(); dialog != null; dialog = showingDialog()) {
			close(dialog);
		}
		// session stays null until a login has been tried.
		if (studnetClient.session != null) {
			studnetClient.session.disconnect();
		}
		if (studnetClient.frame != null) {
			studnetClient.frame.dispose();
		}
		// Removing the icons lets the next start's icon be the first in getTrayIcons().
		for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons()) {
			SystemTray.getSystemTray().remove(icon);
		}
	}

	@Before
	public void serve() throws Exception {
		page("interrupt.txt", "0");
		// With 2.2.0, the version shown by the info dialog, the client shows no update prompt.
		page("version.txt", "2.2.0");
		page("iu_text.txt", "Maintenance\nBack at noon");
		System.setProperty("studnet.host", "127.0.0.1");
		// Reset because noticeShowsEachLineThenExitsUnlessTheServerIsUnreachable points it at a
		// closed port.
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	static void start() throws Exception {
		studnetClient.main(new String[0]);
		// returns when StartupTask is done, or when it waits on a modal dialog
		EventQueue.invokeAndWait(() -> {
		});
		// The subclass records messages instead of showing them; only calls made through
		// studnetClient.trayIcon reach it, while the icon in the tray stays the client's own.
		studnetClient.trayIcon = new TrayIcon(studnetClient.trayIcon.getImage()) {
			public void displayMessage(String caption, String text, TrayIcon.MessageType messageType) {
				trayMessages.add(caption + " " + text);
			}
		};
	}

	static void connect(String tenant, String password) throws Exception {
		studnetClient.mieternummer.setText(tenant);
		studnetClient.webpass.setText(password);
		// invokeLater, not invokeAndWait, because the click may open a modal dialog that would
		// block the test thread until dialog() closes it.
		EventQueue.invokeLater(() -> studnetClient.loginButton.doClick());
	}

	static void loggedIn(boolean savePassword) throws Exception {
		start();
		studnetClient.savePasswordItem.setSelected(savePassword);
		connect("4711", "secret");
		// The traffic label is filled once the gateway's state line has been read.
		waitForTraffic();
	}

	static void page(String name, String text) throws Exception {
		Files.write(new File(web, "x2k7zglo8fQwFHbX/" + name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static JDialog showingDialog() {
		for (Window window : Window.getWindows()) {
			// isShowing leaves out dialogs already disposed or hidden.
			if (window instanceof JDialog && window.isShowing()) {
				return (JDialog) window;
			}
		}
		return null;
	}

	static void close(JDialog dialog) throws Exception {
		// Disposing a modal dialog on the event thread lets the call that showed it return.
		EventQueue.invokeAndWait(() -> dialog.dispose());
	}

	// waits for the next dialog, closes it and gives its message
	static String dialog() throws Exception {
		waitFor(() -> showingDialog() != null);
		JDialog dialog = showingDialog();
		// Expects a JOptionPane dialog whose option pane is the content pane's first component.
		Object message = ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
		close(dialog);
		return String.valueOf(message);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 100 polls of 100 ms, about 10 seconds; the last check runs as an assertion, so a
		// timeout fails the test.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	static void waitForTraffic() throws Exception {
		waitFor(() -> !studnetClient.traffic.getText().isEmpty());
	}

	static void click(Runnable action) throws Exception {
		// Waits for the action to finish; use it only for actions that open no modal dialog.
		EventQueue.invokeAndWait(action);
	}

	static String saved(String name) throws Exception {
		// A saved file holds Base64 of XORed text; this decodes it and XORs it back.
		String xored = new String(Base64.decodeBase64(Files.readAllBytes(new File(home, "studnetClient/" + name).toPath())));
		String plain = XOREncryption.encryptDecrypt(xored);
		// Checks that the file does not hold the plain text.
		assertNotEquals(plain, xored);
		return plain;
	}

	static String registry() throws Exception {
		File file = new File(System.getenv("STUDNET_REG_FILE"));
		// A missing file reads as empty, so contains checks after a delete still work.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	static int exitStatusOf(Runnable action) {
		try {
			// The SecurityException thrown by checkExit is swallowed, leaving the status recorded
			// by it.
			action.run();
		} catch (SecurityException e) {
		}
		return exitStatus;
	}

	@Test
	public void startShowsWindowAndTrayAndHidesOnClose() throws Exception {
		start();
		assertEquals("studNET LOGIN Client", studnetClient.frame.getTitle());
		assertTrue(studnetClient.frame.isShowing());
		assertTrue(studnetClient.frame.getIconImage() != null);
		assertEquals("Connect", studnetClient.loginButton.getText());
		assertFalse(studnetClient.logoutButton.isEnabled());
		TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
		assertEquals("studNET", icon.getToolTip());

		// Closing the window only hides it and shows one tray message; the first popup item or a
		// left click shows it again.
		click(() -> studnetClient.frame.dispatchEvent(new WindowEvent(studnetClient.frame, WindowEvent.WINDOW_CLOSING)));
		assertFalse(studnetClient.frame.isVisible());
		assertEquals("[studNET still running \nin background!]", trayMessages.toString());
		click(() -> icon.getPopupMenu().getItem(0).getActionListeners()[0].actionPerformed(null));
		assertTrue(studnetClient.frame.isVisible());
		studnetClient.frame.setVisible(false);
		click(() -> icon.getMouseListeners()[0].mouseClicked(new MouseEvent(studnetClient.frame, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
		assertTrue(studnetClient.frame.isVisible());
	}

	@Test
	public void noticeShowsEachLineThenExitsUnlessTheServerIsUnreachable() throws Exception {
		// With "1", each line of iu_text.txt is shown as its own dialog before exit status 1.
		page("interrupt.txt", "1");
		studnetClient.main(new String[0]);
		assertEquals("Maintenance", dialog());
		assertEquals("Back at noon", dialog());
		waitFor(() -> exitStatus != null);
		assertEquals(1, (int) exitStatus);

		exitStatus = null;
		page("interrupt.txt", "");
		start();
		assertTrue(studnetClient.frame.isShowing());
		quit();

		// The socket closes at the end of the block, so the proxy port refuses connections; the
		// client still starts without exiting.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		}
		start();
		assertTrue(studnetClient.frame.isShowing());
		assertNull(exitStatus);
	}

	@Test
	public void newerVersionAsksToDownload() throws Exception {
		start();
		assertNull(showingDialog());
		// Only the frame is disposed; the second main call stops at the update dialog, which
		// dialog() reads.
		studnetClient.frame.dispose();

		page("version.txt", "2.3.0");
		studnetClient.main(new String[0]);
		assertTrue(dialog().startsWith("There is a new version for the program available!"));
	}

	@Test
	public void connectShowsTrafficAndKeepsTheTenantNumber() throws Exception {
		loggedIn(false);
		// 1.5GB and 30GB come from the gateway's line "[4711/0/1.5GB/30GB]", built from tenant
		// 4711 in stubs/tenants.txt.
		assertEquals("1.5GB", studnetClient.traffic.getText());
		waitFor(() -> trayMessages.contains("Welcome, your Traffic: 1.5GB from 30GB"));
		assertTrue(studnetClient.textFeld.getText().contains("[4711/0/1.5GB/30GB]"));
		assertTrue(studnetClient.logoutButton.isEnabled());
		assertFalse(studnetClient.loginButton.isEnabled() || studnetClient.mieternummer.isEnabled() || studnetClient.webpass.isEnabled());
		assertEquals(Color.green, studnetClient.loginButton.getBackground());
		assertEquals("4711", saved("un"));
		// With savePassword off, only the tenant number is stored, in "un".
		assertFalse(new File(home, "studnetClient/pn").exists());

		quit();
		start();
		assertEquals("4711", studnetClient.mieternummer.getText());
	}

	@Test
	public void bannedTenantsSeeTheGatewaysTextInRed() throws Exception {
		start();
		connect("4712", "secret");
		// Tenant 4712 gets a dialog and red text, but its traffic label keeps its colour.
		assertTrue(dialog().contains("[4712/1/0.2GB/30GB]"));
		assertEquals(Color.RED, studnetClient.textFeld.getForeground());
		assertNotEquals(Color.RED, studnetClient.traffic.getForeground());
		assertEquals("[Sorry You have been banned!]", trayMessages.toString());

		quit();
		start();
		connect("4713", "secret");
		// With 31.0GB above the 30GB limit, the traffic label turns red as well.
		assertTrue(dialog().contains("[4713/3/31.0GB/30GB]"));
		assertEquals(Color.RED, studnetClient.textFeld.getForeground());
		assertEquals(Color.RED, studnetClient.traffic.getForeground());
	}

	@Test
	public void loginErrorsSayWhyAndGiveTheFieldsBack() throws Exception {
		start();
		connect("4711", "wrong");
		assertEquals("Your tenant number or password is wrong", dialog());
		// the error path gives the tenant number field back last
		waitFor(() -> studnetClient.mieternummer.isEnabled());
		assertTrue(studnetClient.loginButton.isEnabled() && studnetClient.webpass.isEnabled() && studnetClient.savePasswordItem.isEnabled());
		assertFalse(studnetClient.logoutButton.isEnabled());

		System.setProperty("studnet.host", "127.0.0.2");
		connect("4711", "secret");
		assertTrue(dialog().startsWith("The logon server is not reachable: "));
		waitFor(() -> studnetClient.mieternummer.isEnabled());

		File folder = new File(home, "studnetClient");
		new File(folder, "un").delete();
		new File(folder, "known_hosts").delete();
		folder.delete();
		// A plain file named studnetClient takes the folder's place, and the test expects the
		// generic error.
		folder.createNewFile();
		connect("4711", "secret");
		assertEquals("An error has occurred, please contact studNET", dialog());
		waitFor(() -> studnetClient.mieternummer.isEnabled());
		assertFalse(studnetClient.logoutButton.isEnabled());

		// a gateway with another key than at the first login
		folder.delete();
		folder.mkdir();
		System.setProperty("studnet.host", "127.0.0.1");
		connect("4711", "wrong");
		dialog();
		gateway.stop();
		// Restarting with a null host key gives the gateway a new key.
		gateway = StudnetHosts.gateway(22, new File("stubs/tenants.txt"), null);
		studnetClient.webpass.setText("secret");
		click(() -> studnetClient.loginButton.doClick());
		waitFor(() -> studnetClient.mieternummer.isEnabled());
		assertFalse(studnetClient.session.isConnected() || studnetClient.logoutButton.isEnabled());
	}

	@Test
	public void savedPasswordComesBackAtTheNextStart() throws Exception {
		loggedIn(true);
		// The password is read back from "pn"; unchecking the item before the next login deletes
		// that file.
		assertEquals("secret", saved("pn"));

		quit();
		start();
		assertEquals("secret", studnetClient.webpass.getText());
		assertTrue(studnetClient.savePasswordItem.isSelected());
		studnetClient.savePasswordItem.setSelected(false);
		click(() -> studnetClient.loginButton.doClick());
		waitForTraffic();
		assertFalse(new File(home, "studnetClient/pn").exists());
	}

	@Test
	public void logoutClosesTheSessionAndClearsTheWindow() throws Exception {
		loggedIn(false);
		click(() -> studnetClient.logoutButton.doClick());
		assertFalse(studnetClient.session.isConnected());
		assertTrue(studnetClient.channel.isClosed());
		assertEquals("", studnetClient.textFeld.getText());
		assertEquals("", studnetClient.traffic.getText());
		assertTrue(studnetClient.loginButton.isEnabled() && studnetClient.mieternummer.isEnabled() && studnetClient.webpass.isEnabled());
		assertFalse(studnetClient.logoutButton.isEnabled());
	}

	@Test
	public void autostartConnectsByItselfInTheTrayAtTheNextStart() throws Exception {
		loggedIn(true);
		click(() -> studnetClient.autostartItem.doClick());
		// Autostart adds a value named "studNET Client" under the HKCU Run key and creates the
		// marker file "as".
		assertTrue(registry().contains("HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Run\tstudNET Client\t"));
		assertTrue(new File(home, "studnetClient/as").exists());

		quit();
		start();
		assertTrue(studnetClient.autostartItem.isSelected());
		// At a start with autostart on, the window stays hidden and the client connects on its
		// own.
		assertFalse(studnetClient.frame.isVisible());
		waitForTraffic();
		assertTrue(studnetClient.session.isConnected());

		click(() -> studnetClient.autostartItem.doClick());
		assertFalse(registry().contains("studNET Client"));
		assertFalse(new File(home, "studnetClient/as").exists());
	}

	@Test
	public void showConsoleIsKeptForTheNextStart() throws Exception {
		start();
		assertFalse(studnetClient.scrollpane.isVisible());
		click(() -> studnetClient.showConsoleItem.doClick());
		assertTrue(studnetClient.scrollpane.isVisible());

		quit();
		start();
		assertTrue(studnetClient.showConsoleItem.isSelected() && studnetClient.scrollpane.isVisible());
		click(() -> studnetClient.showConsoleItem.doClick());
		assertFalse(studnetClient.scrollpane.isVisible());
		// Turning the console off deletes the "mc" file that brought it back at start.
		assertFalse(new File(home, "studnetClient/mc").exists());
	}

	@Test
	public void consoleShowsOutAndErrAndKeepsTheLastThousandLines() throws Exception {
		loggedIn(false);
		// 1100 lines plus one error line go in, but the area keeps 1000 lines: 999 lines of text
		// and the empty line after the last newline.
		for (int i = 0; i < 1100; i++) {
			System.out.println("line " + i);
		}
		System.err.println("an error");
		// Appends run later on the event thread, so the test waits for the last line.
		waitFor(() -> studnetClient.textFeld.getText().endsWith("an error\n"));
		assertEquals(1000, studnetClient.textFeld.getLineCount());
		assertTrue(studnetClient.textFeld.getText().endsWith("line 1099\nan error\n"));
	}

	@Test
	public void infoDialogsAndTheTwoWaysOut() throws Exception {
		start();
		// The menu bar is the content pane's first component; its third menu holds the info items.
		JMenuBar menu = (JMenuBar) studnetClient.frame.getContentPane().getComponent(0);
		JMenu info = menu.getMenu(2);
		EventQueue.invokeLater(() -> info.getItem(0).doClick());
		assertTrue(dialog().startsWith("DSGVO"));
		EventQueue.invokeLater(() -> info.getItem(1).doClick());
		assertTrue(dialog().contains("Hotline"));
		EventQueue.invokeLater(() -> info.getItem(2).doClick());
		assertEquals("Version: 2.2.0", dialog());

		// The first item of the first menu and the second tray popup item each end with status 0.
		assertEquals(0, exitStatusOf(() -> menu.getMenu(0).getItem(0).doClick()));
		exitStatus = null;
		assertEquals(0, exitStatusOf(() -> SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu().getItem(1).getActionListeners()[0].actionPerformed(null)));
	}
}
