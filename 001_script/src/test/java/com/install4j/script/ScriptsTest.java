/*
 * Exercises script classes one at a time by calling their evaluate method through reflection, with
 * an installer context shared by the test and filled with variables and compiler variables before
 * each call. The run helper puts the context first in the argument array. The descriptor helper
 * builds an update descriptor with one entry and stores it in the context. Tests check the
 * returned values for platform codes, the documents folder, launcher arguments, update entry
 * fields and the boolean conditions on archive, dmg and launch selection.
 */
package com.install4j.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.install4j.api.context.InstallerContext;
import com.install4j.api.update.UpdateDescriptor;
import com.install4j.api.update.UpdateDescriptorEntry;
import com.install4j.runtime.installer.helper.Script;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.filechooser.FileSystemView;

import org.junit.Test;

public class ScriptsTest {

    /**
     * JUnit 4 creates a new instance of the test class for each test method, so each test starts
     * with a fresh context and sees no variables left by another test.
     */
    private final InstallerContext context = new InstallerContext();

    /**
     * Builds the argument array with the context at index 0 followed by rest, so run(script,
     * (Object) null) passes {context, null} and run(script) passes {context} alone.
     */
    private Object run(Script script, Object... rest) throws Exception {
        Object[] params = new Object[rest.length + 1];
        params[0] = context;
        System.arraycopy(rest, 0, params, 1, rest.length);
        // setAccessible allows the call even when evaluate is not public; getDeclaredMethod finds
        // it only if Script declares it itself.
        Method evaluate = Script.class.getDeclaredMethod("evaluate", Object[].class);
        evaluate.setAccessible(true);
        try {
            // The cast to Object passes params as the single Object[] argument instead of
            // spreading it over the varargs of invoke.
            return evaluate.invoke(script, (Object) params);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Unwraps the exception thrown inside evaluate so the test reports it rather than the
            // reflection wrapper.
            throw (Exception) e.getCause();
        }
    }

    /**
     * The entry size is 3 * 1024 * 1024 = 3145728 bytes, which the updater test expects formatted
     * as 3.0 MB; the URL is a file: URL under /updates/ ending in the file name.
     */
    private UpdateDescriptor descriptor(String installed, String newVersion, String fileName) throws Exception {
        UpdateDescriptor descriptor = new UpdateDescriptor(installed);
        descriptor.addEntry(new UpdateDescriptorEntry(newVersion, fileName, 3 * 1024 * 1024,
                new URL("file:/updates/" + fileName), "fixes", true));
        context.setVariable("updateDescriptor", descriptor);
        return descriptor;
    }

    @Test
    public void installerScriptsOnWindows() throws Exception {
        // sys.platform is set as a compiler variable while sys.docsDir is set as a plain variable.
        context.setCompilerVariable("sys.platform", "windows");
        context.setVariable("sys.docsDir", "C:/Users/me/Documents");
        context.setInstallationDirectory(new File("/opt/wellelia"));
        context.setVariable("isArchive", false);
        context.setVariable("updaterLaunchSelection", 0);
        // With one null argument after the context, the test expects true and expects
        // DefaultDocDir to be registered as a response file variable afterwards.
        assertEquals(true, run(new I4jScript_Internal_73(), (Object) null));
        assertTrue(context.getResponseFileVariables().contains("DefaultDocDir"));
        // IsTesting is unset here, so the expected folder carries no testing suffix.
        assertEquals(new File("C:/Users/me/Documents", "WelleliaGIS").getAbsolutePath(),
                run(new I4jScript_Internal_74(), (Object) null));
        assertEquals("blablub", run(new I4jScript_Internal_75(), (Object) null));
        assertEquals(false, run(new I4jScript_Internal_76(), (Object) null));
        assertEquals(true, run(new I4jScript_Internal_77(), (Object) null));
        assertEquals(true, run(new I4jScript_Internal_78(), (Object) null));
        assertEquals(true, run(new I4jScript_Internal_80(), (Object) null));
        assertEquals(false, run(new I4jScript_Internal_81(), (Object) null));
        assertEquals("win", run(new I4jScript_Internal_82(), (Object) null));
        assertEquals(false, run(new I4jScript_Internal_83(), (Object) null));
        assertEquals(true, run(new I4jScript_Internal_84(), (Object) null));
        // Runs with the context alone; with isArchive false and selection 0 the test expects true,
        // while launchSelection expects false for selection 1.
        assertEquals(true, run(new I4jScript_Internal_101()));
        // Neither console nor unattended mode is set, so only -dir and the installation path are
        // expected.
        assertArrayEquals(new String[]{"-dir", new File("/opt/wellelia").getPath()},
                (Object[]) run(new I4jScript_Internal_102(), (Object) null));
        assertEquals(true, run(new I4jScript_Internal_103(), null, null, null));
        assertEquals(true, run(new I4jScript_Internal_105(), null, null, null));
    }

