/*
 * Keeps a Tomcat catalina.base inside the workspace project "Servers", in a folder named after the
 * descriptor's id, with a conf folder below it. init creates whatever is missing of the project
 * and both folders, so it has to run before anything is written there. createServerXmlFile then
 * copies the installation's conf/server.xml into the file that subclasses return from
 * getConfigFile, setting every Connector's address and connectionTimeout from the host and timeout
 * fields. This class never assigns those fields.
 */
package vallador.oxfstudio.eclipse.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import vallador.oxfstudio.OXFStudioException;

/**
 * Base of the Tomcat adapters, configured in the workspace project "Servers".
 */
public abstract class AbstractTomcatAdapter implements IJ2EEContainer {

    /**
     * Written as the address attribute of each Connector by createServerXmlFile.
     */
    protected String host;

    /** In milliseconds. */
    protected int timeout;

    /**
     * Its id names the home folder, e.g. id "tomcat5" gives Servers/tomcat5.
     */
    private final J2EEContainerDescriptor desc;

    protected AbstractTomcatAdapter(J2EEContainerDescriptor desc) {
        this.desc = desc;
    }

    /** @return the workspace server.xml */
    protected abstract IFile getConfigFile();

    /**
     * Class the launch starts; subclasses may return another one.
     */
    protected String getMainClass() {
        return "org.apache.catalina.startup.Bootstrap";
    }

    private IProject getProject() {
        return ResourcesPlugin.getWorkspace().getRoot().getProject("Servers");
    }

    /** @return Tomcat's catalina.base in the workspace */
    protected IFolder getHomeFolder() {
        return getProject().getFolder(desc.getId());
    }

    protected IFolder getConfigFolder() {
        return getHomeFolder().getFolder("conf");
    }

    /**
     * Resolved against java.home's parent, e.g. java.home /jdk/jre gives /jdk/lib/tools.jar;
     * whether the file exists is not checked.
     */
    protected File getJDKToolsJar() {
        return new File(System.getProperty("java.home"), "../lib/tools.jar");
    }

    /** Creates what is missing of the project and the home and conf folders. */
    protected void init() throws OXFStudioException {
        try {
            IProject project = getProject();
            // Creating an existing project raises CoreException, so it is created only when
            // absent.
            if (!project.exists()) {
                project.create(null);
            }
            // Opened every time, because an existing project may be closed and folders can only be
            // checked or created in an open project.
            project.open(null);
            // Home comes before conf because conf is created inside it.
            for (IFolder folder : new IFolder[] {getHomeFolder(), getConfigFolder()}) {
                if (!folder.exists()) {
                    folder.create(true, true, null);
                }
            }
        } catch (CoreException e) {
            // Callers see only OXFStudioException, with the CoreException kept as the cause.
            throw new OXFStudioException(e.getLocalizedMessage(), e);
        }
    }

    /** Reads a file with the platform default charset. */
    protected StringBuffer getFileContents(IPath path) throws IOException {
        return new StringBuffer(new String(Files.readAllBytes(path.toFile().toPath())));
    }

    /** Writes the config file from svrLoc/conf/server.xml with host and timeout set. */
    protected void createServerXmlFile(IPath svrLoc)
            throws CoreException, TransformerException {
        // A transformer without a stylesheet copies its input unchanged; here it parses the file
        // into a DOM and later serializes the DOM back.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        DOMResult dom = new DOMResult();
        transformer.transform(new StreamSource(svrLoc.append("conf/server.xml").toFile()), dom);
        // Matches Connector elements at any depth; if there are none, the file is written back
        // without changes to attributes.
        NodeList connectors = ((Document) dom.getNode()).getElementsByTagName("Connector");
        for (int i = 0; i < connectors.getLength(); i++) {
            Element connector = (Element) connectors.item(i);
            connector.setAttribute("address", host);
            // The timeout in milliseconds becomes decimal text, e.g. 20000 gives "20000".
            connector.setAttribute("connectionTimeout", String.valueOf(timeout));
        }
        // The DOM is serialized into memory because IFile takes its contents as a stream.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(dom.getNode()), new StreamResult(out));
        InputStream in = new ByteArrayInputStream(out.toByteArray());
        IFile file = getConfigFile();
        // Replaces an existing config file without keeping local history, otherwise creates it.
        if (file.exists()) {
            file.setContents(in, true, false, null);
        } else {
            file.create(in, true, null);
        }
    }

}
