/*
 * Drives a Scanner window through its fields from JUnit tests: each test sets the folder and
 * search text, clicks the go button on the event thread, then checks the result list, status text,
 * button label or the modal dialog shown. Fixture files go into a per-test temporary folder, and
 * close disposes the window after each test. The open-file check needs a Unix JVM that exposes
 * UnixOperatingSystemMXBean.
 */
package scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.management.UnixOperatingSystemMXBean;

public class ScannerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Scanner s = new Scanner();

	@After
	public void close() {
		s.dispose();
	}

	void write(String name, String text) throws Exception {
		Files.write(new File(tmp.getRoot(), name).toPath(), text.getBytes());
	}

	void scan(String folder, String find) throws Exception {
		s.path.setText(folder);
		s.field.setText(find);
		// invokeAndWait returns only after the click handler finishes, so the caller's assertions
		// see the completed scan.
		SwingUtilities.invokeAndWait(s.go::doClick);
	}

	// Clicks scan, waits for the modal dialog, closes it and returns its title and message.
	Object[] scanToDialog(String folder) throws Exception {
		s.path.setText(folder);
		s.field.setText("x");
		// invokeLater, because a modal dialog would block invokeAndWait; the loop polls every 50
		// ms up to 200 times, about 10 seconds.
		SwingUtilities.invokeLater(s.go::doClick);
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					JDialog d = (JDialog) w;
					// Relies on the JOptionPane being the first component of the dialog's content
					// pane.
					JOptionPane pane = (JOptionPane) d.getContentPane().getComponent(0);
					SwingUtilities.invokeAndWait(d::dispose);
					// An empty task lets the event thread run one more round after the dispose
					// before the caller asserts.
					SwingUtilities.invokeAndWait(() -> {});
					return new Object[] {d.getTitle(), pane.getMessage()};
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	long openFiles() {
		return ((UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getOpenFileDescriptorCount();
	}

	// A scan that stops at an error dialog would wait for it for ever, hence the timeout.
	@Test(timeout = 10000)
	public void scanListsFirstMatchingLineOfEachFileSkippingSubfolders() throws Exception {
		write("a.txt", "one\nneedle\nneedle\n");
		write("b.txt", "needle\n");
		write("c.txt", "hay\n");
		tmp.newFolder("sub");
		scan(tmp.getRoot().getPath(), "needle");
		Object[] earlier = s.listModel.toArray();
		Object[] found = earlier.clone();
		Arrays.sort(found);
		assertArrayEquals(new Object[] {"a.txt :2", "b.txt :1"}, found);
		assertEquals("2 files", s.txt.getText());
		assertEquals("scan", s.go.getText());

		long open = openFiles();
		scan(tmp.getRoot().getPath(), "hay");
		assertEquals("files are closed after the scan", open, openFiles());
		Object[] all = s.listModel.toArray();
		assertEquals("c.txt :1", all[0]);
		assertArrayEquals(earlier, Arrays.copyOfRange(all, 1, all.length));
		assertEquals("1 files", s.txt.getText());
	}

	@Test
	public void missingFolderOrPlainFileShowsError() throws Exception {
		Object[] dialog = scanToDialog(new File(tmp.getRoot(), "none").getPath());
		assertArrayEquals(new Object[] {"derped", "nope.avi"}, dialog);
		write("a.txt", "x\n");
		dialog = scanToDialog(new File(tmp.getRoot(), "a.txt").getPath());
		assertArrayEquals(new Object[] {"derped", "nope.avi"}, dialog);
		assertEquals(0, s.listModel.size());
	}

	@Test
	public void unreadableFileAbortsScanWithError() throws Exception {
		write("a.txt", "x\n");
		File gone = new File(tmp.getRoot(), "gone");
		// A link to a target that does not exist, so reading it fails during the scan.
		Files.createSymbolicLink(gone.toPath(), Paths.get("missing"));
		Object[] dialog = scanToDialog(tmp.getRoot().getPath());
		assertEquals("ERROR", dialog[0]);
		assertTrue(dialog[1].toString().contains(gone.getPath()));
		assertEquals(0, s.listModel.size());
		assertEquals("scan", s.go.getText());
	}

	@Test
	public void deleteKeyRemovesSelectedResult() throws Exception {
		s.listModel.addElement("a.txt :1");
		s.listModel.addElement("b.txt :1");
		s.listModel.addElement("c.txt :1");
		s.list.setSelectedIndex(1);
		// A KEY_TYPED event carries the delete character as its key char, and its key code must be
		// VK_UNDEFINED.
		SwingUtilities.invokeAndWait(() -> s.list.dispatchEvent(new KeyEvent(s.list, KeyEvent.KEY_TYPED,
				0, 0, KeyEvent.VK_UNDEFINED, (char) KeyEvent.VK_DELETE)));
		assertEquals("[a.txt :1, c.txt :1]", s.listModel.toString());
	}
}
