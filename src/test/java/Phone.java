import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Test helper: runs MobileDiary in MicroEmulator's headless host and works its screens on the
 * host's event thread, as the phone's keys and menu do.
 */
final class Phone {
    private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";
    /** the URLs the MIDlet asked the phone to open */
    static final java.util.List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    static {
        System.setProperty("java.awt.headless", "true");
        Message.addListener((level, title, text, e) -> {
            if (text != null && text.startsWith(REQUEST)) {
                requests.add(text.substring(REQUEST.length()));
            }
        });
        final PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (out) {
                    out.write(b);
                }
            }
        }, true));
    }

    /** A new phone with empty record stores: the host starts MobileDiary. */
    static void boot() {
        requests.clear();
        synchronized (out) {
            out.reset();
        }
        Headless.main(new String[] {"--appclassloader", "system", "MobileDiary"});
    }

    /** boot(), then waits past the splash. */
    static Displayable start() {
        boot();
        return afterSplash();
    }

    /** The host starts MobileDiary again on the same phone, its record stores kept. */
    static Displayable restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return afterSplash();
    }

    private static Displayable afterSplash() {
        return until(() -> {
            Displayable d = current();
            return d instanceof SplashCanvas || d == null ? null : d;
        });
    }

    static Display display() {
        return Display.getDisplay(MobileDiary.returnInstance());
    }

    /** Runs r on the host's event thread after what is queued there; rethrows what it throws. */
    static void onEventThread(final Runnable r) {
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] thrown = new Throwable[1];
        display().callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                thrown[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("event thread busy");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (thrown[0] instanceof RuntimeException) {
            throw (RuntimeException) thrown[0];
        } else if (thrown[0] != null) {
            throw new AssertionError(thrown[0]);
        }
    }

    /** The current screen, once the screen changes already queued have been made. */
    static Displayable current() {
        onEventThread(() -> { });
        return display().getCurrent();
    }

    /** Waits up to 10 s for a value that is not null. */
    static <T> T until(Supplier<T> value) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out; current screen: " + display().getCurrent());
    }

    /** Waits for a screen of the given kind to be current. */
    static <T> T screen(final Class<T> type) {
        return until(() -> type.isInstance(current()) ? type.cast(current()) : null);
    }

    static Alert alert() {
        return screen(Alert.class);
    }

    /** Presses the menu command with this label on the current screen. */
    static void press(String label) {
        press(current(), label);
    }

    /** Presses the menu command with this label on the screen. */
    static void press(final Displayable d, String label) {
        for (Object c : (java.util.Vector) call(d, "getCommands")) {
            final Command command = (Command) c;
            if (command.getLabel().equals(label)) {
                onEventThread(() -> ((CommandListener) call(d, "getCommandListener")).commandAction(command, d));
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + d);
    }

    /** Selects an element of the current List, as Fire on it does. */
    static void select(final int index) {
        final List list = screen(List.class);
        onEventThread(() -> {
            list.setSelectedIndex(index, true);
            ((CommandListener) call(list, "getCommandListener")).commandAction(List.SELECT_COMMAND, list);
        });
    }

    /** Presses the key of a game action (Canvas.UP, FIRE, ...) on the current canvas. */
    static void key(final int gameAction) {
        final Canvas canvas = screen(Canvas.class);
        onEventThread(() -> call(canvas, "keyPressed", canvas.getKeyCode(gameAction)));
    }

    /** The item with this label on the current form. */
    static <T extends Item> T item(Class<T> type, String label) {
        return item(screen(Form.class), type, label);
    }

    /** The item with this label on the form. */
    static <T extends Item> T item(Form form, Class<T> type, String label) {
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                return type.cast(form.get(i));
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** The strings the canvas draws when it is painted. */
    static java.util.List<String> paintedText(final Canvas canvas) {
        final java.util.List<String> texts = new ArrayList<String>();
        final Graphics g = Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics();
        onEventThread(() -> call(canvas, "paint", new Graphics() {
            public void drawString(String s, int x, int y, int anchor) {
                texts.add(s);
                g.drawString(s, x, y, anchor);
            }

            public void drawImage(Image image, int x, int y, int anchor) {
                g.drawImage(image, x, y, anchor);
            }

            public void setColor(int rgb) {
                g.setColor(rgb);
            }

            public void setFont(Font font) {
                g.setFont(font);
            }

            public Font getFont() {
                return g.getFont();
            }

            public void fillRect(int x, int y, int w, int h) {
                g.fillRect(x, y, w, h);
            }

            public void drawRect(int x, int y, int w, int h) {
                g.drawRect(x, y, w, h);
            }
        }));
        return texts;
    }

    /** What the phone has written to standard output since it was started. */
    static String output() {
        synchronized (out) {
            return out.toString();
        }
    }

    /** Calls a method or reads a field that the screens keep to themselves. */
    static Object call(Object target, String name, Object... args) {
        try {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    }
                }
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name) && args.length == 0) {
                        f.setAccessible(true);
                        return f.get(target);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e.getCause() != null ? e.getCause() : e);
        }
        throw new AssertionError("no " + name + " in " + target.getClass());
    }
}
