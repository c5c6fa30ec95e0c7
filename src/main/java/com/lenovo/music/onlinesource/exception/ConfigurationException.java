/*
 * Checked exception that DownloadFacade throws when its provider is not a supported SDK.
 */
package com.lenovo.music.onlinesource.exception;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
