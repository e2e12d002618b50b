package com.valtanix.browser.desktop.configuration;

import com.valtanix.browser.configuration.DownloadDirectoryImpl;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.widget.base.BrowserLineEdit;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;
import com.trolltech.qt.gui.QCheckBox;
import com.trolltech.qt.gui.QFileDialog;
import com.trolltech.qt.gui.QFormLayout;
import com.trolltech.qt.gui.QFrame;
import com.trolltech.qt.gui.QHBoxLayout;
import com.trolltech.qt.gui.QLabel;
import com.trolltech.qt.gui.QMessageBox;
import com.trolltech.qt.gui.QPushButton;
import com.trolltech.qt.gui.QVBoxLayout;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Displays the downloads configuration panel.
 * 
 * @class DownloadsPanel
 */
public class DownloadsPanel extends QFrame
{
    /**
     * Used only when the user cancels the spool directory warning.
     */
    private static final Logger log = Logger.getLogger(DownloadsPanel.class);
    
    ////////////////////////////////////////////
    // Member Variables
    ////////////////////////////////////////////

    private final ConfigurationWidget parent;
    private final BrowserLineEdit     downloadDirLine;
    private final BrowserLineEdit     tempFileRootLine;
    private final ConfigurationSection section;
    private final QCheckBox           recoverFilesAfterDownload;
    private final QCheckBox           autoUnpackRarAfterDownload;
    private final QCheckBox           deleteRarPartsAfterDecode;
    private final QCheckBox           directoryPerNewsgroup;
    private final QCheckBox           directoryPerSubject;
    /**
     * Read-only preview. It is recomputed whenever the target directory text or either
     * per-directory checkbox changes.
     */
    private final QLabel              directoryExample;

    @SuppressWarnings("unused")
    private UserConfiguration startingConfiguration;

    ////////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////////

    public DownloadsPanel(ConfigurationWidget parent, ConfigurationSection section)
    {
        this.parent = parent;
        this.section = section;
        // All widgets must exist before readConfigData fills them and before buildUI places them.
        // Moving either call above these lines would leave the final fields null at that point.
        downloadDirLine = new BrowserLineEdit(this);
        tempFileRootLine = new BrowserLineEdit(this);
        recoverFilesAfterDownload = new QCheckBox(this);
        autoUnpackRarAfterDownload = new QCheckBox(this);
        deleteRarPartsAfterDecode = new QCheckBox(this);
        directoryPerNewsgroup = new QCheckBox(this);
        directoryPerSubject = new QCheckBox(this);
        directoryExample = new QLabel(this);

        // Read in the configuration information.
        readConfigData();

        // Signals are connected inside buildUI, after the stored values were loaded. The setText
        // and setChecked calls during loading therefore do not mark the section dirty.
        buildUI();
    }

    ////////////////////////////////////////////
    // Private Methods
    ////////////////////////////////////////////

