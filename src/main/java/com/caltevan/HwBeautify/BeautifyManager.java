/*
 * Wraps the native handwriting beautify engine. A constructor starts a background thread that
 * initializes the engine, loads ChnTrial.pdb from assets or else from the classpath, and passes
 * the canvas size and display density. Callers turn touch coordinates into an int array of
 * alternating x and y values and pass it to one of the native drawing calls. The returned contour
 * buffer is then converted into an Android Path, which can be drawn into a bitmap. The last
 * successful stroke output is kept in public fields, and the static canvas size is read at engine
 * setup and on each text layout call.
 */
package com.caltevan.HwBeautify;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Vector;

public class BeautifyManager {
	private static String LOG_TAG = "CB::BeautifyManager";
	private static boolean debugLog = true;
	/**
	 * Set only by the Context constructor and read by initEngine on the worker thread, so the
	 * no-argument constructor depends on an earlier instance having set it.
	 */
	private static Context appContext = null;
	
	//用来存储临时生成的点阵结果，用于保存操作和书写结果显示
	public int[] mContourResult = null;
	/**
	 * Together with mContourResult, holds the last successful output of the real-time or
	 * single-character call: the engine's buffer and the int count passed to
	 * getPathFromContourData. A failed call leaves both unchanged.
	 */
	public int mContourNum = 0;

	//内部坐标图大小
	public static int CANVAS_WIDTH = 0;
	/**
	 * Both sizes stay 0 unless they are set before the engine thread reaches cbSetRect, which
	 * reads them once; setBeautifyTextLayout reads them on every call.
	 */
	public static int CANVAS_HEIGHT = 0;
	