    @Test
    public void updaterScriptsWithANewerEntry() throws Exception {
        // Installed 1.0 against entry 1.2, so the entry is newer and I4jScript_Internal_85 is
        // expected to return it.
        descriptor("1.0", "1.2", "wellelia_1_2.dmg");
        Object entry = run(new I4jScript_Internal_85(), (Object) null);
        // The returned entry is stored back as updateDescriptorEntry before the following scripts
        // run.
        context.setVariable("updateDescriptorEntry", entry);
        context.setVariable("updaterDownloadFile", "/tmp/wellelia_1_2.dmg");
        context.setVariable("updaterOpenDmg", true);
        assertEquals(true, run(new I4jScript_Internal_86()));
        assertEquals("1.2", run(new I4jScript_Internal_87(), (Object) null));
        assertEquals("3.0 MB", run(new I4jScript_Internal_88(), (Object) null));
        assertEquals("fixes", run(new I4jScript_Internal_89(), (Object) null));
        assertEquals("file:/updates/wellelia_1_2.dmg", run(new I4jScript_Internal_90(), (Object) null));
        assertEquals(Boolean.TRUE, run(new I4jScript_Internal_91(), (Object) null));
        assertEquals(true, run(new I4jScript_Internal_92(), (Object) null));
        assertEquals(true, run(new I4jScript_Internal_98()));
        assertEquals(true, run(new I4jScript_Internal_99(), (Object) null));
        // Called with two null arguments after the context, and the test expects null.
        assertNull(run(new I4jScript_Internal_104(), null, null));
        assertEquals(true, run(new I4jScript_Internal_107()));
        assertEquals(true, run(new I4jScript_Internal_108(), (Object) null));
    }

    @Test
    public void documentsFolderByPlatformAndTesting() throws Exception {
        context.setVariable("sys.docsDir", "/Users/me/Documents");
        context.setCompilerVariable("sys.platform", "macos");
        // The value is the upper-case TRUE, and the test still expects the testing suffix.
        context.setCompilerVariable("IsTesting", "TRUE");
        assertEquals(new File("/Users/me/Documents", "WelleliaGIS-testing").getAbsolutePath(),
                run(new I4jScript_Internal_74(), (Object) null));
        assertEquals("testing", run(new I4jScript_Internal_75(), (Object) null));
        // On linux the expected folder comes from FileSystemView's default directory rather than
        // from sys.docsDir, which still holds the mac path.
        context.setCompilerVariable("sys.platform", "linux");
        context.setCompilerVariable("IsTesting", "false");
        File home = FileSystemView.getFileSystemView().getDefaultDirectory();
        assertEquals(new File(home, "WelleliaGIS").getAbsolutePath(), run(new I4jScript_Internal_74(), (Object) null));
    }

    @Test
    public void platformCode() throws Exception {
        // windows-x64 is still expected to give win, and unix is expected to give lin, so the
        // mapping is not tied to one exact platform string.
        context.setCompilerVariable("sys.platform", "windows-x64");
        assertEquals("win", run(new I4jScript_Internal_82(), (Object) null));
        context.setCompilerVariable("sys.platform", "macos");
        assertEquals("mac", run(new I4jScript_Internal_82(), (Object) null));
        context.setCompilerVariable("sys.platform", "unix");
        assertEquals("lin", run(new I4jScript_Internal_82(), (Object) null));
    }

    @Test
    public void launcherArgumentsUnattendedWinsOverConsole() throws Exception {
        // File.getPath converts separators for the running platform, so the expected argument
        // matches on any OS.
        String dir = new File("/opt/w").getPath();
        context.setInstallationDirectory(new File("/opt/w"));
        context.setConsole(true);
        // Console mode alone puts -c before -dir, and I4jScript_Internal_105 is then expected to
        // return false.
        assertArrayEquals(new String[]{"-c", "-dir", dir}, (Object[]) run(new I4jScript_Internal_102(), (Object) null));
        assertEquals(false, run(new I4jScript_Internal_105(), null, null, null));
        // Once unattended is also set, -q -wait 20 replaces -c, so unattended takes precedence
        // over console.
        context.setUnattended(true);
        assertArrayEquals(new String[]{"-q", "-wait", "20", "-dir", dir},
                (Object[]) run(new I4jScript_Internal_102(), (Object) null));
        assertEquals(false, run(new I4jScript_Internal_84(), (Object) null));
    }

    @Test
    public void archiveAndDmgConditionsNegateEachOther() throws Exception {
        // Walks all four combinations of isArchive and isDmg. I4jScript_Internal_106 must equal
        // their conjunction and I4jScript_Internal_100 its negation. For example, archive true and
        // dmg false give false from 106 and true from 100.
        boolean[] values = {false, true};
        for (boolean archive : values) {
            for (boolean dmg : values) {
                context.setVariable("isArchive", archive);
                context.setVariable("isDmg", dmg);
                Object r100 = run(new I4jScript_Internal_100(), (Object) null);
                Object r106 = run(new I4jScript_Internal_106(), (Object) null);
                assertEquals(archive && dmg, r106);
                assertEquals(!(Boolean) r106, r100);
            }
        }
    }

    @Test
    public void launchSelection() throws Exception {
        context.setVariable("isArchive", false);
        context.setVariable("updaterLaunchSelection", 1);
        assertEquals(false, run(new I4jScript_Internal_101()));
        context.setVariable("isArchive", true);
        assertEquals(false, run(new I4jScript_Internal_101()));
    }

    @Test
    public void updateEntryAbsentAndUpperCaseDmg() throws Exception {
        // No updateDescriptorEntry is stored yet, and both scripts are expected to return false.
        assertEquals(false, run(new I4jScript_Internal_86()));
        assertEquals(false, run(new I4jScript_Internal_93()));
        // Entry 1.9 is older than installed 2.0, so no entry is expected.
        descriptor("2.0", "1.9", "wellelia.zip");
        assertNull(run(new I4jScript_Internal_85(), (Object) null));
        // 2.0.1 is newer than 2.0, and the upper-case .DMG file name is still expected to make 93
        // and 92 return true.
        UpdateDescriptor newer = descriptor("2.0", "2.0.1", "Wellelia.DMG");
        context.setVariable("updateDescriptorEntry", newer.getPossibleUpdateEntry());
        assertEquals(true, run(new I4jScript_Internal_93()));
        assertEquals(true, run(new I4jScript_Internal_92(), (Object) null));
    }
}
