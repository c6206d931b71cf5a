/*
 * Shows a modal login dialog and, when both the trimmed username and the password are non-empty,
 * stores them under "username" and "password" in a result map and sets option to 1.
 * createLogindialog builds the fields first and only then the group layout that places them, and
 * it blocks in setVisible until the dialog is disposed. After that the caller reads getOption and
 * getResults. The OK button and Enter in either field all go through
 * saveApplicationConfigurationOptionsAction, while Close and the window's close box just dispose
 * the dialog.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.helper;

import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class LoginPanel.
 */
public class LoginPanel {

    /** The Constant log. */
    private static final Logger log = LoggerFactory
	    .getLogger(LoginPanel.class);

    /** The username lbl. */
    private JLabel usernameLbl;

    /** The username txt. */
    private JTextField usernameTxt;

    /** The password lbl. */
    private JLabel passwordLbl;

    /** The password txt. */
    private JPasswordField passwordTxt;

    /** The username panel. */
    private JPanel usernamePanel;

    /** The password panel. */
    private JPanel passwordPanel;

    public void createLogindialog(Frame owner) {
	// create modal dialog
	final JDialog login = new JDialog(owner, "Login", true);
	// The size is fixed and the dialog is never packed, so the layout below must fit in 400x260.
	login.setSize(400, 260);
	login.setBackground(Color.WHITE);
	login.setResizable(false);
	// Closing from the title bar disposes the dialog without touching option or resMap, just like
	// the Close button.
	login.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

	// create main panel
	JPanel loginPanel = new JPanel();
	loginPanel.setBackground(Color.WHITE);
	loginPanel.setLayout(new BoxLayout(loginPanel, BoxLayout.Y_AXIS));
	loginPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

	login.add(loginPanel);

	// create credentials panel
	JPanel credsPanel = new JPanel();
	credsPanel.setBackground(Color.WHITE);
	credsPanel.setBorder(BorderFactory.createTitledBorder(C4TApplicationResources
		.getLabel("prompt.area.login")));

	// username and password labels and text fields
	createInputFields(login);

	// username and password panel with help text layout

	credsPanel.setLayout(createLoginPanelLayout(credsPanel));

	// create bottom panel
	JPanel bottomPanel = new JPanel();
	bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
	bottomPanel.setBackground(Color.WHITE);

	// OK button
	JButton saveButton = new JButton("OK");
	// BoxLayout caps the button at this maximum size, and the glue added before it pushes both
	// buttons to the right.
	saveButton.setMaximumSize(new Dimension(40, 30));
	Font f = saveButton.getFont().deriveFont(Font.PLAIN);
	saveButton.setFont(f);
	saveButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		saveApplicationConfigurationOptionsAction(login);
	    }
	});

	// close button
	JButton closeButton = new JButton("Close");
	closeButton.setMaximumSize(new Dimension(40, 30));
	f = closeButton.getFont().deriveFont(Font.PLAIN);
	closeButton.setFont(f);
	closeButton.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		// Close disposes the dialog. option and resMap are left as they were, so option stays 0
		// unless an earlier OK succeeded.
		login.dispose();
	    }
	});

	// add all components
	bottomPanel.add(Box.createHorizontalGlue());
	bottomPanel.add(saveButton);
	bottomPanel.add(Box.createRigidArea(new Dimension(5, 0)));
	bottomPanel.add(closeButton);

	// add all panels
	loginPanel.add(credsPanel);
	loginPanel.add(Box.createVerticalGlue());
	loginPanel.add(bottomPanel);
	loginPanel.add(Box.createHorizontalGlue());

	// The dialog is centred over the owner; with a null owner Swing centres it on the screen.
	login.setLocationRelativeTo(owner);

	// The dialog is modal, so this call blocks until a successful submit or Close disposes it;
	// only then are getOption and getResults meaningful.
	login.setVisible(true);

    }

    /**
     * usernameLbl, usernameTxt, passwordLbl and passwordTxt must already be set by
     * createInputFields, because the groups below take them directly. GroupLayout adds each
     * component it places to proxyPanel itself.
     */
    private GroupLayout createLoginPanelLayout(JPanel proxyPanel) {
	GroupLayout layout = new GroupLayout(proxyPanel);
	// to be able to add them in the structure
	JLabel helpTextLbl = new JLabel(
		C4TApplicationResources.getLabel("helptext.area.login"));

	// The help text spans the full width; below it, a label column (preferred 149) sits beside a
	// field column (preferred 187) that is built non-resizable, so the fields keep one shared
	// width instead of stretching.
	layout.setHorizontalGroup(layout
		.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(
			GroupLayout.Alignment.TRAILING,
			layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(
					layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addComponent(
						helpTextLbl,
						GroupLayout.Alignment.LEADING,
						GroupLayout.DEFAULT_SIZE, 340,
						Short.MAX_VALUE)
					.addGroup(
						layout.createSequentialGroup()
							.addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.LEADING)
									.addGroup(
										layout.createSequentialGroup()
											.addGroup(
												layout.createParallelGroup(GroupLayout.Alignment.LEADING)
													.addComponent(
														usernameLbl,
														GroupLayout.DEFAULT_SIZE,
														149,
														Short.MAX_VALUE)
													.addComponent(
														passwordLbl,
														GroupLayout.DEFAULT_SIZE,
														149,
														Short.MAX_VALUE))
											.addPreferredGap(
												LayoutStyle.ComponentPlacement.RELATED)))
							.addGroup(
								layout.createParallelGroup(GroupLayout.Alignment.LEADING,
										false)
									.addComponent(
										passwordTxt,
										GroupLayout.Alignment.TRAILING,
										GroupLayout.DEFAULT_SIZE,
										187,
										Short.MAX_VALUE)
									.addComponent(
										usernameTxt,
										GroupLayout.Alignment.TRAILING,
										GroupLayout.DEFAULT_SIZE,
										187,
										Short.MAX_VALUE))))
				.addContainerGap()));
	// Top to bottom: a 6-pixel gap, the help text, then the username row and the password row,
	// each aligned on its text baseline; the trailing container gap takes up any extra height.
	layout.setVerticalGroup(layout
		.createParallelGroup(GroupLayout.Alignment.LEADING)
		.addGroup(
			layout.createSequentialGroup()
				.addGap(6, 6, 6)
				.addComponent(helpTextLbl,
						GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(
					layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(usernameLbl)
						.addComponent(
								usernameTxt,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(
					layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(passwordLbl)
						.addComponent(
								passwordTxt,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE))
				.addContainerGap(
						GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)));

	return layout;
    }

    /**
     * The login dialog is passed in so the Enter actions can validate against it and dispose it,
     * just as the OK button does.
     */
    private void createInputFields(final JDialog login) {
	usernamePanel = new JPanel();
	usernamePanel.setBackground(Color.WHITE);
	usernamePanel.setLayout(new BoxLayout(usernamePanel,
		BoxLayout.X_AXIS));
	usernamePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	// username label
	usernameLbl = createLabel(C4TApplicationResources
		.getLabel("prompt.login.username"));

	// username text field
	usernameTxt = new JTextField();
	// Setting minimum, preferred and maximum to 150x20 pins the field inside its BoxLayout row;
	// the group layout gives its own sizes when it places the field.
	usernameTxt.setMinimumSize(new Dimension(150, 20));
	usernameTxt.setPreferredSize(new Dimension(150, 20));
	usernameTxt.setMaximumSize(new Dimension(150, 20));
	// add listeners to make shortcut for enter
	usernameTxt.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
		"check");
	// Enter in the focused field is bound to the "check" action, so it submits exactly as the OK
	// button does.
	usernameTxt.getActionMap().put("check", new AbstractAction() {
	    public void actionPerformed(ActionEvent e) {
		saveApplicationConfigurationOptionsAction(login);
	    }
	});
	usernamePanel.add(usernameLbl);
	usernamePanel.add(Box.createRigidArea(new Dimension(5, 0)));
	usernamePanel.add(usernameTxt);
	// password panel
	passwordPanel = new JPanel();
	passwordPanel.setBackground(Color.WHITE);
	passwordPanel.setLayout(new BoxLayout(passwordPanel,
		BoxLayout.X_AXIS));
	passwordPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	// password label
	passwordLbl = createLabel(C4TApplicationResources
		.getLabel("prompt.login.password"));

	// password text field
	passwordTxt = new JPasswordField();
	passwordTxt.setMinimumSize(new Dimension(150, 20));
	passwordTxt.setPreferredSize(new Dimension(150, 20));
	passwordTxt.setMaximumSize(new Dimension(150, 20));
	// Typed characters are drawn as '*'; getPassword still returns the real characters.
	passwordTxt.setEchoChar('*');
	// add listeners to make shortcut for enter
	passwordTxt.getInputMap()
		.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
	// Same Enter binding as the username field, so Enter submits from either field.
	passwordTxt.getActionMap().put("check", new AbstractAction() {
	    public void actionPerformed(ActionEvent e) {
		saveApplicationConfigurationOptionsAction(login);
	    }
	});
	passwordPanel.add(passwordLbl);
	passwordPanel.add(Box.createRigidArea(new Dimension(5, 0)));
	passwordPanel.add(passwordTxt);

    }

    private JLabel createLabel(String text) {
	JLabel label = new JLabel();
	// A fixed bold 11-point font; if the named family is missing, Java falls back to a default
	// font.
	label.setFont(new Font("Tahoma", Font.BOLD, 11));
	label.setText(text);
	label.setHorizontalTextPosition(SwingConstants.CENTER);
	return label;
    }

    /**
     * Save application configuration options action.
     * 
     * @param login
     *            the login
     */
    private void saveApplicationConfigurationOptionsAction(final JDialog login) {
	// take the text fields and put them into the result map
	String username = usernameTxt.getText().trim();
	// Unlike the username, the password is not trimmed, so a password made only of spaces passes
	// the empty check, while a username of "  " becomes "" and fails it.
	String password = new String(passwordTxt.getPassword());
	if ((username == null) || "".equals(username) || (password == null)
		|| "".equals(password)) {
	    // On empty input an error box is shown and the login dialog stays open; option and resMap
	    // keep their previous values.
	    JOptionPane.showMessageDialog(login,
		    C4TApplicationResources.getLabel("error.user.pass.empty"),
		    "Error Dialog", JOptionPane.ERROR_MESSAGE);
	} else {
	    // Clearing first leaves the map holding exactly the two latest entries.
	    resMap.clear();
	    resMap.put("username", username);
	    resMap.put("password", password);
	    // Nothing resets option to 0, so once a submit succeeds, this object keeps reporting 1.
	    option = 1;
	    // Disposing ends the modal wait inside createLogindialog.
	    login.dispose();
	    login.setVisible(false);
	}

    }

    public Map<String, String> getResults() {
	// The caller receives the internal map itself, which a later submit clears and refills.
	return resMap;
    }

    public int getOption() {
	return option;
    }

    /**
     * Written only by a successful submit.
     */
    private Map<String, String> resMap = new HashMap<String, String>();

    /**
     * 0 until a submit with non-empty username and password sets it to 1.
     */
    private int option = 0;

}
