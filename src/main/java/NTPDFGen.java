/*
 * Builds a PDF file with the iText library from drawing calls given in the caller's own target
 * coordinates, with strings passed in as UTF-16LE byte arrays. NTPDFGenInit loads the licence from
 * the assets, NTPDFGenSetFilename then NTPDFGenCreatePDF open the document in internal storage,
 * and NTPDFGenClosePDF finishes it. In between, the line, triangle, quad and string methods draw
 * on the current page through the writer's direct content, and NTPDFGenCreatePage starts another.
 * Each coordinate is scaled by the multipliers set in NTPDFGenCreatePDF and flipped so that target
 * y = 0 is the top edge. Text needs NTPDFGenSetFont and NTPDFGenSetFontSize first.
 */
import android.content.res.AssetManager;
import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;
import com.itextpdf.license.LicenseKey;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

class NTPDFGen
{
	private static final String	TAG					= "NTPDFGen";
	private Document			m_document;
	private PdfWriter			m_writer;
	private String				m_filename;
	/**
	 * Target height, used to flip y: a target y becomes (m_yMax - y) before scaling, because PDF y
	 * grows upward from the bottom edge.
	 */
	private float				m_yMax;
	/**
	 * PDF points per target unit on each axis; they stay 0 until NTPDFGenCreatePDF sets them, so
	 * drawing before then collapses to the origin.
	 */
	private float				m_xmultiplier		= 0.0f;
	private float				m_ymultiplier		= 0.0f;

	/**
	 * Size passed to iText when text is drawn or measured, already divided by the device DPI.
	 */
	private float				m_pointSize;

	/**
	 * Name of a font file in the assets, also used as its file name in internal storage.
	 */
	private String				m_font;

	/**
	 * Returns false only when the key asset cannot be opened or closed; the stream is closed after
	 * loading so the asset handle is not held.
	 */
	public boolean NTPDFGenInit()
	{
		AssetManager assetManager = LoaderActivity.m_Activity.getApplicationContext().getAssets();
		InputStream is = null;
		try
		{
			is = assetManager.open( "itextkey.xml" );
		}
		catch( IOException e )
		{
			Log.e( TAG, "NTPDFGenInit: Exception opening license key: " + e.getMessage() );
			return false;
		}
		if( is != null )
		{
			LicenseKey.loadLicenseFile( is );
		}
		try
		{
			is.close();
		}
		catch( IOException e )
		{
			Log.e( TAG, "NTPDFGenInit: Exception closing license key: " + e.getMessage() );
			return false;
		}
		return true;
	}

	/**
	 * The length is in bytes, so n UTF-16 code units need length 2n; on an encoding error the
	 * previous file name is kept.
	 */
	public void NTPDFGenSetFilename( byte[] string, int length )
	{
		try
		{
			m_filename = new String( string, 0, length, "UTF-16LE" );
		}
		catch( UnsupportedEncodingException e )
		{
			Log.e( TAG, "NTPDFGenSetFilename: Unsupported encoding exception: " + e.getMessage() );
		}
	}

	public boolean NTPDFGenCreatePDF( int width, int height, int targetwidth, int targetheight )
	{
		//Tenths of a millimetre to millimetres, millimetres to inch, then inch to points (1 point == 1/72 inch).
		float pageWidth = (float)width / 10.0f / 25.4f * 72.0f;
		float pageHeight = (float)height / 10.0f / 25.4f * 72.0f;
		// Example: width 2100 (210 mm) gives 2100 / 10 / 25.4 * 72 = 595.3 points; with
		// targetwidth 1000 the x multiplier is 0.5953, so target x 500 lands at 297.6 points.
		m_xmultiplier = pageWidth / (float)targetwidth;
		m_ymultiplier = pageHeight / (float)targetheight;
		m_yMax = targetheight;
		Rectangle pageSize = new Rectangle( 0, 0, pageWidth, pageHeight );
		m_document = new Document( pageSize );
		try
		{
			// The file goes in the app's files directory under m_filename, so NTPDFGenSetFilename
			// must run first.
			m_writer = PdfWriter.getInstance(
					m_document,
					new FileOutputStream(
							LoaderActivity.m_Activity.getApplicationContext().getFilesDir() + File.separator + m_filename ) );
		}
		catch( FileNotFoundException e )
		{
			Log.e( TAG, "NTPDFGenCreatePDF FileNotFoundException" );
			return false;
		}
		catch( DocumentException e )
		{
			Log.e( TAG, "NTPDFGenCreatePDF DocumentException" );
			return false;
		}
		// The document has to be open before any page content is written; drawing calls rely on
		// this and on m_writer being set.
		m_document.open();
		return true;
	}

