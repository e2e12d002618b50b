/*
 * Sets up the installer's opening page. Activation reads a PNG logo from the classpath and sets it
 * as the parent window's icon, then stacks five translated labels, with blank space between the
 * groups. The labels are built once, when the panel is created.
 */
package com.valtanix.izpack.panels;

import com.izforge.izpack.gui.IzPanelLayout;
import com.izforge.izpack.installer.InstallData;
import com.izforge.izpack.installer.InstallerFrame;
import com.valtanix.izpack.AbstractInstallerPanel;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

public class CustomHelloPanel extends AbstractInstallerPanel {

    private final JLabel welcomeTitleLabel = new JLabel(translate("welcomeTitle"));
    private final JLabel welcomeMessageLabel = new JLabel(translate("welcomeMessage"));
    private final JLabel quitApplications1Label = new JLabel(translate("quitApplications1"));
    private final JLabel quitApplications2Label = new JLabel(translate("quitApplications2"));
    private final JLabel clickNextLabel = new JLabel(translate("clickNext"));

    public CustomHelloPanel(InstallerFrame parent, InstallData idata) {
        super(parent, idata);
    }

    @Override
    public void panelActivate() {
        // Set taskbar icon
        try (InputStream inputStream = getClass().getResourceAsStream("/mimo_logomark_32x32.png")) {
            final BufferedImage windowIcon = ImageIO.read(inputStream);
            parent.setIconImage(windowIcon);
        } catch (IOException ignoreMe) {}
        // No stretch types are set here, so the layout uses IzPanelLayout's static settings as
        // they stand.
        setLayout(new IzPanelLayout());
        // "nextLine" puts each label on its own row.
        add(welcomeTitleLabel, "nextLine");
        add(welcomeMessageLabel, "nextLine");
        addSpace();
        add(quitApplications1Label, "nextLine");
        add(quitApplications2Label, "nextLine");
        addSpace();
        add(clickNextLabel, "nextLine");
        getLayoutHelper().completeLayout();
    }

}
