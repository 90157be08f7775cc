/**
 * Sends GameCanvas.requestUrl through the MIDlet's platform request off the calling thread, waits
 * 400 ms, then clears pendingRequest even if the request threw.
 */
class UrlLauncher extends Thread {
	private final GameCanvas canvas;

	UrlLauncher(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public void run() {
		if (GameCanvas.pendingRequest != null) {
			try {
				GameCanvas.midlet.platformRequest(GameCanvas.requestUrl);
				Thread.sleep(400L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			GameCanvas.pendingRequest = null;
		}
	}
}
