/*
 * Wraps a native gesture recognizer and keeps a text file of registered templates beside it, so
 * each template's name and scaled strokes can be shown again. Strokes are first rescaled in place
 * by scalePoints into a box centered in the 220-pixel preview. They are then packed into
 * pointBuffer as byte pairs with separator and terminator entries and passed to the native side to
 * register or recognize. openEngine must run first, since it creates the native engine, the
 * buffer, the template list and the file path that recognition, registration and the template
 * queries depend on. Most readers reload the file before answering, so the in-memory list follows
 * what is on disk.
 */
package com.samsung.spen.engine.gesture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.samsung.spen.lib.gesture.SPenGestureInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class GestureEngine {
	
	/**
	 * One saved gesture: the name given at registration, the id the native engine returned, and
	 * the scaled strokes used to draw its preview; id stays SPEN_GESTURE_INVALID until set.
	 */
	private class GestureTemplate {
		String name;
		int id;
		PointF[][] points;
		
		GestureTemplate(){
			name = null;
			id = SPEN_GESTURE_INVALID;
			points = null;
		}
	};
	
	private static final int	SPEN_GESTURE_INVALID = -1;

	private SPenGestureEngineJni engine = null;
	private String dataFilePath = null;
	private int pointCount = 0;
	public int maxPointCount = 1024; //the max number of points
	public int minPointCount = 10; //the minimum number of points
	public int imageSize = 220;
	public int maxStrokeCount = 10;
	public int maxPointsPerStroke = 1000;
	private byte[] pointBuffer = null;
	
	private ArrayList<GestureTemplate> templates = null;
	/**
	 * Stays -1 until a template file header is read; later it holds the header value or the count
	 * after a register or remove. recognize refuses to run below 1.
	 */
	public int templateCount = -1;
	
	/**
	 * Strokes of the latest recognize or register call, after scaling; registerGesture stores this
	 * array as the new template's points.
	 */
	private PointF[][] lastPoints = null;

	public boolean openEngine(String filePath) {

		if (filePath == null || filePath.compareTo("") == 0) {
			return false;
		}

		// The file name is appended with no separator, so a directory path needs its trailing
		// slash.
		dataFilePath = filePath + "TCCUI.txt";

		templates = new ArrayList<GestureTemplate>();

		// The buffer takes two bytes per entry, x then y. Stroke separators and the terminator
		// also take entries, at most one separator per point plus the terminator, so it holds two
		// entries per point.
		pointBuffer = new byte[maxPointCount * 2 * 2];

		boolean ret = true;
		try {
			engine = new SPenGestureEngineJni();

			// A false result or any exception from the native side makes openEngine return false
			// before any templates are read.
			ret = engine.jni_TCC_OpenSPenGestureEngine(filePath);
			
			if (ret == false) {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		loadTemplateFile(dataFilePath);

		return true;
	}
	
	public boolean closeEngine() {

		return engine.jni_TCC_CloseSPenGestureEngine();
	}

	public ArrayList<SPenGestureInfo> recognize(PointF[][] inputPoints) {
		// Scaling happens in place before any check, so the caller's points are rewritten even
		// when null is returned.
		scalePoints(inputPoints);
		
		if (templateCount < 1) {
			return null;
		}

		lastPoints = inputPoints;

		int totalPoints = 0;
		for (int i = 0; i < inputPoints.length; ++i)
			totalPoints += inputPoints[i].length;

		// Only totals from minPointCount + 1 to maxPointCount - 1 go on; with the defaults that is
		// 11 to 1023 points.
		if (totalPoints >= maxPointCount || totalPoints <= minPointCount)
			return null;
		
		pointCount = 0;

		// convert PointF to byte.
		for (int i = 0; i < inputPoints.length; ++i) {
			for (int j = 0; j < inputPoints[i].length; ++j) {
				// Adding 0.5 rounds the scaled coordinate; the byte cast keeps its low eight bits,
				// so 180 is stored as bit pattern 0xB4 (-76 as a signed byte).
				pointBuffer[pointCount * 2] = (byte) (inputPoints[i][j].x + 0.5f);
				pointBuffer[pointCount * 2 + 1] = (byte) (inputPoints[i][j].y + 0.5f);
				pointCount++;
			}
			// Each stroke ends with the entry (-1, 0) and the input ends with (-1, -1);
			// pointCount, which goes to the native call, counts these entries too.
			pointBuffer[pointCount * 2] = (byte) -1;
			pointBuffer[pointCount * 2 + 1] = (byte) 0;
			pointCount++;
		}
		pointBuffer[pointCount * 2] = (byte) -1;
		pointBuffer[pointCount * 2 + 1] = (byte) -1;
		pointCount++;

		// The native call fills up to ten (id, distance) pairs; an id equal to
		// SPEN_GESTURE_INVALID marks an unused slot.
		int[] result = new int[20];
		engine.jni_TCC_RecognizeSPenGesture(pointBuffer, pointCount, result);
		int resultCount = 0;
		int[] resultIndex = new int[20];
		for (int i = 0; i < 10; ++i) {
			if ( result[i * 2] == SPEN_GESTURE_INVALID ) {
				continue;
			}
			resultCount++;
			int id = result[i * 2];
			resultIndex[i * 2] = findIndexById(id);
			// Distance maps to a 0 to 100 score: a distance of 5000 gives (20000 - 5000) * 100 /
			// 20000 = 75, and 0 gives 100.
			resultIndex[i * 2 + 1] = (20000 - result[i * 2 + 1]) * 100 / 20000;
		}

		if (resultCount == 0) {
			return null;
		}

		ArrayList<SPenGestureInfo> gestures = new ArrayList<SPenGestureInfo>();

		for (int i = 0; i < resultCount; ++i) {
			SPenGestureInfo g = new SPenGestureInfo();
			g.mIndex = resultIndex[i * 2];
			g.mScore = resultIndex[i * 2 + 1];
			g.mName = getGestureName(g.mIndex);
			// findIndexById gives -1 when the id is not in the file; getGestureName and
			// getGesturePoints then return null, and so does the preview.
			g.mImage = createPreviewBitmap(getGesturePoints(g.mIndex));
			gestures.add(g);
		}

		return gestures;
	}

	public Bitmap createPreviewBitmap(PointF[][] points) {
		if (points == null)
			return null;

		// Strokes are drawn in the 220-pixel space that scalePoints targets, with a dot of radius
		// 6 on the first point of the first stroke, then the image is shrunk to 100 by 100 with
		// filtering.
		Bitmap map = Bitmap.createBitmap(imageSize, imageSize,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(map);

		canvas.drawColor(Color.WHITE);

		Paint paint = new Paint();
		paint.setColor(0xFF68E23A);
		paint.setStrokeWidth(4.0f);

		canvas.drawCircle(points[0][0].x, points[0][0].y, 6, paint);

		for (int i = 0; i < points.length; ++i) {
			for (int j = 1; j < points[i].length; ++j) {
				canvas.drawLine(points[i][j - 1].x, points[i][j - 1].y,
						points[i][j].x, points[i][j].y, paint);
			}
		}

		canvas.drawBitmap(map, 0, 0, null);

		return Bitmap.createScaledBitmap(map, 100, 100, true);
	}

	public boolean registerGesture(String name, PointF[][] gesturePoints) {
		if ( name == null || name.compareTo("") == 0 ) {
			return false;
		}
		if (gesturePoints == null || gesturePoints.length > maxStrokeCount) {
			return false;
		}
		
		scalePoints(gesturePoints);
		
		lastPoints = gesturePoints;
		
		int totalPoints = 0;
		for (int i = 0; i < gesturePoints.length; ++i) {
			// A stroke that loadTemplateFile would not read back is refused.
			if (gesturePoints[i].length >= maxPointsPerStroke) {
				return false;
			}
			totalPoints += gesturePoints[i].length;
		}

		if (totalPoints >= maxPointCount || totalPoints <= minPointCount) {
			return false;
		}
		
		pointCount = 0;

		// convert PointF to byte.
		for (int i = 0; i < gesturePoints.length; ++i) {
			for (int j = 0; j < gesturePoints[i].length; ++j) {
				pointBuffer[pointCount * 2] = (byte) (gesturePoints[i][j].x + 0.5f);
				pointBuffer[pointCount * 2 + 1] = (byte) (gesturePoints[i][j].y + 0.5f);
				pointCount++;
			}
			pointBuffer[pointCount * 2] = (byte) -1;
			pointBuffer[pointCount * 2 + 1] = (byte) 0;
			pointCount++;
		}
		pointBuffer[pointCount * 2] = (byte) -1;
		pointBuffer[pointCount * 2 + 1] = (byte) -1;
		pointCount++;

		// The native engine returns the new gesture's id, or SPEN_GESTURE_INVALID when it refuses
		// it; nothing is saved in that case.
		int ret = engine.jni_TCC_RegisterSPenGesture(pointBuffer, pointCount);
		
		if (ret == SPEN_GESTURE_INVALID) {
			return false;
		}

		GestureTemplate t = new GestureTemplate();
		t.name = name;
		t.id = ret;
		t.points = lastPoints;

		// Reloading first replaces the in-memory list with the file's contents, so the rewrite
		// below keeps every template already on disk plus the new one.
		loadTemplateFile(dataFilePath);
		
		templates.add(t);
		templateCount = templates.size();
		
		saveTemplateFile(dataFilePath);

		return true;
	}

	public int getGestureId(int index) {
		// Each lookup rereads the file, so the answer matches disk even if it changed since the
		// last call.
		loadTemplateFile(dataFilePath);
		if (templateCount < 1 || templateCount <= index || index < 0) {
			return SPEN_GESTURE_INVALID;
		}

		return templates.get(index).id;
	}

	public String getGestureName(int index) {
		loadTemplateFile(dataFilePath);
		if (templateCount < 1 || templateCount <= index || index < 0) {
			return null;
		}

		return templates.get(index).name;
	}

	public PointF[][] getGesturePoints(int index) {
		loadTemplateFile(dataFilePath);
		if (templateCount < 1 || templateCount <= index || index < 0) {
			return null;
		}

		return templates.get(index).points;
	}
	
	public PointF[][] normalizePoints(PointF[][] gesturePoints) {
		// Returns the same array it was given, already rewritten in place.
		scalePoints(gesturePoints);
		return	gesturePoints;
	}

	public int getGestureCount() {
		loadTemplateFile(dataFilePath);
		
		return templates.size();
	}

	public ArrayList<SPenGestureInfo> getAllGestures() {
		loadTemplateFile(dataFilePath);
		ArrayList<SPenGestureInfo> allgestures = new ArrayList<SPenGestureInfo>();
		for (int i = 0; i < templates.size(); ++i) {
			SPenGestureInfo g = new SPenGestureInfo();
			g.mIndex = i;
			// A score of -1 marks entries taken from the template list rather than from
			// recognition.
			g.mScore = -1;
			g.mName = getGestureName(g.mIndex);
			g.mImage = createPreviewBitmap(getGesturePoints(g.mIndex));
			allgestures.add(g);
		}

		return allgestures;
	}

	private int findIndexById(int id) {
		loadTemplateFile(dataFilePath);
		for (int i = 0; i < templates.size(); ++i) {
			if (templates.get(i).id == id) {
				return i;
			}
		}

		// -1 when no template in the file has this id.
		return -1;
	}

	/**
	 * Writes templateCount on the first line, then for each template its name, id and stroke
	 * count, then each stroke's point count followed by one x line and one y line per point, all
	 * ending in CRLF; this is the layout loadTemplateFile reads. Coordinates are truncated to
	 * integers.
	 */
	private void saveTemplateFile(String filePath) {
		
		File file = new File(filePath);
		if(file.exists()) {
			// If an existing file can't be deleted, nothing is written and the old file stays.
			if( !file.delete() ) {
				return;
			}
		}		
	
		FileOutputStream ios = null;
		try {
			File outFile = new File(filePath);
			ios = new FileOutputStream(outFile);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(ios));

			String str = Integer.toString(templateCount) + "\r\n";

			bw.write(str.toCharArray(), 0, str.length());
			
			for (int i = 0; i < templateCount; ++i) {

				str = templates.get(i).name + "\r\n" + templates.get(i).id
						+ "\r\n" + templates.get(i).points.length + "\r\n";

				bw.write(str.toCharArray(), 0, str.length());

				for (int j = 0; j < templates.get(i).points.length; ++j) {

					str = templates.get(i).points[j].length + "\r\n";
					bw.write(str.toCharArray(), 0, str.length());

					for (int k = 0; k < templates.get(i).points[j].length; ++k) {
						str = (int) templates.get(i).points[j][k].x + "\r\n"
								+ (int) templates.get(i).points[j][k].y + "\r\n";
						bw.write(str.toCharArray(), 0, str.length());
					}
				}
			}

			bw.close();
			ios.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if ( ios != null ) {
					ios.close();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears the list, then reads the layout saveTemplateFile writes. A missing file or a
	 * malformed number is caught and logged, keeping the templates read before it; an empty file
	 * leaves templateCount as it was.
	 */
	private void loadTemplateFile(String filePath) {
		FileInputStream ios = null;
		templates.clear();
		try
		{
			ios = new FileInputStream(filePath);
			BufferedReader reader = new BufferedReader(new InputStreamReader(ios));

			String line = reader.readLine();
			if ( line == null ) {
				reader.close();
				ios.close();
				return;
			}
			
			// templateCount takes the header value, while the list gets only the templates read
			// before any stop below.
			templateCount = Integer.parseInt(line);

			for ( int i = 0; i < templateCount; ++i )  {
				GestureTemplate t = new GestureTemplate();

				line = reader.readLine();
				if ( line == null ) {
					break;
				}
				t.name = line;

				line = reader.readLine();
				if ( line == null ) {
					break;
				}
				t.id = Integer.parseInt(line);

				line = reader.readLine();
				int count = Integer.parseInt(line);
				// A template with more strokes than maxStrokeCount ends reading, so it and any
				// later ones are dropped.
				if ( count > maxStrokeCount ) {
					break;
				}

				t.points = new PointF[count][];
				for (int j = 0; j < count; ++j) {
					line = reader.readLine();
					int pcount = Integer.parseInt(line);
					if ( pcount >= maxPointsPerStroke ) {
						break;
					}

					t.points[j] = new PointF[pcount];
					for (int k = 0; k < pcount; ++k) {
						t.points[j][k] = new PointF();

						line = reader.readLine();
						t.points[j][k].x = Integer.parseInt(line);
						line = reader.readLine();
						t.points[j][k].y = Integer.parseInt(line);
					}
				}
				templates.add(t);
			}
			reader.close();
			ios.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if ( ios != null ) {
					ios.close();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fits the bounding box so its longer side spans scaleSize (140) and centers it around 110 on
	 * both axes, inside 40 to 180. For x in 0..70 and y in 0..140, y is longer, scale is 1,
	 * xAdjust 35 and yAdjust 70, so x maps to 75..145 and y to 40..180.
	 */
	private void scalePoints(PointF[][] p) {
		if (p == null) {
			return;
		}
		
		int xMin = 10000;
		int xMax = -1;
		int yMin = 10000;
		int yMax = -1;
		int scaleSize = 140;
		int offSet = 40;

		for (int i = 0; i < p.length; ++i) {
			for (int j = 0; j < p[i].length; ++j) {
				if (p[i][j].x > xMax) {
					xMax = (int) p[i][j].x;
				}
				if (p[i][j].x < xMin) {
					xMin = (int) p[i][j].x;
				}
				if (p[i][j].y > yMax) {
					yMax = (int) p[i][j].y;
				}
				if (p[i][j].y < yMin) {
					yMin = (int) p[i][j].y;
				}
			}
		}

		boolean xScaleCheck = false;
		// On a tie the y extent sets the scale.
		if (xMax - xMin > yMax - yMin) {
			xScaleCheck = true;
		} else {
			xScaleCheck = false;
		}
		float scale = 0.0f;

		if (xScaleCheck) {
			scale = (float) scaleSize / (xMax - xMin);
		} else {
			scale = (float) scaleSize / (yMax - yMin);
		}

		int xAdjust = (int) ((xMax - xMin) * scale / 2.0);
		int yAdjust = (int) ((yMax - yMin) * scale / 2.0);
		for (int i = 0; i < p.length; ++i) {
			for (int j = 0; j < p[i].length; ++j) {
				p[i][j].x = (int) ((p[i][j].x - xMin) * scale) + offSet
						+ (70 - xAdjust);
				p[i][j].y = (int) ((p[i][j].y - yMin) * scale) + offSet
						+ (70 - yAdjust);
			}
		}
	}

	public boolean removeGesture(int index) {
		
		// The bounds check uses the in-memory count; getGestureId then rereads the file before the
		// id is looked up.
		if( templateCount < 1 || templateCount <= index || index < 0 ) {
			return false;
		}
		
		int id = getGestureId(index);
		int i = 0;
		for(  ; i < templateCount; ++i ) {
			if( templates.get(i).id == id ) {
				templates.remove(i);
				break;
			}
		}
		// No template has that id: true is returned and neither the file nor the native engine is
		// touched.
		if( i == templateCount ) {
			return true;
		}
		
		templateCount--;
		saveTemplateFile(dataFilePath);
		// The file is rewritten before the native engine drops the id.
		engine.jni_TCC_DeleteSPenGesture(id);

		return true;
	}

	public boolean removeAllGestures() {
		if( templateCount < 1 )
			return false;
		
		// Each template's id is deleted from the native engine before the list is cleared and the
		// file is rewritten with a count of 0.
		for( int i = 0; i < templateCount; ++i ) {
			engine.jni_TCC_DeleteSPenGesture( templates.get(i).id );
		}
		
		templates.clear();
		templateCount = 0;
		
		saveTemplateFile(dataFilePath);

		return true;
	}
	
	public boolean loadUserData(String filePath) {
		if( filePath == null || filePath.compareTo("") == 0 )
			return false;
		
		// The path goes to the native engine unchanged; the template file is not reread.
		return engine.jni_TCC_LoadUserSPenGestureData(filePath);
	}
	
	public boolean loadDefaultData() {		
		return engine.jni_TCC_LoadDefaultSPenGestureData();
	}
	
	public boolean saveUserData(String filePath) {
		if( filePath == null || filePath.compareTo("") == 0 )
			return false;
		
		return engine.jni_TCC_SaveUserSPenGestureData(filePath);
	}
}
