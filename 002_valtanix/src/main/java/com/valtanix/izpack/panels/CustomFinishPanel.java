/*
 * Builds the installer's last page: a confirmation label and two checkboxes, one to start the
 * installed program (checked by default) and one to open the manual (unchecked). Activation locks
 * the next and previous buttons, relabels the quit button and attaches a listener to it, so
 * pressing quit runs panelDeactivate. panelDeactivate then acts on the two checkboxes in turn,
 * reporting start failures with emitError. The stretch types are static on IzPanelLayout, so
 * activation sets them to 0 and deactivation sets them back to 2.
 */
package com.valtanix.izpack.panels;

import com.izforge.izpack.gui.IzPanelLayout;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.valtanix.izpack.AbstractInstallerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class CustomFinishPanel extends AbstractInstallerPanel {

    private final JLabel confirmationLabel = new JLabel(translate("confirmationMessage"));
    private final JCheckBox launchApplicationCheckBox = new JCheckBox(translate("launchApplicationCheckBoxLabel"), true);
    private final JCheckBox viewManualCheckBox = new JCheckBox(translate("viewManualCheckBoxLabel"), false);

    public CustomFinishPanel(InstallerFrame parent, InstallData idata) {
        super(parent, idata);
    }

    @Override
    public void panelActivate() {
        if (activatedOnEventThread()) {
            return;
        }
        setLayout(new IzPanelLayout());
        // These static settings also apply to any other IzPanelLayout laid out before
        // panelDeactivate resets them.
        IzPanelLayout.setXStretchType(0);
        IzPanelLayout.setYStretchType(0);
        add(confirmationLabel);
        addSpace();
        add(launchApplicationCheckBox, "nextLine");
        add(viewManualCheckBox, "nextLine");
        setInitialFocus(launchApplicationCheckBox);
        // With next and previous locked, the quit button is the only way off this page, and it is
        // what triggers the launch steps.
        getInstallerFrame().lockNextButton();
        getInstallerFrame().lockPrevButton();
        getInstallerFrame().setQuitButtonText(idata.langpack.getString("FinishPanel.done"));
        getInstallerFrame().setQuitButtonIcon("done");
        try {
            // The quit button is private in InstallerFrame, so hook into it via reflection
            Field field = getInstallerFrame().getClass().getDeclaredField("quitButton");
            field.setAccessible(true);
            JButton quitButton = (JButton) field.get(getInstallerFrame());
            // A new listener is added on each activation, and pressing quit calls panelDeactivate
            // through it.
            quitButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    panelDeactivate();
                }
            });
        } catch (NoSuchFieldException e) {
            // If the field is missing or cannot be read, only a message is printed, and quit then
            // gets no listener from this panel.
            System.err.println("No 'quitButton' field in InstallerFrame");
        } catch (IllegalAccessException e) {
            System.err.println("Unable to access the 'quitButton' field of InstallerFrame");
        }
        getLayoutHelper().completeLayout();
    }

    @Override
    public void panelDeactivate() {
        if (launchApplicationCheckBox.isSelected()) {
            // The double quotes around the path are part of the string passed as the program name.
            final String[] cmdArray = new String[] {
                substitute("\"${INSTALL_PATH}\\Mimo.exe\"")
            };
            System.out.println("Running: " + cmdArray[0]);
            ProcessBuilder processBuilder = new ProcessBuilder(Arrays.asList(cmdArray));
            try {
                // start returns without waiting for the program; only an IOException thrown while
                // starting it is reported.
                processBuilder.start();
            } catch (IOException e) {
                emitError(translate("errorLaunchingMimoTitle"), translate("errorLaunchingMimoMessage"));
            }
        }
        if (viewManualCheckBox.isSelected()) {
            // explorer.exe gets the manual's path as its single argument; both placeholders are
            // run through substitute first.
            final String[] cmdArray = new String[] {
                "explorer.exe",
                substitute("\"${INSTALL_PATH}\\${MIMO_MANUAL}\"")
            };
            System.out.println("Running: " + cmdArray[0] + " " + cmdArray[1]);
            ProcessBuilder processBuilder = new ProcessBuilder(Arrays.asList(cmdArray));
            try {
                processBuilder.start();
            } catch (IOException e) {
                emitError(translate("errorLaunchingMimoManualTitle"), translate("errorLaunchingMimoManualMessage"));
            }
        }
        // Puts the shared static stretch types back to 2 for the pages that follow.
        IzPanelLayout.setXStretchType(2);
        IzPanelLayout.setYStretchType(2);
    }

}
