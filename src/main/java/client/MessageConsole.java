/*
 * Routes System.out and System.err into a Swing text component. Each redirect installs an
 * autoflushing PrintStream over a ConsoleOutputStream, and its flush passes the buffered text to
 * append on the event dispatch thread. Err text can carry a colour and also be copied to a second
 * stream. append adds text at the end and drops the oldest lines once a limit is set.
 */
package client;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class MessageConsole {
	private JTextComponent textComponent;
	/**
	 * Limit on the document's root elements, which are its lines; 0, the default, turns trimming
	 * off.
	 */
	private int messageLines;

	public MessageConsole(JTextComponent textComponent) {
		this.textComponent = textComponent;
	}

	public void redirectOut() {
		System.setOut(new PrintStream(new ConsoleOutputStream(null, null), true));
	}

	public void redirectErr(Color textColor, PrintStream printStream) {
		System.setErr(new PrintStream(new ConsoleOutputStream(textColor, printStream), true));
	}

	public void setMessageLines(int lines) {
		messageLines = lines;
	}

	private void append(String message, AttributeSet attributes) {
		Document document = textComponent.getDocument();
		try {
			document.insertString(document.getLength(), message, attributes);
			Element root = document.getDefaultRootElement();
			int excess = root.getElementCount() - messageLines;
			if (messageLines > 0 && excess > 0) {
				// With a limit of 1000 and 1003 elements, excess is 3, so everything through the
				// end of element 2 (the first three lines) is removed.
				document.remove(0, root.getElement(excess - 1).getEndOffset());
			}
		} catch (BadLocationException e) {
			studnetClient.logger.info("console", e);
		}
	}

	class ConsoleOutputStream extends ByteArrayOutputStream {
		private SimpleAttributeSet attributes;
		private PrintStream printStream;

		ConsoleOutputStream(Color textColor, PrintStream printStream) {
			if (textColor != null) {
				attributes = new SimpleAttributeSet();
				StyleConstants.setForeground(attributes, textColor);
			}
			this.printStream = printStream;
		}

		public synchronized void flush() {
			// The text is read before reset so that the buffer starts empty for the next write;
			// with autoflush, each println ends in this call.
			final String message = toString();
			if (message.isEmpty()) {
				return;
			}
			reset();
			if (printStream != null) {
				printStream.print(message);
			}
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					append(message, attributes);
				}
			});
		}
	}
}
