package vallador.oxfstudio.eclipse.server;

/**
 * Describes a J2EE container.
 */
public class J2EEContainerDescriptor {

    private final String id;

    public J2EEContainerDescriptor(String id) {
        this.id = id;
    }

    /**
     * @return the container's id, e.g. "tomcat5"
     */
    public String getId() {
        return id;
    }

}