    private void readConfigData()
    {
        // Get the first user configuration from the database.
        UserConfiguration firstUserConfiguration = DownloadsPanelData.getFirstUserConfiguration();

        // Always built, even when a stored configuration exists. It supplies the platform defaults
        // for any value the stored configuration lacks.
        UserConfiguration defaultBasedUserConfiguration = new UserConfiguration(PlatformProvider.getPlatform());

        // Null when no configuration is stored. Every widget is then filled from the defaults.
        if (firstUserConfiguration != null)
        {
            if (firstUserConfiguration.getDownloadDir() != null)
            {
                // Shown as an absolute path, so a relative stored target appears resolved against
                // the process working directory.
                File downloadDir = new File(firstUserConfiguration.getDownloadDir().getUserConfiguredTarget());
                downloadDirLine.setText(downloadDir.getAbsolutePath());
            }
            else
            {
                File downloadDir = new File(defaultBasedUserConfiguration.getDownloadDir().getUserConfiguredTarget());
                downloadDirLine.setText(downloadDir.getAbsolutePath());
            }

            // A missing temporary root falls back to the default on its own, independent of the
            // download directory.
            if (firstUserConfiguration.getTemporaryFileRootDir() != null)
            {
                File tempDir = firstUserConfiguration.getTemporaryFileRootDir();
                tempFileRootLine.setText(tempDir.getAbsolutePath());
            }
            else
            {
                File defaultTempDir = defaultBasedUserConfiguration.getTemporaryFileRootDir();
                tempFileRootLine.setText(defaultTempDir.getAbsolutePath());
            }

            // Fall back to the default download directory options when none is stored.
            UserConfiguration downloadDirSource = firstUserConfiguration.getDownloadDir() != null
                    ? firstUserConfiguration : defaultBasedUserConfiguration;

            // These three options always come from the stored configuration, even when its
            // directories are missing.
            recoverFilesAfterDownload.setChecked(firstUserConfiguration.isRecoverFilesAfterDownload());
            autoUnpackRarAfterDownload.setChecked(firstUserConfiguration.isAutoUnpackRar());
            deleteRarPartsAfterDecode.setChecked(firstUserConfiguration.isDeleteRarPartsAfterDecode());
            // Both flags belong to the download directory object. When none is stored they come
            // from the defaults, like the path above.
            directoryPerNewsgroup.setChecked(downloadDirSource.getDownloadDir().isDownloadDirectoryPerNewsgroup());
            directoryPerSubject.setChecked(downloadDirSource.getDownloadDir().isDownloadDirectoryPerSubject());

            // Record the starting state of the attributes to allow reverting all changes.
            this.startingConfiguration = firstUserConfiguration;
        }
        else
        {
            // No stored configuration, so all values are platform defaults.
            File downloadDir = new File(defaultBasedUserConfiguration.getDownloadDir().getUserConfiguredTarget());
            downloadDirLine.setText(downloadDir.getAbsolutePath());
            File defaultTempDir = defaultBasedUserConfiguration.getTemporaryFileRootDir();
            tempFileRootLine.setText(defaultTempDir.getAbsolutePath());
            recoverFilesAfterDownload.setChecked(defaultBasedUserConfiguration.isRecoverFilesAfterDownload());
            autoUnpackRarAfterDownload.setChecked(defaultBasedUserConfiguration.isAutoUnpackRar());
            deleteRarPartsAfterDecode.setChecked(defaultBasedUserConfiguration.isDeleteRarPartsAfterDecode());
            directoryPerNewsgroup.setChecked(defaultBasedUserConfiguration.getDownloadDir().isDownloadDirectoryPerNewsgroup());
            directoryPerSubject.setChecked(defaultBasedUserConfiguration.getDownloadDir().isDownloadDirectoryPerSubject());

            // Record the starting state of the attributes to allow reverting all changes.
            this.startingConfiguration = defaultBasedUserConfiguration;
        }

        // Calculate the resulting directory example value.
        updateDirectoryExample();
    }

    /**
     * Shows the download directory that would result for an example download.
     */
    private void updateDirectoryExample()
    {
        // For example, "/data/dl" with both boxes checked previews as "/data/dl/" plus the sample
        // group, then the localised sample subject. File drops the trailing separator, so the
        // label shows no trailing slash.
        StringBuilder newDownloadDir = new StringBuilder();

        newDownloadDir.append(downloadDirLine.text());

        // Keeps a user-typed trailing separator from being doubled.
        if (!downloadDirLine.text().endsWith(File.separator))
        {
            newDownloadDir.append(File.separator);
        }

        // Display the impact of the per newsgroup and per subject selections
        // on a sample newsgroup and subject name.
        if (directoryPerNewsgroup.isChecked())
        {
            // Fixed sample name, used only for the preview.
            newDownloadDir.append("giganews.mimo" + File.separator);
        }

        if (directoryPerSubject.isChecked())
        {
            // The sample subject comes from the message bundle, so it follows the UI language.
            newDownloadDir.append(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "exampleSubjectName") + File.separator);
        }

        File newDownloadDirFile = new File(newDownloadDir.toString());

