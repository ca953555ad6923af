package com.samsung.spen.engine.gesture;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for the native S Pen gesture recogniser (the jni_TCC_* library). It reads the point
 * buffer GestureEngine writes (x, y as unsigned bytes; -1,0 ends a stroke; -1,-1 ends the
 * gesture), keeps templates under fresh ids in "TCCEngine.dat" in the folder it is opened on, and
 * recognises by resampling input and template to the same number of points and taking the mean
 * distance, reported as distance * 500 (0 for the same shape, 20000 and more for unrelated).
 * The default data is an empty template set.
 */
public class SPenGestureEngineJni {
	private static final int SAMPLES = 64;
	private static final int DISTANCE_SCALE = 500;

	private static class Template {
		int id;
		byte[] data;
		float[] shape;
	}

	private File dataFile = null;
	private int nextId = 0;
	private final ArrayList<Template> templates = new ArrayList<Template>();

	public boolean jni_TCC_OpenSPenGestureEngine(String filePath) {
		File folder = new File(filePath);
		if (!folder.isDirectory()) {
			return false;
		}
		dataFile = new File(folder, "TCCEngine.dat");
		nextId = 0;
		templates.clear();
		return !dataFile.exists() || read(dataFile);
	}

	public boolean jni_TCC_CloseSPenGestureEngine() {
		boolean open = dataFile != null;
		dataFile = null;
		templates.clear();
		return open;
	}

	public int jni_TCC_RegisterSPenGesture(byte[] buffer, int count) {
		byte[] data = Arrays.copyOf(buffer, count * 2);
		if (dataFile == null || resample(data) == null) {
			return -1;
		}
		add(nextId++, data);
		return write(dataFile) ? nextId - 1 : -1;
	}

	public void jni_TCC_RecognizeSPenGesture(byte[] buffer, int count, int[] result) {
		Arrays.fill(result, -1);
		float[] input = resample(Arrays.copyOf(buffer, count * 2));
		if (input == null) {
			return;
		}
		int[][] found = new int[templates.size()][];
		for (int t = 0; t < found.length; ++t) {
			float sum = 0;
			float[] shape = templates.get(t).shape;
			for (int i = 0; i < SAMPLES; ++i) {
				sum += (float) Math.hypot(input[i * 2] - shape[i * 2], input[i * 2 + 1] - shape[i * 2 + 1]);
			}
			found[t] = new int[] { templates.get(t).id, Math.round(sum / SAMPLES * DISTANCE_SCALE) };
		}
		Arrays.sort(found, new Comparator<int[]>() {
			public int compare(int[] a, int[] b) {
				return a[1] - b[1];
			}
		});
		for (int i = 0; i < found.length && i * 2 < result.length; ++i) {
			result[i * 2] = found[i][0];
			result[i * 2 + 1] = found[i][1];
		}
	}

	public boolean jni_TCC_DeleteSPenGesture(int id) {
		for (int t = 0; t < templates.size(); ++t) {
			if (templates.get(t).id == id) {
				templates.remove(t);
				return write(dataFile);
			}
		}
		return false;
	}

	public boolean jni_TCC_SaveUserSPenGestureData(String filePath) {
		return dataFile != null && write(new File(filePath));
	}

	public boolean jni_TCC_LoadUserSPenGestureData(String filePath) {
		if (dataFile == null || !read(new File(filePath))) {
			return false;
		}
		return write(dataFile);
	}

	public boolean jni_TCC_LoadDefaultSPenGestureData() {
		if (dataFile == null) {
			return false;
		}
		templates.clear();
		return write(dataFile);
	}

	private void add(int id, byte[] data) {
		Template t = new Template();
		t.id = id;
		t.data = data;
		t.shape = resample(data);
		templates.add(t);
	}

	/** The strokes joined in drawing order, as SAMPLES points spaced evenly along the path. */
	private static float[] resample(byte[] data) {
		ArrayList<float[]> points = new ArrayList<float[]>();
		for (int i = 0; i + 1 < data.length; i += 2) {
			if (data[i] == -1 && (data[i + 1] == 0 || data[i + 1] == -1)) {
				if (data[i + 1] == -1) {
					break;
				}
				continue;
			}
			points.add(new float[] { data[i] & 0xFF, data[i + 1] & 0xFF });
		}
		if (points.isEmpty()) {
			return null;
		}
		float length = 0;
		for (int i = 1; i < points.size(); ++i) {
			length += dist(points.get(i - 1), points.get(i));
		}
		float step = length / (SAMPLES - 1);
		float[] out = new float[SAMPLES * 2];
		float[] prev = points.get(0);
		int n = 0;
		float walked = 0;
		out[n++] = prev[0];
		out[n++] = prev[1];
		for (int i = 1; i < points.size() && n < out.length; ++i) {
			float[] cur = points.get(i);
			float d = dist(prev, cur);
			if (step > 0 && walked + d >= step) {
				float f = (step - walked) / d;
				prev = new float[] { prev[0] + f * (cur[0] - prev[0]), prev[1] + f * (cur[1] - prev[1]) };
				out[n++] = prev[0];
				out[n++] = prev[1];
				walked = 0;
				--i;
			} else {
				walked += d;
				prev = cur;
			}
		}
		float[] last = points.get(points.size() - 1);
		while (n < out.length) {
			out[n++] = last[0];
			out[n++] = last[1];
		}
		return out;
	}

	private static float dist(float[] a, float[] b) {
		return (float) Math.hypot(a[0] - b[0], a[1] - b[1]);
	}

	private boolean read(File file) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// Ids stay fresh: a loaded set never lowers the next id.
			nextId = Math.max(nextId, in.readInt());
			int count = in.readInt();
			templates.clear();
			for (int t = 0; t < count; ++t) {
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				add(id, data);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private boolean write(File file) {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeInt(nextId);
			out.writeInt(templates.size());
			for (Template t : templates) {
				out.writeInt(t.id);
				out.writeInt(t.data.length);
				out.write(t.data);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
