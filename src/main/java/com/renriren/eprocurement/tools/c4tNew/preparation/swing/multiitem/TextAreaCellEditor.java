package com.renriren.eprocurement.tools.c4tNew.preparation.swing.multiitem;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Multi-line cell editor for free text (the comment column of the multi-item table): a wrapping
 * {@link JTextArea} in a {@link JScrollPane}. Enter starts a new line; Ctrl+Enter, a click on
 * another cell or a permanent focus loss commit the text, Escape (the table's binding) cancels.
 * The value given back is the text as a String.
 */
public class TextAreaCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = -2364401585817826224L;

	/** The text area; it lets the scroll pane hand on the keys the table forwards. */
	private final EditorTextArea textArea = new EditorTextArea();

	/** The component given to the table. */
	private final JScrollPane scrollPane;

	public TextAreaCellEditor() {
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));

		// A key typed on a selected cell starts editing and is forwarded by the table to the editor
		// component, the scroll pane, which passes it to the text area so the first character is
		// not lost.
		scrollPane = new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER) {

			private static final long serialVersionUID = 1L;

			@Override
			protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
				return textArea.forwardKeyBinding(ks, e, pressed);
			}
		};
		scrollPane.setBorder(BorderFactory.createEmptyBorder());

		textArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), "commit");
		textArea.getActionMap().put("commit", new AbstractAction() {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});

		// Commits when the user leaves the cell for another component, e.g. a toolbar button, so
		// the typed text reaches the model. Temporary losses (another window) keep editing.
		textArea.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				if (!e.isTemporary()) {
					stopCellEditing();
				}
			}
		});
	}

	/**
	 * @return the edited text, a String
	 */
	public Object getCellEditorValue() {
		return textArea.getText();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		textArea.setFont(table.getFont());
		textArea.setText(value == null ? "" : value.toString());
		textArea.setCaretPosition(textArea.getDocument().getLength());
		// The table keeps the focus when editing starts from the keyboard; move it to the text area
		// once the editor is shown, so the caret is visible.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				textArea.requestFocusInWindow();
			}
		});
		return scrollPane;
	}

	/**
	 * Any click starts editing, like DoubleEditor; keys always do.
	 */
	@Override
	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent) {
			return ((MouseEvent) anEvent).getClickCount() >= 1;
		}
		return true;
	}

	/**
	 * Text area whose key bindings the scroll pane may run for keys the table forwards.
	 */
	private static final class EditorTextArea extends JTextArea {

		private static final long serialVersionUID = 1L;

		boolean forwardKeyBinding(KeyStroke ks, KeyEvent e, boolean pressed) {
			return processKeyBinding(ks, e, WHEN_FOCUSED, pressed);
		}
	}
}
