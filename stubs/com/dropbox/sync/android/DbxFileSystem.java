// Stand-in for the Dropbox Sync client's file system: the account's folder on this machine (see
// DbxAccount) is its Dropbox. Its first sync reads the folder on the main thread after it is made; it
// is shut down once the account is unlinked.
package com.dropbox.sync.android;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbxFileSystem {
    private final DbxAccount account;
    private final File folder;
    private final Set<String> openPaths = new HashSet<>();
    private volatile boolean synced;

    private DbxFileSystem(DbxAccount account) {
        this.account = account;
        folder = account.folder();
        new Handler(Looper.getMainLooper()).post(() -> synced = folder.list() != null);
    }

    public static DbxFileSystem forAccount(DbxAccount account) throws DbxException.Unauthorized {
        if (account == null || !account.isLinked()) {
            throw new DbxException.Unauthorized("No linked account");
        }
        return new DbxFileSystem(account);
    }

    public boolean isShutDown() {
        return !account.isLinked();
    }

    public boolean hasSynced() throws DbxException {
        return synced;
    }

    private File file(DbxPath path) {
        return new File(folder, path.toString());
    }

    public boolean exists(DbxPath path) throws DbxException {
        return file(path).exists();
    }

    public boolean isFile(DbxPath path) throws DbxException {
        return file(path).isFile();
    }

    public List<DbxFileInfo> listFolder(DbxPath path) throws DbxException {
        File[] files = file(path).listFiles();
        if (files == null) {
            throw new DbxException.NotFound(path + " is not a folder");
        }
        Arrays.sort(files);
        List<DbxFileInfo> infos = new ArrayList<>();
        for (File f : files) {
            infos.add(new DbxFileInfo(new DbxPath(path + "/" + f.getName())));
        }
        return infos;
    }

    public DbxFile create(DbxPath path) throws DbxException {
        File f = file(path);
        if (f.isDirectory()) {
            throw new DbxException.InvalidParameter(path + " is a folder");
        }
        if (f.exists()) {
            throw new DbxException.Exists(path + " exists");
        }
        try {
            f.getParentFile().mkdirs();
            f.createNewFile();
        } catch (IOException e) {
            throw new DbxException("Cannot create " + path + ": " + e.getMessage());
        }
        return open(path);
    }

    public DbxFile open(DbxPath path) throws DbxException {
        File f = file(path);
        if (!f.exists()) {
            throw new DbxException.NotFound(path + " not found");
        }
        if (f.isDirectory()) {
            throw new DbxException.InvalidParameter(path + " is a folder");
        }
        if (!openPaths.add(path.toString())) {
            throw new DbxException.AlreadyOpen(path + " is open");
        }
        try {
            return new DbxFile(this, path, f, File.createTempFile("dbx", null, account.context.getCacheDir()));
        } catch (IOException e) {
            openPaths.remove(path.toString());
            throw new DbxException("Cannot open " + path + ": " + e.getMessage());
        }
    }

    void closed(DbxPath path) {
        openPaths.remove(path.toString());
    }

    public void delete(DbxPath path) throws DbxException {
        if (path.getName().isEmpty()) {
            throw new DbxException.InvalidParameter("The root folder cannot be deleted");
        }
        File f = file(path);
        if (!f.exists()) {
            throw new DbxException.NotFound(path + " not found");
        }
        if (!f.delete()) {
            throw new DbxException("Cannot delete " + path);
        }
    }

    public void move(DbxPath oldPath, DbxPath newPath) throws DbxException {
        if (oldPath.getName().isEmpty() || newPath.getName().isEmpty()) {
            throw new DbxException.InvalidParameter("The root folder cannot be moved");
        }
        File from = file(oldPath);
        File to = file(newPath);
        if (!from.exists()) {
            throw new DbxException.NotFound(oldPath + " not found");
        }
        if (to.exists()) {
            throw new DbxException.Exists(newPath + " exists");
        }
        to.getParentFile().mkdirs();
        if (!from.renameTo(to)) {
            throw new DbxException("Cannot move " + oldPath + " to " + newPath);
        }
    }
}
