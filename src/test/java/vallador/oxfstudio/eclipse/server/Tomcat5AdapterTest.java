/*
 * Runs Tomcat5Example.start against the stub installation and a temporary workspace. It checks the
 * command line returned and the files left under Servers/tomcat5/conf, including that existing
 * workspace files survive a second start and that a missing installation file stops the copying.
 */
package vallador.oxfstudio.eclipse.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import vallador.oxfstudio.OXFStudioException;

public class Tomcat5AdapterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Resolved against the working directory of the test run.
     */
    private final Path install = Path.of("stubs/tomcat5").toAbsolutePath();

    @Test
    public void preparesWorkspaceAndGivesStartConfig() throws Exception {
        String workspace = tmp.getRoot().getPath();
        Path conf = Path.of(workspace, "Servers/tomcat5/conf");
        String command = Tomcat5Example.start(install.toString(), workspace);
        // catalina.base is the conf folder's parent, workspace/Servers/tomcat5, and catalina.home
        // is the installation.
        assertTrue(command, command.startsWith("java -Dcatalina.base=" + conf.getParent()
                + " -Dcatalina.home=" + install + " -cp "));
        // The ':' is the path separator run joins the classpath with on Unix-like systems.
        assertTrue(command, command.endsWith(":" + install + "/bin/bootstrap.jar org.apache"
                + ".catalina.startup.Bootstrap -config " + conf + "/server.xml start"));
        String admin = "Catalina/localhost/admin.xml";
        assertEquals(Files.readString(install.resolve("conf/" + admin)),
                Files.readString(conf.resolve(admin)));
        assertTrue(Files.readString(conf.resolve("server.xml"))
                .contains("<Connector address=\"localhost\" connectionTimeout=\"20000\""));

        // A second start must leave an edited web.xml as it is.
        Files.writeString(conf.resolve("web.xml"), "edited");
        Tomcat5Example.start(install.toString(), workspace);
        assertEquals("edited", Files.readString(conf.resolve("web.xml")));
    }

    @Test
    public void stopsAtTheFirstMissingFile() throws Exception {
        // This installation holds only conf/server.xml, so copying fails at the next file it
        // needs.
        File partial = tmp.newFolder("partial", "conf");
        Files.copy(install.resolve("conf/server.xml"), partial.toPath().resolve("server.xml"));
        String workspace = tmp.newFolder("workspace").getPath();
        Exception e = assertThrows(Exception.class,
                () -> Tomcat5Example.start(partial.getParent(), workspace));
        // Class names are compared because the exception may come from the bundle's class loader,
        // where OXFStudioException is a different Class object than the test's.
        assertEquals(OXFStudioException.class.getName(), e.getClass().getName());
        assertTrue(e.getMessage(), e.getMessage().contains("tomcat-users.xml"));
        // Only server.xml was written before the failure.
        assertArrayEquals(new String[] {"server.xml"},
                new File(workspace, "Servers/tomcat5/conf").list());
    }

}