        // Relative input is shown resolved against the working directory.
        directoryExample.setText(newDownloadDirFile.getAbsolutePath());
    }

    /**
     * The slot is a method signature string resolved on this panel, such as "browseTargetFile()".
     * A misspelling is only detected at runtime, when connect is called.
     */
    private void addDownloadPanelRow(String caption, String buttonText, String slot, BrowserLineEdit lineEdit, QFormLayout layout)
    {
        // Create the field label.
        QLabel fieldLabel = new QLabel();

        // Set the label text.
        fieldLabel.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, caption));

        // Create the button and connect it.
        QPushButton button = new QPushButton(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, buttonText));
        button.clicked.connect(this, slot);

        // A child frame with zero margin and spacing keeps the line edit and its button flush
        // within the form's field column.
        QFrame childFrame = new QFrame();

        // Create an horizontal box layout to the parent layout.
        QHBoxLayout horizontalLayout = new QHBoxLayout();

        childFrame.setLayout(horizontalLayout);
        horizontalLayout.setMargin(0);
        horizontalLayout.setSpacing(0);

        // Add both the lineEdit and the button to the new horizontal layout
        horizontalLayout.addWidget(lineEdit);
        horizontalLayout.addWidget(button);

        // Add the caption and new horizontal frame to the userpanel form layout.
        layout.addRow(fieldLabel, childFrame);
    }

    /**
     * Checkbox row. The label and frame are parented to this panel.
     */
    private void addDownloadPanelRow(String caption, QCheckBox checkBox, QFormLayout formLayout)
    {
        // Create the field label.
        QLabel labelWidget = new QLabel(this); 
        labelWidget.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, caption)); 

        QFrame childFrame = new QFrame(this); 

        QHBoxLayout horizontalLayout = new QHBoxLayout();

        childFrame.setLayout(horizontalLayout);
        horizontalLayout.setMargin(0);
        horizontalLayout.setSpacing(0);

        // Add the checkbox to the new horizontal layout
        horizontalLayout.addWidget(checkBox);

        // Add the caption and new horizontal frame to the userpanel form layout.
        formLayout.addRow(labelWidget, childFrame);
    }

    /**
     * Preview row. The label passed in is the one that updateDirectoryExample rewrites.
     */
    private void addDownloadPanelRow(String caption, QLabel exampleLabel, QFormLayout formLayout)
    {
        // Create the field label.
        QLabel labelWidget = new QLabel(); 
        labelWidget.setText(DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, caption)); 

        QFrame childFrame = new QFrame(); 

        QHBoxLayout horizontalLayout = new QHBoxLayout();

        childFrame.setLayout(horizontalLayout);
        horizontalLayout.setMargin(0);
        horizontalLayout.setSpacing(0);

        // Add the example label to the new horizontal layout
        horizontalLayout.addWidget(exampleLabel);

        // Add the caption and new horizontal frame to the userpanel form layout.
        formLayout.addRow(labelWidget, childFrame);
    }

    ////////////////////////////////////////////
    // Public Methods
    ////////////////////////////////////////////

    public void buildUI()
    {
        // create a vert box layout
        QVBoxLayout downloadpanel_layout = new QVBoxLayout();
        // Zero margins keep the panel aligned with the section frame that hosts it.
        downloadpanel_layout.setMargin(0);
        downloadpanel_layout.setSpacing(0);

        this.setLayout(downloadpanel_layout);

        // Create an empty frame for adding the form layout to it.
        QFrame downloadpanel_frame = new QFrame();

        // Add the empty frame to the vertical layout.
        downloadpanel_layout.addWidget(downloadpanel_frame);

        // The order of the addRow calls below sets the visual order of rows. The preview sits just
        // after the two checkboxes that change it.
        QFormLayout downloadpanel_frame_layout = new QFormLayout();
        downloadpanel_frame.setLayout(downloadpanel_frame_layout);

        // Add a download directory line.
        addDownloadPanelRow("targetDirectory", "selectDirectory", "browseTargetFile()", downloadDirLine, downloadpanel_frame_layout);

        // Add a download to subject checkbox.
        addDownloadPanelRow("directoryPerSubject", this.directoryPerSubject, downloadpanel_frame_layout);

        addDownloadPanelRow("directoryPerNewsgroup", this.directoryPerNewsgroup, downloadpanel_frame_layout);

        // Add an example download directory showing the download directories for an example download.
        addDownloadPanelRow("resultingExampleDownloadDirectory", directoryExample, downloadpanel_frame_layout);

        // Add a temporary download directory line.
        addDownloadPanelRow("spoolDirectory", "selectDirectory", "browseSpoolFile()", tempFileRootLine, downloadpanel_frame_layout);

        // Create the recover files after download checkbox.
        addDownloadPanelRow("recoverFilesAfterDownload", this.recoverFilesAfterDownload, downloadpanel_frame_layout);

        // Create the auto unpack rar files after downloading checkbox.
        addDownloadPanelRow("autoRarUnpack", this.autoUnpackRarAfterDownload, downloadpanel_frame_layout);

        // Create the delete rar parts after decoding checkbox.
        addDownloadPanelRow("deleteRarPartsAfterDecode", this.deleteRarPartsAfterDecode, downloadpanel_frame_layout);

        // Pushes all rows to the top when the panel is taller than its content.
        downloadpanel_layout.addStretch();

        // Cause the dialog save button to enable when text is changed,
        // the download to subject checkbox is toggled or the download
        // directory is changed.
        downloadDirLine.textChanged.connect(this.section, "markDirty()");
        // The preview tracks the target directory only. The spool directory does not affect it.
        downloadDirLine.textChanged.connect(this, "updateDirectoryExample()");
        // Every editable field marks the section dirty. A new widget needs the same connection, or
        // its changes are not saved.
        tempFileRootLine.textChanged.connect(this.section, "markDirty()");
        recoverFilesAfterDownload.stateChanged.connect(this.section, "markDirty()");
        autoUnpackRarAfterDownload.stateChanged.connect(this.section, "markDirty()");
        deleteRarPartsAfterDecode.stateChanged.connect(this.section, "markDirty()");
        directoryPerNewsgroup.stateChanged.connect(this.section, "markDirty()");
        directoryPerSubject.stateChanged.connect(this.section, "markDirty()");
        // stateChanged fires for programmatic setChecked as well as user clicks. Both refresh the
        // preview.
        directoryPerNewsgroup.stateChanged.connect(this, "updateDirectoryExample()");
        directoryPerSubject.stateChanged.connect(this, "updateDirectoryExample()");
    }

    /**
     * Warns the user when the directory already contains spool or binheader data.
     * 
     * @param currentDirectory the selected directory
     * @return false if the user cancelled the change, true otherwise
     */
    private boolean checkForWarning(String currentDirectory)
    {
        // Returns true when the user kept the selection, false when they cancelled.
        File tempSpoolDirectory = new File(currentDirectory);

        // If neither the spool or the binheader directories exist in the
        // currently selected or entered directory, allow the temp spool
        // directory path to be changed.
        // If the directory does not exist, allow it also.
        if (!tempSpoolDirectory.exists() || !tempSpoolDirectory.isDirectory())
        {
            return true;
        }
        else 
        {
            // Only these two subdirectory names trigger the warning. Any other content in the
            // directory is ignored.
            File spoolDirectory = new File(currentDirectory, "spool");
            File binHeaderDirectory = new File(currentDirectory, "binheader");

            if (!spoolDirectory.exists() && !binHeaderDirectory.exists())
            {
                return true;
            }
        }

        QMessageBox msgBox = new QMessageBox(QMessageBox.Icon.Warning, DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "tempSpoolDirBinHeaderDirExistsWarningTitle"),
                DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "tempSpoolDirBinHeaderDirExistsWarning"), new QMessageBox.StandardButtons(
                        QMessageBox.StandardButton.Ok, QMessageBox.StandardButton.Cancel));
        // Blocks until the user answers, so the caller gets a definite result.
        msgBox.setModal(true);

        // Only Cancel returns false. Ok, or any other result, keeps the selection.
        switch (msgBox.exec())
        {
            // Value of QMessageBox.StandardButton.Cancel.
            case 4194304:
                log.debug("Reverting the temporary directory configuration line to the previous configuration.");

                return false;
        }

        return true;
    }

    /**
     * Builds a fresh configuration from the widget values rather than editing the loaded one.
     * Fields this panel does not show keep whatever the no-argument constructor sets.
     */
    void save()
    {
        try
        {
            UserConfiguration configuration = new UserConfiguration();

            // Argument order is path, per-subject, per-newsgroup. Swapping the two flags would
            // store them crossed.
            DownloadDirectoryImpl downloadDirectory = new DownloadDirectoryImpl(this.downloadDirLine.text(), 
                    this.directoryPerSubject.isChecked(), 
                    this.directoryPerNewsgroup.isChecked());

            configuration.setDownloadDir(downloadDirectory);
            // Stored as the raw field text. It is not made absolute here.
            configuration.setTemporaryFileRootPath(this.tempFileRootLine.text());
            configuration.setAutoUnpackRar(this.autoUnpackRarAfterDownload.isChecked());
            configuration.setRecoverFilesAfterDownload(this.recoverFilesAfterDownload.isChecked());
            configuration.setDeleteRarPartsAfterDecode(this.deleteRarPartsAfterDecode.isChecked());

            DownloadsPanelData.updateFirstUserConfiguration(configuration);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException("Storing the user configuration failed.", e);
        }
    }

    ////////////////////////////////////////////
    // Callback Methods
    ////////////////////////////////////////////

    /**
     * Browse for a new target directory file.<br>
     * <br>
     * Connected as callback.
     */
    void browseTargetFile()
    {
        String selectedDirectory =
                QFileDialog.getExistingDirectory(this, DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "selectDownloadDirectory"), this.downloadDirLine.text());

        // isNotBlank also rejects null. Cancelling the dialog therefore leaves the field
        // unchanged.
        if (StringUtils.isNotBlank(selectedDirectory))
        {
            // Update the line edit field.
            this.downloadDirLine.setText((new File(selectedDirectory)).getAbsolutePath());
        }
    }

    /**
     * Browse for a new spool directory file.<br>
     * <br>
     * Connected as callback.
     */
    void browseSpoolFile()
    {
        // The dialog opens at the current field value.
        String selectedDirectory =
                QFileDialog.getExistingDirectory(this, DisplayMessageService.getString(DisplayMessageService.Bundle.CONFIGURATION, "selectSpoolDirectory"), this.tempFileRootLine.text());

        if (StringUtils.isNotBlank(selectedDirectory))
        {
            // Only the browse button runs this check. A path typed directly into the field is not
            // checked.
            if (this.checkForWarning(selectedDirectory))
            {
                // Update the line edit field.
                this.tempFileRootLine.setText((new File(selectedDirectory)).getAbsolutePath());
            }
        }
    }
}
