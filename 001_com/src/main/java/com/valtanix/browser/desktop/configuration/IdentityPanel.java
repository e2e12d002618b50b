package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.desktop.widget.base.BrowserLineEdit;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QVBoxLayout;

import org.apache.log4j.Logger;

/**
 * Declaration of the IdentityPanel class.
 *
 * @class IdentityPanel
 */
public class IdentityPanel extends QFrame
{
    ////////////////////////////////////////////
    // Constants
    ////////////////////////////////////////////
    
    private static final Logger log = Logger.getLogger(IdentityPanel.class);

    ////////////////////////////////////////////
    // Member Variables
    ////////////////////////////////////////////

    private final ConfigurationWidget parent;
    private final BrowserLineEdit userNameLine;
    private final BrowserLineEdit userEmailLine;
    private final ConfigurationSection section;

    ////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////

    public IdentityPanel(ConfigurationWidget parent, ConfigurationSection section)
    {
        this.parent = parent;
        this.section = section;
        this.userNameLine = new BrowserLineEdit(this);
        // Object names let these widgets be found by name.
        this.userNameLine.setObjectName("userNameLineConfigEdit");
        this.userEmailLine = new BrowserLineEdit(this);
        this.userEmailLine.setObjectName("userEmailLineConfigEdit");
        
        // Values are loaded before buildUI connects textChanged. Filling the fields therefore does
        // not mark the section dirty.
        readConfigData();
        
        buildUI();
    }

    ////////////////////////////////////////////
    // Private Methods
    ////////////////////////////////////////////

    private void readConfigData()
    {
        UserConfiguration firstUserConfiguration = IdentityPanelData.getFirstUserConfiguration();
        
        // With no stored configuration both fields stay empty. IdentitySection.validate then
        // rejects a save until they are filled.
        if (firstUserConfiguration != null)
        {
            this.userNameLine.setText(firstUserConfiguration.getUserName());
            this.userEmailLine.setText(firstUserConfiguration.getUserEmail());
        }
    }
    
    ////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////

    public void buildUI()
    {
        // create a vert box layout
        QVBoxLayout userpanel_layout = new QVBoxLayout();
        // Zero margins keep the panel aligned with the section frame that hosts it.
        userpanel_layout.setMargin(0);
        userpanel_layout.setSpacing(0);
        this.setLayout(userpanel_layout);

        // Create an empty frame for adding the form layout to it.
        QFrame userpanel_frame = new QFrame();

        // Add the empty frame to the vertical layout.
        userpanel_layout.addWidget(userpanel_frame);

        QFormLayout userpanel_frame_layout = new QFormLayout();
        userpanel_frame.setLayout(userpanel_frame_layout);

        // Create the field label.
        QLabel fieldLabel = new QLabel();

        // Set the caption text.
        fieldLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "name"));

        QFrame childFrame = new QFrame();

        // Create an horizontal box layout to the parent layout.
        QHBoxLayout mainLayout = new QHBoxLayout();

        // Zero margin and spacing keep the line edit filling the form's field column.
        childFrame.setLayout(mainLayout);
        mainLayout.setMargin(0);
        mainLayout.setSpacing(0);

        // Add the user name lineEdit
        mainLayout.addWidget(this.userNameLine);

        // Add the caption and new horizontal frame to the userpanel form layout.
        userpanel_frame_layout.addRow(fieldLabel, childFrame);

        // Create the field label.
        QLabel fieldLabel2 = new QLabel();

        // Set the caption text.
        fieldLabel2.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "useremail"));

        QFrame childFrame2 = new QFrame();

        // Create an horizontal box layout to the parent layout.
        QHBoxLayout mainLayout2 = new QHBoxLayout();

        // Same flush layout as the name row.
        childFrame2.setLayout(mainLayout2);
        mainLayout2.setMargin(0);
        mainLayout2.setSpacing(0);

        // Add the user email lineEdit
        mainLayout2.addWidget(this.userEmailLine);

        // Add the field and new horizontal frame to the userpanel form layout.
        userpanel_frame_layout.addRow(fieldLabel2, childFrame2);

        // Add a stretch to the end to widgets expand to the top.
        userpanel_layout.addStretch();
        
        // Cause the dialog save button to enable when any text is changed.
        this.userNameLine.textChanged.connect(this.section, "markDirty()");
        // Any edit to name or email enables saving. No other widget on this panel marks the
        // section dirty.
        this.userEmailLine.textChanged.connect(this.section, "markDirty()");
    }

    /**
     * Read by IdentitySection.validate before save.
     */
    public String getUserName()
    {
        return this.userNameLine.text();
    }

    public String getUserEmail()
    {
        return this.userEmailLine.text();
    }

    void save()
    {
        // Only name and email are set. updateIdentities receives just these two values.
        UserConfiguration configuration = new UserConfiguration();
        
        configuration.setUserName(this.userNameLine.text());
        configuration.setUserEmail(this.userEmailLine.text());
        
        IdentityPanelData.updateFirstUserConfiguration(configuration);
    }

}
