/*
 * Connects a native app shell (the LoaderActivity base) to the Dropbox Sync API and to Google Play
 * license checks, with public methods that return small integer status codes rather than throwing.
 * onCreate builds the account manager and, when an account is already linked, the DbxFileSystem;
 * requestLink starts linking, and onActivityResult builds the file system once linking succeeds.
 * At most one Dropbox file is held in mDbxFile at a time. openFile or createFile set it, the copy,
 * status and update methods act on it only when the caller's name matches, and closeFile clears
 * it. listFiles caches the root listing for fileCount and filenameAtIndex, while checkLicense runs
 * asynchronously and its callback writes mLVLResult for licenseResult to poll.
 */
package com.cynetor.notateme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.dropbox.sync.android.DbxAccount;
import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileStatus;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Callers reach the live instance through singleton; the public Dropbox and license methods report
 * outcomes through the int codes declared below rather than through exceptions.
 */
public class NTDropboxSyncActivity extends LoaderActivity {
	
	/**
	 * Set in onCreate and cleared in onDestroy, giving callers outside the Activity the one live
	 * instance.
	 */
	public static NTDropboxSyncActivity singleton;

	private DbxAccountManager mDbxAcctMgr;
	private DbxFileSystem mDbxFs;
	/**
	 * The single held Dropbox file, or null when none is held. A non-null value can still refer to
	 * a file that was closed underneath, so each getPath call on it catches IllegalStateException.
	 */
	private DbxFile mDbxFile;
	/**
	 * Root listing from the last successful listFiles; it stays null until then and no other
	 * method refreshes it.
	 */
	private List<DbxFileInfo> mFiles;
	/**
	 * Set by initialise and concatenated directly between getFilesDir() and the file name with no
	 * separator added, so it must carry its own separators: "/notes/" with "a.txt" gives
	 * <filesDir>/notes/a.txt.
	 */
	private String mLocalFilePath;
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	/**
	 * Written by the license callback, reset by checkLicense and read by licenseResult; it always
	 * holds one of the NTLVL_ codes.
	 */
	private int mLVLResult = NTLVL_NOTREADY;
	
	private static final String appKey = "YOUR_DROPBOX_APP_KEY";
	private static final String appSecret = "YOUR_DROPBOX_APP_SECRET";
	
	/**
	 * License states reported by licenseResult; 0 means no answer has arrived yet.
	 */
	private static final int NTLVL_NOTREADY = 0;
	private static final int NTLVL_ALLOW = 1;
	private static final int NTLVL_DONTALLOW = 2;
	private static final int NTLVL_INVALIDPACKAGENAME = 3;
	private static final int NTLVL_NONMATCHINGUID = 4;
	private static final int NTLVL_NOTMARKETMANAGED = 5;
	private static final int NTLVL_CHECKINPROGRESS = 6;
	private static final int NTLVL_INVALIDPUBLICKEY = 7;
	private static final int NTLVL_MISSINGPERMISSION = 8;
	private static final int NTLVL_UNKNOWNERROR = 9;
	
	private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * Each Dropbox method starts from 1 (ERROR), so any path that only logs, such as a catch of
	 * Exception or DbxException, reports this generic code.
	 */
	private static final int NTDROPBOXSYNC_SUCCESS = 0;
	private static final int NTDROPBOXSYNC_ERROR = 1;
	private static final int NTDROPBOXSYNC_NOFILESYSTEM = 2;
	private static final int NTDROPBOXSYNC_UNCHANGED = 3;
	private static final int NTDROPBOXSYNC_CHANGING = 4;
	private static final int NTDROPBOXSYNC_CHANGED = 5;
	private static final int NTDROPBOXSYNC_LOCALFILENOTFOUND = 6;
	private static final int NTDROPBOXSYNC_FILENOTOPEN = 7;
	private static final int NTDROPBOXSYNC_WRONGFILEOPEN = 8;
	private static final int NTDROPBOXSYNC_FILENOTCACHED = 9;
	private static final int NTDROPBOXSYNC_FILEOUTOFDATE = 10;
	private static final int NTDROPBOXSYNC_FILEALREADYEXISTS = 11;
	private static final int NTDROPBOXSYNC_FILENOTFOUND = 12;
	private static final int NTDROPBOXSYNC_NOTFILE = 13;
	private static final int NTDROPBOXSYNC_NOTSYNCED = 14;
	private static final int NTDROPBOXSYNC_STREAMALREADYOPEN = 15;
	private static final int NTDROPBOXSYNC_IOEXCEPTION = 16;
	private static final int NTDROPBOXSYNC_SYNCSTATUSUNAVAILABLE = 17;
	private static final int NTDROPBOXSYNC_FILEALREADYOPEN = 18;
	private static final int NTDROPBOXSYNC_FILENOTFOUNDINLIST = 19;
	private static final int NTDROPBOXSYNC_FILENAMENOTFOUND = 20;
	
