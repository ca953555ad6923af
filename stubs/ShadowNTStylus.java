// Stand-in for the engine's native side of NTStylus: native_stylusCallback lives in the Marmalade
// app's native library, which is not rebuilt here. A Robolectric shadow, registered for every run
// by src/test/resources/robolectric.properties; it keeps each event that arrives, in order.
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "NTStylus")
public class ShadowNTStylus {
	/** Each event as "id type action x y". */
	public static final List<String> received = new ArrayList<>();

	@Implementation
	protected static void native_stylusCallback(int id, int type, int action, float x, float y) {
		received.add(id + " " + type + " " + action + " " + x + " " + y);
	}
}
