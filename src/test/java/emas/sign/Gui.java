package emas.sign;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows from a test, as a user would.
 */
public final class Gui {

    /** Waits up to 30 seconds for a showing window of the type that holds what the test wants. */
    public static <T extends Window> T showing(Class<T> type, Predicate<T> wanted) throws Exception {
        // 300 tries, 100 ms apart, give the 30 seconds.
        for (int i = 0; i < 300; i++) {
            AtomicReference<T> found = new AtomicReference<T>();
            // The window list and window state are read on the event thread.
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    // When several windows match, the last one in Window.getWindows order is
                    // returned.
                    if (type.isInstance(window) && window.isShowing() && wanted.test(type.cast(window))) {
                        found.set(type.cast(window));
                    }
                }
            });
            if (found.get() != null) {
                return found.get();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    public static <T extends Window> T showing(Class<T> type) throws Exception {
        return showing(type, window -> true);
    }

    /**
     * Searches depth-first in component order and returns the first match, or null if none
     * matches. A container that matches is returned before its children are searched.
     */
    public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> wanted) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && wanted.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T inner = find((Container) component, type, wanted);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }

    /** Clicks later on the event thread, since the click may open a modal dialog. */
    public static void click(Container window, String text) {
        // The text must match a button. If none matches, button is null and the method reference
        // throws NullPointerException here, on the test thread, before anything is queued.
        AbstractButton button = find(window, AbstractButton.class, b -> text.equals(b.getText()));
        SwingUtilities.invokeLater(button::doClick);
    }

    public static void typePassword(String password) throws Exception {
        PasswordDialog dialog = showing(PasswordDialog.class);
        // Waits until the text is set, so it is in place before OK is queued.
        SwingUtilities.invokeAndWait(() -> find(dialog, JPasswordField.class, f -> true).setText(password));
        click(dialog, "OK");
    }

    /** Waits for a message that contains the text and closes it with the button. */
    public static void answer(String text, String button) throws Exception {
        // Any window holding a JOptionPane whose message, as a string, contains the text will do.
        click(showing(Window.class, w -> find(w, JOptionPane.class,
                pane -> String.valueOf(pane.getMessage()).contains(text)) != null), button);
    }

    public static JTable table(Container window) {
        return find(window, JTable.class, t -> true);
    }

    /** Selects the row whose first column holds the text. */
    public static void selectRow(Container window, String firstColumn) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTable table = table(window);
            for (int row = 0; row < table.getRowCount(); row++) {
                // Only String cells equal to the text match. setRowSelectionInterval replaces the
                // selection, so the last matching row stays selected. If no row matches, the
                // selection is left as it was.
                if (firstColumn.equals(table.getValueAt(row, 0))) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        });
    }
}
