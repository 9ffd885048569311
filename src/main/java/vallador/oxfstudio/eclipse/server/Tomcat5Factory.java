/*
 * Hands out the one shared Tomcat5Adapter, which only the first descriptor ever configures.
 */
package vallador.oxfstudio.eclipse.server;

/**
 * Factory for {@link Tomcat5Adapter}.
 * 
 */
public class Tomcat5Factory implements IJ2EEContainerFactory {

    /* @see IJ2EEContainerFactory#createContainer(J2EEContainerDescriptor) */
    public IJ2EEContainer createContainer(J2EEContainerDescriptor desc) {
        return Tomcat5Adapter.getInstance(desc);
    }

}
