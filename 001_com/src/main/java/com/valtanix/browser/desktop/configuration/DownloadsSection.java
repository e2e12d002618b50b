/*
 * Hosts the downloads panel as the DOWNLOADS configuration section and lays it out in a vertical
 * layout. The panel is given this section, so edits to its fields and checkboxes call markDirty
 * here. Validation accepts every state, so saving just forwards to the panel, which writes its
 * fields into a new configuration through DownloadsPanelData.
 */
package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.gui.QIcon;
import com.trolltech.qt.gui.QVBoxLayout;

/**
 * This class creates the configuration section for configuring user's download options. 
 * 
 * @class DownloadsSection
 */
public class DownloadsSection extends ConfigurationSection
{
    ////////////////////////////////////////////
    // Member Variables
    ////////////////////////////////////////////

    private final DownloadsPanel downloadsPanel;
    private final ConfigurationWidget parent;

    ////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////
 
    public DownloadsSection(ConfigurationWidget parent)
    {
        super(SectionIdentifier.DOWNLOADS);

        this.parent = parent;

        // Must come before buildUI, which adds this panel to the layout; the panel reads the
        // stored settings and builds its own widgets in its constructor.
        this.downloadsPanel = new DownloadsPanel(parent, this);

        buildUI();
    }

    ////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////

    public void buildUI()
    {
        QVBoxLayout downloadSection_layout = new QVBoxLayout();

        downloadSection_layout.addWidget(this.downloadsPanel);

        this.setLayout(downloadSection_layout);
    }

    @Override
    public QIcon getIcon()
    {
        return null;
    }

    @Override
    public String getSectionName()
    {
        return DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "downloads");
    }

    /**
     * Revert the settings.
     */
    @Override
    public void revert()
    {
    }

    @Override
    protected void save()
    {
        this.downloadsPanel.save();
    }
    
    @Override
    protected boolean validate()
    {
        // No field is checked here; a failure while storing comes from the panel's save as a
        // RuntimeException.
        return true;
    }
}
