/*
 * Drives Swing from a test thread. onEdt runs code on the event thread and waits for it. run
 * starts an action there without waiting, and a second thread finds each modal dialog the action
 * opens and applies the matching answer in order, so a test can step through a chain of dialogs.
 * The finders search a component tree depth first. click, type, choose and message build on them
 * to act on buttons, text fields, file choosers and option panes.
 */
package quanorio.hardware.arch.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs Swing code on the event thread and answers the modal dialogs that it opens,
 * one after the other, from a second thread, as a user would.
 */
final class Dialogs {

    static void onEdt(Runnable code) throws Exception {
        SwingUtilities.invokeAndWait(code);
    }

    /**
     * Starts the action on the event thread and hands each dialog that it opens to the next answer;
     * returns once the action has ended.
     */
    @SafeVarargs
    static void run(Runnable action, Consumer<JDialog>... answers) throws Exception {
        // An exception in the answering thread would not fail the test by itself, so it is kept
        // here and thrown again on the test thread once the answerer has ended.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread answerer = new Thread(() -> {
            try {
                for (Consumer<JDialog> answer : answers) {
                    JDialog dialog = waitForDialog();
                    SwingUtilities.invokeAndWait(() -> answer.accept(dialog));
                    // Waiting until the dialog has closed keeps the next waitForDialog from
                    // handing this same dialog to the next answer.
                    while (dialog.isShowing()) {
                        Thread.sleep(10);
                    }
                }
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        answerer.start();
        SwingUtilities.invokeLater(action);
        answerer.join();
        // The empty task runs only after the queued action has returned. So run ends after the
        // action, even when the action opened no dialog or went on after its last dialog closed.
        SwingUtilities.invokeAndWait(() -> { });
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    private static JDialog waitForDialog() throws InterruptedException {
        // Polls every 10 ms, 1000 times, so an action has about ten seconds to open its dialog.
        for (int i = 0; i < 1000; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("No dialog opened");
    }

    /**
     * Depth first: a match is listed before the components it holds, and its children are searched
     * as well.
     */
    static <T> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(findAll((Container) c, type));
            }
        }
        return found;
    }

    /**
     * With no match, get(0) on the empty list throws IndexOutOfBoundsException.
     */
    static <T> T find(Container container, Class<T> type) {
        return findAll(container, type).get(0);
    }

    /**
     * Clicks the first button, in findAll's order, whose text equals the given text exactly.
     * doClick runs the button's listeners before it returns.
     */
    static void click(Container container, String text) {
        for (AbstractButton button : findAll(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                button.doClick();
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    static JMenuItem menuItem(JFrame frame, String text) {
        // A menu's items sit in its popup menu, not among its children. So the bar's tree yields
        // the menus, and getMenuComponents gives their items.
        for (JMenu menu : findAll(frame.getJMenuBar(), JMenu.class)) {
            for (Component item : menu.getMenuComponents()) {
                if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
                    return (JMenuItem) item;
                }
            }
        }
        throw new AssertionError("No menu item " + text);
    }

    /**
     * Answers an input dialog with the text, then OK.
     */
    static void type(JDialog dialog, String text) {
        find(dialog, JTextField.class).setText(text);
        click(dialog, "OK");
    }

    /**
     * Title and message of an option pane's dialog.
     */
    static String message(JDialog dialog) {
        return dialog.getTitle() + " " + find(dialog, JOptionPane.class).getMessage();
    }

    /**
     * Chooses the files in a file chooser's dialog.
     */
    static void choose(JDialog dialog, File... files) {
        JFileChooser chooser = find(dialog, JFileChooser.class);
        // A chooser in single-selection mode takes only the first file.
        if (chooser.isMultiSelectionEnabled()) {
            chooser.setSelectedFiles(files);
        } else {
            chooser.setSelectedFile(files[0]);
        }
        // approveSelection closes the chooser's dialog, as its approve button would.
        chooser.approveSelection();
    }
}
