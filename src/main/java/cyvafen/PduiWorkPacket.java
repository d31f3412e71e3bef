package cyvafen;

import garvinia.GarviNia;
import garvinia.JGWorkerThread;

import zenderen.Gui;
import zenderen.controls.components.JGSwingCmd;

/**
 * Kapselt automatisch auszuf&uuml;hrende Befehle,
 * die asynchron ablaufen sollen.
 * 
 * <br>
 * Siehe auch JGWorkerThread, JGSwingCmd.
 * 
 */
public abstract class PduiWorkPacket implements Runnable {
	
	/** Eine Instanz, die im <tt>run()</tt> Argumente erhält */
	private Object myArgument = null;

	/** Enthält nach Ausführen das Ergebnis */
	private Object myResult = null;

	/** Die aktuelle Gui */
	private Gui myGui = null;
	
	/** Beschreibt, ob auf Benutzer gewartet wird */
	private boolean myIsLocked = false;
	
	/** Beschreibt, ob Abbruch vorliegt */
	private boolean myIsCanceled = false;
	
	/** Beschreibt, ob das Packet schon ausgeführt wurde */
	private boolean myHasBeenRun = false;
	
	/** Erhält, Arbeitsthread..*/
	private JGWorkerThread myWorker;
	
	
	/**
	 * Wenn gesetzt
	 * @param w			Worker-Thread
	 */
	public void setWorker(JGWorkerThread w) {
		// With a worker, execute and executeNoWait queue the packet there instead of running it in
		// the calling or a new thread.
		myWorker = w;
	}
	
	
	/**
	 * Stellt dem Packet ein Argument zur Verfuegung
	 * @param arg		Argument
	 */
	public void setArgument(Object arg) {
		myArgument = arg;
	}

	
	/**
	 * Wird aus run() aufgerufen, um Argument zu lesen.
	 * @return myArgument
	 */
	protected Object getArgument() {
		return myArgument;
	}

	
	/**
	 * Setzt den Returncode des Packets.
	 * @param obj		myResult = obj;
	 */
	protected void setResult(Object obj) {
		myResult = obj;
	}

	
	/**
	 * Erfragt den Returncode des Packets.
	 * @return myResult
	 */
	public Object getResult() {
		return myResult;
	}

	
	/**
     * Stellt dem Packet die aktuelle Gui zur Verfuegung
     * @param gui
     */
    public void setGui(Gui gui) {
        myGui = gui;
    }
    

    /**
     * Erfragt die Gui, wie sie bei setGui gesetzt wurde
     * @return myGui
     */
    public Gui getGui() {
        return myGui;
    }
    
    
    /**
     * Muss aufgerufen werden, bevor ein Packet
     * aus anderen Threads ausgel&ouml;st wird.
     * <br> Das Packet wird nicht aufgeweckt.
     */
    public synchronized void lock() {
    	// Also clears an earlier cancel, so a relocked packet can run again once unlocked.
    	myIsLocked = true;
    	myIsCanceled = false;
    }

    
	/**
	 * Muss aufgerufen werden, bevor ein Packet
	 * aufgeweckt wird.
	 * <br> Wakeup Packet.
	 */
	public synchronized void unlock() {
		// Clearing the cancel flag means an unlock after cancel makes a not-yet-woken packet
		// runnable again.
		myIsCanceled = false;
		myIsLocked = false;
		notifyAll();
	}
	
	
	/**
	 * Bricht ein Packet ab.
	 * <br> Ein wartendes Packet wird aufgeweckt und
	 * nicht mehr ausgef&uuml;hrt.
	 */
	public synchronized void cancel() {
		myIsCanceled = true;
		myIsLocked = false;
		// Waiters wake and waitForLock returns false, so run is skipped.
		notifyAll();
	}

	
    /**
     * Blockiert den aktuellen Thread solange, bis das Packet
     * freigegeben oder abgebrochen wurde.
     * @return          true <=> ready to run
     */
    public synchronized boolean waitForLock() {
    	// The loop rechecks the flag after each wakeup, which may be spurious.
    	while (myIsLocked) {
    		GarviNia.waitForObject(this);
    	}
    	return !myIsCanceled;
    }
    
    
    /**
     * Kann vor getGoLater() oder execute() aufgerufen
     * werden, um festzustellen ob das Packet
     * &uuml;berhaupt ausgef&uuml;hrt werden kann.
     * <br> True: Packet() ist unlocked und nicht abgebrochen.
     * <br> Anzumerken ist, da&szlig; ein sich in Arbeit befindendes
     * Packet nach wie vor true zur&uuml;ckgibt. F&uuml;r diesen
     * Fall ist die Abfrage je nach L&ouml;sungsansatz zu beobachten.
     * @return			Packet() bereit
     */
    public boolean isReadyToRun() {
    	return !myIsLocked && !myIsCanceled;
    }
    
    
	/**
	 * Startet das Packet im Worker-Thread oder in einem
	 * neuen Thread, ohne auf das Ende zu warten.
	 * <br> F&uuml;hrt die Arbeit aus, sobald das Packet
	 * freigegeben wurde und wenn das Packet nicht
	 * vorher schon ausgef&uuml;hrt wurde.
	 */
	public void executeNoWait() {
		Runnable r = new Runnable() {
			public void run() {
				waitAndExecute();
			}
		};
		if (myWorker != null) {
			myWorker.addPacket(r);
		}
		else {
			// Without a worker each call starts its own thread.
			new Thread(r).start();
		}
	}
	

	/**
	 * Startet ein Packet. Optional wird auf User gewartet.
	 * <br> F&uuml;hrt die Arbeit aus, sobald das Packet
	 * freigegeben wurde und wenn das Packet nicht
	 * vorher schon ausgef&uuml;hrt wurde.
	 * <br> Ohne Worker-Thread wird direkt ausgef&uuml;hrt (wartet wenn n&ouml;tig).
	 */
	public void execute() {
		Runnable r = new Runnable() {
			public void run() {
				waitAndExecute();
			}
		};
		if (myWorker != null) {
			myWorker.addPacket(r);
		}
		else {
			// Runs in the calling thread and blocks while locked; the unlock must then come from
			// another thread.
			r.run();
		}
	}
	
	
	/**
	 * F&uuml;hrt Packet aus, wenn freigegeben
	 */
	private void waitAndExecute() {
		synchronized (this) {
			// The flag is set before waiting, so the packet runs at most once: later calls return
			// at once, and a canceled packet never runs.
			if (myHasBeenRun) {
				return;
			}
			myHasBeenRun = true;
		}
		if (waitForLock()) {
			run();
		}
	}
	
	
	/**
	 * Muss implementiert werden.
	 * F&uuml;hrt die Arbeit aus.
	 */
	public abstract void run();

	
	/**
	 * Erzeugt ein Runnable, das run() per goLater
	 * im Swing-Thread ausf&uuml;hrt.
	 * @return					Runnable
	 */
	public Runnable getGoLater() {
		// Bypasses lock, cancel and the run-once flag; run is called directly on the Swing thread.
		return new Runnable() {
			public void run() {
				new JGSwingCmd() {
					@Override
					public void run() {
						PduiWorkPacket.this.run();
					}
				}.goLater();
			}
		};
	}
	
}
