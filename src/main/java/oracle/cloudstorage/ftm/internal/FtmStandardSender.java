/*
 * Sender that stamps each request with a user-agent built from the API name and version, prefixed
 * by the http.agent system property when that is set. Restore and job-status URLs are wrapped in
 * FtmSendable so they are sent to the v0 path.
 */
package oracle.cloudstorage.ftm.internal;

import oracle.cloudstorage.api.header.Header;
import oracle.cloudstorage.api.header.Map;
import oracle.cloudstorage.api.request.processor.IResponse;
import oracle.cloudstorage.api.request.processor.ISendable;
import oracle.cloudstorage.api.request.processor.Sendable;
import oracle.cloudstorage.api.request.processor.StandardSender;
import oracle.cloudstorage.ftm.FileTransferManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

public class FtmStandardSender extends StandardSender {

	final static Logger logger = LoggerFactory.getLogger(FtmStandardSender.class);

	@Override
	public IResponse send(Logger loggerInput, Marker marker, ISendable sendable) {
		Map headers = sendable.getHeaders();
		String apiUserAgent = FtmConfigParams.REST_HEADER_API_NAME + "/" + FileTransferManager.getApiVersion();
		// Example: with http.agent set to agent/2 and API version v, the header becomes agent/2
		// Oracle-FTMAPI/v; when the property is unset it is just Oracle-FTMAPI/v.
		String systemHttpAgent = System.getProperty("http.agent", "");
		if (!systemHttpAgent.isEmpty()) {
			apiUserAgent = systemHttpAgent + " " + apiUserAgent;
		}
		headers.setHeader(Header.provide("user-agent", apiUserAgent));
		if (isV0Url(sendable.getUrl())) {
			return super.send(loggerInput, marker, new FtmSendable((Sendable) sendable));
		} else {
			return super.send(loggerInput, marker, sendable);
		}
	}

	private static boolean isV0Url(String url) {
		return url.endsWith("?restore") || url.contains("?jobs&jobId=");
	}
}
