// Stand-in for the installer host (install4j): a screen of the installer.
package com.install4j.api.screens;

public interface InstallerScreen {
}
