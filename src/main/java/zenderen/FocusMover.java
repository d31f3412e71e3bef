package zenderen;

/**
 * Runnable that executes its job only when it is the last pending instance
 */
abstract class FocusMover implements Runnable {
	/**
	 * Shared by every subclass instance, counting instances created but not yet run.
	 */
	private static int instanceCount;
	private boolean armed = true;

	public FocusMover() {
		instanceCount++;
	}

	/**
	 * Fuehrt job() nur aus, wenn keine weitere Instanz mehr aussteht
	 */
	@Override
	public void run() {
		// A second run of the same instance neither counts down again nor calls job().
		if(!armed) return;				// nur einmal ausfuehren
		armed = false;					// damit entschaerfen wir ihn

		instanceCount--;
		if(instanceCount == 0) {		// wenn das letzte Mal ist, wirklich arbeiten
			job();
		}
	}

	public abstract void job();
}
