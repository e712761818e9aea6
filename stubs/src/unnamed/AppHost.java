/*
 * Stand-in for the ad network's banner host, which is not to be had here. It serves no ad:
 * both bars are 0 px high, hasTopAd and hasBottomAd answer false, and painting, opening and
 * requesting ads do nothing. Only the members that the game calls are here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AppHost {

	public static boolean topPressed = false;
	public static boolean bottomPressed = false;

	public AppHost(MIDlet midlet) {
	}

	public static void configure(int width, int height, int top, int bottom) {
	}

	public static void start() {
	}

	public static void setLayout(int width, int height, int top, int bottom) {
	}

	public static void setBackgroundColor(int color) {
	}

	public static void paintTop(Graphics g) {
	}

	public static void paintBottom(Graphics g) {
	}

	public static int getTopHeight() {
		return 0;
	}

	public static int getBottomHeight() {
		return 0;
	}

	public static boolean hasTopAd() {
		return false;
	}

	public static boolean hasBottomAd() {
		return false;
	}

	public static void setTopPressed(boolean pressed) {
		topPressed = pressed;
	}

	public static void setBottomPressed(boolean pressed) {
		bottomPressed = pressed;
	}

	public static void openTopAd() {
	}

	public static void openBottomAd() {
	}

	public static void requestAds() {
	}
}
