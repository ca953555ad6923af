package com.cynetor.notateme;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Handles incoming intents and imports their data into the OpenIn directory. Finally brings
 * NTDropboxSyncActivity to the front.
 */
public class NTIntentHandlingActivity extends Activity
{
	/**
	 * All log output from this activity is tagged with this string.
	 */
	private final static String TAG = "NTIntentHandlingActivity";
	
	/**
	 * Given an array of magic number signatures, tests if any match
	 * the header of a given buffer.
	 * 
	 * @param signatures 2D array, each row is a signature, and is in the form {<nBytesInSignature>,<byte0>,<byte1>,...}
	 * @param numberOfSignatures The number of signatures (number of rows of signatures)
	 * @param headerBytes Buffer to test for a match
	 * @param headerLength Length of buffer to test
	 * @return True if matched, false otherwise
	 */
	private boolean compareMagicNumbers(int[][] signatures, int numberOfSignatures, int[] headerBytes, int headerLength)
	{
		// Each row holds the signature length at index 0 and its bytes from index 1. Rows are
		// tried in order and the first full match wins.
		for(int sig = 0 ; sig < numberOfSignatures ; sig++)
		{
			int sigLength = signatures[sig][0];
			
			// If there is enough bytes in the buffer to consider matching this signature...
			if(headerLength >= sigLength)
			{
				// Test all the bytes in the signature, break as soon as there is a mis-match
				int i;
				// The loop body is empty: i stops at the first mismatch, so i equals sigLength
				// only when every byte of the row matched.
				for(i = 0 ; i < sigLength && headerBytes[i] == signatures[sig][i + 1] ; i++) ;
				
				// If all bytes matched the whole signature must have matched, return true
				if(i == sigLength) return true;
			}
		}
		
		// If we reach here, none of the signatures matched, return false;
		return false;
	}

