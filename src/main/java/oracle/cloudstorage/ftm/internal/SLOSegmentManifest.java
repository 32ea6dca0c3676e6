/*
 * Represents one segment entry of a static large object manifest and converts lists of them.
 * Setting the name makes it absolute and splits it into segment container and object name. Static
 * helpers print a list, estimate the total object size and build the JSON array used when
 * uploading the manifest.
 */
package oracle.cloudstorage.ftm.internal;

import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;

public class SLOSegmentManifest {
	private String hash; // hash (etag) The ETag value of the segment's contents.
	private String lastModified; // last_modified The last modified date of the segment.
	private long bytes; // bytes the number of bytes in the segment.
	private String name; // /segmentContainer/object/segment
	private String contentType; // content_type The type of content contained in the segment.
	// Derived from name
	private String segmentContainer;
	/**
	 * Both derived fields are recomputed by setName, but setting them directly does not change
	 * name.
	 */
	private String objectName;
	
	public SLOSegmentManifest() {
		
	}
	
	public SLOSegmentManifest(String hash, String lastModified, long bytes, String name, String contentType) {
		this.hash = hash;
		this.lastModified = lastModified;
		this.bytes = bytes;
		this.setName(name);
		this.contentType = contentType;
	}

	
	public String getHash() {
		return hash;
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	public String getLastModified() {
		return lastModified;
	}
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	public long getBytes() {
		return bytes;
	}
	public void setBytes(long bytes) {
		this.bytes = bytes;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		// Example: "c/obj/part1" becomes "/c/obj/part1", giving container "c" and object
		// "obj/part1"; a name without a second slash throws StringIndexOutOfBoundsException, and a
		// null name throws NullPointerException.
		this.name = name;
		// set this.name to absolute path 
		if(!name.startsWith("/"))
			this.name = "/" + this.name;
		
		// derive segmentContainer and objectName using name
		setSegmentContainerUsingSegmentName(this.name);
		setObjectNameUsingSegmentName(this.name);
	}
	public String getContentType() {
		return contentType;
	}
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public String getSegmentContainer() {
		return segmentContainer;
	}

	public void setSegmentContainer(String segmentContainer) {
		this.segmentContainer = segmentContainer;
	}

	private void setSegmentContainerUsingSegmentName(String segmentName) {
		// Takes the text between the leading slash and the next slash.
		this.segmentContainer = segmentName.substring(1, segmentName.indexOf("/",1));
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	private void setObjectNameUsingSegmentName(String segmentName) {
		// Everything after the first slash past the container; nested slashes stay in the object
		// name.
		this.objectName = segmentName.substring(segmentName.indexOf("/", 1) + 1);
	}

	@Override
	public String toString() {
		return "name: " + name + ", hash: " + hash + ", last_modified: "
				+ lastModified + ", bytes: " + bytes + ", content_type: "
				+ contentType + ", segmentContainer: " + segmentContainer
				+ ", objectName: " + objectName; 
	}
	
	public static String toString (List<SLOSegmentManifest> segmentManifestList) {
		// Each segment is printed on its own line, and the result ends with a newline unless the
		// list is empty.
		StringBuffer sb = new StringBuffer();
		for (SLOSegmentManifest sm : segmentManifestList) {
			sb.append(sm.toString() + "\n");
		}
		return sb.toString();
	}
	
	/**
	 * Size is first segment times (count - 1) plus the last segment: three segments of 100, 100
	 * and 40 bytes give 100*2+40 = 240; middle sizes are never read, and an empty list gives 0.
	 */
	public static long getSLOSize(List<SLOSegmentManifest> sloSegmentManifestList) {
		long size = 0;
		if (sloSegmentManifestList.size() > 1) {
			// all segment sizes would be of the same size except last part.
			size = sloSegmentManifestList.get(0).getBytes() * (sloSegmentManifestList.size() -1 );
			// get last part size
			size += sloSegmentManifestList.get(sloSegmentManifestList.size() -1 ).getBytes();
		} else if (sloSegmentManifestList.size() == 1) {
			size = sloSegmentManifestList.get(0).getBytes();
		}
		return size;
	}
	
	public static JsonArray getSLOSegmentManifestForUpload (List<SLOSegmentManifest> sloSegmentManifestList) {
		JsonArrayBuilder builder = Json.createArrayBuilder();
		// Entries keep list order; each entry gives path, etag and size_bytes from name, hash and
		// bytes.
		for (SLOSegmentManifest sm : sloSegmentManifestList) {
			builder.add(Json.createObjectBuilder()
					  .add("path", sm.getName())
					  .add("etag", sm.getHash())
					  .add("size_bytes", sm.getBytes()));
		}
		return builder.build();
	}

}
