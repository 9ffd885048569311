/*
 * Does Eclipse's part outside an IDE. start boots an embedded OSGi runtime with the classpath
 * entries installed as bundles, then calls run through the vallador.oxfstudio bundle's class
 * loader so the platform services are live. run creates the tomcat5 container, calls init and then
 * getStartConfig in that order, and flattens the launch configuration into a command line. main
 * prints that line for an installation folder and a workspace given as arguments.
 */
package vallador.oxfstudio.eclipse.server;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.osgi.framework.Bundle;

/**
 * Does Eclipse's part: starts its runtime with the plug-in, in which {@link #run(String)} runs.
 */
public class Tomcat5Example {

    public static void main(String[] args) throws Exception {
        System.out.println(start(args[0], args[1]));
    }

    public static String start(String svrLoc, String workspace) throws Exception {
        String bundles = "";
        // Under Surefire the test classpath is in surefire.test.class.path; otherwise
        // java.class.path is used.
        for (String entry : System.getProperty("surefire.test.class.path",
                System.getProperty("java.class.path")).split(File.pathSeparator)) {
            File file = new File(entry).getAbsoluteFile();
            // The framework jar itself is not installed as a bundle; felix.scr is started at level
            // 2.
            if (!file.getName().startsWith("org.eclipse.osgi-")) {
                bundles += ",reference:file:" + file
                        + (file.getName().contains("felix.scr") ? "@2:start" : "");
            }
        }
        // substring(1) drops the leading comma; the workspace becomes the instance area that
        // ResourcesPlugin uses.
        EclipseStarter.setInitialProperties(Map.of("osgi.bundles", bundles.substring(1),
                "osgi.instance.area", workspace,
                "osgi.configuration.area", workspace + "/.configuration"));
        try {
            for (Bundle bundle : EclipseStarter.startup(new String[0], null).getBundles()) {
                if ("vallador.oxfstudio".equals(bundle.getSymbolicName())) {
                    // The class is loaded again through the bundle so that run uses that bundle's
                    // classes; svrLoc is made absolute first.
                    return (String) bundle.loadClass(Tomcat5Example.class.getName())
                            .getMethod("run", String.class)
                            .invoke(null, new File(svrLoc).getAbsolutePath());
                }
            }
            throw new IllegalStateException("vallador.oxfstudio is not installed");
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so callers see the exception run threw, e.g.
            // OXFStudioException.
            throw (Exception) e.getCause();
        } finally {
            // Runs even after a failure, so that a later start can boot the runtime again.
            EclipseStarter.shutdown();
        }
    }

    /**
     * @return the command line that Eclipse would launch to start Tomcat
     */
    public static String run(String svrLoc) throws Exception {
        IJ2EEContainer container = new Tomcat5Factory()
                .createContainer(new J2EEContainerDescriptor("tomcat5"));
        IPath loc = IPath.fromOSString(svrLoc);
        container.init(loc);
        VMRunnerConfiguration config = container.getStartConfig(loc);
        // Gives e.g. "java <VM arguments> -cp a:b <main class> <program arguments>".
        return String.join(" ", "java", String.join(" ", config.getVMArguments()), "-cp",
                String.join(File.pathSeparator, config.getClassPath()), config.getClassToLaunch(),
                String.join(" ", config.getProgramArguments()));
    }

}