	/**
	 * Inspects an InputStream and attempts to determine its type based on its
	 * magic numbers. Compares the magic number of the given stream with the
	 * signatures of NotateMe Archive, MusicXML archive and MusicXML document.
	 * 
	 * @param streamToInspect The stream to be inspected.
	 * @return A string representing the appropriate extension, including the
	 *         "." if type was recognised; else null.
	 * @throws IOException
	 */
	private String ExtensionByInspection(InputStream streamToInspect) throws IOException
	{
		// 30 covers the longest signature, the 28-byte row for a BOM-prefixed 16-bit XML
		// declaration.
		final int NUM_BYTES_TO_COMPARE = 30;
		final int SIG_HEADER_LENGTH = 0;
		
		// Read the header bytes from the data stream, or as many as are available, except for a -1 which indicates end of file
		int readBytes[] = new int[NUM_BYTES_TO_COMPARE];
		// Counts only real bytes. Slots past the end of the stream stay 0 and are kept out of
		// matching through headerLength.
		int bytesRead = 0;
		for(int i = 0 ; i < NUM_BYTES_TO_COMPARE ; i++)
		{
			int result = streamToInspect.read();
			// read() returns -1 at end of stream. Reading stops there, so a file shorter than 30
			// bytes gives a smaller bytesRead.
			if(result != -1)
			{
				readBytes[i] = result;
				bytesRead++;
			}
			else break;
		}

		// The checks below run in this order (NAS, then ZIP, then XML), and the first type that
		// matches decides the extension.
		int nasSignatures[][] =
		{
		    {11,    'N', 'A', 'S', 'P', 'r', 'o', 'j', 'e', 'c', 't', 0x00} // NASproject
		};

		int mxlSignatures[][] =
		{
		    {4,    0x50, 0x4B, 0x03, 0x04}, // PK. <3>.<4>
		    {4,    0x50, 0x4B, 0x05, 0x06}, // PK. <5>.<6>
		    {4,    0x50, 0x4B, 0x07, 0x08}, // PK. <7>.<8>
		};

		int xmlSignatures[][] =
		{
		    {13,    '<', '?', 'x', 'm', 'l', ' ', 'v', 'e', 'r', 's', 'i', 'o', 'n'}, // <?xml.version
		    {16,    0xEF, 0xBB, 0xBF, '<', '?', 'x', 'm', 'l', ' ', 'v', 'e', 'r', 's', 'i', 'o', 'n'}, // BOM.<?xml.version
		    {26,    0x00, '<', 0x00, '?', 0x00, 'x', 0x00, 'm', 0x00, 'l', 0x00, ' ', 0x00, 'v', 0x00, 'e', 0x00, 'r', 0x00, 's', 0x00, 'i', 0x00, 'o', 0x00, 'n'}, // 0.<.0.?.0.x.0.m.0.l.0..0.v.0.e.0.r.0.s.0.i.0.o.0.n
		    {28,    0xFE, 0xFF, 0x00, '<', 0x00, '?', 0x00, 'x', 0x00, 'm', 0x00, 'l', 0x00, ' ', 0x00, 'v', 0x00, 'e', 0x00, 'r', 0x00, 's', 0x00, 'i', 0x00, 'o', 0x00, 'n'}, // BOM.0.<.0.?.0.x.0.m.0.l.0..0.v.0.e.0.r.0.s.0.i.0.o.0.n
		    {26,    '<', 0x00, '?', 0x00, 'x', 0x00, 'm', 0x00, 'l', 0x00, ' ', 0x00, 'v', 0x00, 'e', 0x00, 'r', 0x00, 's', 0x00, 'i', 0x00, 'o', 0x00, 'n', 0x00}, // <.0.?.0.x.0.m.0.l.0..0.v.0.e.0.r.0.s.0.i.0.o.0.n.0
		    {28,    0xFF, 0xFE, '<', 0x00, '?', 0x00, 'x', 0x00, 'm', 0x00, 'l', 0x00, ' ', 0x00, 'v', 0x00, 'e', 0x00, 'r', 0x00, 's', 0x00, 'i', 0x00, 'o', 0x00, 'n', 0x00}, // BOM.<.0.?.0.x.0.m.0.l.0..0.v.0.e.0.r.0.s.0.i.0.o.0.n.0
		};

		// Check magic number against file signatures.
		if(compareMagicNumbers(nasSignatures, 1, readBytes, bytesRead - SIG_HEADER_LENGTH)) return ".nas";
		// SIG_HEADER_LENGTH is 0, so the full count of bytes read is passed as the header length.
		if(compareMagicNumbers(mxlSignatures, 3, readBytes, bytesRead - SIG_HEADER_LENGTH)) return ".mxl";
		if(compareMagicNumbers(xmlSignatures, 6, readBytes, bytesRead - SIG_HEADER_LENGTH)) return ".xml";
		
		return null;
	}
	
	 
	@Override 
	protected void onCreate(Bundle icicle)
	{
	    super.onCreate(icicle);
		
		Uri intentData = this.getIntent().getData();
		String intentType = this.getIntent().getType();
		
        // Without data nothing is imported, and the activity is not finished here.
        if(intentData != null)
        {
            // Nulling out getData here ensures that this intent will not be handled again.
            this.getIntent().setData(null);
            
            boolean ok = true;
            // Any exception from importData, runtime ones included, counts as a failed import.
            try { ok = this.importData(intentData, intentType); } catch (Exception e) { ok = false; }

            // If import was ok, bring NTDropboxSyncActivity to the front.
            if(ok)
            {
            	Intent result = new Intent();
            	result.setClassName("com.cynetor.notateme", "com.cynetor.notateme.NTDropboxSyncActivity");
            	// With CLEAR_TOP, if the sync activity is already in the task, the activities
            	// above it are closed and it comes to the front.
            	result.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	this.startActivity(result);
            	
            	this.setResult(Activity.RESULT_OK);
            }
            else this.setResult(Activity.RESULT_CANCELED);
            
            // Finishes in both outcomes, so this activity never stays on the back stack after
            // handling data.
            this.finish();
        }
	}
	
