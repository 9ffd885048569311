package vallador.oxfstudio;

/**
 * Checked exception of OXF Studio.
 */
public class OXFStudioException extends Exception {

    public OXFStudioException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
