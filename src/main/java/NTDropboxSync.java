/*
 * Exposes file synchronisation and a license check to native code as flat instance methods. Every
 * method forwards its arguments to the static NTDropboxSyncActivity.singleton and returns that
 * activity's result unchanged. This class therefore holds no state of its own. The singleton must
 * be set before any call, or the call throws NullPointerException.
 */
import com.cynetor.notateme.NTDropboxSyncActivity;

class NTDropboxSync {

    /**
     * Only hands the key on; none of the other methods here checks that this ran first.
     */
    public void NTDropboxSyncInitialise(String key) {
        NTDropboxSyncActivity.singleton.initialise(key);
    }

    public void NTDropboxSyncRequestLink() {
        NTDropboxSyncActivity.singleton.requestLink();
    }

    public boolean NTDropboxSyncHasLinkedAccount() {
    	return NTDropboxSyncActivity.singleton.hasLinkedAccount();
    }

    public void NTDropboxSyncUnlink() {
    	NTDropboxSyncActivity.singleton.unlink();
    }

    /**
     * The int results from here down are passed through as they are, so what each code means is
     * set by the activity.
     */
    public int NTDropboxSyncCopyFileToDropbox(String key) {
    	return NTDropboxSyncActivity.singleton.copyFileToDropbox(key);
    }

    public int NTDropboxSyncCopyFileFromDropbox(String key) {
    	return NTDropboxSyncActivity.singleton.copyFileFromDropbox(key);
    }

    public int NTDropboxSyncDeleteFile(String key) {
    	return NTDropboxSyncActivity.singleton.deleteDbxFile(key);
    }

    public int NTDropboxSyncListFiles() {
    	return NTDropboxSyncActivity.singleton.listFiles();
    }

    public int NTDropboxSyncFileCount() {
    	return NTDropboxSyncActivity.singleton.fileCount();
    }

    /**
     * The index is not range-checked here, so out-of-range handling is left entirely to the
     * activity.
     */
    public String NTDropboxSyncFilenameAtIndex(int index) {
    	return NTDropboxSyncActivity.singleton.filenameAtIndex(index);
    }

    public int NTDropboxSyncMoveFile(String src, String dst) {
    	return NTDropboxSyncActivity.singleton.moveFile(src, dst);
    }

    public int NTDropboxSyncFileChanged(String key) {
    	return NTDropboxSyncActivity.singleton.fileChanged(key);
    }

    public int NTDropboxSyncHasSynced() {
    	return NTDropboxSyncActivity.singleton.hasSynced();
    }

    public int NTDropboxSyncUpdate(String key) {
    	return NTDropboxSyncActivity.singleton.updateFile(key);
    }

    public String NTDropboxSyncCurrentFilename() {
    	return NTDropboxSyncActivity.singleton.currentFilename();
    }

    /**
     * Byte counts stay long across the bridge, so sizes beyond int range are not cut on this side.
     */
    public long NTDropboxSyncBytesTransferred() {
        return NTDropboxSyncActivity.singleton.bytesTransferred();
    }

    public long NTDropboxSyncBytesTotal() {
        return NTDropboxSyncActivity.singleton.bytesTotal();
    }

    public int NTDropboxSyncProgress() {
        return NTDropboxSyncActivity.singleton.progress();
    }

    public int NTDropboxSyncCreateFile(String key) {
    	return NTDropboxSyncActivity.singleton.createFile(key);
    }

    public int NTDropboxSyncOpenFile(String key) {
    	return NTDropboxSyncActivity.singleton.openFile(key);
    }

    public int NTDropboxSyncCloseFile(String key) {
    	return NTDropboxSyncActivity.singleton.closeFile(key);
    }

    /**
     * The license calls go through the same sync activity singleton as the file calls above.
     */
    public void NTLVLCheckLicense(String key) {
    	NTDropboxSyncActivity.singleton.checkLicense(key);
    }

    public int NTLVLLicenseResult() {
    	return NTDropboxSyncActivity.singleton.licenseResult();
    }
}
