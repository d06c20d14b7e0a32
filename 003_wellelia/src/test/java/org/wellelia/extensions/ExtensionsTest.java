/*
 * Checks that connections declared in an extension.xml file reach CConnectionManager through the
 * shared ExtensionManager. The test writes an extension folder into a temporary directory, reads
 * it, and resolves the connections by name. ExtensionManager is a single shared instance, so the
 * shipped extensions are reread after each test.
 */
package org.wellelia.extensions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.wellelia.connections.CConnectionManager;
import org.wellelia.connections.CSubtraction;

public class ExtensionsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Rereads the extensions folder under the working directory so that the shared instance no
     * longer holds the temporary extensions when later tests run.
     */
    @After
    public void readShippedExtensions() {
        ExtensionManager.getInstance().readExtensions(new File("extensions"));
    }

    @Test
    public void anExtensionConnectionIsDeliveredAndListed() throws Exception {
        File folder = temp.newFolder("extensions", "difference");
        Files.write(new File(folder, "extension.xml").toPath(), ("<extension><connection name=\"difference\">"
                + "<service type=\"exec\" id=\"exec\" package=\"org.wellelia.connections\" class=\"CSubtraction\"/>"
                + "</connection><connection name=\"viewOnly\"><service type=\"viewerHtml\" id=\"v\" package=\"p\""
                + " class=\"C\"/></connection></extension>").getBytes(StandardCharsets.UTF_8));
        // Reads temp/extensions, which is the parent of the one extension folder written above.
        ExtensionManager.getInstance().readExtensions(folder.getParentFile());

        CConnectionManager manager = new CConnectionManager();
        assertTrue(manager.getConnectionFileChanger("difference") instanceof CSubtraction);
        assertTrue(manager.getConnectionList().contains("difference"));
        // Only difference declares an exec service. viewOnly has just a viewer service, and it
        // must stay out of the connection list.
        assertFalse(manager.getConnectionList().contains("viewOnly"));
    }
}
