/*
 * Static file helpers used around transfers: creating a temporary directory per object, reading a
 * segment manifest JSON file into SLOSegmentManifest entries, finding the nearest existing
 * ancestor of a path, and guessing an archive format from a file's content type or name. The
 * methods share no state beyond the logger.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;

import oracle.cloudstorage.ftm.model.ArchiveFileFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

	final static Logger logger = LoggerFactory.getLogger(FileUtils.class);
	
	public static String createTempDir(String objectName) throws IOException {
		// The timestamp in the prefix keeps the directory names of repeated runs for one object
		// distinct. The returned path ends with a separator so callers can append file names. The
		// slashes of pseudo-directories would make the prefix a path, so they become underscores.
		String dirPrefix = objectName.replace('/', '_') + "_" + System.currentTimeMillis() + "_";
		Path dirPath = Files.createTempDirectory(dirPrefix);
		// deleteOnExit removes the directory at JVM exit only if it is empty by then.
		dirPath.toFile().deleteOnExit();
		return dirPath.toString() + File.separator;
	}

	/**
	 * Reads a JSON array of objects with hash, bytes and name plus optional last_modified and
	 * content_type. An IOException is logged at debug level and returns the entries read so far,
	 * possibly none.
	 */
	public static List<SLOSegmentManifest> getSLOSegementManifest(File file) {
		List<SLOSegmentManifest> segmentManifestList = new ArrayList<>();
		try (InputStream fis = new FileInputStream(file); 
				JsonReader jsonReader = Json.createReader(fis);) {
			JsonArray jsonArray = jsonReader.readArray();
			for (int i = 0; i < jsonArray.size(); i++) {
				JsonObject jObj = jsonArray.getJsonObject(i);
				String lasModified = "";
				// getString throws ClassCastException when the value is not a JSON string, such as
				// JSON null, which leaves the field empty; a key that is absent throws
				// NullPointerException, which this catch does not handle.
				try{
					lasModified = jObj.getString("last_modified");
				}catch(ClassCastException ignored){					
				}
				String contenType = "";
				try{
					contenType = jObj.getString("content_type");
				}catch(ClassCastException ignored){					
				}
				segmentManifestList.add(new SLOSegmentManifest(jObj.getString("hash"),
						lasModified, jObj.getJsonNumber("bytes").longValueExact(), jObj.getString("name"), contenType));
			}
		} catch (IOException e) {
			logger.debug("Failed to get SLO manifest. " + e.getMessage());
		} 
		return segmentManifestList;
	}
	
	/**
	 * Returns dir itself when it is an existing directory, otherwise the nearest existing
	 * ancestor, or null if there is none. Example: for /a/b/c.txt with only /a existing,
	 * isDirectory is false, so the walk starts at /a/b, finds it missing and returns /a.
	 */
	public static File getExistingParent(File dir) {
		File ret = dir;
		if(!dir.isDirectory()) {
			ret = dir.getParentFile();
		}
		while(ret != null && !ret.exists()) {
			ret = ret.getParentFile();
		}
		
		return ret;
	}

	public static ArchiveFileFormat getArchiveFileFormat(File file) {
		if (file != null) {
			try {
				// A recognized probed type wins; when the probe gives null, an empty string or
				// another type, the name suffix decides. Example: x.tar.gz probed as
				// application/gzip matches no case and falls through to TAR_GZ by suffix. Any
				// application/x-gzip file maps to TAR_GZ regardless of its name.
				String contentType = Files.probeContentType(Paths.get(file.getAbsolutePath()));
				if (contentType != null && !contentType.isEmpty()) {
					switch (contentType) {
					case "application/x-tar":
						return ArchiveFileFormat.TAR;
					case"application/x-bzip-compressed-tar":
						return ArchiveFileFormat.TAR_BZ2;
					case "application/x-gzip":
						return ArchiveFileFormat.TAR_GZ;
					}
				}

				String fileName = file.getName();
				if (fileName.endsWith(".tar")) {
					return ArchiveFileFormat.TAR;
				} else if(fileName.endsWith(".tar.bz2")) {
					return ArchiveFileFormat.TAR_BZ2;
				} else if(fileName.endsWith(".tar.gz")) {
					return ArchiveFileFormat.TAR_GZ;
				}
				
			} catch (IOException | SecurityException e) {
				logger.warn("Failed to probe the content type for file " + 
						file.getAbsolutePath() + ". " + e.getMessage());
			}
		}
		return null;
	}
}
