/*
 * Top row of the configuration window: a read-only configuration path with its own chooser, and in
 * batch mode a second row for the input file path. Typing or removing text checks the path with
 * the input file filter, colors it black or red, and sets or clears the INPUT_VALID runtime-state
 * key. Runtime-state updates for INPUT_PATH are written into the field, which fires the same
 * check. The switch methods add or remove the second row, and the configuration path is refreshed
 * from properties.
 */
package cta.bot_hunter.GUI.panels;

import cta.anonymizer.util.CTAInputFileFilter;
import cta.bot_hunter.GUI.ConfigFrame;
import cta.bot_hunter.GUI.actions.ChooseConfig;
import cta.bot_hunter.GUI.actions.ChooseInput;
import cta.bot_hunter.GUI.state.Key;
import cta.bot_hunter.GUI.state.StateMap;
import cta.bot_hunter.GUI.state.StateUpdateListener;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.FileFilter;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ChoosingPanel extends ConfigPanel
                                 implements SwitchingPanel,
                                            StateUpdateListener {

  public static final String version_string = "$Id: ChoosingPanel.java 178 2009-03-19 22:20:53Z dev $";

  private static final long serialVersionUID = -8766140911049262261L;
  
  private static final FileFilter fileFilter = new CTAInputFileFilter();

  private final JTextField configField;
  
  private final JLabel inputLabel;
  private final JTextField inputField;
  private final JButton inputButton;
  
  public ChoosingPanel(ConfigFrame configFrame) {
    super(configFrame);
    
    configField = new JTextField();
    configField.setEditable(false);

    inputLabel = new JLabel("Input File:");
    inputField = new JTextField();
    inputField.setToolTipText("Type fully qualified path name to batch mode input file (will turn black when path denotes valid input file)");
    // Runs the check on every insert and removal. Attribute-only changes do not change the text,
    // so they are ignored.
    inputField.getDocument().addDocumentListener(new DocumentListener() {

        public void changedUpdate(DocumentEvent event) {
          /* no-op */
        }

        public void insertUpdate(DocumentEvent event) {
          decorateText();
        }

        public void removeUpdate(DocumentEvent event) {
          decorateText();
        }
        
        private void decorateText() {
          String input = inputField.getText();
          if(fileFilter.accept(new File(input))) {
            inputField.setForeground(Color.black);
            /* flag a valid input file */
            getConfigFrame().getRuntimeState().updateOne(Key.INPUT_VALID, Boolean.TRUE);
          }
          else {
            inputField.setForeground(Color.red);
            /* clear the valid input file flag */
            getConfigFrame().getRuntimeState().updateOne(Key.INPUT_VALID, null);
          }
        }
      });
    ChooseInput ci = new ChooseInput("Choose…", getConfigFrame());
    // Registered so the chooser action's persisted settings are kept with this panel's
    // persistence.
    getPersistence().addPersistent(ci);
    inputButton = new JButton(ci);

    setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    c.gridy = 0;
    c.gridx = 2;
    // GridBagLayout copies the constraints on add, so reusing c for the following components does
    // not move this button.
    add(new JButton(new ChooseConfig("Choose…", getConfigFrame())), c);

    c.anchor = GridBagConstraints.LINE_START;
    c.gridx = 0;
    add(new JLabel("Configuration:"), c);

    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0,5,0,5);
    c.weightx = 1;
    c.gridx = 1;
    add(configField, c);

    // Pushes INPUT_PATH changes into stateUpdated.
    configFrame.getRuntimeState().registerInterest(this, Key.INPUT_PATH);
  }
  
  public String getCurrentInput() {
    return inputField.getText();
  }
  
  /**
   * Lays out the input row at gridy 1 in the same three columns as the first row, with a 5-pixel
   * top inset.
   */
  private void addSecondRow() {
    GridBagConstraints c = new GridBagConstraints();

    c.gridy = 1;
    c.insets = new Insets(5,0,0,0);
    c.gridx = 2;
    add(inputButton, c);

    c.anchor = GridBagConstraints.LINE_START;
    c.gridx = 0;
    add(inputLabel, c);

    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(5,5,0,5);
    c.weightx = 1;
    c.gridx = 1;
    add(inputField, c);

    revalidate();
  }
  
  private void removeSecondRow() {
    remove(inputLabel);
    remove(inputField);
    remove(inputButton);

    revalidate();
  }

  public void switchBatchMode() {
    addSecondRow();
  }

  public void switchEmptyMode() {
    removeSecondRow();
  }
  
  public void switchPipeMode() {
    removeSecondRow();
  }

  public void stateUpdated(StateMap updates) {
    // setText replaces the whole text, which fires the document listener, so the new path is
    // checked and INPUT_VALID is updated.
    inputField.setText(updates.get(Key.INPUT_PATH));
  }
  
  public void updateFromProperties(Properties properties) {
    configField.setText(properties.getProperty("configuration", ""));
  }
}
