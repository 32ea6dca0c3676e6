/*
 * FileFilter that rejects every directory, even one that holds files, and also rejects hidden
 * files when built with excludeHiddenFiles set; all other entries are accepted.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.io.FileFilter;

public class FtmFileFilter implements FileFilter {
	
	private boolean excludeHiddenFiles;

	public FtmFileFilter(boolean excludeHiddenFiles) {
		this.excludeHiddenFiles = excludeHiddenFiles;
	}

	@Override
	public boolean accept(File pathname) {
		if (pathname.isDirectory()) {
			// don't upload directory without files
			return false;
		}
		if (excludeHiddenFiles && pathname.isHidden()) {
            // don't upload hidden files
            return false;
        }		
		return true;
	}
}