	private static final String TAG = "NTDropboxSyncActivity";  // Used for debugging
	private static final int REQUEST_LINK_TO_DBX = 0;  // This value is up to you

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The check runs before super.onCreate, so a second live instance throws before any base
		// setup happens. onDestroy clears singleton.
		if (singleton != null)
		{
			throw new IllegalStateException("Tried to create a new NTDropboxSyncActivity");
		}
		singleton = this;
		super.onCreate(savedInstanceState);
		
		mLVLResult = NTLVL_NOTREADY;
		mDbxFs = null;
		mDbxFile = null;
		
		// Must exist before setupFileSystem, which reads it; with no linked account the file
		// system stays null until onActivityResult.
		mDbxAcctMgr = DbxAccountManager.getInstance(getApplicationContext(), appKey, appSecret);
		
		setupFileSystem();
	}

	/**
	 * Returns true when a usable file system is in place afterwards. A live file system is kept.
	 * Otherwise one is built from the linked account. With no linked account the method returns
	 * false and leaves mDbxFs as it was.
	 */
	private boolean setupFileSystem() {
		boolean result = true;
		// Empty branch on purpose: a live file system needs no work, and result stays true.
		if (mDbxFs!=null && !mDbxFs.isShutDown()) {
		} else if (mDbxAcctMgr.hasLinkedAccount()) {
			DbxAccount account = mDbxAcctMgr.getLinkedAccount();
			if (account == null) {
				result = false;
				Log.e(TAG,"setupFileSystem: hasLinkedAccount returned true but getLinkedAccount failed");
			} else {
				try {
					mDbxFs = DbxFileSystem.forAccount(mDbxAcctMgr.getLinkedAccount());
				} catch (DbxException.Unauthorized e) {
					mDbxFs = null;
					result = false;
					Log.e(TAG,"setupFileSystem: Attempted to access DbxFileSystem with no linked account");
				}
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Gate used by every method that calls the file system or needs an open file: false when no
	 * file system was built or it has been shut down. It never tries to rebuild one.
	 */
	private boolean checkFileSystem() {
		if (mDbxFs==null) {
			return false;
		} else if (mDbxFs.isShutDown()) {
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result of the link request is handled here; every other result is passed to
		// LoaderActivity.
		if (requestCode == REQUEST_LINK_TO_DBX) {
			if (resultCode == Activity.RESULT_OK) {
				// The return value is ignored; if setup fails, mDbxFs stays null and later calls
				// report NTDROPBOXSYNC_NOFILESYSTEM.
				setupFileSystem();
			} else {
				// ... Link failed or was canceled by the user.
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Call this before either copy method, because both build their local paths from
	 * mLocalFilePath.
	 */
	public void initialise(String path) {
		mLocalFilePath = path;
	}

	/**
	 * Starts the Dropbox link flow; its outcome comes back through onActivityResult under
	 * REQUEST_LINK_TO_DBX.
	 */
	public void requestLink() {
		mDbxAcctMgr.startLink(this, REQUEST_LINK_TO_DBX);
	}
	
	public boolean hasLinkedAccount() {
		return mDbxAcctMgr.hasLinkedAccount();
	}
	
	/**
	 * Only the account manager is told to unlink; mDbxFs and mDbxFile are not cleared here.
	 */
	public void unlink() {
		mDbxAcctMgr.unlink();
	}

	/**
	 * Uploads <filesDir><mLocalFilePath><filename> into the held Dropbox file. Checks run in
	 * order: file system, local file present, a Dropbox file held, and its name equal to filename;
	 * the first failure decides the code. Any other exception is logged and leaves
	 * NTDROPBOXSYNC_ERROR.
	 */
	public int copyFileToDropbox(String filename) {
		int nDbxSyncResult = NTDROPBOXSYNC_ERROR;
		
		if (!checkFileSystem()) {
			Log.e(TAG, "copyFileToDropbox: No file system");
			nDbxSyncResult = NTDROPBOXSYNC_NOFILESYSTEM;
		} else {
			File localFile = new File(getApplicationContext().getFilesDir()+mLocalFilePath+filename);
			if (!localFile.isFile()) {
				Log.e(TAG, "copyFileToDropbox: "+localFile.getAbsolutePath()+" does not exist or is not a file.");
				nDbxSyncResult = NTDROPBOXSYNC_LOCALFILENOTFOUND;
			} else if (mDbxFile==null) {
				Log.e(TAG, "copyFileToDropbox: Dropbox file: "+filename+" is not open");
				nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
			} else {
				try {
					// Only the last path component is compared, so a file held as /a/x.txt matches
					// filename "x.txt".
					if (!mDbxFile.getPath().getName().equals(filename)) {
						Log.e(TAG, "copyFileToDropbox: Tried to copy file "+filename+" but currently open file is "+mDbxFile.getPath().getName());
						nDbxSyncResult = NTDROPBOXSYNC_WRONGFILEOPEN;
						return nDbxSyncResult;
					}
				}
				catch (IllegalStateException e) {
					Log.e(TAG, "copyFileToDropbox: File is currently not open");
					nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
					return nDbxSyncResult;
				}
				try {
					mDbxFile.writeFromExistingFile(localFile, false);
					nDbxSyncResult = NTDROPBOXSYNC_SUCCESS;
				} catch (DbxFile.StreamExclusionException e) {
					Log.e(TAG, "copyFileToDropbox: Read or write stream already open");
					nDbxSyncResult = NTDROPBOXSYNC_STREAMALREADYOPEN;
				} catch (IOException e) {
					Log.e(TAG, "NTDropboxSyncActivity.copyFileToDropbox: I/O error copying file: "+filename);
					nDbxSyncResult = NTDROPBOXSYNC_IOEXCEPTION;
				} catch (IllegalStateException e) {
					Log.e(TAG, "copyFileToDropbox: File is currently not open");
					nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
				}
				catch (Exception e) {
					Log.e(TAG, "NTDropboxSyncActivity.copyFileToDropbox: Error copying file: "+filename);
				}
			}
		}
		return nDbxSyncResult;
	}

	/**
	 * Downloads the held Dropbox file into <filesDir><mLocalFilePath><filename>, but only when its
	 * cached copy is the latest. Otherwise it returns FILENOTCACHED or FILEOUTOFDATE, so the
	 * caller can poll fileChanged, call updateFile and retry.
	 */
	public int copyFileFromDropbox(String filename) {
		int nDbxSyncResult = NTDROPBOXSYNC_ERROR;
		
		if (!checkFileSystem()) {
			Log.e(TAG, "copyFileFromDropbox: No file system");
			nDbxSyncResult = NTDROPBOXSYNC_NOFILESYSTEM;
		} else {
			File actualFile = new File(getApplicationContext().getFilesDir()+mLocalFilePath+filename);
			if (mDbxFile==null) {
				Log.e(TAG, "copyFileFromDropbox: Dropbox file: "+filename+" is not open");
				nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
			} else {
				try {
					if (!mDbxFile.getPath().getName().equals(filename)) {
						Log.e(TAG, "copyFileFromDropbox: Tried to copy file "+filename+" but currently open file is "+mDbxFile.getPath().getName());
						nDbxSyncResult = NTDROPBOXSYNC_WRONGFILEOPEN;
						return nDbxSyncResult;
					}
				}
				catch (IllegalStateException e) {
					Log.e(TAG, "copyFileFromDropbox: File is currently not open");
					nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
					return nDbxSyncResult;
				}
				try {
					// The cached and latest checks come before any stream is opened, so a refused
					// copy leaves the local file untouched.
					DbxFileStatus status = mDbxFile.getSyncStatus();
					if (!status.isCached) {
						Log.e(TAG, "copyFileFromDropbox: tried to copy Dropbox file: "+mDbxFile.getPath()+" but it is not cached");
						nDbxSyncResult = NTDROPBOXSYNC_FILENOTCACHED;
						return nDbxSyncResult;
					}
					else if (!status.isLatest) {
						Log.e(TAG, "copyFileFromDropbox: tried to copy Dropbox file: "+mDbxFile.getPath()+" but it is out of date");
						nDbxSyncResult = NTDROPBOXSYNC_FILEOUTOFDATE;
						return nDbxSyncResult;
					}
				} catch (DbxException e) {
					Log.e(TAG, "copyFileFromDropbox: failed to get sync status of file");
					nDbxSyncResult = NTDROPBOXSYNC_SYNCSTATUSUNAVAILABLE;
					return nDbxSyncResult;
				}
				catch (IllegalStateException e) {
					Log.e(TAG, "copyFileFromDropbox: File is currently not open");
					nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
					return nDbxSyncResult;
				}
				try (FileInputStream is = mDbxFile.getReadStream();
						FileOutputStream os = new FileOutputStream(actualFile)) {
					int i;
					// This copies one byte per call. FileOutputStream creates or truncates the
					// local file, so an existing copy is overwritten, and the parent directory
					// must already exist. Both streams are closed, whatever fails.
					while ((i=is.read()) != -1) {
						os.write(i);
					}
					nDbxSyncResult = NTDROPBOXSYNC_SUCCESS;
				} catch (DbxFile.StreamExclusionException e) {
					Log.e(TAG, "copyFileFromDropbox: Read or write stream already open");
					nDbxSyncResult = NTDROPBOXSYNC_STREAMALREADYOPEN;
				} catch (IOException e) {
					Log.e(TAG, "NTDropboxSyncActivity.copyFileFromDropbox: I/O error copying file: "+filename);
					nDbxSyncResult = NTDROPBOXSYNC_IOEXCEPTION;
				} catch (IllegalStateException e) {
					Log.e(TAG, "copyFileFromDropbox: File is currently not open");
					nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
				}
				catch (Exception e) {
					Log.e(TAG, "NTDropboxSyncActivity.copyFileFromDropbox: Error copying file: "+filename);
				}
			}
		}
		return nDbxSyncResult;

	}
	
	/**
	 * Deletes by path and neither needs nor touches mDbxFile; filename goes to DbxPath as given.
	 */
	public int deleteDbxFile(String filename) {
		int nDbxSyncResult = NTDROPBOXSYNC_ERROR;

		if (!checkFileSystem()) {
			Log.e(TAG, "deleteFile: No file system");
			nDbxSyncResult = NTDROPBOXSYNC_NOFILESYSTEM;
		} else {
			try {
				DbxPath dropboxPath = new DbxPath(filename);
				mDbxFs.delete(dropboxPath);
				nDbxSyncResult = NTDROPBOXSYNC_SUCCESS;
			} catch (DbxException.NotFound e) {
				Log.e(TAG, "deleteFile: "+filename+" not found");
				nDbxSyncResult = NTDROPBOXSYNC_FILENOTFOUND;
			} catch (DbxException.InvalidParameter e) {
				// InvalidParameter is mapped to NOTFILE, the same code openFile uses for a folder.
				Log.e(TAG, "deleteFile: Cannot delete root folder");
				nDbxSyncResult = NTDROPBOXSYNC_NOTFILE;
			} catch (DbxException e) {
				Log.e(TAG, "deleteFile: Error deleting file: "+filename);
			}
		}
		return nDbxSyncResult;
	}
	
	/**
	 * Refuses to list until the file system has finished its first sync and returns NOTSYNCED, so
	 * the caller can poll hasSynced and retry. On success mFiles is replaced; on a listing error
	 * the earlier mFiles is kept.
	 */
	public int listFiles() {
		int nDbxSyncResult = NTDROPBOXSYNC_ERROR;
		
		if (!checkFileSystem()) {
			Log.e(TAG, "listFiles: No file system");
			nDbxSyncResult = NTDROPBOXSYNC_NOFILESYSTEM;
		} else {
			try {
				if (!mDbxFs.hasSynced()) {
					return NTDROPBOXSYNC_NOTSYNCED;
				}
			} catch (DbxException e) {
				Log.e(TAG, "listFiles: Cannot get sync status");
				return NTDROPBOXSYNC_ERROR;
			}
			try {
				mFiles = mDbxFs.listFolder(DbxPath.ROOT);
				nDbxSyncResult = NTDROPBOXSYNC_SUCCESS;
			} catch (DbxException e) {
				Log.e(TAG, "listFiles: Error listing files");
			}
		}
		return nDbxSyncResult;
	}
	
	/**
	 * Returns 0 both before any listing and for an empty root folder, so this value cannot tell
	 * the two apart.
	 */
	public int fileCount() {
		if (mFiles == null)
		{
			return 0;
			}
		return mFiles.size();
	}

	/**
	 * index must be 0 to fileCount()-1, or List.get throws IndexOutOfBoundsException. Entries come
	 * unfiltered from listFolder, so folders appear as well as files.
	 */
	public String filenameAtIndex(int index) {
		if (mFiles == null) return "";
		return mFiles.get(index).path.getName();
	}

	/**
	 * Only File.getName of each argument is used, so both sides become names directly under the
	 * Dropbox root. moveFile("notes/a.txt", "b.txt") renames a.txt to b.txt. The local File
	 * objects serve only to extract names, and no local file is moved.
	 */
	public int moveFile(String oldpath, String newpath) {
		int nDbxSyncResult = NTDROPBOXSYNC_ERROR;
		
		if (!checkFileSystem()) {
			Log.e(TAG, "moveFile: No file system");
			nDbxSyncResult = NTDROPBOXSYNC_NOFILESYSTEM;
		} else {
			File source = new File(getApplicationContext().getFilesDir()+File.separator+oldpath);
			File dest = new File(getApplicationContext().getFilesDir()+File.separator+newpath);
			try {
				DbxPath dropboxSource = new DbxPath(source.getName());
				DbxPath dropboxDest = new DbxPath(dest.getName());
				mDbxFs.move(dropboxSource, dropboxDest);
				nDbxSyncResult = NTDROPBOXSYNC_SUCCESS;
			} catch (DbxException.NotFound e) {
				Log.e(TAG, "moveFile: "+source.getName()+" not found");
				nDbxSyncResult = NTDROPBOXSYNC_FILENOTFOUND;
			} catch (DbxException.Exists e) {
				Log.e(TAG, "moveFile: "+dest.getName()+" already exists");
				nDbxSyncResult = NTDROPBOXSYNC_FILEALREADYEXISTS;
			} catch (DbxException.InvalidParameter e) {
				Log.e(TAG, "moveFile: Source or destination is the root folder");
				nDbxSyncResult = NTDROPBOXSYNC_NOTFILE;
			} catch (DbxException e) {
				Log.e(TAG, "moveFile: Error moving file");
			}
		}
		return nDbxSyncResult;
	}

	/**
	 * Maps the held file's state to one code. Not cached gives CHANGING; cached and latest gives
	 * UNCHANGED. Otherwise the newer version decides: none gives UNCHANGED, pending NONE gives
	 * CHANGED, and a pending upload or download gives CHANGING. CHANGED is the cue for updateFile.
	 */
	public int fileChanged(String filename) {
		int nDbxSyncResult = NTDROPBOXSYNC_ERROR;
		
		if (!checkFileSystem()) {
			Log.e(TAG, "fileChanged: No file system");
			nDbxSyncResult = NTDROPBOXSYNC_NOFILESYSTEM;
		} else if (mDbxFile==null) {
			Log.e(TAG, "fileChanged: Dropbox file: "+filename+" is not open");
			nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
		} else {
			try {
				if (!mDbxFile.getPath().getName().equals(filename)) {
					Log.e(TAG, "fileChanged: Tried to view file changes for "+filename+" but currently open file is "+mDbxFile.getPath().getName());
						nDbxSyncResult = NTDROPBOXSYNC_WRONGFILEOPEN;
					return nDbxSyncResult;
				}
			}
			catch (IllegalStateException e) {
				Log.e(TAG, "fileChanged: File is currently not open");
				nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
				return nDbxSyncResult;
			}
			try {
				DbxFileStatus status = mDbxFile.getSyncStatus();
				if (!status.isCached) {
					nDbxSyncResult = NTDROPBOXSYNC_CHANGING;
				} else if (status.isLatest){
					nDbxSyncResult = NTDROPBOXSYNC_UNCHANGED;
				} else {
					DbxFileStatus newerStatus = mDbxFile.getNewerStatus();
					// No newer version exists, so the cached one, though not flagged latest, is
					// treated as unchanged.
					if (newerStatus==null) {
						nDbxSyncResult = NTDROPBOXSYNC_UNCHANGED;
					} else {
						switch (newerStatus.pending) {

							case NONE:
							nDbxSyncResult = NTDROPBOXSYNC_CHANGED;
							break;
							case UPLOAD:
							nDbxSyncResult = NTDROPBOXSYNC_CHANGING;
							break;
							case DOWNLOAD:
							nDbxSyncResult = NTDROPBOXSYNC_CHANGING;
							break;
							default:
							Log.e(TAG,"fileChanged: Unsupported value for file newer status.");
							nDbxSyncResult = NTDROPBOXSYNC_ERROR;
							break;
						}
					}
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, "fileChanged: File is currently not open");
				nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
			} catch (DbxException e) {
				Log.e(TAG, "fileChanged: Error getting sync or newer status for file "+mDbxFile.getPath());
			}
		}
		return nDbxSyncResult;
	}
	
	/**
	 * Non-blocking query: SUCCESS once the first sync has finished and NOTSYNCED before then, the
	 * same test listFiles applies.
	 */
	public int hasSynced() {
		int nDbxSyncResult = NTDROPBOXSYNC_ERROR;
		
		if (!checkFileSystem()) {
			Log.e(TAG, "hasSynced: No file system");
			nDbxSyncResult = NTDROPBOXSYNC_NOFILESYSTEM;
		} else {
			try {
				nDbxSyncResult = mDbxFs.hasSynced() ? NTDROPBOXSYNC_SUCCESS : NTDROPBOXSYNC_NOTSYNCED;
			} catch (DbxException e) {
				Log.e(TAG, "hasSynced: Cannot get sync status");
			}
		}
		return nDbxSyncResult;
	}

	/**
	 * Moves the held file to its newer version, typically after fileChanged returns CHANGED, so
	 * that copyFileFromDropbox can then pass its latest check. It uses the same name and open
	 * checks as the copy methods.
	 */
	public int updateFile(String filename) {
		int nDbxSyncResult = NTDROPBOXSYNC_ERROR;
		
		if (!checkFileSystem()) {
			Log.e(TAG, "updateFile: No file system");
			nDbxSyncResult = NTDROPBOXSYNC_NOFILESYSTEM;
		} else if (mDbxFile==null) {
			Log.e(TAG, "updateFile: Dropbox file: "+filename+" is not open");
			nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
		} else {
			try {
				if (!mDbxFile.getPath().getName().equals(filename)) {
					Log.e(TAG, "updateFile: Tried to update file "+filename+" but currently open file is "+mDbxFile.getPath().getName());
					nDbxSyncResult = NTDROPBOXSYNC_WRONGFILEOPEN;
					return nDbxSyncResult;
				}
			}
			catch (IllegalStateException e) {
				Log.e(TAG, "updateFile: File is currently not open");
				nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
				return nDbxSyncResult;
			}
			try {
				mDbxFile.update();
				nDbxSyncResult = NTDROPBOXSYNC_SUCCESS;
			} catch (DbxFile.StreamExclusionException e) {
				Log.e(TAG, "update: Read or write stream already open");
				nDbxSyncResult = NTDROPBOXSYNC_STREAMALREADYOPEN;
			} catch (IllegalStateException e) {
				Log.e(TAG, "update: File is currently not open");
				nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
			} catch (DbxException e) {
				Log.e(TAG, "update: Failed to update file");
			}
		}
		return nDbxSyncResult;
	}

	/**
	 * Returns "" both when no file is held and when the held file has been closed underneath.
	 */
	public String currentFilename() {
		String result;
		
		if (mDbxFile==null) {
			result = "";
		} else {
			try {
				result = mDbxFile.getPath().getName();
			}
			catch (IllegalStateException e) {
				Log.e(TAG, "currentFilename: File is currently not open");
				result = "";
			}
		}
		return result;	
	}

	/**
	 * Reports the newer version's transfer when one exists, or else the current version's. It
	 * returns 0 when no file is held or a status call throws DbxException.
	 */
	public long bytesTransferred() {
		long bytes = 0;
		
		if (mDbxFile == null) {
		} else  {
			try {
				DbxFileStatus status = mDbxFile.getNewerStatus();
				if (status==null) status = mDbxFile.getSyncStatus();
				bytes = status.bytesTransferred;
			} catch (DbxException e) {
			}
		}
		return bytes;	
	}

	/**
	 * Takes its status the same way as bytesTransferred, so the two refer to the same version
	 * whenever a newer one exists across both calls.
	 */
	public long bytesTotal() {
		long bytes = 0;
		
		if (mDbxFile == null) {
		} else  {
			try {
				DbxFileStatus status = mDbxFile.getNewerStatus();
				if (status==null) status = mDbxFile.getSyncStatus();
				bytes = status.bytesTotal;
			} catch (DbxException e) {
			}
		}
		return bytes;
	}

	/**
	 * Percentage from the two counts: 512 of 2048 bytes gives (int)(100*0.25) = 25. Math.max(1,
	 * ...) keeps the divisor at least 1, so a total of 0 yields 0.
	 */
	public int progress() {
		return (int)(100.0f*((float)(bytesTransferred())/(float)Math.max(1,bytesTotal())));
	}

	/**
	 * Creates a new Dropbox file and holds it in mDbxFile. It is refused while another file is
	 * held (WRONGFILEOPEN) or when the path exists. Both the exists pre-check and the Exists catch
	 * map to FILEALREADYEXISTS, the catch covering a file that appears between the two calls.
	 */
	public int createFile(String filename) {
		int nDbxSyncResult = NTDROPBOXSYNC_ERROR;
		
		if (!checkFileSystem()) {
			Log.e(TAG, "createFile: No file system");
			nDbxSyncResult = NTDROPBOXSYNC_NOFILESYSTEM;
		}
		
		else if (mDbxFile!=null) {
			try {	Log.e(TAG,"createFile called for "+filename+" but "+mDbxFile.getPath()+" is already open");
			} catch (IllegalStateException e) {
				Log.e(TAG,"createFile called for "+filename+" but a file is already open");
			}
			nDbxSyncResult = NTDROPBOXSYNC_WRONGFILEOPEN;
		}
		
		else {
			DbxPath dbPath = new DbxPath(filename);
			try {
				if (mDbxFs.exists(dbPath)) {
					Log.e(TAG,"createFile: attempted to create "+filename+" but file already exists");
					nDbxSyncResult = NTDROPBOXSYNC_FILEALREADYEXISTS;
					return nDbxSyncResult;
				}
			} catch (DbxException e) {
				Log.e(TAG,"createFile: Could not check file info for file "+filename);
				nDbxSyncResult = NTDROPBOXSYNC_ERROR;
				return nDbxSyncResult;
			}
			try {
				mDbxFile = mDbxFs.create(dbPath);
				nDbxSyncResult = NTDROPBOXSYNC_SUCCESS;
			} catch (DbxException.Exists e) {
				Log.e(TAG,"createFile: "+dbPath.getName()+" already exists");
				nDbxSyncResult = NTDROPBOXSYNC_FILEALREADYEXISTS;
			} catch (DbxException.InvalidParameter e) {
				Log.e(TAG,"createFile: "+dbPath.getName()+" is a folder");
				nDbxSyncResult = NTDROPBOXSYNC_NOTFILE;
			} catch (DbxException.AlreadyOpen e) {
				Log.e(TAG,"createFile: "+dbPath.getName()+" is already open.");
				nDbxSyncResult = NTDROPBOXSYNC_FILEALREADYOPEN;
			} catch (DbxException e) {
				Log.e(TAG,"createFile: error creating file"+dbPath.getName());
			}
		}
		return nDbxSyncResult;
	}

	/**
	 * Holds an existing file in mDbxFile after checking, in order, that the path exists and that
	 * it is a file, not a folder. The file stays held until closeFile is called with a matching
	 * name.
	 */
	public int openFile(String filename) {
		int nDbxSyncResult = NTDROPBOXSYNC_ERROR;
		
		if (!checkFileSystem()) {
			Log.e(TAG, "openFile: No file system");
			nDbxSyncResult = NTDROPBOXSYNC_NOFILESYSTEM;
		}
		
		else if (mDbxFile!=null) {
			try {	Log.e(TAG,"openFile called for "+filename+" but a file is already open");
			} catch (IllegalStateException e) {
				Log.e(TAG,"createFile called for "+filename+" but a file is already open");
			}
			nDbxSyncResult = NTDROPBOXSYNC_WRONGFILEOPEN;
		}
		
		else {
			DbxPath dbPath = new DbxPath(filename);
			try {
				if (!mDbxFs.exists(dbPath)) {
					Log.e(TAG,"openFile: "+filename+" does not exist");
					nDbxSyncResult = NTDROPBOXSYNC_FILENOTFOUND;
					return nDbxSyncResult;
				}
			} catch (DbxException e) {
				Log.e(TAG,"openFile: Could not check file info for file "+filename);
				nDbxSyncResult = NTDROPBOXSYNC_ERROR;
				return nDbxSyncResult;
			}
			try {
				if (!mDbxFs.isFile(dbPath)) {
					Log.e(TAG,"openFile: "+filename+" is not a file");
					nDbxSyncResult = NTDROPBOXSYNC_NOTFILE;
					return nDbxSyncResult;
				}
			} catch (DbxException e) {
				Log.e(TAG,"openFile: error checking file info for file "+filename);
				nDbxSyncResult = NTDROPBOXSYNC_ERROR;
				return nDbxSyncResult;
			}
			try {
				mDbxFile = mDbxFs.open(dbPath);
				nDbxSyncResult = NTDROPBOXSYNC_SUCCESS;
			} catch (DbxException.NotFound e) {
				Log.e(TAG,"openFile: "+dbPath.getName()+" not found");
				nDbxSyncResult = NTDROPBOXSYNC_FILENOTFOUND;
			} catch (DbxException.InvalidParameter e) {
				Log.e(TAG,"openFile: "+dbPath.getName()+" is a folder");
				nDbxSyncResult = NTDROPBOXSYNC_NOTFILE;
			} catch (DbxException.AlreadyOpen e) {
				Log.e(TAG,"openFile: "+dbPath.getName()+" is already open.");
				nDbxSyncResult = NTDROPBOXSYNC_FILEALREADYOPEN;
			} catch (DbxException e) {
				Log.e(TAG,"openFile: error creating file"+dbPath.getName());
			}
		}
		return nDbxSyncResult;
	}

	/**
	 * Leaves the file held and returns WRONGFILEOPEN when the names differ; on success the file is
	 * closed and the slot freed.
	 */
	public int closeFile(String filename) {
		int nDbxSyncResult = NTDROPBOXSYNC_ERROR;
		
		if (!checkFileSystem()) {
			Log.e(TAG, "closeFile: No file system");
			nDbxSyncResult = NTDROPBOXSYNC_NOFILESYSTEM;
		} else if (mDbxFile==null) {
			Log.e(TAG, "closeFile: Dropbox file: "+filename+" is not open");
			nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
		} else {
			try {
				// Only a name match closes the file, or one already closed underneath. Clearing
				// mDbxFile afterwards is what allows the next openFile or createFile.
				if (!mDbxFile.getPath().getName().equals(filename)) {
					Log.e(TAG, "closeFile: Tried to close file "+filename+" but currently open file is "+mDbxFile.getPath().getName());
					nDbxSyncResult = NTDROPBOXSYNC_WRONGFILEOPEN;
					return nDbxSyncResult;
				}
			}
			catch (IllegalStateException e) {
				Log.e(TAG, "closeFile: File is currently not open");
				mDbxFile = null;
				nDbxSyncResult = NTDROPBOXSYNC_FILENOTOPEN;
				return nDbxSyncResult;
			}
			mDbxFile.close();
			mDbxFile = null;
			nDbxSyncResult = NTDROPBOXSYNC_SUCCESS;
		}
		return nDbxSyncResult;
	}

	/**
	 * Starts an asynchronous check and first resets mLVLResult to NOTREADY, so licenseResult
	 * reports 0 until a callback arrives. key is passed to LicenseChecker as the app's public key.
	 */
	public void checkLicense(String key) {
		mLVLResult = NTLVL_NOTREADY;
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        // Try to use more data here. ANDROID_ID is a single point of attack.
        mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,new AESObfuscator(SALT, getPackageName(), deviceId)),key);
		mChecker.checkAccess(mLicenseCheckerCallback);
	}
	
	/**
	 * Polled by the caller; the value changes only when a callback method runs or checkLicense
	 * resets it.
	 */
	public int licenseResult() {
		return mLVLResult;
	}
	
	@Override
	protected void onDestroy() {
		// Releases the license checker and closes the held Dropbox file, if there is one.
		super.onDestroy();
		if (mChecker!=null) mChecker.onDestroy();
		if (mDbxFile!=null) mDbxFile.close();
		// A screen rotation destroys this instance before making the next one.
		if (singleton == this) singleton = null;
	}
	
	/**
	 * Turns the license library's callbacks into NTLVL_ codes stored in the enclosing activity's
	 * mLVLResult; the log lines carry only a number.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		public void allow() {
			Log.v(TAG,"NTLL: 0");
			mLVLResult = NTLVL_ALLOW;
		}

		public void dontAllow() {
			Log.v(TAG,"NTLL: 1");
			mLVLResult = NTLVL_DONTALLOW;
		}

		/**
		 * Each listed error code maps to its own NTLVL_ value, and any code not listed falls
		 * through to NTLVL_UNKNOWNERROR.
		 */
		public void applicationError(ApplicationErrorCode errorCode) {
			Log.v(TAG,"NTLL: 2");
			if (errorCode==ApplicationErrorCode.INVALID_PACKAGE_NAME) {
				Log.e(TAG,"NTLL: 3");
				mLVLResult = NTLVL_INVALIDPACKAGENAME;
			} else if (errorCode==ApplicationErrorCode.NON_MATCHING_UID) {
				Log.e(TAG,"NTLL: 4");
				mLVLResult = NTLVL_NONMATCHINGUID;
			} else if (errorCode==ApplicationErrorCode.NOT_MARKET_MANAGED) {
				Log.e(TAG,"NTLL: 5");
				mLVLResult = NTLVL_NOTMARKETMANAGED;
			} else if (errorCode==ApplicationErrorCode.CHECK_IN_PROGRESS) {
				Log.e(TAG,"NTLL: 6");
				mLVLResult = NTLVL_CHECKINPROGRESS;
			} else if (errorCode==ApplicationErrorCode.INVALID_PUBLIC_KEY) {
				Log.e(TAG,"NTLL: 7");
				mLVLResult = NTLVL_INVALIDPUBLICKEY;
			} else if (errorCode==ApplicationErrorCode.MISSING_PERMISSION) {
				Log.e(TAG,"NTLL: 8");
				mLVLResult = NTLVL_MISSINGPERMISSION;
			} else {
				Log.e(TAG,"NTLL: 9");
				mLVLResult = NTLVL_UNKNOWNERROR;
			}
		}
	
	}
	
}
