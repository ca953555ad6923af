// Stand-in for the device's hover-icon service, which shows the S Pen's hover pointer and is
// reached by reflection (hence the exceptions its callers catch). It shows nothing: it keeps the
// icon shown, a standard one (1 to 19) or a custom drawable by the id it gave it, and the custom
// icons, one a slot, so that a run can read them.
package com.samsung.spen.lib.input.core;

import android.graphics.drawable.Drawable;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class HoverIconController {
	private static HoverIconController instance;

	private final Map<Integer, Drawable> customIcons = new HashMap<Integer, Drawable>();
	private final Map<Integer, Integer> slots = new HashMap<Integer, Integer>();
	private int nextCustomId = 20;
	private int hoveringIcon = 1;

	public static synchronized HoverIconController getInstance() {
		if (instance == null)
			instance = new HoverIconController();
		return instance;
	}

	public void setHoveringIcon(int id) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
			InvocationTargetException {
		if (id < 1 || id > 19)
			throw new IllegalArgumentException("No standard hover icon " + id);
		hoveringIcon = id;
	}

	// The drawable takes the slot's place and is shown.
	public int setCustomHoveringIcon(int slot, Drawable drawable) throws ClassNotFoundException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		if (drawable == null)
			throw new IllegalArgumentException("No drawable");
		Integer old = slots.get(slot);
		if (old != null)
			customIcons.remove(old);
		int id = nextCustomId++;
		customIcons.put(id, drawable);
		slots.put(slot, id);
		hoveringIcon = id;
		return id;
	}

	// An id that names no custom icon removes nothing; a removed icon that was shown gives way to icon 1.
	public void removeCustomHoveringIcon(int id) throws ClassNotFoundException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		if (customIcons.remove(id) != null) {
			slots.values().remove(id);
			if (hoveringIcon == id)
				hoveringIcon = 1;
		}
	}

	public int getHoveringIcon() {
		return hoveringIcon;
	}

	public Drawable getCustomHoveringIcon(int id) {
		return customIcons.get(id);
	}
}
