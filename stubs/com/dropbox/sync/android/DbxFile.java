// Stand-in for an open Dropbox file of the Dropbox Sync client. It keeps a cached copy of the version
// it opened; a change to the Dropbox file made elsewhere is a newer version until update() moves to
// it. One stream at a time: a write or update while a read stream is open is refused.
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DbxFile {
    public static class StreamExclusionException extends IOException {
        public StreamExclusionException(String message) {
            super(message);
        }
    }

    private final DbxFileSystem fs;
    private final DbxPath path;
    private final File file;
    private final File cache;
    private boolean closed;
    private boolean streamOpen;

    DbxFile(DbxFileSystem fs, DbxPath path, File file, File cache) throws IOException {
        this.fs = fs;
        this.path = path;
        this.file = file;
        this.cache = cache;
        copy(file, cache);
    }

    private static void copy(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException(path + " is closed");
        }
    }

    private void checkNoStream() throws StreamExclusionException {
        checkOpen();
        if (streamOpen) {
            throw new StreamExclusionException("A stream of " + path + " is open");
        }
    }

    private boolean newerExists() throws DbxException {
        try {
            return file.isFile() && Files.mismatch(file.toPath(), cache.toPath()) != -1;
        } catch (IOException e) {
            throw new DbxException("Cannot read " + path + ": " + e.getMessage());
        }
    }

    public DbxPath getPath() {
        checkOpen();
        return path;
    }

    public FileInputStream getReadStream() throws IOException {
        checkNoStream();
        FileInputStream stream = new FileInputStream(cache) {
            @Override
            public void close() throws IOException {
                streamOpen = false;
                super.close();
            }
        };
        streamOpen = true;
        return stream;
    }

    /**
     * shouldSteal is ignored and the local file is always copied, whereas the Dropbox Sync client
     * may take over a stolen file instead of copying it.
     */
    public void writeFromExistingFile(File localFile, boolean shouldSteal) throws IOException {
        checkNoStream();
        copy(localFile, file);
        copy(localFile, cache);
    }

    public DbxFileStatus getSyncStatus() throws DbxException {
        checkOpen();
        return new DbxFileStatus(!newerExists(), cache.length());
    }

    public DbxFileStatus getNewerStatus() throws DbxException {
        checkOpen();
        return newerExists() ? new DbxFileStatus(true, file.length()) : null;
    }

    public void update() throws DbxException, StreamExclusionException {
        checkNoStream();
        if (newerExists()) {
            try {
                copy(file, cache);
            } catch (IOException e) {
                throw new DbxException("Cannot update " + path + ": " + e.getMessage());
            }
        }
    }

    public void close() {
        if (!closed) {
            closed = true;
            fs.closed(path);
            cache.delete();
        }
    }
}
