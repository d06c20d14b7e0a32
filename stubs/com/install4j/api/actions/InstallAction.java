// Stand-in for the installer host (install4j): an action of the installer.
package com.install4j.api.actions;

public interface InstallAction {
}