	public void NTPDFGenClosePDF()
	{
		// Closing writes out the remaining PDF content.
		m_document.close();
	}

	public void NTPDFGenCreatePage()
	{
		// Later drawing goes to the new page.
		m_document.newPage();
	}

	public void NTPDFGenAddThickLine( int x1, int y1, int x2, int y2, int width )
	{
		PdfContentByte cb = m_writer.getDirectContent();
		// Saving and restoring the graphics state keeps the line width set below from carrying
		// into later drawing.
		cb.saveState();
		cb.newPath();
		cb.moveTo( x1 * m_xmultiplier, ( m_yMax - y1 ) * m_ymultiplier );
		cb.lineTo( x2 * m_xmultiplier, ( m_yMax - y2 ) * m_ymultiplier );
		// The width is scaled with the x multiplier only, so on pages whose axes scale differently
		// it follows the horizontal scale.
		cb.setLineWidth( width * m_xmultiplier );
		cb.stroke();
		cb.restoreState();
	}

	/**
	 * Draws a filled triangle in the current fill colour; the path is closed back to the first
	 * point before filling.
	 */
	public void NTPDFGenAddTriangle( int x1, int y1, int x2, int y2, int x3, int y3 )
	{
		PdfContentByte cb = m_writer.getDirectContent();
		cb.saveState();
		cb.newPath();
		cb.moveTo( x1 * m_xmultiplier, ( m_yMax - y1 ) * m_ymultiplier );
		cb.lineTo( x2 * m_xmultiplier, ( m_yMax - y2 ) * m_ymultiplier );
		cb.lineTo( x3 * m_xmultiplier, ( m_yMax - y3 ) * m_ymultiplier );
		cb.closePath();
		cb.fill();
		cb.restoreState();
	}

	/**
	 * Same as the triangle but with four corners, filled as one closed path in the order given.
	 */
	public void NTPDFGenAddQuad( int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4 )
	{
		PdfContentByte cb = m_writer.getDirectContent();
		cb.saveState();
		cb.newPath();
		cb.moveTo( x1 * m_xmultiplier, ( m_yMax - y1 ) * m_ymultiplier );
		cb.lineTo( x2 * m_xmultiplier, ( m_yMax - y2 ) * m_ymultiplier );
		cb.lineTo( x3 * m_xmultiplier, ( m_yMax - y3 ) * m_ymultiplier );
		cb.lineTo( x4 * m_xmultiplier, ( m_yMax - y4 ) * m_ymultiplier );
		cb.closePath();
		cb.fill();
		cb.restoreState();
	}

	/**
	 * Example: size 320 on a 160 DPI device gives 2.0 points.
	 */
	public void NTPDFGenSetFontSize( int size, int devicedpi )
	{
		//Make the size relative to the device DPI.
		m_pointSize = (float)size / (float)devicedpi;
	}

	/**
	 * On an encoding error the function returns early, so the previously set font stays in use.
	 */
	public void NTPDFGenSetFont( byte[] fontname, int length )
	{
		String s;
		try
		{
			s = new String( fontname, 0, length, "UTF-16LE" );
		}
		catch( UnsupportedEncodingException e )
		{
			Log.e( TAG, "NTPDFGenSetFont: Unsupported encoding exception: " + e.getMessage() );
			return;
		}
		m_font = s;
	}

	private BaseFont NTPDFGenCreateFont() throws IOException, DocumentException
	{
		if( m_font == null )
		{
			Log.e( TAG, "NTPDFGenCreateFont: Font name is not set." );
		}
		// The font is read from the files directory so iText can load it by path rather than from
		// an asset stream.
		String fontpath = LoaderActivity.m_Activity.getApplicationContext().getFilesDir().getAbsolutePath()
				+ File.separator + m_font;
		File file = new File( fontpath );
		//First check if the font file exists in internal storage. If not then copy it across from the assets,
		//so the font can be loaded from a file path.
		if( !file.exists() )
		{
			Log.v( TAG, "NTPDFGenCreateFont: Font file " + fontpath + " does not exist. Copying it from the assets." );
			AssetManager assetManager = LoaderActivity.m_Activity.getApplicationContext().getAssets();
	    	InputStream in = null;
	    	OutputStream out = null;
	    	try
	    	{
	    		in = new BufferedInputStream( assetManager.open( m_font ) );
	    		out = new BufferedOutputStream( new FileOutputStream( file ) );
	    		int data;
	    		// Copies one byte at a time; the buffered streams keep this from becoming one
	    		// system call per byte.
	    		while( ( data = in.read() ) != -1 )
	    		{
	    			out.write( data );
	    		}
	    	}
	    	catch( Exception e )
	    	{
	    		Log.e( TAG, "NTPDFGenCreateFont: Exception copying font: " + e.getMessage() );
	    		// A partial copy is removed, so the next call copies the font again.
	    		file.delete();
	    	}
	    	finally
	    	{
    			if( in != null )
    			{
    				in.close();
    			}
    			if( out != null )
    			{
    				out.close();
    			}
	    	}
		}
		// Identity-H encoding lets any Unicode text be shown, and EMBEDDED puts the font into the
		// PDF so it renders without the font installed. The font is created again on each call.
		return BaseFont.createFont( fontpath, BaseFont.IDENTITY_H, BaseFont.EMBEDDED );
	}

