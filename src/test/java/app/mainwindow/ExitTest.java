package app.mainwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;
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
        write("DeckPanel/plugins/sleeper/plugin.properties", "name=Sleeper\nstart=sleep 300");
        MainStage stage = start();
        assertEquals(200, stage.getX());
        assertEquals(120, stage.getY());
        assertEquals(1200, stage.getWidth());
        assertEquals(700, stage.getHeight());
        // no tutorial on a later start: the root holds only the content
        assertEquals(1, ((StackPane) stage.getScene().getRoot()).getChildren().size());

        Optional<ProcessHandle> plugin = ProcessHandle.current().children().filter(p -> p.info().commandLine().orElse("").contains("sleep 300")).findFirst();
        assertTrue(plugin.isPresent() && plugin.get().isAlive());

        AtomicInteger exitStatus = new AtomicInteger(-1);
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {}

            @Override
            public void checkExit(int status) {
                exitStatus.set(status);
                throw new SecurityException("exit caught by the test");
            }
        });
        fx(() -> { stage.setX(300); ((Button) stage.getScene().lookup(".exitButton")).fire(); return null; });
        for (int i = 0; i < 100 && exitStatus.get() < 0; i++) Thread.sleep(100);
        System.setSecurityManager(null);
        assertEquals(0, exitStatus.get());
        assertTrue(read("DeckPanel/profile/preferences.properties").contains("main=300.0,120.0,1200.0,700.0,false"));
        assertTrue(plugin.get().onExit().thenApply(p -> true).get(5, java.util.concurrent.TimeUnit.SECONDS));
        assertFalse(plugin.get().isAlive());
        assertTrue(PluginManager.getInstance().getPlugins().isEmpty());
    }
}