	/**
	 * Obtains the actual name of the file behind a content URI, using the ContentResolver and the
	 * android.provider.OpenableColumns Struct. We try DISPLAY_NAME first, and if that is null or empty, we try TITLE.
	 * 
	 * @param resolver The application's ContentResolver, access by calling getContentResolver()
	 * @param uri The Uri to be inspected
	 * @return The name of the file behind the Uri if available, otherwise the string "NT_NO_FILE_NAME"
	 */
	private static String getContentName(ContentResolver resolver, Uri uri)
	{
	    Cursor cursor = resolver.query(uri, new String[] { android.provider.OpenableColumns.DISPLAY_NAME, android.provider.MediaStore.MediaColumns.TITLE }, null, null, null);
	    // A provider may answer with no cursor or no row, which gives no name.
	    if (cursor == null) return "NT_NO_FILE_NAME";
	    if (!cursor.moveToFirst()) { cursor.close(); return "NT_NO_FILE_NAME"; }
	 
	    // getColumnIndex gives -1 when the provider did not return the column. In that case TITLE
	    // is tried next.
	    int nameIndex = cursor.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME);
	    
	    String retval = null;
	 
	    if (nameIndex >= 0)
	    {
	    	Log.v(TAG, "Trying content DISPLAY_NAME at column index: " + nameIndex);
	    	retval = cursor.getString(nameIndex);
	    	if(retval != null && !retval.isEmpty()) { cursor.close(); return retval; }
	    }
	    
	    nameIndex = cursor.getColumnIndex(android.provider.MediaStore.MediaColumns.TITLE);
	    
	    if (nameIndex >= 0)
	    {
	    	Log.v(TAG, "Trying content TITLE at column index: " + nameIndex);
	    	retval = cursor.getString(nameIndex);
	    	if(retval != null && !retval.isEmpty()) { cursor.close(); return retval; }
	    }
	    
