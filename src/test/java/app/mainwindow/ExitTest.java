/*
 * Starts the program with a saved window place and a plugin that runs sleep 300. It then presses
 * exit and checks the exit code, the saved place, the end of the plugin process and the empty
 * plugin list.
 */
package app.mainwindow;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import app.plugins.PluginManager;
import javafx.scene.control.Button;
import javafx.scene.layout.StackPane;

class ExitTest extends FxTest {
	@Test
	@SuppressWarnings("removal")
	void laterStartRestoresThePlaceAndExitSavesItStopsPluginsAndEnds() throws Exception {
		prepare("main=200.0,120.0,1200.0,700.0,false");
		write("plugins/sleeper/plugin.properties", "start=sleep 300");
		start();
		assertEquals(List.of(200.0, 120.0, 1200.0, 700.0), List.of(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight()));
		// no tutorial overlay
		assertEquals(1, ((StackPane) stage.getScene().getRoot()).getChildren().size());
		ProcessHandle plugin = ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("sleep 300")).findFirst().get();

		AtomicInteger status = new AtomicInteger(-1);
		// Allows every permission but turns System.exit into a recorded code and an exception, so
		// the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {}

			@Override
			public void checkExit(int code) {
				status.set(code);
				throw new SecurityException("exit caught by the test");
			}
		});
		run(() -> {
			stage.setX(300);
			((Button) find(".exitButton")).fire();
		});
		// Polls for up to 10 seconds: 100 tries, 100 ms apart.
		for (int i = 0; i < 100 && status.get() < 0; i++) Thread.sleep(100);
		System.setSecurityManager(null);
		assertEquals(0, status.get());
		// X was moved to 300 before exit, so the saved place must show it.
		assertTrue(read("profile/preferences.properties").contains("main=300.0,120.0,1200.0,700.0,false"));
		plugin.onExit().get(5, TimeUnit.SECONDS);
		assertTrue(PluginManager.getInstance().getPlugins().isEmpty());
	}
}
