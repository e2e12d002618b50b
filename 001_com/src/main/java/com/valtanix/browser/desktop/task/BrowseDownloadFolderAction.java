/*
 * Opens the user's configured download directory in the platform file browser, or, when built with
 * a file name, selects that file inside it. Nothing happens when there is no primary user
 * configuration.
 */
package com.valtanix.browser.desktop.task;

import com.valtanix.browser.CoreServicesProviderImpl;
import com.valtanix.browser.configuration.UserConfiguration;
import com.valtanix.browser.desktop.platform.PlatformProvider;
import com.valtanix.browser.desktop.uiaction.base.BaseAction;
import com.valtanix.browser.desktop.widget.base.DisplayMessageService;

import java.io.File;

import org.h2.util.StringUtils;

public class BrowseDownloadFolderAction extends BaseAction
{
	private final String fileName;
	
	public BrowseDownloadFolderAction()
	{
		this(null);
	}

	public BrowseDownloadFolderAction(String fileName)
	{
		this.fileName = fileName;
		
		setLabel(
			DisplayMessageService.getString(
				DisplayMessageService.Bundle.CONTENT, "action_browse_download_folder_display_name"
			)
		);
		
		setIconImage(
			getClass().getResource(
				"/icons/icon_folder_open_16x16.png"
			)
		);
	}

	@Override
	public void execute()
	{
		UserConfiguration config = CoreServicesProviderImpl.get()
			.getUserConfigurationService().getPrimary();
		
		if (config == null)
			return;

		if (fileName == null)
		{
			PlatformProvider.getPlatform().browseFolder(
				config.getDownloadDir().getUserConfiguredTarget()
			);
		}
		else
		{
			// Both separator styles become the platform one, then a single trailing separator is
			// dropped. On Windows "C:/dl/" becomes "C:\dl\" and then "C:\dl"; on Unix
			// "/home/u/dl/" becomes "/home/u/dl".
			String result = StringUtils.replaceAll(
				config.getDownloadDir().getUserConfiguredTarget(), "/", File.separator
			);
			result = StringUtils.replaceAll(
				result, "\\", File.separator
			);
			
			if (result.endsWith("/") || result.endsWith("\\"))
			{
				result = result.substring(0, result.length()-1);
			}
			
			PlatformProvider.getPlatform().selectFileOrFolder(result, fileName);
		}
	}
}
