package oracle.cloudstorage.ftm.exception;

/**
 * The {@code AuthenticationFailure} class is thrown when the login fails while
 * accessing Oracle Cloud Storage.
 */
public class AuthenticationFailure extends ClientException {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed message with no detail about what failed to authenticate.
     */
    public AuthenticationFailure() {
        super("Authentication failure");
    }

}
