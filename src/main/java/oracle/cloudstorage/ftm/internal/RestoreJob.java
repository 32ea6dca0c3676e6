/*
 * Parses a restore job's JSON status into plain fields plus a RestoreJobDetails holder. Required
 * keys are read directly. Optional segment counts, times and expiration are read with fallbacks,
 * so a missing value leaves the field at 0. A final check overrides the JSON's completed flag when
 * fewer segments are restored than exist.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import oracle.cloudstorage.ftm.model.RestoreJobStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestoreJob {

	static final Logger logger = LoggerFactory.getLogger(UploadFile.class);
	private String jobId;
	private RestoreJobStatus jobStatus;
	private int completedPercentage;
	private boolean completed;
	private long startTime;
	private long endTime;
	private RestoreJobDetails restoreJobDetails;

	public RestoreJob () {}

	/**
	 * completedPercentage, completed, jobId, progress, jobDetails and its objectEtag are required;
	 * under the javax.json accessors a missing or wrongly typed key throws out of the constructor.
	 */
	public RestoreJob(String jsonJobDetails) {
		try (JsonReader reader = Json.createReader(new StringReader(jsonJobDetails))) {
			JsonObject obj = reader.readObject();
			completedPercentage = obj.getInt("completedPercentage");
			completed = obj.getBoolean("completed");
			jobId = obj.getString("jobId");
			// The progress text is upper-cased with Locale.US before enum lookup, so "inProgress"
			// would look up INPROGRESS; an unknown name throws IllegalArgumentException.
			jobStatus = RestoreJobStatus.valueOf(obj.getString("progress").toUpperCase(Locale.US));
			JsonObject innerJsonObject = obj.getJsonObject("jobDetails");
			restoreJobDetails = new RestoreJobDetails();
			restoreJobDetails.setObjectEtag(innerJsonObject.getString("objectEtag"));
			String restoredSegments;
			try {
				// A missing key or a non-string value yields null instead of an exception.
				restoredSegments = innerJsonObject.getString("restoredSegments");
			} catch (NullPointerException | ClassCastException e) {
				restoredSegments = null;
			}
			String timeStamp = null;
			try {
				// Times are parsed as "yyyy-MM-dd,HH:mm" in GMT; on any parse or type error
				// startTime and endTime keep whatever value they had before the error, and the
				// error is only logged at debug level.
				SimpleDateFormat formatter= new SimpleDateFormat("yyyy-MM-dd,HH:mm");
				timeStamp = obj.getString("startTime");
				formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
				Date date = formatter.parse(timeStamp);
				startTime = date.getTime();
				// endTime is read only after startTime parsed; a missing endTime leaves it 0,
				// while a malformed one reaches the outer catch.
				try {
					timeStamp = obj.getString("endTime");
					formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
					date = formatter.parse(timeStamp);
					endTime = date.getTime();
				} catch (NullPointerException e) {
				}
			} catch (ParseException| ClassCastException e) {
				logger.debug("Unable to parse time stamp " + timeStamp + ". " + e.getMessage());
			}
			if ((restoredSegments != null) && (!restoredSegments.isEmpty())) {
				// The string is parsed without a guard, so a non-numeric value throws
				// NumberFormatException out of the constructor.
				restoreJobDetails.setRestoredSegments(Integer.parseInt(restoredSegments));
			}

			String totalSegments = null;
			try {
				// Any failure while reading totalSegments, including a missing key, leaves it null
				// and so 0.
				totalSegments = innerJsonObject.getString("totalSegments");
			} catch (Exception e) {
			}
			if ((totalSegments != null) && (!totalSegments.isEmpty())) {
				restoreJobDetails.setTotalSegments(Integer.parseInt(totalSegments));
			}
			// The expiration may be missing, e.g. while the job is in progress.
			String objectExpiration = innerJsonObject.getString("objectExpiration", null);
			if ((objectExpiration != null) && (!objectExpiration.isEmpty())) {
				restoreJobDetails.setObjectExpiration(Long.parseLong(objectExpiration));
			}
			// For example, restoredSegments 3 of totalSegments 5 forces completed to false even if
			// the JSON said true; with totalSegments 0 the JSON flag stands.
			if ((restoreJobDetails.getTotalSegments() > 0) && (restoreJobDetails.getRestoredSegments() < restoreJobDetails.getTotalSegments())) {
				completed = false;
			}
		}
	}

	public String getJobId() {
		return jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public RestoreJobStatus getJobStatus() {
		return jobStatus;
	}

	public void setJobStatus(RestoreJobStatus jobStatus) {
		this.jobStatus = jobStatus;
	}

	public int getCompletedPercentage() {
		return completedPercentage;
	}

	public void setCompletedPercentage(int completedPercentage) {
		this.completedPercentage = completedPercentage;
	}

	public boolean isCompleted() {
		return completed;
	}

	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public RestoreJobDetails getRestoreJobDetails() {
		return restoreJobDetails;
	}

	public void setRestoreJobDetails(RestoreJobDetails restoreJobDetails) {
		this.restoreJobDetails = restoreJobDetails;
	}
}
