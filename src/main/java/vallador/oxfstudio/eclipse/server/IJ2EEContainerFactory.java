/*
 * Declares a factory that turns a container descriptor into a container.
 */
package vallador.oxfstudio.eclipse.server;

/**
 * Creates J2EE containers.
 */
public interface IJ2EEContainerFactory {

    /**
     * Builds a container for the given descriptor.
     */
    IJ2EEContainer createContainer(J2EEContainerDescriptor desc);

}
