/*
 * Test base that points user.home at a new temporary folder, writes the program's preference files
 * there, starts the JavaFX toolkit and the program's own start code, and then drives the main
 * window from the JUnit thread. Every read or change of the scene goes through fx, run or waitFor.
 * These hand the work to the FX thread and block until it is done. The helpers keep static state
 * (home, port, stage), so prepare comes before start, and start comes before any helper that uses
 * stage.
 */
package app.mainwindow;

import static org.junit.jupiter.api.Assertions.fail;

import java.net.ServerSocket;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import app.core.MainJavaFXApp;
import app.core.common.MessageDialog;
import app.core.logging.AppLog;
import javafx.application.Platform;
import javafx.event.EventType;
import javafx.scene.*;
import javafx.scene.control.*;
import javafx.scene.input.*;
import javafx.scene.layout.BorderPane;
import javafx.stage.*;

/**
 * Starts the program as MainJavaFXApp does, in a home of its own, and drives it on the FX thread.
 */
public abstract class FxTest {
	protected static Path home;
	protected static int port;
	protected static MainStage stage;

	/**
	 * Binding a ServerSocket to port 0 lets the system pick a free port, which is closed again and
	 * written as port= after the given lines; prepare("devTools=true") writes devTools=true, a
	 * line break and then port=N.
	 */
	protected static void prepare(String... prefs) throws Exception {
		home = Files.createTempDirectory("deckpanel");
		System.setProperty("user.home", home.toString());
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		write("profile/preferences.properties", String.join("\n", prefs) + "\nport=" + port);
	}

	/**
	 * Platform.startup throws if the toolkit is already running, so start can succeed only once
	 * per JVM.
	 */
	protected static void start() throws Exception {
		if (home == null) prepare();
		Platform.startup(() -> {});
		launch();
	}

	protected static void launch() throws Exception {
		// MainJavaFXApp.start runs on the FX thread, and stage is read only after run has
		// returned, once that start has finished.
		run(() -> new MainJavaFXApp().start(new Stage()));
		stage = MainStage.instance;
	}

	protected static Path write(String file, String text) throws Exception {
		// Files live under DeckPanel inside the temporary home, which is also where read looks.
		Path path = home.resolve("DeckPanel/" + file);
		Files.createDirectories(path.getParent());
		return Files.writeString(path, text);
	}

	protected static String read(String file) throws Exception {
		return Files.readString(home.resolve("DeckPanel/" + file));
	}

	/**
	 * Blocks the caller for up to 30 seconds. A failure inside the task comes back as
	 * ExecutionException, and a slow task ends in TimeoutException. Calling this from the FX
	 * thread itself would leave it waiting on its own queue until the timeout.
	 */
	protected static <T> T fx(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<>(task);
		Platform.runLater(future);
		return future.get(30, TimeUnit.SECONDS);
	}

	protected static void run(Runnable task) throws Exception {
		fx(Executors.callable(task));
	}

	protected static void waitFor(String what, BooleanSupplier condition) throws Exception {
		// Polls up to 150 times, 100 ms apart, which is about 15 seconds plus each round trip to
		// the FX thread where the condition is evaluated.
		for (int i = 0; i < 150; i++) {
			if (fx(condition::getAsBoolean)) return;
			Thread.sleep(100);
		}
		fail("timed out waiting for " + what);
	}

	protected static MouseEvent mouse(EventType<MouseEvent> type, double x, double y, int clicks, Node picked) {
		// Scene and screen coordinates are the same, no modifier key is held and the primary
		// button is down; a non-null picked becomes the node of the pick result.
		return new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, clicks, false, false, false, false, true, false, false, false, false, true,
				picked == null ? null : new PickResult(picked, 0, 0));
	}

	protected static boolean logged(String text) {
		return AppLog.getInstance().getLines().stream().anyMatch(l -> l.contains(text));
	}

	protected static <T> List<T> nodes(Node root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Walks depth first, the root before its children; a ScrollPane is followed through
		// getContent instead of its children.
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ScrollPane) found.addAll(nodes(((ScrollPane) root).getContent(), type));
		else if (root instanceof Parent) ((Parent) root).getChildrenUnmodifiable().forEach(child -> found.addAll(nodes(child, type)));
		return found;
	}

	protected static List<String> texts(Node root) {
		return nodes(root, Labeled.class).stream().map(Labeled::getText).toList();
	}

	protected static Button button(Node root, String text) {
		// Needs an exact text match and throws NoSuchElementException when no button has that
		// text.
		return nodes(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	protected static <T extends Window> List<T> windows(Class<T> type) {
		return Window.getWindows().stream().filter(w -> type.isInstance(w) && w.isShowing()).map(type::cast).toList();
	}

	protected static Node root(Class<? extends Window> type) {
		return windows(type).get(0).getScene().getRoot();
	}

	protected static boolean dialog(String start) {
		// Takes the first Labeled text of each shown dialog as its message.
		return windows(MessageDialog.class).stream().anyMatch(d -> texts(d.getScene().getRoot()).get(0).startsWith(start));
	}

	protected static Node find(String styleClass) {
		// The argument is a CSS selector with its dot, such as .minButton.
		return stage.getScene().getRoot().lookup(styleClass);
	}

	protected static TabPane tabs() {
		return nodes(stage.getScene().getRoot(), TabPane.class).get(0);
	}

	protected static BorderPane content(int index) {
		// Gives null when the tab's content is not loaded, as after switching away from that tab.
		return (BorderPane) tabs().getTabs().get(index).getContent();
	}

	protected static BorderPane tab(int index) throws Exception {
		run(() -> tabs().getSelectionModel().select(index));
		return content(index);
	}

	/** Fires the title-bar button of that style class, then the item of that text in its menu. */
	protected static void menu(String button, String text) throws Exception {
		run(() -> ((Button) find(button)).fire());
		// The menu appears only after fire has returned, so the item is polled for before it is
		// fired.
		waitFor(text, () -> item(text) != null);
		run(() -> item(text).fire());
	}

	private static MenuItem item(String text) {
		for (ContextMenu menu : windows(ContextMenu.class)) {
			List<MenuItem> items = new ArrayList<>(menu.getItems());
			for (int i = 0; i < items.size(); i++) {
				// Submenu items are appended to the list being walked, and the loop bound rereads
				// its size, so they are visited as well: for A followed by a submenu holding B and
				// C, the order is A, the submenu, B, C.
				if (items.get(i) instanceof Menu) items.addAll(((Menu) items.get(i)).getItems());
				if (text.equals(items.get(i).getText())) return items.get(i);
			}
		}
		return null;
	}
}
