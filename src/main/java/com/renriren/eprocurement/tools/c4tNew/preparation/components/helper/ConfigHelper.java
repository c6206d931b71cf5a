/*
 * Builds a modal dialog for editing the proxy host, port, user and password, prefilled from the
 * shared PACK_PROPS properties. createConfigdialog first creates the label and text field
 * components and stores them in instance fields. It then lays them out in a GroupLayout and shows
 * the dialog, which blocks until it is disposed. Save copies the four field texts back into
 * PACK_PROPS and passes them to storeProps before closing. Close disposes without touching the
 * properties. Each call rebuilds the fields, so reopening shows the values PACK_PROPS holds at
 * that moment.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.components.helper;

import com.renriren.eprocurement.tools.c4tNew.preparation.utils.C4TApplicationResources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Helper class that creates the dialog for the proxy configuration settings.
 *
 */
public class ConfigHelper {
	/**
	 * createInputFields fills these fields, and both the layout and the save action read them, so
	 * they must be built before either runs.
	 */
	private JLabel proxyHostLbl;
	private JTextField proxyHostTxt;
	private JLabel proxyPassLbl;
	private JTextField proxyPassTxt;
	private JLabel proxyPortLbl;
	private JTextField proxyPortTxt;
	private JLabel proxyUserLbl;
	private JTextField proxyUserTxt;
	private JPanel hostPanel;
	private JPanel userPanel;
	private JPanel passPanel;
	private JPanel portPanel;

