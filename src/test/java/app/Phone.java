package app;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host with its 240x320 device, as the phone would,
 * and acts on it as a user does: taps and keys go through the emulator's event queue, and what a
 * test reads or paints runs on that queue too (Display.callSerially), between the host's own
 * paints. Each test class runs in a JVM of its own, so each starts the game once.
 */
public final class Phone {

	public static StartMidlet midlet;

	public static synchronized StartMidlet start() {
		if (midlet == null) {
			Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", "memory",
					"--appclassloader", "system", "app.StartMidlet"});
			midlet = (StartMidlet) MIDletBridge.getCurrentMIDlet();
			waitFor(SplashCanvas.class);
		}
		return midlet;
	}

	/**
	 * Starts the game and waits until the splash has handed over to the main menu; from another
	 * screen, goes back to the menu as the game's own Home and Back do.
	 */
	public static MainMenuCanvas menu() {
		start();
		long end = System.currentTimeMillis() + 10000;
		while (current() instanceof SplashCanvas && System.currentTimeMillis() < end) {
			sleep(20);
		}
		if (!(current() instanceof MainMenuCanvas)) {
			serially(() -> {
				((MainMenuCanvas) get(get(midlet, "splash"), "menu")).showMenu();
				return null;
			});
		}
		return (MainMenuCanvas) waitFor(MainMenuCanvas.class);
	}

	public static Displayable current() {
		return midlet.display.getCurrent();
	}

	/** Waits up to ten seconds for a screen of the given type to be current. */
	public static Displayable waitFor(Class<?> type) {
		long end = System.currentTimeMillis() + 10000;
		while (!type.isInstance(current())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("expected " + type.getSimpleName() + " but showing " + current());
			}
			sleep(20);
		}
		return current();
	}

	/** Runs the call on the event thread, between the host's paints and input, and returns its result. */
	public static <T> T serially(Callable<T> call) {
		Object[] result = new Object[2];
		CountDownLatch done = new CountDownLatch(1);
		midlet.display.callSerially(() -> {
			try {
				result[0] = call.call();
			} catch (Throwable e) {
				result[1] = e instanceof InvocationTargetException ? e.getCause() : e;
			}
			done.countDown();
		});
		try {
			long end = System.currentTimeMillis() + 10000;
			while (!done.await(50, TimeUnit.MILLISECONDS)) {
				if (MIDletBridge.getCurrentMIDlet() != midlet) {
					return null; // the game has ended
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the event thread did not answer");
				}
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		if (result[1] instanceof RuntimeException) {
			throw (RuntimeException) result[1];
		}
		if (result[1] instanceof Error) {
			throw (Error) result[1];
		}
		if (result[1] != null) {
			throw new AssertionError(result[1]);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Paints the current screen once, as the host does, and returns what it drew. */
	public static Screen paint() {
		return serially(() -> {
			Screen screen = new Screen();
			call(current(), "paint", screen);
			return screen;
		});
	}

	private static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** A touch at (x, y) on the current screen: press, the repaint it asks for, release. */
	public static void tap(int x, int y) {
		access().pointerPressed(x, y);
		serially(() -> null);
		access().pointerReleased(x, y);
		serially(() -> null);
	}

	/** A touch at (x, fromY) dragged to (x, toY) and let go there. */
	public static void drag(int x, int fromY, int toY) {
		access().pointerPressed(x, fromY);
		access().pointerDragged(x, toY);
		access().pointerReleased(x, toY);
		serially(() -> null);
	}

	private static final java.util.List<String> messages = new java.util.ArrayList<>();

	/** Starts taking down the host's messages, such as the URLs that platformRequest asks for. */
	public static void listen() {
		org.microemu.app.ui.Message.addListener((level, title, text, error) -> {
			synchronized (messages) {
				messages.add(text);
			}
		});
	}

	/** Waits up to five seconds for a host message that holds the text. */
	public static boolean heard(String text) {
		long end = System.currentTimeMillis() + 5000;
		do {
			synchronized (messages) {
				for (String message : messages) {
					if (message.contains(text)) {
						return true;
					}
				}
			}
			sleep(50);
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/** A command chosen on a Form or an Alert. */
	public static void command(javax.microedition.lcdui.Command command, Displayable on) {
		access().commandAction(command, on);
		serially(() -> null);
	}

	public static void key(int keyCode) {
		access().keyPressed(keyCode);
		access().keyReleased(keyCode);
		serially(() -> null);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	public static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	/** Calls a method of the target's own class, whatever its access. */
	public static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method m : type.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
