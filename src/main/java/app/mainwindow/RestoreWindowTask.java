/*
 * The steps run in order: clear the iconified flag, show the window, then raise it above other
 * windows.
 */
package app.mainwindow;

/**
 * Brings the window back from the tray or the task bar.
 */
final class RestoreWindowTask implements Runnable {
	private final MainStage stage;

	RestoreWindowTask(MainStage stage) {
		this.stage = stage;
	}

	@Override
	public void run() {
		stage.setIconified(false);
		stage.show();
		stage.toFront();
	}
}
