/*
 * Hosts the identity panel as the IDENTITIES configuration section and refuses validation unless
 * the name and email are both filled and the email looks like an address. The panel is given this
 * section, so its text edits call markDirty here. Saving forwards to the panel, which stores the
 * name and email through IdentityPanelData.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QVBoxLayout;

/**
 * Configuration section for user identities.
 *
 */
public class IdentitySection extends ConfigurationSection
{   
    ////////////////////////////////////////////
    // Member Variables
    ////////////////////////////////////////////

    private final IdentityPanel identityPanel;
    private final ConfigurationWidget parent;

    ////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////

    public IdentitySection(ConfigurationWidget parent)
    {
        super(SectionIdentifier.IDENTITIES);

        this.parent = parent;

        // Built before buildUI, which lays this panel out; the panel fills its fields from the
        // primary user configuration when one exists.
        this.identityPanel = new IdentityPanel(parent, this);

        buildUI();
    }

    ////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////

    public void buildUI()
    {
        QVBoxLayout userSection_layout = new QVBoxLayout();
        userSection_layout.addWidget(this.identityPanel);

        this.setLayout(userSection_layout);
    }

    @Override
    public QIcon getIcon()
    {
        return null;
    }

    @Override
    public String getSectionName()
    {
        return DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "identity");
    }

    @Override
    public void revert()
    {
    }

    @Override
    protected void save()
    {
        this.identityPanel.save();
    }
    
    @Override
    protected boolean validate()
    {
        if (this.identityPanel.getUserName().equals("")
                || this.identityPanel.getUserEmail().equals("")
                || !this.identityPanel.getUserEmail().matches(".+@.+\\..+"))
        {
            String fullIdentityNeededMsg = DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "fullIdentityNeeded");
            // The same message serves as both the title and the body, shown over the configuration
            // widget; the false result reports the failed check to the caller.
            QMessageBox.critical(this.parent, fullIdentityNeededMsg, fullIdentityNeededMsg);      
            return false;
        }   
        
        return true;
    }
    
}
