package com.cynetor.notateme;

/**
 * NotateMe Main Activity, implemented via Dropbox Sync Activity
 */
public class Main extends NTDropboxSyncActivity
{

}
