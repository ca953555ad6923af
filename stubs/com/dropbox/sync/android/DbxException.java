// Stand-in for the Dropbox Sync client's errors: the failures that the callers tell apart.
package com.dropbox.sync.android;

public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }

    public static class Unauthorized extends DbxException {
        public Unauthorized(String message) {
            super(message);
        }
    }

    public static class NotFound extends DbxException {
        public NotFound(String message) {
            super(message);
        }
    }

    public static class Exists extends DbxException {
        public Exists(String message) {
            super(message);
        }
    }

    public static class InvalidParameter extends DbxException {
        public InvalidParameter(String message) {
            super(message);
        }
    }

    public static class AlreadyOpen extends DbxException {
        public AlreadyOpen(String message) {
            super(message);
        }
    }
}
