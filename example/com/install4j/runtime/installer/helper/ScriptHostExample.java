// Example that plays the installer host's part: it builds a context from its arguments, evaluates
// every installer and updater script with the parameters that script casts, and prints each
// script's name and result.
// Arguments: -unattended, -console, -dir=PATH, -DNAME=VALUE (a compiler variable),
// -installed=VERSION with -update=VERSION;FILE;SIZE;URL;ARCHIVE;COMMENT (the update descriptor),
// NAME=VALUE (a variable: true and false become Booleans, whole numbers Integers).
package com.install4j.runtime.installer.helper;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

public class ScriptHostExample {

    /**
     * Numbers whose evaluate gets only the context, in a one-element array.
     */
    private static final List<Integer> CONTEXT_ONLY = Arrays.asList(86, 93, 98, 101, 107);

    public static void main(String[] args) throws Exception {
        InstallerContext context = new InstallerContext();
        UpdateDescriptor descriptor = null;
        for (String arg : args) {
            String value = arg.substring(arg.indexOf('=') + 1);
            if (arg.equals("-unattended")) {
                context.setUnattended(true);
            } else if (arg.equals("-console")) {
                context.setConsole(true);
            } else if (arg.startsWith("-dir=")) {
                context.setInstallationDirectory(new File(value));
            } else if (arg.startsWith("-D")) {
                // The name runs from after -D to the first '=', so -DLANG=en sets LANG to en.
                context.setCompilerVariable(arg.substring(2, arg.indexOf('=')), value);
            } else if (arg.startsWith("-installed=")) {
                // Must precede every -update= argument, because those add to this descriptor; an
                // earlier -update= finds it null and throws NullPointerException.
                descriptor = new UpdateDescriptor(value);
                context.setVariable("updateDescriptor", descriptor);
            } else if (arg.startsWith("-update=")) {
                // Limit 6 keeps any ';' within the comment, the last field; the archive flag
                // (field 4) and the comment (field 5) are passed in the constructor's opposite
                // order.
                String[] f = value.split(";", 6);
                descriptor.addEntry(new UpdateDescriptorEntry(f[0], f[1], Long.parseLong(f[2]), new URL(f[3]),
                        f[5], Boolean.parseBoolean(f[4])));
            } else {
                // Exactly true or false gives a Boolean, an optional minus and digits give an
                // Integer (-12), and anything else stays a String (TRUE, 1.5); digits beyond int
                // range throw NumberFormatException.
                String name = arg.substring(0, arg.indexOf('='));
                if (value.equals("true") || value.equals("false")) {
                    context.setVariable(name, Boolean.valueOf(value));
                } else if (value.matches("-?\\d+")) {
                    context.setVariable(name, Integer.valueOf(value));
                } else {
                    context.setVariable(name, value);
                }
            }
        }
        // Numbers run in ascending order and missing classes are skipped, so the entry stored
        // after 85 is set before any higher number runs.
        for (int n = 73; n <= 108; n++) {
            Class<?> type;
            try {
                type = Class.forName("com.install4j.script.I4jScript_Internal_" + n);
            } catch (ClassNotFoundException e) {
                continue;
            }
            // evaluate is protected in Script, and it is reachable here because both classes share
            // a package.
            Script script = (Script) type.getDeclaredConstructor().newInstance();
            // Nulls follow the context, except for a new ButtonGroup last for 103 and a new JLabel
            // last for 105; 104 gets three elements and the rest get two.
            Object[] params = CONTEXT_ONLY.contains(n) ? new Object[]{context}
                    : n == 103 ? new Object[]{context, null, null, new ButtonGroup()}
                    : n == 104 ? new Object[]{context, null, null}
                    : n == 105 ? new Object[]{context, null, null, new JLabel()}
                    : new Object[]{context, null};
            Object result;
            try {
                // A failing script yields an error string as its result, and the loop goes on.
                result = script.evaluate(params);
            } catch (Exception e) {
                result = "error: " + e;
            }
            // An error string from 85 is stored as null, like any other non-entry result.
            if (n == 85) {
                // the host keeps the possible update entry for the updater scripts that follow
                context.setVariable("updateDescriptorEntry", result instanceof UpdateDescriptorEntry ? result : null);
            }
            // Arrays print element by element, and an entry prints by its new version only.
            System.out.println(type.getSimpleName() + ": " + (result instanceof Object[]
                    ? Arrays.toString((Object[]) result) : result instanceof UpdateDescriptorEntry
                    ? "entry of version " + ((UpdateDescriptorEntry) result).getNewVersion() : result));
        }
        System.out.println("registered response file variables: " + context.getResponseFileVariables());
    }
}
