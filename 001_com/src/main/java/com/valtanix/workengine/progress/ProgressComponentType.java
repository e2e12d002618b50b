/*
 * Fixed set of labels for download-job progress components, each wrapping a translation key.
 */
package com.valtanix.workengine.progress;

import com.valtanix.browser.Translatable;

public enum ProgressComponentType implements Translatable
{
	DOWNLOAD_JOB_TITLE("downloadTooltipJob"),
	DOWNLOAD_JOB_ARTICLE("downloadTooltipArticle"),
	DOWNLOAD_JOB_DECODE("downloadTooltipDecode"),
	DOWNLOAD_JOB_RETRIEVAL("downloadTooltipRetrieval"),
	DOWNLOAD_JOB_PAR("downloadTooltipPar"),
	DOWNLOAD_JOB_VERIFY("downloadTooltipVerify"),
	DOWNLOAD_JOB_RECOVERY("downloadTooltipRecovery"),
	DOWNLOAD_JOB_DECOMPRESS("downloadTooltipDecompression");

    String translationKey;

    ProgressComponentType(String translationKey)
    {
        this.translationKey = translationKey;
    }

    @Override
    public String getTranslationKey()
    {
        // Wraps the key in braces, e.g. DOWNLOAD_JOB_PAR yields "{downloadTooltipPar}".
        return "{" + translationKey + "}";
    }
}
