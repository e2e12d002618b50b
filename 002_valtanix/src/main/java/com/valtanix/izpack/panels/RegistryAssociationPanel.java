/*
 * Offers to register a file type with the installed application. Activation shows a message and a
 * checkbox that starts checked. If the box is checked at deactivation, a FileTypeAssociationScript
 * is built from installation properties and translations and queued through RegistryScripts, so no
 * registry change is made in this class. The stretch types are set to 0 on activation and back to
 * 2 on deactivation, as on the finish page.
 */
package com.valtanix.izpack.panels;

import com.izforge.izpack.gui.IzPanelLayout;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.valtanix.izpack.AbstractInstallerPanel;
import com.valtanix.izpack.registry.RegistryScripts;
import com.valtanix.os.win32.registry.script.FileTypeAssociationScript;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class RegistryAssociationPanel extends AbstractInstallerPanel {

    private static final long serialVersionUID = 1L;

    private final JLabel nzbAssociationMessageLabel = new JLabel(translate("associationMessage"));
    private final JCheckBox nzbAssociationCheckbox = new JCheckBox(translate("checkBoxLabel"), true);

    public RegistryAssociationPanel(InstallerFrame parent, InstallData idata) {
        super(parent, idata);
    }

    @Override
    public void panelActivate() {
        if (activatedOnEventThread()) {
            return;
        }
        setLayout(new IzPanelLayout());
        IzPanelLayout.setXStretchType(0);
        IzPanelLayout.setYStretchType(0);
        add(nzbAssociationMessageLabel);
        addSpace();
        add(nzbAssociationCheckbox, "nextLine");
        setInitialFocus(nzbAssociationCheckbox);
        getLayoutHelper().completeLayout();
    }

    @Override
    public void panelDeactivate() {
        // The same unquoted path serves as both the command target and the icon source.
        final String applicationPath = substitute("${INSTALL_PATH}\\Mimo.exe");
        if (nzbAssociationCheckbox.isSelected()) {
            // The title comes from the langpack directly, not through translate.
            final String title = idata.langpack.getString("associatingNzbFiles");
            FileTypeAssociationScript script = new FileTypeAssociationScript(title);
            script.setFileExtension(getInstallationProperty("fileExtension"));
            script.setFileDescription(getInstallationProperty("fileDescription"));
            script.setContextMenuEntry(translate("contextMenuEntry"));
            script.setApplicationPath(applicationPath);
            script.setIconPath(applicationPath);
            // This only queues the script on idata; it is not applied here.
            RegistryScripts.applyDuringInstallation(script, idata);
        }
        IzPanelLayout.setXStretchType(2);
        IzPanelLayout.setYStretchType(2);
    }

}
