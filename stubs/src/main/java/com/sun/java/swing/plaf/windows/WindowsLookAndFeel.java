/*
 * Stand-in: only Windows JDKs ship com.sun.java.swing.plaf.windows.WindowsLookAndFeel, which
 * Websigner imports. This plain replacement lets the project build and run elsewhere; it is the
 * Metal look and feel, and it reports itself as supported only on Windows.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Name and ID stay Metal's here, unlike the real class, which reports "Windows".
 */
public class WindowsLookAndFeel extends MetalLookAndFeel {

	@Override
	public boolean isSupportedLookAndFeel() {
		return System.getProperty("os.name").startsWith("Windows");
	}
}