	    cursor.close();
	    // No known extension on this fallback, so importData then decides the type by inspecting
	    // the content.
	    return "NT_NO_FILE_NAME";
	}

	/**
	 * Handles an incoming data URI which we have determined should be processed.
	 * 
	 * @param dataUri The URI of the data to be handled
	 * @param dataMimeType Its MIME type (from intent)
	 * @return True if OK, else false.
	 */
	private boolean importData(Uri dataUri, String dataMimeType)
	{
		// Declared outside the try so the finally block can close whichever streams were opened.
		InputStream inputFileStream = null;
		BufferedInputStream inputBufferedStream = null;
		BufferedOutputStream outputBufferedStream = null;
		
		String destFileExtension;
		
		// Stays true whenever MIME type and URI are non-null. That includes an unlisted MIME type,
		// where nothing is copied. False comes from null inputs, unrecognised content and a copy
		// that throws IOException.
		boolean returnVal = true;
		
		Log.v(TAG, "importData: Received Intent:");
		
		if(dataMimeType == null)
		{
			Log.v(TAG, "null mimeType");
		}
		else
		{
			Log.v(TAG, dataMimeType);
		}
		
		if(dataUri == null)
		{
			Log.v(TAG, "null URI");
		}
		else
		{
			Log.v(TAG, dataUri.toString());
		}

		if(dataMimeType != null && dataUri != null)
		{
			// With octet-stream no extension comes from the MIME type, so the name or the content
			// inspection decides it.
			if (dataMimeType.equals("application/vnd.recordare.musicxml+xml")
					|| dataMimeType.equals("application/vnd.recordare.musicxml")
					|| dataMimeType.equals("application/xml")
					|| dataMimeType.equals("text/xml")
					|| dataMimeType.equals("application/octet-stream")) // application/octet-stream is a generic mimetype for any file.
			{
				Log.v(TAG, "importData: Handling Intent: " + dataUri.toString());

				// Imported data goes into the OpenIn dir
				String fileName = this.getApplicationContext().getFilesDir() + File.separator + "OpenIn";
				File dirFile = new File(fileName);
				// mkdir returns false when the directory already exists. The result is not
				// checked.
				dirFile.mkdir();
				
				try
				{
					// Find out the real name and extension of the data.
					// Only the last path component of the incoming name is used, so the copy stays inside the OpenIn dir.
					
					InputStream sourceStream;
					
					if (dataUri.getScheme().equals("file"))
					{
						sourceStream = new FileInputStream(dataUri.getPath());
						destFileExtension = null;
						// String.valueOf turns a null last segment into the text "null". getName
						// keeps only the final component.
						fileName += File.separator + new File(String.valueOf(dataUri.getLastPathSegment())).getName();
					}
					else if(dataUri.getScheme().equals("content"))
					{
						sourceStream = this.getContentResolver().openInputStream(dataUri);
						destFileExtension = null;
						fileName += File.separator + new File(getContentName(this.getContentResolver(), dataUri)).getName();
						// The MIME type maps to an extension: musicxml becomes .mxl, and the three
						// XML types become .xml.
						if(dataMimeType.equals("application/vnd.recordare.musicxml")) destFileExtension = ".mxl";
						else if(dataMimeType.equals("application/vnd.recordare.musicxml+xml") || dataMimeType.equals("application/xml") || dataMimeType.equals("text/xml")) destFileExtension = ".xml";
						
						if(destFileExtension != null)
						{
							// The extension is appended only if it is missing, e.g. "Song" becomes
							// "Song.xml" and "Song.xml" stays unchanged.
							if(!fileName.endsWith(destFileExtension)) fileName += destFileExtension;
						}
					}
					else sourceStream = null;
					
					// If we did not establish what the extension of this file is, inspect it
					if(fileName.endsWith(".nas") || fileName.endsWith(".mxl") || fileName.endsWith(".xml"))
					{
						// The name already carries a known extension, so no second stream is
						// opened and no inspection is done.
						inputFileStream = null;
					}
					else
					{
						if (dataUri.getScheme().equals("file"))
						{
							// Inspection reads from a second stream opened on the same source, so
							// sourceStream still starts at byte 0 for the copy.
							inputFileStream = new FileInputStream(dataUri.getPath());
						}
						else if(dataUri.getScheme().equals("content"))
						{
							inputFileStream = this.getContentResolver().openInputStream(dataUri);
						}
						else
						{
							inputFileStream = null;
						}

						Log.v(TAG, "importData: path before inspection: " + fileName);
						destFileExtension = ExtensionByInspection(inputFileStream);

						// If dest file extension was recognised, append it to filename, otherwise give up.
						if (destFileExtension != null)
						{
							// e.g. "Score" becomes "Score.mxl" when the header starts with a ZIP
							// signature.
							fileName += destFileExtension;
							Log.v(TAG, "importData: path  after inspection: " + fileName);
						}
						else
						{
							Log.v(TAG, "importData: Data does not appear to be of supported type.");
							// Returns before any output file is created. The source stream is
							// closed here, and the finally block closes the inspection stream.
							sourceStream.close();
							return false;
						}
					}

					Log.v(TAG, "importData: Copying OpenIn data to: " + fileName);

					// We always copy the stream, one byte at a time.
					
					FileOutputStream outputFileStream = new FileOutputStream(fileName);
					// The buffers make the byte-at-a-time loop cheap, because most reads and
					// writes hit the buffer rather than the underlying stream.
					inputBufferedStream = new BufferedInputStream(sourceStream);
					outputBufferedStream = new BufferedOutputStream(outputFileStream);
					
					int charRead;
					while((charRead = inputBufferedStream.read()) != -1) outputBufferedStream.write(charRead);
				}
				catch (IOException e)
				{
					Log.e(TAG, "importData: Exception copying file: " + e.getMessage());
					returnVal = false;
				}
				finally
				{
					try
					{
						// Closing the buffered wrappers also closes sourceStream and
						// outputFileStream, and the output buffer is flushed on close.
						if (inputFileStream != null)
							inputFileStream.close();

						if (inputBufferedStream != null)
							inputBufferedStream.close();

						if (outputBufferedStream != null)
							outputBufferedStream.close();
					}
					catch (IOException e)
					{
						Log.e(TAG, "importData: Exception closing streams" + e.getMessage());
						returnVal = false;
					}
				}
			}
		}
		else returnVal = false;
		
		return returnVal;
	}
}