	/**
	 * The engine starts on a background thread, so calls made right after construction can reach
	 * the engine before initEngine finishes. Any exception in that thread is logged.
	 */
	public BeautifyManager(Context context) { 
		appContext = context;
		//开启多线程初始化Engine
		Thread threadInitEngine = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// Skips initialization when the engine is already up; the no-argument
					// constructor makes no such check.
					if (BeautifyNative.cbIsEngineinitialized() == false)
						initEngine();
				}catch (Exception e) {
					Log.e(LOG_TAG, "initEngine failed", e);
				}
			}
		});
		threadInitEngine.start();
	}

	/**
	 * Runs initEngine unconditionally, and initEngine reads appContext, so an instance built with
	 * a Context must exist first.
	 */
	public BeautifyManager() {
		//开启多线程初始化Engine
		Thread threadInitEngine = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					initEngine();
				}catch (Exception e) {
					Log.e(LOG_TAG, "initEngine failed", e);
				}
			}
		});
		threadInitEngine.start();
	}

	/*
	 * Beautify引擎初始化函数，在BeautifyManager构造时于后台线程中调用
	 */
	private static void initEngine() {	
		BeautifyNative.cbInitEngine();

		InputStream is = null;
		AssetManager am = appContext.getAssets();
		try {
			is = am.open("ChnTrial.pdb");
			// available() is taken as the full asset size; getByteFromInputStream reads up to that
			// many bytes and closes the stream.
			byte[] pbData = getByteFromInputStream(is, is.available());
			BeautifyNative.cbLoadPDB(pbData.length, pbData);
		} catch (Exception e1) {
			//从assets加载失败时，尝试从classpath资源加载
			if (is == null) {
				
				// The classpath fallback runs only when am.open itself failed and left is null; if
				// the asset opened but reading or cbLoadPDB threw, nothing else is tried.
				URL myUrl=BeautifyManager.class.getResource("/resource/ChnTrial.pdb");
				try {
					if (myUrl != null)
						is = myUrl.openStream();
					else
						is = null;
					if (is != null) {
						byte[] pbData = getByteFromInputStream(is, is.available());
						BeautifyNative.cbLoadPDB(pbData.length, pbData);
					} else
						e1.printStackTrace();
					}catch (IOException e) {
						e.printStackTrace();
					}
		        }
		}
		
		//设置参数
		DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
		// Converts dots per inch to dots per centimeter: a densityDpi of 320 gives 320 / 2.54 =
		// 125.98, which the cast truncates to 125.
		float dpi = dm.densityDpi/2.54f;
		BeautifyNative.cbSetRect(CANVAS_WIDTH,CANVAS_HEIGHT, (int)(dpi));
	}
	
	/*
	 * 设置文本排版信息，参数为单个字符的高度像素和宽度像素
	 */
	public void setBeautifyTextLayout(int charHeight, int charWidth) {
		// Every argument comes from the two sizes or the canvas fields: for charHeight 80 and
		// charWidth 40, the computed values are 40 * 0.125 = 5, 80 * 0.125 = 10 and 80 * 0.3 = 24.
		BeautifyNative.cbSetLayout(charHeight, charWidth, (int) (charWidth * 0.125), charHeight,
				(int) (charHeight * 0.125), (int) (charHeight * 0.3), charWidth, charHeight, charWidth, charHeight, 0,
				0, CANVAS_WIDTH, CANVAS_HEIGHT, 0, 0);
	}
	
	/*
	 * 获取从Vector<Float>类型转换到int数组的x,y坐标
	 */
	public int[] getDataFromPointArray(Vector<Float> pointArray)
	{
		// intValue truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
		int data[] = new int[pointArray.size()];
		Log.v(LOG_TAG, "[getDataFromPointArray] pointNum is="+pointArray.size());
		for (int i = 0; i < pointArray.size(); i += 1) {
			data[i] = pointArray.get(i).intValue();
		}	

		if (debugLog) {
			// Logs whole pairs only, so an odd trailing value is converted but not printed.
			for (int i = 0; i < data.length / 2; i++)
				Log.d(LOG_TAG,
						"data[" + i + "]= [" + data[2 * i] + ", " + data[2 * i + 1] + "]");
		}
		
		return data;
	}
	
	/*
	 * 生成实时书写用的Path
	 */
	public Path createRealTimePathFromPointArray(int data[])
	{
		Path pathResult = new Path();
		Log.v("liangdas", "call in the realtime");
		// Integer division drops an odd trailing value, and unlike createHTHPathFromPointArray
		// there is no early return for zero points.
		int pointNum = data.length/2;
		
		// The capacity passed to the engine equals this buffer's length.
		int[] outData = new int[65536];
	
		//创建实时书写需要的点阵
		ReturnInfo cbReturnInfo = BeautifyNative.cbRealtimeDraw(data, pointNum, outData, 65536);
		int resultValue = -1;
		int contourNum = 65536;
		if(cbReturnInfo != null)
		{
			resultValue = cbReturnInfo.resultValue;
			Log.v(LOG_TAG, "[createHTHPathFromPointArray]resultValue = "+resultValue);
			contourNum = cbReturnInfo.contourNum;
			Log.v(LOG_TAG, "[createHTHPathFromPointArray]contourNum = "+contourNum);
		}
		
		// Only a zero result is converted. Any other result, or a null return, which keeps
		// resultValue at -1, yields an empty Path and leaves the stored contour fields as they
		// were.
		if (resultValue == 0){
			//点阵转换
			pathResult = getPathFromContourData(outData, contourNum);
			
			mContourResult = outData;
			mContourNum = contourNum;
		}	
		
		return pathResult;
	}
	
	/*
	 * 单字美化
	 */
	synchronized public Path createHTHPathFromPointArray(int data[])
	{
		// Synchronized on the instance, unlike the real-time call, and returns early for an empty
		// stroke so the engine never receives zero points.
		Path pathResult = new Path();
		Log.v(LOG_TAG, "call in the createHTHPathFromPointArray");
		int pointNum = data.length/2;
		

		Log.v(LOG_TAG, "[createHandwritePathFromPointArray] pointNum is="+pointNum);
		
		//没有触笔点时不进行单字美化
		if(pointNum == 0)
		{
			return pathResult;
		}
	
		int[] outData = new int[65536];
	
		//进行单字美化
		ReturnInfo cbReturnInfo = BeautifyNative.cbBeautifyStrokes(data, pointNum, outData, 65536);
		int resultValue = -1;
		int contourNum = 65536;
		if(cbReturnInfo != null)
		{
			resultValue = cbReturnInfo.resultValue;
			Log.v(LOG_TAG, "[createHTHPathFromPointArray]resultValue = "+resultValue);
			contourNum = cbReturnInfo.contourNum;
			Log.v(LOG_TAG, "[createHTHPathFromPointArray]contourNum = "+contourNum);
		}		
		
		if (resultValue == 0){
			//点阵转换
			pathResult = getPathFromContourData(outData, contourNum);
			
			mContourResult = outData;
			mContourNum = contourNum;
		}	
		
		return pathResult;
	}
	
	/*
	 * 文本美化(用于无触笔点输入情况)
	 */
	public Path createTTHPathFromUnicodeArray(int[] unicodeArray){
		Path pathResult = new Path();
		
		if(unicodeArray == null)
		{
			return pathResult;
		}
		
		// 65536 * 4 = 262144 ints, the same as the 256 * 1024 capacity passed to cbBeautifyText.
		int[] outData = new int[65536*4];
		
		ReturnInfo cbReturnInfo = BeautifyNative.cbBeautifyText(unicodeArray, unicodeArray.length, 
				1, 56, 
				56, outData, 256 * 1024);
		
		int resultValue = -1;
		int contourNum = 256 * 1024;
		if(cbReturnInfo != null)
		{
			resultValue = cbReturnInfo.resultValue;
			Log.v(LOG_TAG, "[beautifyText]resultValue = "+resultValue);
			contourNum = cbReturnInfo.contourNum;
			Log.v(LOG_TAG, "[beautifyText]contourNum = "+contourNum);
			
			// The character count and offsets are only logged; the Path below does not use them.
			short uniNum = cbReturnInfo.retUnicodeNum;
			Log.v(LOG_TAG, "[beautifyText]retUnicodeNum = "+uniNum);
			
			short offsetX=cbReturnInfo.retOffsetX;
			short offsetY=cbReturnInfo.retOffsetY;
			
			Log.v(LOG_TAG, "[beautifyText]retOffsetX = "+offsetX+", retOffsetY = "+offsetY);
		}

		// Text output is converted but not stored in mContourResult.
		if (resultValue == 0){
			pathResult = getPathFromContourData(outData, contourNum); 
		}
		
		return pathResult;
	}
	
	/*
	 * 从点阵数据获得Path
	 */
	public Path getPathFromContourData(int[] contourData, int contourPointsNum)
	{
		Log.v(LOG_TAG, "Enter into the getPathFromContourData");
		Log.v(LOG_TAG, "[getPathFromContourData] contourPointsNum="+contourPointsNum);
		
		int indexData = 0; //保存list当前的坐标
		boolean moreContours = true;
		// Sized by the int count, which is at least twice the number of points any contour can
		// hold, so set() below stays in bounds.
		Point[] outContourPoints = new Point[contourPointsNum]; //保存单个path的坐标点列表
		Log.v(LOG_TAG, "create contourPoints");
		for (int i = 0; i < outContourPoints.length; i++) {
			outContourPoints[i] = new Point(0, 0);
		}
		Log.v(LOG_TAG, "End the contourPoints");
		Path pathResult = new Path();
		Log.v(LOG_TAG, "create pathResult");
		pathResult.rewind();
		int pointCount = 0;
		Log.v(LOG_TAG, "[getPathFromContourData] Begin to enter the while");
		while (moreContours) {

			// A new BasicBezier is made for each contour, and pointCount restarts at 0, so every
			// contour reuses the Point objects from the start of the array.
			BasicBezier bezier = new BasicBezier();
			pointCount = 0;
			while (true) {
				// Reads x,y pairs until a marker. The pair 65535,0 closes the current contour and
				// adds it, while 65535,65535 or running out of ints ends everything and drops any
				// points not yet closed. For 10,20,30,40,65535,0,65535,65535 with a count of 8,
				// two points form one contour, indexData moves to 6, and the next pass stops at
				// the end pair.
				if (indexData + 1 >= contourPointsNum) {
					moreContours = false;
					break;
				}

				if (contourData[indexData] == 65535
						&& contourData[indexData+1] == 65535) {
					moreContours = false;
					break;
				}

				if (contourData[indexData] == 65535
						&& contourData[indexData+1] == 0) {
					bezier.clearPath();
					bezier.setBezierContour(outContourPoints, pointCount);
					pathResult.addPath(bezier.getPath());
					indexData += 2;
					break;
				}
				outContourPoints[pointCount].set(contourData[indexData], contourData[indexData+1]);
				pointCount++;
				indexData += 2;
			}
		}
		
		return pathResult;
	}
	
	/*
	 * 从String中读取UnicodeArray
	 */
	public int[] readUnicodeArrayFromString(String strWord) {
		// strWord must not be null, since its length is read while logging.
		Log.v(LOG_TAG, "[readUnicodeArrayFromString] str = " + strWord + ", length = " + strWord.length());

		byte[] strByte = null;
		try {
			// A two-byte byte order mark, then little-endian pairs, as unicodeByteArrayToIntArray reads them.
			strByte = ("\uFEFF" + strWord).getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			// On failure strByte stays null, and the conversion below then returns null.
			e.printStackTrace();
		}
		
		return unicodeByteArrayToIntArray(strByte);	
	}
	
		
	public int[] unicodeByteArrayToIntArray(byte[] bytes) {
		Log.v(LOG_TAG, "[unicodeByteArrayToIntArray] begin to call unicodeByteArrayToIntArray");
		if(bytes != null)
		{
			int i = 0, intLen = 0;
			int b0, b1;
			// UTF-16中前两个字节是头，所以在转换中是不存储，wordSize为真实大小
			// An empty string encodes to zero bytes, with no header.
			intLen = Math.max(0, (bytes.length - 2) / 2);
			int[] unicodeIntArray = new int[intLen];
			Log.v(LOG_TAG, "[unicodeByteArrayToIntArray] intLen:" + intLen);
			for (i = 0; i < intLen; i++) {
				// Negative bytes get 256 added to make them unsigned, and the high byte is the
				// second of each pair. For "A" the bytes are FF FE 41 00, so intLen is 1 and the
				// value is 0 * 256 + 0x41 = 0x41.
				b0 = bytes[2 + 2 * i + 1] < 0 ? bytes[2 + 2 * i + 1] + 256 : bytes[2 + 2 * i + 1];
				b1 = bytes[2 + 2 * i] < 0 ? bytes[2 + 2 * i] + 256 : bytes[2 + 2 * i];
				// Each UTF-16 unit becomes one int, so a character outside the Basic Multilingual
				// Plane yields two values.
				unicodeIntArray[i] = b0 * 256 + b1;
			}
			for (i = 0; i < intLen; i += 1) {
				Log.v(LOG_TAG, "[unicodeByteArrayToIntArray] UnicodeIntArray[" + i + "] = " + String.format("0x%x", unicodeIntArray[i]));
			}
	
			return unicodeIntArray;
		}else
		{
			Log.v(LOG_TAG, "[unicodeByteArrayToIntArray] bytes is null");
			return null;
		}
	}

	// 将输入流读取为byte数组返回
	public static byte[] getByteFromInputStream(InputStream is, int size) {
		byte[] strByte = null;
		if (is == null) {
			return null;
		}
		// If the stream ends early, the rest of the array stays zero and its length still equals
		// size.
		strByte = new byte[size];
		int offset = 0;
		try {
			// 循环读取直到填满缓冲区或到达流末尾
			while (offset < size) {
				int read = is.read(strByte, offset, size - offset);
				if (read == -1)
					break;
				offset += read;
			}
		} catch (Exception e) {
			// After a read error, the bytes read so far are returned in a size-length array; the
			// stream is closed either way.
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Log.v(LOG_TAG, "[getByteFromInputStream] byte lenght:" + strByte.length);
		return strByte;
	}
	
	/*
	 * 按Path的边界大小生成Bitmap，并将Path绘制到其中
	 */
	public Bitmap createBmpFromPath(Path sourcePath, Paint printPaint){
		RectF bounds = new RectF();
		sourcePath.computeBounds(bounds, true);
		
		Canvas canvas = new Canvas();
		
		// Widths are truncated, so a path 10.7 wide gives a 10-pixel bitmap; an empty path gives
		// 0, and createBitmap then throws IllegalArgumentException.
		int width = (int) (bounds.width());
		int height = (int) (bounds.height());
		
		Log.v(LOG_TAG, "Width = " + width + ", Heigth = "+height);
		
		Bitmap gradientBmp = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888);  
		canvas.setBitmap(gradientBmp); 
		    
		
		// Shifts the caller's Path in place so its top-left sits at 0,0, and it stays shifted
		// after return.
		sourcePath.offset(-bounds.left, -bounds.top);
		canvas.drawPath(sourcePath, printPaint);
		return gradientBmp;
	}
	
}