	/**
	 * Draws one line of text with its baseline at target point (x, y), using the current font and
	 * point size.
	 */
	public void NTPDFGenAddString( byte[] string, int length, int x, int y )
	{
		String text;
		try
		{
			text = new String( string, 0, length, "UTF-16LE" );
		}
		catch( UnsupportedEncodingException e )
		{
			Log.e( TAG, "NTPDFGenAddString: Unsupported encoding exception: " + e.getMessage() );
			return;
		}
		PdfContentByte cb = m_writer.getDirectContent();
		cb.saveState();
		cb.beginText();
		// Positions the baseline start, scaled and flipped like the shapes.
		cb.moveText( x * m_xmultiplier, ( m_yMax - y ) * m_ymultiplier );
		try
		{
			BaseFont bf = NTPDFGenCreateFont();
			cb.setFontAndSize( bf, m_pointSize );
			cb.showText( text );
		}
		catch( DocumentException e )
		{
			Log.e( TAG, "NTPDFGenAddString: DocumentException: " + e.getMessage() );
		}
		catch( IOException e )
		{
			Log.e( TAG, "NTPDFGenAddString: IOException: " + e.getMessage() );
		}
		finally
		{
			// The text block is ended and the state restored even when loading the font fails, so
			// the content stream stays balanced.
			cb.endText();
			cb.restoreState();
		}
	}

	/**
	 * Returns the string's advance width in target units, the inverse of the x scaling used for
	 * drawing.
	 */
	int NTPDFGenStringWidth( byte[] string, int length )
	{
		String text;
		try
		{
			text = new String( string, 0, length, "UTF-16LE" );
		}
		catch( UnsupportedEncodingException e )
		{
			Log.e( TAG, "NTPDFGenStringWidth: Unsupported encoding exception: " + e.getMessage() );
			return 0;
		}
		int ret = 0;
		try
		{
			BaseFont bf = NTPDFGenCreateFont();
			// Points are divided by the x multiplier and rounded: 59.53 points at 0.5953 gives
			// 100.0, plus 0.5, truncated to 100.
			ret = (int)( bf.getWidthPoint( text, m_pointSize ) / m_xmultiplier + 0.5f );
		}
		catch( DocumentException e )
		{
			Log.e( TAG, "NTPDFGenStringWidth: DocumentException: " + e.getMessage() );
		}
		catch( IOException e )
		{
			Log.e( TAG, "NTPDFGenStringWidth: IOException: " + e.getMessage() );
		}
		return ret;
	}

	/**
	 * Returns the string's full height from lowest descent to highest ascent in target units,
	 * rounded like the width.
	 */
	int NTPDFGenStringHeight( byte[] string, int length )
	{
		String text;
		try
		{
			text = new String( string, 0, length, "UTF-16LE" );
		}
		catch( UnsupportedEncodingException e )
		{
			Log.e( TAG, "NTPDFGenStringHeight: Unsupported encoding exception: " + e.getMessage() );
			return 0;
		}
		int ret = 0;
		try
		{
			BaseFont bf  = NTPDFGenCreateFont();
			// The descent is negative, so subtracting it adds the part below the baseline. A
			// height converts with the y multiplier.
			ret = (int)( ( bf.getAscentPoint( text, m_pointSize ) - bf.getDescentPoint( text, m_pointSize ) ) / m_ymultiplier + 0.5f );
		}
		catch( DocumentException e )
		{
			Log.e( TAG, "NTPDFGenStringHeight: DocumentException: " + e.getMessage() );
		}
		catch( IOException e )
		{
			Log.e( TAG, "NTPDFGenStringHeight: IOException: " + e.getMessage() );
		}
		return ret;
	}

	void NTPDFGenDeleteFontInfo()
	{
	}
}
