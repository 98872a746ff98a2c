/*
 * Stand-in for the hosts that the studNET client talks to, for trying and testing it on this machine; not part of
 * the client. The studNET login gateway: an SSH server (Apache MINA SSHD) on 127.0.0.1 port 22 that checks tenant
 * number and password against stubs/tenants.txt and prints that tenant's "[tenant/state/traffic/limit]" a moment
 * after the shell starts; main keeps its host key in ~/.studnet-gateway-key. The student-services web server: an
 * HTTP server on 127.0.0.1 port 8080 that serves the files of stubs/www by the request's path; the client reaches it
 * with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.shell.ShellFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StudnetHosts {
	// where it was started, even when a client in the same JVM redirects System.out later
	static final PrintStream log = System.out;

	public static void main(String[] args) throws Exception {
		gateway(22, new File("stubs/tenants.txt"), Paths.get(System.getProperty("user.home"), ".studnet-gateway-key"));
		web(8080, new File("stubs/www"));
		System.out.println("gateway on 127.0.0.1:22, web server on 127.0.0.1:8080");
		Thread.currentThread().join();
	}

	// hostKey: the file that keeps the gateway's key from one start to the next, or null for a new key each time
	public static SshServer gateway(int port, final File tenants, Path hostKey) throws IOException {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(port);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(hostKey));
		sshd.setPasswordAuthenticator(new PasswordAuthenticator() {
			public boolean authenticate(String username, String password, ServerSession session) {
				String[] tenant = tenant(tenants, username);
				return tenant != null && tenant[1].equals(password);
			}
		});
		sshd.setShellFactory(new ShellFactory() {
			public Command createShell(ChannelSession channel) {
				return new Shell(tenants);
			}
		});
		sshd.start();
		return sshd;
	}

	public static HttpServer web(int port, final File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath());
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : "not found".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	// tenant, password, state, traffic, limit: the data file's line of that tenant, or null
	static String[] tenant(File tenants, String number) {
		try {
			for (String line : Files.readAllLines(tenants.toPath(), StandardCharsets.UTF_8)) {
				String[] fields = line.trim().split("\\s+");
				if (!line.startsWith("#") && fields.length == 5 && fields[0].equals(number)) {
					return fields;
				}
			}
			return null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static class Shell implements Command {
		private final File tenants;
		private OutputStream out;
		private String number;

		Shell(File tenants) {
			this.tenants = tenants;
		}

		public void setInputStream(InputStream in) {
		}

		public void setOutputStream(OutputStream out) {
			this.out = out;
		}

		public void setErrorStream(OutputStream err) {
		}

		public void setExitCallback(ExitCallback callback) {
		}

		public void start(ChannelSession channel, Environment env) throws IOException {
			String[] tenant = tenant(tenants, channel.getSession().getUsername());
			number = tenant[0];
			final String state = "[" + number + "/" + tenant[2] + "/" + tenant[3] + "/" + tenant[4] + "]";
			// the line comes a moment after the shell has opened, as from a gateway across the network
			new Thread() {
				public void run() {
					try {
						Thread.sleep(300);
						out.write(("studNET gateway: tenant " + number + " logged in " + state + "\r\n").getBytes(StandardCharsets.UTF_8));
						out.flush();
						log.println("tenant " + number + " logged in");
					} catch (Exception e) {
						log.println("tenant " + number + ": " + e);
					}
				}
			}.start();
		}

		public void destroy(ChannelSession channel) {
			log.println("tenant " + number + " logged out");
		}
	}
}
