/*
 * Each step runs synchronously on one manager built from the command-line arguments, and the
 * object is named after the file's base name, so the download reads back exactly what the upload
 * stored. The copy goes next to the original with a ".downloaded" suffix. The manager is shut down
 * in a finally block, so it is released even when a transfer throws.
 */
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import oracle.cloudstorage.ftm.DownloadConfig;
import oracle.cloudstorage.ftm.FileTransferAuth;
import oracle.cloudstorage.ftm.FileTransferManager;
import oracle.cloudstorage.ftm.TransferResult;
import oracle.cloudstorage.ftm.UploadConfig;

/**
 * Uploads a file, lists the container, downloads the object back and compares the bytes.
 *
 * Usage: Example <serviceUrl> <user> <password> <file> [segmentSizeBytes]
 * A file larger than the segment size (default 1 MiB, the smallest allowed) is uploaded in
 * segments.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("Usage: Example <serviceUrl> <user> <password> <file> [segmentSizeBytes]");
            // Exits with status 2 before any manager or connection is created.
            System.exit(2);
        }
        File file = new File(args[3]);
        String container = "example";
        String object = file.getName();

        // The constructor takes user, password as a char array, then service URL, which is not the
        // command-line order.
        FileTransferAuth auth = new FileTransferAuth(args[1], args[2].toCharArray(), args[0]);
        FileTransferManager ftm = FileTransferManager.getDefaultFileTransferManager(auth);
        try {
            UploadConfig uploadConfig = new UploadConfig();
            // Without a fifth argument the size is 1024 * 1024 = 1,048,576 bytes. A non-numeric
            // value throws NumberFormatException before anything is uploaded.
            uploadConfig.setSegmentSize(args.length > 4 ? Long.parseLong(args[4]) : 1024 * 1024);
            TransferResult upload = ftm.upload(uploadConfig, container, object, file);
            // The "in segments" note repeats the local size test and does not ask the server. For
            // example, a 3,000,000-byte file with the default size prints it.
            System.out.println("upload: " + upload.getState() + ", " + file.length() + " bytes"
                    + (file.length() > uploadConfig.getSegmentSize() ? ", in segments" : ""));

            System.out.println("objects in " + container + ": " + ftm.listObjects(container));

            File copy = new File(file.getPath() + ".downloaded");
            TransferResult download = ftm.download(new DownloadConfig(), container, object, copy);
            System.out.println("download: " + download.getState() + ", " + copy.length() + " bytes to "
                    + copy.getPath());
            // Both files are read whole into memory.
            System.out.println("same bytes: "
                    + Arrays.equals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath())));
        } finally {
            ftm.shutdown();
        }
    }
}
