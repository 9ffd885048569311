/*
 * Builds one shared adapter that prepares a workspace copy of Tomcat 5 configuration and the
 * settings to launch Tomcat from an install location. The constructor reads the host and timeout
 * preferences and stores the configuration folder, its server.xml and the home folder in static
 * fields that later calls read. init copies each needed configuration file from the install's conf
 * directory into the configuration folder when it is absent, and wraps any failure in
 * OXFStudioException. getStartConfig then runs the main class with the JDK tools jar and the
 * install's bootstrap.jar on the class path, passing that server.xml, the home folder as
 * catalina.base and the install as catalina.home.
 */
package vallador.oxfstudio.eclipse.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.TransformerException;

import vallador.oxfstudio.OXFStudioException;
import vallador.oxfstudio.eclipse.OXFAppPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.launching.VMRunnerConfiguration;

/**
 * Apache Tomcat 5.x adapter.
 *  
 */
public class Tomcat5Adapter extends AbstractTomcatAdapter {
    
    /**
     * Configuration file path.
     */
    private static IFile configFile;
    
    /**
     * Configuration folder path.
     */
    private static IFolder configFolder;

    /**
     * Home folder path.
     */
    private static IFolder homeFolder;
    
    /**
     * Self reference.
     */
    private static Tomcat5Adapter instance;
    
    /**
     * Gets singleton instance of {@link Tomcat5Adapter}.
     * 
     * @param desc
     *            container descriptor
     * @return the instance
     */
    static Tomcat5Adapter getInstance(J2EEContainerDescriptor desc) {
        // Only the first call builds the adapter; later calls return it unchanged, and their
        // descriptor is not used.
        if (instance == null) {
            instance = new Tomcat5Adapter(desc);
        }
        return instance;
    }
    
    private Tomcat5Adapter(J2EEContainerDescriptor desc) {
        super(desc);
        host = OXFAppPlugin.getPreference("host");
        timeout = OXFAppPlugin.getIntegerPreference("timeout");
        // These static fields must be set here, because init, createCfgIfNeedBe and getStartConfig
        // read them.
        configFolder = getConfigFolder();
        configFile = configFolder.getFile("server.xml");
        homeFolder = getHomeFolder();
    }

    /**
     * Adds the needed entries to JDK tools' class path.
     * 
     * @param loc
     * @return full classPath for tomcat
     */
    private String[] getClassPath(IPath loc) {
        // Holds exactly two entries: the JDK tools jar, then the install's bootstrap.jar, for
        // example /opt/tomcat/bin/bootstrap.jar when loc is /opt/tomcat.
        String[] ret = new String[2];
        
        File jdkToolsJar = getJDKToolsJar();
        ret[0] = jdkToolsJar.toString();
        IPath bootstrapJar = loc.append("bin/bootstrap.jar");
        ret[1] = bootstrapJar.toOSString();

        return ret;
    }

	protected IFile getConfigFile() {
		return configFile;
	}
	
    /**
     * Creates configuration file if it doesn't exist.
     * 
     * @param svrLoc
     * @param cfgName
     * @return <code>true</code> if it created the file
     * @throws CoreException
     * @throws IOException
     */
    protected boolean createCfgIfNeedBe(
		        final IPath svrLoc, final String cfgName)
		    throws CoreException, IOException {
		    boolean ret;

		    // cfgName may hold subfolders, as in Catalina/localhost/admin.xml, so the parent
		    // directories are made on disk first.
		    final IFile cfgFile = configFolder.getFile(cfgName);
		    if (!cfgFile.exists()) {
		        final IPath loc = cfgFile.getRawLocation();
		        final File file = loc.toFile();
		        final File parent = file.getParentFile();
		        if (!parent.exists()) {
		            parent.mkdirs();
		        }

		        // The template has the same relative name under the install's conf directory.
		        final IPath templatePath = svrLoc.append("conf/" + cfgName);
		        final StringBuffer contents = getFileContents(templatePath);
		        final byte[] bytes = contents.toString().getBytes();
		        final InputStream in = new ByteArrayInputStream(bytes);
		        // The refresh lets the workspace see the directories just made through java.io
		        // before the file is created inside them.
		        configFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
		        cfgFile.create(in, true, null);
		        ret = true;
		    } else {
		        ret = false;
		    }

		    return ret;
		}
    
    public void init(IPath svrLoc) throws OXFStudioException {
    	super.init();
        // Each file is copied only when it is missing, so files already in the configuration
        // folder keep their contents.
        try {
            createServerXmlFile(svrLoc);
            createCfgIfNeedBe(svrLoc, "tomcat-users.xml");
            createCfgIfNeedBe(svrLoc, "catalina.policy");
            createCfgIfNeedBe(svrLoc, "web.xml");
            createCfgIfNeedBe(svrLoc, "catalina.properties");
            createCfgIfNeedBe(svrLoc, "jk2.properties");

            createCfgIfNeedBe(svrLoc, "server-minimal.xml");
            createCfgIfNeedBe(svrLoc, "server.xml");
            createCfgIfNeedBe(svrLoc, "Catalina/localhost/admin.xml");
            createCfgIfNeedBe(svrLoc, "Catalina/localhost/balancer.xml");
            createCfgIfNeedBe(svrLoc, "Catalina/localhost/manager.xml");
        } catch (CoreException e) {
            throw new OXFStudioException(e.getLocalizedMessage(), e);
        } catch (IOException e) {
            throw new OXFStudioException(e.getLocalizedMessage(), e);
        } catch (TransformerException e) {
            throw new OXFStudioException(e.getLocalizedMessage(), e);
        }

    }

    public VMRunnerConfiguration getStartConfig(IPath loc)
            throws OXFStudioException {
        VMRunnerConfiguration ret;
        
        String mainClass = getMainClass();
        String[] classPath = getClassPath(loc);
        ret = new VMRunnerConfiguration(mainClass, classPath);
        IPath cfgLoc = configFile.getLocation();
        // Tomcat is given the workspace server.xml through -config, followed by the start command.
        String[] prgArgs = new String[] {"-config", cfgLoc.toOSString(),
                "start"};
        ret.setProgramArguments(prgArgs);
        
        String[] vmArgs = new String[] {
                "-Dcatalina.base=" + homeFolder.getLocation().toOSString(),
                "-Dcatalina.home=" + loc.toOSString()
        };
        
        ret.setVMArguments(vmArgs);

        return ret;
    }

}
