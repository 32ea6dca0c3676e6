/*
 * Session set up to send through FtmStandardSender. The config-based constructors also copy the
 * manager config's connect and read timeouts, set a 64 KiB chunk size and can add a cipher. The
 * boolean constructor only swaps in the sender and leaves the other settings to the base class.
 */
package oracle.cloudstorage.ftm.internal;

import oracle.cloudstorage.api.cipher.ICipher;
import oracle.cloudstorage.api.session.Session;
import oracle.cloudstorage.ftm.FileTransferManagerConfig;

public class FtmSession extends Session {

	public FtmSession(FileTransferManagerConfig managerConfig) {
		super();
		setSender(new FtmStandardSender());
		setConnectTimeout(managerConfig.getConnectTimeout());
		setReadTimeout(managerConfig.getReadTimeout());
		setChunk(FtmConfigParams.CHUNK_SIZE_IN_BYTES);
	}

	public FtmSession(FileTransferManagerConfig managerConfig, ICipher cipher) {
		super();
		setSender(new FtmStandardSender());
		setConnectTimeout(managerConfig.getConnectTimeout());
		setReadTimeout(managerConfig.getReadTimeout());
		setChunk(FtmConfigParams.CHUNK_SIZE_IN_BYTES);
		setCipher(cipher);
	}

	public FtmSession(boolean building) {
		super(building);
		setSender(new FtmStandardSender());
	}	
}
