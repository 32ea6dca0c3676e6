package oracle.cloudstorage.ftm;

import java.util.Arrays;

/**
 * Holds login credentials. The password is kept as a char array and copied in and out by the
 * char[] accessors.
 */
public class FileTransferAuth {
	private String user; // Cloud user id
	private char[] password; // Console password
	private String serviceName;
	private String serviceUrl; // REST Endpoint URL
	private String identityDomain;

	/**
	 * Default constructor.
	 * 
	 */
	public FileTransferAuth() {

	}

	/**
	 * Initializes new file transfer authentication.
	 * 
	 * @param user user ID.
	 * @param password password
	 * @param serviceName service name.
	 * @param serviceUrl service endpoint URL.
	 * @param identityDomain identity domain.
	 */
	@Deprecated
	public FileTransferAuth(String user, String password, String serviceName,
			String serviceUrl, String identityDomain) {
		super();
		this.user = user;
		// A null password throws NullPointerException here.
		this.password = password.toCharArray();
		this.serviceName = serviceName;
		this.serviceUrl = serviceUrl;
		this.identityDomain = identityDomain;
	}

	/**
	 * Initializes new file transfer authentication.
	 * 
	 * @param user user ID.
	 * @param password password
	 * @param serviceName service name.
	 * @param serviceUrl service endpoint URL.
	 * @param identityDomain identity domain.
	 */
    public FileTransferAuth(String user, char[] password, String serviceName,
                String serviceUrl, String identityDomain) {
        super();
        this.user = user;
        // Copied, so a later change or wipe of the caller's array does not alter the stored
        // password, and the reverse. A null password throws NullPointerException.
        this.password = Arrays.copyOf(password, password.length);
        this.serviceName = serviceName;
        this.serviceUrl = serviceUrl;
        this.identityDomain = identityDomain;
    }

    /**
     * Initializes new file transfer authentication.
     *
     * @param user user ID.
     * @param password password
     * @param serviceUrl service endpoint URL.
     */
    public FileTransferAuth(String user, char[] password,
                String serviceUrl) {
        // serviceName and identityDomain stay null with this constructor.
        super();
        this.user = user;
        this.password = Arrays.copyOf(password, password.length);
        this.serviceUrl = serviceUrl;
    }

	/**
	 * Gets the username.
	 * 
	 * @return the username used for authentication.
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Sets the user ID.
	 * 
	 * @param user user ID.
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * Gets the password.
	 * 
	 * @return a copy of the password used for authentication.
	 */
	public char[] getAuthPassword() {
	    // Returns a copy the caller may clear. After the no-argument constructor with no password
	    // set, this throws NullPointerException.
	    return Arrays.copyOf(password, password.length);
	}

    /**
     * Gets the password.
     *
     * @return the password used for authentication.
     */
    @Deprecated
    public String getPassword() {
        return new String(password);
    }

	/**
	 * Sets the password.
	 * 
	 * @param password password.
	 */
	public void setAuthPassword(char[] password) {
		// Copied as in the constructor. A null argument throws NullPointerException.
		this.password = Arrays.copyOf(password, password.length);
	}

	/**
	 * Sets the password.
	 * 
	 * @param password password
	 */
	@Deprecated
	public void setPassword(String password) {
		// A null argument throws NullPointerException.
		this.password = password.toCharArray();
	}

	/**
	 * Gets the service name.
	 * 
	 * @return the service name.
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Sets the service name.
	 * 
	 * @param serviceName service name.
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Get the service URL
	 * 
	 * @return service URL
	 */
	public String getServiceUrl() {
		return serviceUrl;
	}

	/**
	 * Sets the service URL.
	 * 
	 * @param serviceUrl base URL
	 */
	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	/**
	 * Gets the identity domain.
	 * 
	 * @return identity domain.
	 */
	public String getIdentityDomain() {
		return identityDomain;
	}

	/**
	 * Sets the identity domain.
	 * 
	 * @param identityDomain the identity domain.
	 */
	public void setIdentityDomain(String identityDomain) {
		this.identityDomain = identityDomain;
	}
}
