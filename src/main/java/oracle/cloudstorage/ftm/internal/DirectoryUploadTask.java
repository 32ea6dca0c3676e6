/*
 * Uploads the files of a local directory to a container. Each object is named by the prefix plus
 * the file name, or plus the path relative to the directory when subdirectories are included. The
 * base call first validates the source directory and the container. It then builds the file list
 * from a one-level filtered listing or a recursive walk and hands the file-to-object pairs to one
 * multi-file upload. The constructor raises the request count and the base class lowers it when
 * the call finishes.
 */
package oracle.cloudstorage.ftm.internal;

import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import oracle.cloudstorage.ftm.AbstractFileTransferManager;
import oracle.cloudstorage.ftm.FileObjectTransferConfig;
import oracle.cloudstorage.ftm.MultiFileTransferResult;
import oracle.cloudstorage.ftm.UploadConfig;
import oracle.cloudstorage.ftm.exception.DirectoryTraversalFailure;

/**
 * <p>The <code>DirectoryUploadTask</code> class is responsible for
 * coordinating the transfer of multiple objects that fall under a virtual
 * directory.</p>
 * 
 */
public class DirectoryUploadTask extends DirectoryTransferTask {
    private UploadConfig uploadConfig;

    /**
     * Adds each file the walk visits to the caller's list, optionally pruning hidden directories
     * and hidden files.
     */
    private static class UploadDirFileVisitor extends SimpleFileVisitor<Path> {
        private List<File> fileList;
        private boolean excludeHiddenFiles;

        UploadDirFileVisitor(List<File> fileList, boolean excludeHiddenFiles) {
            this.fileList = fileList;
            this.excludeHiddenFiles = excludeHiddenFiles;
        }

        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attr) {
            // Skipping a hidden directory keeps the walk out of everything below it. This includes
            // the starting directory, so a hidden source directory yields an empty list when
            // hidden files are excluded.
            if (excludeHiddenFiles && dir.toFile().isHidden()) {
                return FileVisitResult.SKIP_SUBTREE;
            }

            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attr) {
            // For a file, SKIP_SUBTREE acts like CONTINUE, so only this file is left out and the
            // walk goes on.
            if (excludeHiddenFiles && file.toFile().isHidden()) {
                return FileVisitResult.SKIP_SUBTREE;
            }

            fileList.add(file.toFile());
            return FileVisitResult.CONTINUE;
        }
    }

    public DirectoryUploadTask(AbstractFileTransferManager fileTransferManager, UploadConfig uploadConfig, String containerName, String objectPrefix, File directory, boolean includeSubdirectories) {
        super(fileTransferManager, containerName, objectPrefix, directory, includeSubdirectories);

        fileTransferManager.getRequestCount().getAndIncrement();

        this.uploadConfig = uploadConfig == null ? new UploadConfig() : uploadConfig;
        this.transferProgressListener = this.uploadConfig.getTransferProgressListener();
    }

    void doValidation() {
        InputValidationUtils.validateSourceDirectory(directory);

        // The container is checked with the configured storage class before any file is listed,
        // because the base call runs validation first.
        UploadFile.verifyContainer(fileTransferManager.getFileTransferManagerConfig(), fileTransferManager.getSession(), containerName, uploadConfig.getStorageClass());
    }

    Callable<MultiFileTransferResult> createMultiFileTransferTask(List<FileObjectTransferConfig> fileObjectTransferConfigs) {
        return new MultiFileUploadTask(fileTransferManager, uploadConfig, containerName, fileObjectTransferConfigs, true);
    }

    List<FileObjectTransferConfig> createFileObjectTransferConfigs() {
        List<FileObjectTransferConfig> fileConfigs = new ArrayList<>();

        List<File> fileList = new ArrayList<>();
        if (!includeSubdirectories) {
            // Only the top level is listed, through a filter built from the hidden-file setting.
            // listFiles returns null when the path cannot be read as a directory, and that becomes
            // a traversal failure.
            File[] files = directory.listFiles(new FtmFileFilter(uploadConfig.isExcludeHiddenFiles()));
            if (files == null) {
                throw new DirectoryTraversalFailure(directory.getAbsolutePath(), null);
            }

            fileList = Arrays.asList(files);
            for (File f : fileList) {
                // No separator is inserted, so prefix "in/" with a.txt gives "in/a.txt" while
                // prefix "in" gives "ina.txt".
                String objectName = objectPrefix + f.getName();
                fileConfigs.add(new FileObjectTransferConfig(f, objectName));
            }
        } else {
            UploadDirFileVisitor fileVisitor = new UploadDirFileVisitor(fileList, uploadConfig.isExcludeHiddenFiles());

            try {
                Files.walkFileTree(directory.toPath(), fileVisitor);

                // The relative path is found by cutting off the directory's absolute path. With
                // directory /data/in, the file /data/in/sub/a.txt gives "/sub/a.txt": 10 chars
                // minus the 5-char name leaves 5, which is above 1, so the subpath "sub/a.txt" is
                // kept. The file /data/in/a.txt leaves 1, so the name "a.txt" is used.
                int dirPathSize = directory.getAbsolutePath().length();
                for (File f : fileList) {
                    String relativePath = f.getAbsolutePath().substring(dirPathSize);
                    //Keep the relative path when the file is in a subdirectory
                    String objectName = objectPrefix + (relativePath.length() - f.getName().length() > 1 ? relativePath.substring(1) : f.getName());

                    // Separators become forward slashes and a leading slash is dropped. With the
                    // prefix "in/", "sub\\a.txt" becomes "in/sub/a.txt".
                    fileConfigs.add(new FileObjectTransferConfig(f, StringUtils.trimLeadingSlash(StringUtils.convertToUnixPath(objectName))));
                }
            } catch (Exception e) {
                // Any exception from the walk or from building names, unchecked ones included, is
                // wrapped together with the directory path.
                throw new DirectoryTraversalFailure(directory.getAbsolutePath(), e);
            }
        }

        return fileConfigs;
    }
}
