/*
 * Stand-in for the splash screen the application framework can update while
 * it loads its plugins (not served by any registry): it keeps the progress.
 */
package other;

public class SplashScreen {

	private int progress = 0;

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
