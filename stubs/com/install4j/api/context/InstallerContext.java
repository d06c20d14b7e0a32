// Stand-in for the installer host (install4j): a plain context holding variables, compiler
// variables, the installation directory, the unattended and console flags, and the registered
// response file variables.
package com.install4j.api.context;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A plain class with a public constructor in this stub, unlike install4j, where InstallerContext
 * is an interface implemented by the runtime.
 */
public class InstallerContext {

    private final Map<String, Object> variables = new HashMap<>();
    private final Map<String, String> compilerVariables = new HashMap<>();
    private final Set<String> responseFileVariables = new LinkedHashSet<>();
    private File installationDirectory = new File(".");
    private boolean unattended;
    private boolean console;

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(String name, Object value) {
        variables.put(name, value);
    }

    public boolean getBooleanVariable(String name) {
        Object value = variables.get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public String getCompilerVariable(String name) {
        return compilerVariables.get(name);
    }

    public void setCompilerVariable(String name, String value) {
        compilerVariables.put(name, value);
    }

    public void registerResponseFileVariable(String name) {
        responseFileVariables.add(name);
    }

    public Set<String> getResponseFileVariables() {
        return responseFileVariables;
    }

    public File getInstallationDirectory() {
        return installationDirectory;
    }

    public void setInstallationDirectory(File installationDirectory) {
        this.installationDirectory = installationDirectory;
    }

    public boolean isUnattended() {
        return unattended;
    }

    public void setUnattended(boolean unattended) {
        this.unattended = unattended;
    }

    public boolean isConsole() {
        return console;
    }

    public void setConsole(boolean console) {
        this.console = console;
    }
}