	/**
	 * Loads the Dialog view of this panel
	 * 
	 * @param owner The frame owner of this Window.
	 */
	public void createConfigdialog(final Frame owner) {		
		/*
		 * Configuration Dialog
		 */
		final JDialog config = new JDialog(owner, "Configuration", true);
		config.setSize(400, 260);
		config.setBackground(Color.WHITE);
		config.setResizable(false);

		JPanel configPanel = new JPanel();
		configPanel.setBackground(Color.WHITE);
		configPanel.setLayout(new BoxLayout(configPanel, BoxLayout.Y_AXIS));
		configPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		config.add(configPanel);
		
		JPanel proxyPanel = new JPanel();
		proxyPanel.setBackground(Color.WHITE);
		// The title text is looked up in the application resources when the dialog opens, so it
		// follows the language set at that time.
		proxyPanel.setBorder(BorderFactory.createTitledBorder(
				C4TApplicationResources.getLabel("prompt.area.communication.settings")));
		
		// This call must come before the layout call, which places the components it assigns.
		// Until it runs, the fields are null or still hold the previous dialog's components.
		createInputFields();
		proxyPanel.setLayout(createProxyPanelLayout(proxyPanel));
		
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel,
				BoxLayout.X_AXIS));
		bottomPanel.setBackground(Color.WHITE);
		
		JButton saveButton = new JButton("<html><center><font color=#ffffdd>Save</font>");
		saveButton.setMaximumSize(new Dimension(40, 30));
		Font f = saveButton.getFont().deriveFont(Font.PLAIN);		
		saveButton.setFont(f);
		saveButton.setBackground(new Color(39, 83, 118));
		
		// The listener keeps the dialog reference, so the save action can dispose the dialog after
		// storing the values.
		saveButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				saveApplicationConfigurationOptionsAction(config);
			}
		});
		
		JButton closeButton = new JButton("<html><center><font color=#ffffdd>Close</font>");
		closeButton.setMaximumSize(new Dimension(40, 30));
		f = closeButton.getFont().deriveFont(Font.PLAIN);		
		closeButton.setFont(f);
		closeButton.setBackground(new Color(39, 83, 118));
		
		// Closing without saving leaves PACK_PROPS unchanged. The typed values are lost, because
		// the next call rebuilds the fields.
		closeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				
				config.dispose();
			}
		});
		
		// Glue before the buttons pushes Save and Close to the right edge, with a 5-pixel gap
		// between them.
		bottomPanel.add(Box.createHorizontalGlue());
		bottomPanel.add(saveButton);
		bottomPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		bottomPanel.add(closeButton);
		
		configPanel.add(proxyPanel);
		// Vertical glue gives the spare height to the space between the proxy group and the
		// buttons, which keeps the buttons at the bottom.
		configPanel.add(Box.createVerticalGlue());		
		configPanel.add(bottomPanel);
		configPanel.add(Box.createHorizontalGlue());
		
		// Because the dialog is modal, the call blocks here until Save or Close disposes it.
		config.setVisible(true);
	}
	
	/**
	 * Builds the layout of the proxy panel: help text, then label and
	 * text field rows for host, port, user and password.
	 */
	private GroupLayout createProxyPanelLayout(JPanel proxyPanel) {
		// Horizontally, the help text spans the full width with a preferred width of 340. Below it
		// sit a label column with preferred width 149 and a field column with preferred width 187.
		// The field column is created non-resizable, so it keeps the size of its contents.
		GroupLayout layout = new GroupLayout(proxyPanel);
		javax.swing.JLabel helpTextLbl = new javax.swing.JLabel(
				C4TApplicationResources.getLabel("helptext.area.communication.settings"));
		layout.setHorizontalGroup(
		    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
		        .addContainerGap()
		        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
		            .addComponent(helpTextLbl, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 340, Short.MAX_VALUE)
		            .addGroup(layout.createSequentialGroup()
		                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                    .addGroup(layout.createSequentialGroup()
		                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		                            .addComponent(proxyHostLbl, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE)
		                            .addComponent(proxyPortLbl, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE)
		                            .addComponent(proxyUserLbl, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE)
		                            .addComponent(proxyPassLbl, GroupLayout.DEFAULT_SIZE, 149, Short.MAX_VALUE))
		                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
		                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
		                    .addComponent(proxyPassTxt, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 187, Short.MAX_VALUE)
		                    .addComponent(proxyUserTxt, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 187, Short.MAX_VALUE)
		                    .addComponent(proxyPortTxt, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 187, Short.MAX_VALUE)
		                    .addComponent(proxyHostTxt, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 187, Short.MAX_VALUE))))
		        .addContainerGap())
		);
		// Vertically, the order is a 6-pixel top gap, the help text at its preferred height, a
		// wider unrelated gap, then four rows: host, port, user, password. Each row aligns its
		// label and field on their text baseline, and the final container gap can grow to take
		// extra height.
		layout.setVerticalGroup(
		    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
		    .addGroup(layout.createSequentialGroup()
		        .addGap(6, 6, 6)
		        .addComponent(helpTextLbl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
		        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		            .addComponent(proxyHostLbl)
		            .addComponent(proxyHostTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		            .addComponent(proxyPortLbl)
		            .addComponent(proxyPortTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		            .addComponent(proxyUserLbl)
		            .addComponent(proxyUserTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
		        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
		            .addComponent(proxyPassLbl)
		            .addComponent(proxyPassTxt, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		return layout;
	}
	
	
	private void createInputFields(){
		hostPanel = new JPanel();
		hostPanel.setBackground(Color.WHITE);
		hostPanel.setLayout(new BoxLayout(hostPanel, BoxLayout.X_AXIS));
		hostPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Each label text is read from the application resources, and each field is prefilled from
		// PACK_PROPS. A missing key makes getProperty return null, and setText(null) leaves the
		// field empty.
		proxyHostLbl = createLabel(C4TApplicationResources.getLabel("prompt.proxy.host"));
		proxyHostTxt = createInputText();
		proxyHostTxt.setText(C4TApplicationResources.PACK_PROPS.getProperty("proxy.host"));
		hostPanel.add(proxyHostLbl);
		hostPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		hostPanel.add(proxyHostTxt);
		
		portPanel = new JPanel();
		portPanel.setBackground(Color.WHITE);
		portPanel.setLayout(new BoxLayout(portPanel, BoxLayout.X_AXIS));
		portPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		proxyPortLbl = createLabel(C4TApplicationResources.getLabel("prompt.proxy.port"));
		proxyPortTxt = createInputText();
		proxyPortTxt.setText(C4TApplicationResources.PACK_PROPS.getProperty("proxy.port"));
		portPanel.add(proxyPortLbl);
		portPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		portPanel.add(proxyPortTxt);
		
		userPanel = new JPanel();
		userPanel.setBackground(Color.WHITE);
		userPanel.setLayout(new BoxLayout(userPanel, BoxLayout.X_AXIS));
		userPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// In this row the field is created before its label, unlike the other rows. The order does
		// not change the result, since both are assigned before either is used.
		proxyUserTxt = createInputText();
		proxyUserTxt.setText(C4TApplicationResources.PACK_PROPS.getProperty("proxy.user"));
		proxyUserLbl = createLabel(C4TApplicationResources.getLabel("prompt.proxy.user"));
		userPanel.add(proxyUserLbl);
		userPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		userPanel.add(proxyUserTxt);

		passPanel = new JPanel();
		passPanel.setBackground(Color.WHITE);
		passPanel.setLayout(new BoxLayout(passPanel, BoxLayout.X_AXIS));
		passPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		proxyPassLbl = createLabel(C4TApplicationResources.getLabel("prompt.proxy.pass"));
		proxyPassTxt = createInputText();
		proxyPassTxt.setText(C4TApplicationResources.PACK_PROPS.getProperty("proxy.pass"));
		passPanel.add(proxyPassLbl);
		passPanel.add(Box.createRigidArea(new Dimension(5, 0)));
		passPanel.add(proxyPassTxt);
	}
	
	private JTextField createInputText(){
		JTextField textField = new JTextField();
		// Setting the minimum, preferred and maximum sizes all to 150 by 20 fixes the field size
		// in any layout that honours these values.
		textField.setMinimumSize(new java.awt.Dimension(150, 20));
		textField.setPreferredSize(new java.awt.Dimension(150, 20));
		textField.setMaximumSize(new java.awt.Dimension(150, 20));
		return textField;
	}
	
	private JLabel createLabel(String text){
		JLabel label = new JLabel();
		// Style 1 is Font.BOLD, so labels are bold 11-point Tahoma. Where that font is not
		// installed, Java substitutes a default font.
		label.setFont(new java.awt.Font("Tahoma", 1, 11));
		label.setText(text);
		label.setHorizontalTextPosition(SwingConstants.CENTER);
		return label;
	}
	
	private void saveApplicationConfigurationOptionsAction(JDialog config) {
		// The properties are updated and stored before the dialog is disposed, and disposing ends
		// the modal wait in createConfigdialog.
		updateAndStoreConfigurationProperties();
		
		config.dispose();
		config.setVisible(false);
	}
	
	/**
	 * Copies the entered proxy settings into the packing properties and stores them.
	 */
	private void updateAndStoreConfigurationProperties(){
		Properties configurationProperties = C4TApplicationResources.PACK_PROPS;
		
		// Text is copied exactly as typed, so an empty field stores an empty string and a port
		// such as "abc" is kept unchanged. Because PACK_PROPS is shared, other code reading it
		// sees the new values at once.
		configurationProperties.setProperty("proxy.host", proxyHostTxt.getText());
		configurationProperties.setProperty("proxy.port", proxyPortTxt.getText());
		configurationProperties.setProperty("proxy.user", proxyUserTxt.getText());
		configurationProperties.setProperty("proxy.pass", proxyPassTxt.getText());
		
		// Passes the whole shared PACK_PROPS object, not just the four proxy keys, to storeProps
		// under the name packing.properties.
		C4TApplicationResources.storeProps(
				"packing.properties", configurationProperties);
	}

}
