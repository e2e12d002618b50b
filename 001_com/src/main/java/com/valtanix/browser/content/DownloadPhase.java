/*
 * Stages a download passes through: pending and downloading, then assembly, validation, decoding,
 * recovery and RAR unpacking, with failed and paused states along the way. Each constant carries a
 * message bundle key for its display text.
 */
package com.valtanix.browser.content;

public enum DownloadPhase {
    DOWNLOAD_PENDING("downloadPending"),
    DOWNLOADING("downloading"),
    DOWNLOAD_COMPLETED("downloadCompleted"),
    DOWNLOAD_FAILED("downloadFailed"),

    DOWNLOAD_PAUSED("downloadPaused"),

    ASSEMBLING_FILE("assemblingFile"),
    ASSEMBLY_FAILED("assemblyFailed"),

    VALIDATING_DOWNLOADED_CONTENT("validatingDownloadedContent"),
    DECODING_DOWNLOADED_CONTENT("decodingDownloadedContent"),

    DOWNLOADING_RECOVERY_DATA("downloadingRecoveryData"),
    RECOVERING("recovering"),
    RECOVERY_FAILED("recoveryFailed"),

    UNPACKING_RAR("unpackingRar"),
    UNPACKING_RAR_FAILED("unpackingRarFailed");

    private final String messageBundleKey;

    DownloadPhase(String messageBundleKey) {
        this.messageBundleKey = messageBundleKey;
    }

    public String getMessageBundleKey() {
        return messageBundleKey;
    }
}
