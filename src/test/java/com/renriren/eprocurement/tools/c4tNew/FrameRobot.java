package com.renriren.eprocurement.tools.c4tNew;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Drives the windows of the tool in tests as a user does: starts the desktop tool, answers its
 * file choosers and dialogs, and finds what it shows. Needs a display (Xvfb).
 */
public final class FrameRobot {

	private FrameRobot() {
	}

	/**
	 * Starts the desktop tool through its main and waits for its window.
	 */
	public static C4TFrameForm start() throws Exception {
		C4TFrameForm.main(new String[0]);
		return waitFor(() -> {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof C4TFrameForm && frame.isShowing()) {
					return (C4TFrameForm) frame;
				}
			}
			return null;
		});
	}

	/**
	 * Runs on the event thread and returns the result.
	 */
	public static <T> T onEdt(Callable<T> call) throws Exception {
		List<T> result = new ArrayList<T>();
		List<Exception> failure = new ArrayList<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(call.call());
			} catch (Exception e) {
				failure.add(e);
			}
		});
		if (!failure.isEmpty()) {
			throw failure.get(0);
		}
		return result.get(0);
	}

	/**
	 * Clicks a button later on the event thread, so that the dialogs it opens can be answered.
	 */
	public static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Waits for the file chooser to show and approves it with the file.
	 */
	public static void choose(File file) throws Exception {
		JFileChooser chooser = waitFor(() -> find(JFileChooser.class, c -> true));
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}

	/**
	 * Waits for a dialog and presses its button with the text.
	 */
	public static void answer(String buttonText) throws Exception {
		AbstractButton button = waitFor(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					AbstractButton found = find(window, AbstractButton.class, b -> buttonText.equals(b.getText()));
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		});
		onEdt(() -> {
			button.doClick();
			return null;
		});
	}

	/**
	 * @return the first showing component of the type in any window, or null
	 */
	public static <T extends Component> T find(Class<T> type, Predicate<T> test) {
		for (Window window : Window.getWindows()) {
			if (window.isShowing()) {
				T found = find(window, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * @return the first showing component of the type in the container, or null
	 */
	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child) && child.isShowing() && test.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Asks on the event thread until the answer is not null, for at most ten seconds.
	 */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int tries = 0; tries < 200; tries++) {
			T value = onEdt(condition);
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		fail("waited in vain");
		return null;
	}

	/**
	 * Waits until the event thread has handled what was queued so far, twice.
	 */
	public static void settle() throws Exception {
		for (int i = 0; i < 2; i++) {
			Thread.sleep(100);
			assertNotNull(onEdt(() -> Boolean.TRUE));
		}
	}
}
