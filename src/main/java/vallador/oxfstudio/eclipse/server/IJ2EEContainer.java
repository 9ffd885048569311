package vallador.oxfstudio.eclipse.server;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.launching.VMRunnerConfiguration;

import vallador.oxfstudio.OXFStudioException;

/**
 * A J2EE container configured in the Eclipse workspace from its install folder.
 */
public interface IJ2EEContainer {

    void init(IPath svrLoc) throws OXFStudioException;

    VMRunnerConfiguration getStartConfig(IPath loc) throws OXFStudioException;

}
