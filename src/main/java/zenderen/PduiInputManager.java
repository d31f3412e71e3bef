/*
 * Manages keyboard focus and field-to-field navigation for one form whose active control set is
 * driven by a backend server. A focus move, whether from Tab, Enter, Shift or a direct setFocusTo
 * call, runs in a fixed order: changed field content is sent to the backend, after-field and
 * after-row events are fired, and the code blocks for the backend's reply naming the next field.
 * Then before-row and before-field events fire, and only after that does the focus shift. Replies
 * such as a field name, "name@line", "previous" or "_end_" are resolved through unFreeze and
 * findNextControl. Blocking steps run on a worker thread or off the Swing thread, inside event
 * transactions that buffer keystrokes and show a wait cursor. A SyncCache remembers what was
 * already sent for each control and line, so only changes are sent, and it is shifted when
 * screen-record rows are inserted or deleted.
 */
package zenderen;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.NoSuchElementException;

import javax.swing.FocusManager;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.Timer;

import garvinia.Assertion;
import garvinia.JGBoolean;
import garvinia.GarviNia;
import garvinia.JGKeyboardBuffer;
import garvinia.JGWorkerThread;

import zenderen.controls.PduiChart;
import zenderen.controls.PduiCheckBox;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiEditText;
import zenderen.controls.PduiGroup;
import zenderen.controls.PduiMatchedEdit;
import zenderen.controls.PduiMultiLineControl;
import zenderen.controls.PduiTabbedGroup;
import zenderen.controls.components.JGCheckBoxArea;
import zenderen.controls.components.JGHtmlEditor;
import zenderen.controls.components.JGScrollableArea;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.components.JGTextArea;
import zenderen.controls.components.JGTextAreaCell;
import zenderen.events.PduiAfterFieldEvent;
import zenderen.events.PduiBeforeFieldEvent;
import zenderen.events.PduiKey;
import zenderen.misc.Messages;
import zenderen.misc.PduiDataPacket;
import zenderen.misc.PduiFocusPos;
import zenderen.screenrecords.PduiScreenRecord;

import cyvafen.PduiWorkPacket;

/**
 * Replaces Swing's focus manager. The default traversal methods are overridden to do nothing, so
 * all field navigation comes from processKeyEvent and the explicit focus methods below.
 */
public class PduiInputManager extends FocusManager {
	/**
	 * The control this manager treats as focused. setFocusTo assigns it before any events are
	 * fired or the real Swing focus moves, so it can run ahead of the component that actually owns
	 * the focus.
	 */
	private PduiControl myFocusedControl;
	private PduiFrame myForm;
	/**
	 * Parameter of a key event waiting to be sent as "zj" once the focus has really moved. Setting
	 * it to a non-null value resets myLastKey to 0.
	 */
	private String myPendingKeyEvent;
	private boolean myIsEnabled;
	private int myLastKey; // in PENDING mode
	/**
	 * Row count in the array modes. setFocusTo refuses lines at or beyond it. In forward
	 * navigation, reaching this count in MODE_INPUT_ARRAY inserts a new record instead of moving.
	 */
	private int myRowCounter;
	/**
	 * In MODE_INPUT outside screen record mode, a value of 0 or more forces every focus move to
	 * that line. Negative values disable this.
	 */
	private int myInputRow;
	/**
	 * Ids of open event transactions, guarded by the list's own monitor. While the list is
	 * non-empty, keystrokes are buffered and backward navigation is ignored.
	 */
	private ArrayList<String> myOpenTransactions;
	private int myDoubleClickKey;
	private PduiKey myInsertRecordKey, myDeleteRecordKey;
	/**
	 * Upper bound on rows. Non-silent inserts beep and do nothing once myRowCounter reaches it,
	 * unless screen record mode is on.
	 */
	private int myMaxRowCounter;
	/**
	 * When true, forward navigation past the last control in non-array modes continues at the
	 * first control instead of ending input.
	 */
	private boolean myIsWrapped;
	private boolean myIsScreenRecordMode;
	/**
	 * Last content sent to the backend for each control and line. syncField compares against it so
	 * that unchanged values are not sent again.
	 */
	private SyncCache mySyncedFields = new SyncCache(this);
	private JGKeyboardBuffer myKeyboardBuffer;
	/**
	 * The control whose after-field events are currently being sent. getCurrentInfield(true)
	 * reports it instead of the already reassigned focused control.
	 */
	private PduiControl mySendingAfterFieldFor;
	private HashSet<String> myKeyFieldNames;
	private boolean myHasFullLineHighlight;
	/**
	 * Worker that runs packets queued with addPacket. The steps that block waiting for backend
	 * data are queued here rather than run on the Swing thread.
	 */
	private JGWorkerThread myWorker;
	/**
	 * One-shot timer, started whenever a transaction opens. It stops itself on first firing, so
	 * the wait cursor and the status-bar transaction flag appear only if a transaction stays open
	 * for about a second. They also appear only while this manager is the current focus manager.
	 */
	private final Timer myHourglassTimer = new Timer(1000,new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			myHourglassTimer.stop();
			if (FocusManager.getCurrentManager()==PduiInputManager.this &&
				myForm.getFrame()!=null) {
				myForm.getFrame().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				myForm.getStatusBar().setTransactionActive(true);
			}
		}
	});
	
	/**
	 * The worker thread is named after the form file, or "null" when no form is given. Every other
	 * field starts neutral: no keys defined, not wrapped, not in screen record mode.
	 */
	public PduiInputManager(PduiFrame form) {
		myWorker=new JGWorkerThread("InputManager Worker: "+(form==null?"null":form.getFormFileName()),true);
		myForm = form;
		myIsEnabled = true;
		myLastKey = 0;
		myOpenTransactions = new ArrayList<String>();
		myMaxRowCounter = 0;
		myDoubleClickKey = 0;
		myInsertRecordKey = null;
		myDeleteRecordKey = null;
		myIsWrapped = false;
		myIsScreenRecordMode = false;
		myKeyboardBuffer = new JGKeyboardBuffer();
		mySendingAfterFieldFor = null;
		myHasFullLineHighlight = false;
	}

	/**
	 * Stops the worker and the hourglass timer through a Swing command, so the timer is stopped on
	 * the Swing side.
	 */
	public void dispose() {
		new JGSwingCmd() {
			public void run() {
				myWorker.quit();
				myHourglassTimer.stop();
			}
		}.go();
	}
	
	/**
	 * First forwards the event straight to a focused scrollable area or text-area cell, then to
	 * the active form's own key handlers according to the event id, and finally to normal
	 * dispatch. Text-area cells get nothing while the keyboard buffer is active.
	 */
	public boolean dispatchKeyEvent(KeyEvent e) {
		Component focusOwner = getFocusOwner();
		if (focusOwner instanceof JGScrollableArea)
			((JGScrollableArea)focusOwner).processKeyEvent(e);
		else if (focusOwner instanceof JGTextAreaCell&&
				 !myKeyboardBuffer.isBuffering()) // when the keyboard buffer is active, the text area receives no keystrokes
			((JGTextAreaCell)focusOwner).processKeyEvent(e);

	    // Only windows wrapping a form get the keyTyped, keyPressed and keyReleased callbacks.
	    // Other windows fall through to the default dispatch.
	    if (getActiveWindow() instanceof PduiFrame.JFrameWrapper) {
	    	PduiFrame frame=((PduiFrame.JFrameWrapper)getActiveWindow()).getPduiFrame();
	    	switch (e.getID()) {
	    	case KeyEvent.KEY_TYPED:
	    		frame.keyTyped(e);
	    		break;
	    	case KeyEvent.KEY_RELEASED:
	    		frame.keyReleased(e);
	    		break;
	    	case KeyEvent.KEY_PRESSED:
	    		frame.keyPressed(e);
	    		break;
	    	}
	    }
		return super.dispatchKeyEvent(e);
	}
	
	public JGWorkerThread getWorker() {
		return myWorker;
	}
	
	public void setFullLineHighlight(boolean flag) {
		myHasFullLineHighlight=flag;
	}
	
	public boolean hasFullLineHighlight() {
		return myHasFullLineHighlight;
	}
	
	/**
	 * The set is stored by reference. isKeyField returns false for every control until a set is
	 * given.
	 */
	public void setKeyFieldNames(HashSet<String> keyFields) {
		myKeyFieldNames=keyFields;
	}
	
	public boolean isKeyField(PduiControl c) {
		return myKeyFieldNames!=null && myKeyFieldNames.contains(c.getName());
	}
	
	/**
	 * While after-field events are being sent, this names the control being left rather than the
	 * newly assigned focused control. It returns "" when nothing is focused.
	 */
	public String getCurrentInfield(boolean isAfterField) {
		if (isAfterField&&mySendingAfterFieldFor!=null)
			return mySendingAfterFieldFor.getName();
		return getNameOfFocusedControl();
	}

	public void setDoubleClickKey(int eventCode) {
		myDoubleClickKey=eventCode;		
	}

    public int getDoubleClickKey() {
    	return myDoubleClickKey;
    }

	public void setIsScreenRecordMode(boolean flag) {
		myIsScreenRecordMode=flag;
	}

    public boolean isScreenRecordMode() {
	    return myIsScreenRecordMode;
    }

    public void setIsWrapped(boolean flag) {
		myIsWrapped=flag;
	}

    public boolean isWrapped() {
	    return myIsWrapped;
    }

	public boolean isInEventTransaction() {
		synchronized(myOpenTransactions) {
			return myOpenTransactions.size()>0;
		}
    }
	
	/**
	 * An id that is already open is ignored, so buffering and the timer start only once per id.
	 * The debug dump happens outside the lock, because getOpenTransactions takes the lock again.
	 */
	public void startEventTransaction(String id) {
		synchronized(myOpenTransactions) {			
		    if (myOpenTransactions.indexOf(id)>=0)
		    	return;

		    myOpenTransactions.add(id);
		    myKeyboardBuffer.startBuffering();
		    myHourglassTimer.start();
		}
		if (Gui.getOptions().debugTransactions)
			printAllOpenTransactions();
    }
	
	/**
	 * Returns a copy taken under the lock, so callers can iterate it while other threads open or
	 * close transactions.
	 */
	public ArrayList<String> getOpenTransactions() {
		synchronized(myOpenTransactions) {
			return new ArrayList<String>(myOpenTransactions);
		}
	}
	
	private void printAllOpenTransactions() {
		System.out.println("--- open transactions ---");
		System.out.println(getOpenTransactions());
		System.out.println("----------------------------");
	}
	
	/**
	 * Takes the first id under the lock and ends it outside the lock, because endEventTransaction
	 * locks and queues work itself. The loop repeats until the list is empty.
	 */
	public void endAllEventTransactions() {
		boolean idFound=false;
		do {
			String id=null;
			
			synchronized(myOpenTransactions) {
				if (!myOpenTransactions.isEmpty()) {
					id=myOpenTransactions.get(0);
					idFound=true;
				}
				else
					idFound=false;
			}
			if (idFound)
				endEventTransaction(id);
		} while (idFound);
	}
	
	/**
	 * Removing an id that is not open changes nothing, but if the list is then empty the cleanup
	 * still runs. endInput relies on this when it passes "". The timer is stopped under the lock,
	 * while the buffer release and cursor reset are queued on the worker and then posted to the
	 * Swing thread.
	 */
	public void endEventTransaction(String id) {
		int size=0;
		synchronized(myOpenTransactions) {			
		    myOpenTransactions.remove(id);
		    size=myOpenTransactions.size();
		    if (size<=0)
		    	myHourglassTimer.stop();
		}
		if (size<=0)
			myWorker.addPacket(new Runnable() {
				public void run() {
		    		new JGSwingCmd() {
		    			public void run() {
							myKeyboardBuffer.stopBuffering();
							
							// The cursor is reset only when the glass pane is showing, which is
							// where the timer placed the wait cursor.
							if (myForm.getFrame().getGlassPane().isVisible())
								myForm.getFrame().getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
							myForm.getStatusBar().setTransactionActive(false);
		    			}
		    		}.goLater();
				}
			});

		if (Gui.getOptions().debugTransactions)
			printAllOpenTransactions();
    }

	public void setRowCounter(int n) {
	    myRowCounter=n;	    
    }

	public int getRowCounter() {
	    return myRowCounter;
    }

	/**
	 * Reinstalls this manager as the focus manager and puts the focus back on the remembered
	 * control and line. No after-field or before-field events are fired.
	 */
	public void restoreFocusedControl() {
		new JGSwingCmd() {
			public void run() {
				GarviNia.setFocusManager(PduiInputManager.this);
				PduiFocusPos pos=getFocusedControl();
				if (pos!=null&&pos.getControl()!=null)
					setFocusTo(pos.getControl(),pos.getLine(),false,false,getLastKey(),false);
			}
		}.go();
	}

	/**
	 * Drops the current focus, then picks the first focusable, visible control as the default
	 * start. Event objects in the set are skipped through the ClassCastException. A named start
	 * field is resolved without creating grid lines; an unknown name is printed and leaves nothing
	 * focused. The row used is myInputRow, clamped to at least 0.
	 */
	public void createFocusCycle(ArrayList<Object> controlSet, String startField) {
		PduiControl rootFocus=null;
		if (myFocusedControl!=null)
			myFocusedControl.focusLost();
		myFocusedControl=null;
		for (int i=0;rootFocus==null&&i<controlSet.size();++i) {
			try {
				PduiControl c=(PduiControl)controlSet.get(i);
				if (c.canReceiveFocus()&&c.isVisible())
					rootFocus=c;
			} catch (ClassCastException e) {
			}
		}
		if (startField.length()>0) {
			PduiFocusPos startPos=getFocusPosFromString(startField, false);
			if (startPos==null||startPos.getControl()==null) {
				System.out.println("Could not find control "+startField);
				return;
			}
			setFocusTo(startPos.getControl(), startPos.getLine(), true, true, getLastKey(), false);
		} else if (rootFocus!=null)
			setFocusTo(rootFocus, Math.max(myInputRow, 0), true, true, getLastKey(), false);
	}

	/**
	 * Filters the mixed active set, which also holds event objects, down to its controls, keeping
	 * their order. Returns an empty list when the form has no active set.
	 */
	public ArrayList<PduiControl> getActiveControls() {
		ArrayList<PduiControl> result=new ArrayList<PduiControl>();
		ArrayList<Object> controls=myForm.getActiveControlSet();
		if (controls!=null)
			for (Object o:controls)
				if (o instanceof PduiControl)
					result.add((PduiControl)o);
		return result;
	}
	
	public boolean syncField(PduiControl field, int line, PduiWorkPacket packet) {
		int fieldIndex=GarviNia.find(getActiveControls(), field,line);
		if (fieldIndex<0&&line>0) {
			fieldIndex=GarviNia.find(getActiveControls(), field,0);
			if(isSingleLineInput(myForm.getActiveControlMode())&&myInputRow<0)
				line=0;
		}
		if (fieldIndex<0) {
			System.out.println("Control not found in active set: \""+field.getName()+"\"");
			return false;
		}

		String content=null;
		// Records with distinct lines always send their whole content. Otherwise array and
		// construct modes, and MODE_INPUT with a fixed input row, send only the given line.
		if(field.isRecordWithDistinctLines()) {
			content=field.getContentForDB();
		} else {				
			if (myForm.getActiveControlMode()==PduiFrame.MODE_INPUT_ARRAY||
				myForm.getActiveControlMode()==PduiFrame.MODE_CONSTRUCT||
				(myForm.getActiveControlMode()==PduiFrame.MODE_INPUT&&myInputRow>=0))
				content = field.getContentForDB(line);
			else
				content = field.getContentForDB();
		}
		if (JGTextAreaCell.isLocked(content))
			return false; // locked cells are not synced
		// Clipping is applied only when something remains afterwards, so an all-blank value is
		// compared and sent unclipped.
		if (GarviNia.clipped(content).length()>0)
			content=GarviNia.clipped(content);

		String lastContent=mySyncedFields.getContent(field, line);
		if (lastContent!=null&&GarviNia.clipped(lastContent).length()>0)
			lastContent=GarviNia.clipped(lastContent);
		// A value counts as changed when nothing was cached and it is non-empty, or when it
		// differs from the cached text. Checkbox values are compared with the checkbox's own text
		// equality. Example: field index 3 with content "ABC" sends parameter "3\bABC" as event
		// "zg".
		if ((lastContent==null&&content!=null&&!content.equals(""))
			||(lastContent!=null&&
			   !content.equals(lastContent)&&
			   !(field instanceof PduiCheckBox&&PduiCheckBox.textEquals(content, lastContent)))) {
			// The content has changed.
			int packetId=myForm.getGui().getFrontServer().registerWorkPacket(packet);
			String event="zg";
			String parameter=fieldIndex+"\b"+content;
			// From protocol 63, fields that remember their content also send their name and use
			// event "zv". The registered packet id travels with the event.
			if (myForm.getGui().getFrontServer().getProtocol()>=63&&field.hasRememberContent()) {
				parameter=parameter+"\b"+field.getName();
				event="zv";
			}
			myForm.getGui().sendEventDirect(null, myForm.getFormName()+"."+event, parameter, packetId);
			mySyncedFields.update(field, line, content);
			return true;
		} else {
			if (packet!=null)
				packet.executeNoWait();
			return false;
		}
	}

	/**
	 * Uses the selected line as both the old and the new line, so after-row events, which need the
	 * lines to differ, never fire from here.
	 */
	public boolean syncAndFireAfterField(PduiControl field) {
		if (field instanceof PduiMultiLineControl) {
			int line=Math.max(0,((PduiMultiLineControl)field).getSelectedLine());
			return syncAndFireAfterField(field, line, line,false, null);
		} else {
			return syncAndFireAfterField(field, 0, 0, false, null);
		}
	}

	public void clearContentCache() {
		mySyncedFields.clear();
	}
	
	public void updateContentCache(PduiFocusPos key, String value) {
		updateContentCache(key,value, false);
	}
	
	/**
	 * For float fields, commas are replaced by dots, so "1,5" is cached as "1.5". The optional
	 * insertLine shifts cached lines before the update.
	 */
	public void updateContentCache(final PduiFocusPos key, String value, boolean insertLineInSyncCache) {
		if (key!=null&&key.getControl()!=null&&value!=null&&key.getControl().getDbType()==PduiControl.DBTYPE_FLOAT)
			value=value.replace(',', '.');
		
		if (insertLineInSyncCache)
			mySyncedFields.insertLine(key.getControl(), key.getLine(), 1);
		mySyncedFields.update(key.getControl(), key.getLine(), value);
		
		// A value starting with "\b" on the focused control's selected line marks a value that was
		// already handled. The focus is then moved on to the next control, as posted below.
		if (key.getControl()!=null&&value!=null&&key.getControl().hasFocus()&&
			key.getControl().getSelectedLine()==key.getLine()&&value.startsWith("\b")) {
			// Searches forward from the key control and wraps around. Example: with controls
			// [A,B,C] and key control B, it tries C, then A. It takes the first one that is
			// focusable on the key's line and visible, and does nothing if the key control has
			// lost the focus in the meantime.
			FocusMover fm=new FocusMover() {
				public void job() {
					if (!key.getControl().hasFocus())
						return;
					ArrayList<PduiControl> activeControls = getActiveControls();
					int startIndex = activeControls.indexOf(key.getControl());
					for (int i = startIndex + 1; i < activeControls.size() + startIndex; i++) {
						Object o = activeControls.get(i % activeControls.size());
						if (o instanceof PduiControl) {
							PduiControl c = (PduiControl) o;
							if (c.canReceiveFocus(key.getLine()) && c.isVisible()) {
								c.getFocus();
								return;
							}
						}
					}
				}
			};
			EventQueue.invokeLater(fm);
		}
	}

	/**
	 * An after-row event is due only in MODE_INPUT_ARRAY and only when the move changes the line.
	 */
	private boolean isAfterRowEventDue(PduiAfterFieldEvent e, int oldLine, int newLine) {
		if (!e.isAfterRow())
			return false;
		if (myForm.getActiveControlMode()!=PduiFrame.MODE_INPUT_ARRAY)
			return false;
		return (oldLine!=newLine);
	}
	
	public boolean maybeSendCurrentLine() {
		return maybeSendCurrentLine(-1);
	}
	
	/**
	 * Does nothing below protocol 34. Otherwise it sends "zs" with "lastKey@field"; for example,
	 * last key 9 in field "name" gives "9@name". A null name means the currently focused field.
	 */
	public void sendLastKeyAndField(String fieldName) {
		if (myForm==null)
			return;
		if (fieldName==null)
			fieldName=getCurrentInfield(false);
		if (myForm.getGui().getFrontServer().getProtocol()<34){
			return;
		}
		String lastKey=Integer.toString(getLastKey());
		myForm.getGui().sendEventDirect(this, myForm.getFormName()+"."+"zs", lastKey+"@"+fieldName);
	}
	
	public boolean maybeSendCurrentLine(int line) {
		if (myForm!=null&&myForm.isEnabled()&&
		   (myForm.getActiveControlMode()==PduiFrame.MODE_DISPLAY_ARRAY||myForm.getActiveControlMode()==PduiFrame.MODE_INPUT_ARRAY)) {
			if (line<0)
				line=getSelectedLine();
			if (line<0)
				return false;
			int scrollOffset=0;
			if (getActiveScreenRecord()!=null)
				scrollOffset=getActiveScreenRecord().getScrollOffset();
			myForm.getGui().sendEventDirect(this, myForm.getFormName()+"."+"zi",
										    new Integer(line).toString()+"/"+new Integer(scrollOffset).toString()+"/"+new Integer(myRowCounter).toString());
			return true;
		}
		return false;
	}
	
	public boolean syncAndFireAfterField(final PduiControl field, int oldLine, int newLine, final boolean endInputPending, PduiWorkPacket packet) {
		return syncAndFireAfterField(field,oldLine,newLine,endInputPending,packet,null);
	}
	
	private boolean syncAndFireAfterField(final PduiControl field, int oldLine, int newLine, final boolean endInputPending, PduiWorkPacket packet, JGBoolean eventsFired) {
		return syncAndFireAfterField(field,oldLine,newLine,endInputPending,packet,eventsFired,null);
	}
	/**
	 * Returns true when the backend named a next field, or when invalid data kept the focus in
	 * place. Callers treat true as "focus already handled". The packet stays locked while events
	 * run. At the end it is cancelled if a fired event named a next field, and unlocked otherwise.
	 * When no event fired, it is also executed, unless at protocol 37 or above the changed value
	 * already registered it.
	 */
	private boolean syncAndFireAfterField(final PduiControl field, int oldLine, int newLine, final boolean endInputPending, PduiWorkPacket packet, JGBoolean eventsFired, NextControlLineFinder lineFinder) {
		try {
			if (packet!=null)
				packet.lock();
			if (field==null)
				return false;
			if (eventsFired==null)
				eventsFired=new JGBoolean(false);
			// In MODE_INPUT_ARRAY, lines at or beyond the row counter do nothing.
			if (myForm.getActiveControlMode()==PduiFrame.MODE_INPUT_ARRAY&&oldLine>=myRowCounter)
				return false;
			
			// A copy is taken because replies handled during the loop can change the form's active
			// set.
			final ArrayList<Object> activeControlSet=new ArrayList<Object>(myForm.getActiveControlSet()); // copy of the active set
			if (activeControlSet==null||
				!(myForm.getActiveControlMode()==PduiFrame.MODE_INPUT||myForm.getActiveControlMode()==PduiFrame.MODE_PROMPT||
				  myForm.getActiveControlMode()==PduiFrame.MODE_CONSTRUCT||myForm.getActiveControlMode()==PduiFrame.MODE_INPUT_ARRAY)||
				  field==null||!field.isEnabled())
				return false;
			
			boolean isConstruct=(myForm.getActiveControlMode()==PduiFrame.MODE_CONSTRUCT);
			// There are three validity checks: whole-record validity for distinct-line records,
			// per-line validity for multi-line controls, and general validity for everything that
			// is not an edit text. A failure beeps, shows the message, puts the focus back on the
			// old field and line, and returns true.
			if (field.isRecordWithDistinctLines()&&!field.isDataValid(isConstruct)||
				!field.isRecordWithDistinctLines()&&field instanceof PduiMultiLineControl&&
				!((PduiMultiLineControl)field).isDataValid(oldLine,isConstruct)||
				(!(field instanceof PduiEditText)&&!field.isDataValid(isConstruct))) {
				new JGSwingCmd() {
					public void run() {
						Toolkit.getDefaultToolkit().beep();
						myForm.getStatusBar().setText(Messages.getString("PduiInputManager.UngueltigeEingabe"),1);							
					}
				}.goLater();

				unFreeze(field.getName(),oldLine);
				return true;
			}
			new JGSwingCmd() {
				public void run() {
					myForm.getStatusBar().setText(" ",1);							
				}
			}.goLater();

			// The value is synced before any after-field event, so the backend handles the event
			// with the new content.
			boolean fieldChanged=syncField(field, oldLine, packet);
			
			// The predicted new line is recomputed after the sync and after each reply, because
			// the backend may change rows or focusability in the meantime.
			if (lineFinder!=null)
				newLine=lineFinder.run();
			
			mySendingAfterFieldFor=field;
			boolean result=false;
			sendLastKeyAndField(getCurrentInfield(true));
			// Stops at the first event whose reply names a next field. In screen record mode,
			// update events are skipped when the field did not change.
			for (int i = 0; !result&&i<activeControlSet.size(); i++) {
				try {
					PduiAfterFieldEvent e = (PduiAfterFieldEvent) activeControlSet.get(i);
					if (e.isUpdateEvent() && !fieldChanged&&isScreenRecordMode())
						continue;
					if (field.matchesName(e.getFieldName())||isAfterRowEventDue(e,oldLine,newLine)) {
						if (eventsFired!=null)
							eventsFired.setTo(true);
						// Blocks until the backend answers. This is why every caller runs this
						// method on the worker or off the Swing thread.
						PduiDataPacket dataPacket=myForm.getGui().createDataPacket("AfterField",myForm.getFrame());
						myForm.getGui().sendEventDirect(this, myForm.getFormName()+"."+e.getToken(),
								 String.valueOf(e.getCode()),
								 -1,
								 dataPacket.getID());
						dataPacket.waitForData();
						if (lineFinder!=null)
							newLine=lineFinder.run();

						// "previous" refocuses the old field and line. Any other reply goes to
						// unFreeze. An empty reply leaves the focus alone and does not set the
						// result.
						String nextField = dataPacket.getContent();
						if (nextField.equalsIgnoreCase("previous"))
							unFreeze(field.getName(),oldLine);
						else
							unFreeze(nextField);
						if (nextField.length()>0)
							result=true;
					}
				} catch (ClassCastException ex) {}
			}
			if (endInputPending)
				endInput();
			// The current field is reported again after the events, because a reply may already
			// have moved the focus.
			sendLastKeyAndField(getCurrentInfield(false));
			if (packet!=null) {
				if (eventsFired.isTrue()) {
					if (!result)
						packet.unlock();
					else
						packet.cancel();
				} else {
					packet.unlock();
					if (myForm.getGui().getFrontServer().getProtocol()<37||!fieldChanged)
						packet.execute();
				}
			}
			return result;
		} catch (NullPointerException ex) {
		    return false;
		}
	}

	public boolean syncAndFireAfterField() {
		return syncAndFireAfterField(myFocusedControl);
	}
	
	public String getNameOfFocusedControl() {
		if (myFocusedControl!=null)
			return myFocusedControl.getName();
		return "";
	}
	
	public void unFreeze(String nextField) {
		int at=nextField.indexOf('@');
		if (at<0) {
			unFreeze(nextField,getSelectedLine());
		} else {
			int line=Integer.parseInt(nextField.substring(at+1))-1; // the line number after '@' is 1-based
			nextField=nextField.substring(0,at);
			unFreeze(nextField, line);
		}
	}

	private static boolean isSingleLineInput(int mode) {
		return (mode==PduiFrame.MODE_CONSTRUCT||mode==PduiFrame.MODE_INPUT||mode==PduiFrame.MODE_PROMPT);
	}
	
	
	private PduiFocusPos findNextControl(String name, int line) throws NoSuchElementException {
		return findNextControl(name, line, true);
	}
	
	/** 
	 * 
	 * @param name	   	  The name of the target control.
	 * @param line 	   	  The line of the target control.
	 * @param createMissingLines  Set to true if missing lines in a GRID should be created.
	 * @return			  The next control for input/handling.
	 */
	private PduiFocusPos findNextControl(String name, int line, boolean createMissingLines) throws NoSuchElementException {
		if (name.length()==0)
			return null;
		int occurancesFound=0;
		PduiControl result = null;
		int startLine=line;
		int resultIndex=0;
		
		ArrayList<Object> activeControlSet = myForm.getActiveControlSet();
		if (activeControlSet==null)
	    	return null;
		for (int i=0;result==null&&i<activeControlSet.size();i++) {
			if (activeControlSet.get(i) instanceof PduiControl) {
				final PduiControl c = (PduiControl) activeControlSet.get(i);
				if (c.matchesName(name)||c.getName().equals("targetTable")) {
					occurancesFound++;
					if (isSingleLineInput(myForm.getActiveControlMode())||occurancesFound>=line+1) {
						result=c;
						resultIndex=i;
					}
				}
			}
		}
		if (result == null) {
			System.out.println("Could not find next control for "+name);
			return null;
		}
		PduiControl lineStart=findFirstControl(activeControlSet);
		for (int i=resultIndex;i<activeControlSet.size();i++) {
			if (i>resultIndex&&activeControlSet.get(i)==lineStart)
				line++;
			if (activeControlSet.get(i) instanceof PduiControl) {
				PduiControl c=(PduiControl)activeControlSet.get(i);
				if (c.canReceiveFocus(line)&&c.isVisible())
					return new PduiFocusPos(c,line);
			}
		}
		// If nothing is focusable and a screen record exists, a record is auto-inserted and the
		// search is retried once, on the next line. Otherwise the matched control is returned at
		// the requested line even though it cannot take focus.
		if (lineStart.getActiveScreenRecord()!=null&&createMissingLines) {
			insertRecord(false,lineStart.getActiveScreenRecord(),true);
			return findNextControl(name, line+1,false); // the last false prevents unlimited recursion
		} else {
			return new PduiFocusPos(result, startLine);
		}
	}
	
	/**
	 * "_end_" only clears the pending key event. An "AUTOINSERT" prefix, 10 characters long, is
	 * stripped; it marks a reply from an automatic insert, and for such a reply the "\b" cache
	 * mark below is skipped.
	 */
	private void unFreeze(String nextField, int line) {
		if (nextField.equals("_end_")) {
			setPendingKeyEvent(null);
			return;
		}

		boolean wasAutoInsert=false;
		if (nextField.startsWith("AUTOINSERT")) {
			wasAutoInsert=true;
			nextField=nextField.substring(10);
		}
		PduiFocusPos nextPos = null;
		nextPos = findNextControl(nextField, line);
		
		if (nextPos==null)
			return;
		PduiFocusPos oldFocusPos=getFocusedControl();
		final boolean focusMoved=nextPos==null||!nextPos.equals(oldFocusPos);
		
        // Last-key codes 2000 and 2001 are set by backward navigation and by stepping down a line
        // in screen record input. With them, the focus is never placed below the requested line.
        if ((myLastKey == 2000 || myLastKey == 2001) && nextPos!=null && nextPos.getLine() > line) {
			nextPos.setLine(line);
		}

		if (nextPos!=null) {
			if (line<0)
				line=Math.max(0,getSelectedLine());
			// When the reply names the field that already has the focus, "\b" is cached for that
			// position. updateContentCache then moves the focus on to the next control.
			if (!wasAutoInsert&&!focusMoved)
				updateContentCache(nextPos,"\b"); // remember that we have sent this value already!
			// After-field events were already fired by the caller. Before-field events fire only
			// if the focus actually moves.
			setFocusTo(nextPos.getControl(), nextPos.getLine(), false, focusMoved, getLastKey(), false);
		} else if (nextPos==null && (myForm.getActiveControlMode()==PduiFrame.MODE_INPUT_ARRAY) && nextField.length()>0 ) {
			myFocusedControl=findFirstControl(myForm.getActiveControlSet());
			if (myRowCounter < myMaxRowCounter) {
				insertRecord(false, null);
			} else {
				setFocusTo(oldFocusPos.getControl(), oldFocusPos.getLine(), false, false, getLastKey(), false);
			}
			return;
		}
		// A pending key event is sent only after a real focus move, and it is cleared in every
		// case.
		if (myPendingKeyEvent != null && focusMoved) {
			sendPendingKeyEvent(oldFocusPos);
		}
		setPendingKeyEvent(null);
	}

	/**
	 * Blocks for the backend's reply inside a "KEYEVENT" transaction, so keystrokes typed
	 * meanwhile are buffered. The reply is handled like an after-field reply, with "previous"
	 * meaning the position before the move.
	 */
	public void sendPendingKeyEvent(PduiFocusPos oldFocusPos) {
		if (myPendingKeyEvent==null)
			return;
		PduiDataPacket dataPacket=myForm.getGui().createDataPacket("KeyEvent",myForm.getFrame());
		String event=myPendingKeyEvent;
		myPendingKeyEvent=null; // cleared before sending so the key event is not sent twice
		myForm.getGui().sendEventDirect(this, myForm.getFormName()+"."+"zj", event, -1, dataPacket.getID());
		startEventTransaction("KEYEVENT");
		dataPacket.waitForData(myForm);
		endEventTransaction("KEYEVENT");
		if (dataPacket.hasData()) {
			String nextField = dataPacket.getContent();
			if (oldFocusPos!=null&&nextField.equalsIgnoreCase("previous")&&
			    oldFocusPos.getControl()!=null)
				unFreeze(oldFocusPos.getControl().getName(),oldFocusPos.getLine());
			else
				unFreeze(nextField);
		}
	}
	
	@Override
	public void focusPreviousComponent(Component c) {
	}

	/**
	 * Ignored while any transaction is open or the form is disabled. The after-field events for
	 * the current control run first; the packet then looks for the previous focusable control. In
	 * screen record mode the packet's fate is decided inside syncAndFireAfterField. Otherwise it
	 * runs only if no next field was given.
	 */
	public void pduiFocusPreviousComponent(Component c) {
		if (isInEventTransaction()||!myForm.isEnabled())
			return;
		final PduiWorkPacket packet=new PduiWorkPacket() {
			public void run() {
				ArrayList<Object> activeControlSet=myForm.getActiveControlSet();
				if (activeControlSet==null||activeControlSet.isEmpty()||
					(myFocusedControl!=null&&!myFocusedControl.isEnabled()))
					return;
            
				// Finds the focused control's index, scanning from the end. If it is not in the
				// set, the index falls back to 0.
				int setSize = activeControlSet.size();
				int i = setSize - 1;
				while (i > 0 && activeControlSet.get(i) != myFocusedControl) {
					i--;
				}

				int oldLine=Math.max(0,getSelectedLine());
				int newLine=oldLine;
				int currentControl = i;
				int k = i;
				for (int j=0;j<setSize;j++) {
					k = (k + setSize - 1) % setSize;
					if (k == setSize - 1&&newLine>0) {
						newLine--;
					}
					try {
						PduiControl control = (PduiControl)activeControlSet.get(k);
						if (!control.canReceiveFocus(newLine) || !control.isVisible()||
							control.isHidden()||control.getParentGroup().isHidden())
							continue;
						
						setFocusTo(control,newLine,true,true,2000,false);
						return;
					} catch (ClassCastException e) {}
				}
			}
		};
		packet.setWorker(myWorker);
		// Visual focus is dropped before the events fire. myFocusedControl stays set, so the
		// after-field events still refer to it.
		clearFocus();
		startEventTransaction("PduiFocusPreviousComponent");
		if (isScreenRecordMode()){
			new JGSwingCmd() {
				public void run() {
					syncAndFireAfterField(myFocusedControl, getSelectedLine(), getSelectedLine(), false, packet);
					endEventTransaction("PduiFocusPreviousComponent");
				}
			}.goOutside();
		} else {
			new JGSwingCmd() {
				public void run() {
					boolean nextFieldGiven=syncAndFireAfterField(myFocusedControl, getSelectedLine(), getSelectedLine(), false, null);
					if (!nextFieldGiven)
						packet.execute();
					endEventTransaction("PduiFocusPreviousComponent");
				}
			}.goOutside();
		}
	}

	@Override
	public void focusNextComponent(Component c) {
	}

	/**
	 * Returns the first entry that is a control, skipping event objects, or null if there is none.
	 */
	public static PduiControl findFirstControl(ArrayList<Object> set) {
		for (int i=0;i<set.size();i++)
			if (set.get(i) instanceof PduiControl)
				return (PduiControl)set.get(i);
		return null;
    }
	
	private int lineOfNextComponent(final ArrayList<Object> activeControlSet,int currentField,int oldLine) {
		int newLine=oldLine;
		if (!(myForm.getActiveControlMode()==PduiFrame.MODE_DISPLAY_ARRAY||myForm.getActiveControlMode()==PduiFrame.MODE_INPUT_ARRAY))
			return 0;
		int k = currentField;
		int setSize = activeControlSet.size();
		for (int j = 0; j < setSize; j++) {
			k = (k + 1) % setSize;
			if (k == 0)
				newLine++;
			
			if (myForm.getActiveControlMode()==PduiFrame.MODE_INPUT_ARRAY&&newLine>=myRowCounter&&myRowCounter>0)
				return newLine;
			try {
				PduiControl control = (PduiControl) activeControlSet.get(k);
				if (!control.canReceiveFocus(newLine)|| !control.isVisible()||control.isHidden())
					continue;

				return newLine;
			} catch (ClassCastException e) {}
		}
		return newLine;
	}
	
	/**
	 * Captures the start position so the line prediction can be rerun after backend replies have
	 * changed the rows.
	 */
	class NextControlLineFinder {
		private int myOldControl, myOldLine;
		private ArrayList<Object> myActiveControlSet;
		
		public NextControlLineFinder(int oldControl, int oldLine, ArrayList<Object> activeControls) {
			myOldControl=oldControl;myOldLine=oldLine;myActiveControlSet=activeControls;
		}
		
		public int run() {
			return lineOfNextComponent(myActiveControlSet,myOldControl,myOldLine);
		}
	}
	
	/**
	 * Transfers the focus to the <b>next</b> field. At the end of a row the focus either moves
	 * to the next line, a new record is inserted, or the input is ended.
	 * 
	 * @param c  The control that is about to lose the focus.
	 */
	public void pduiFocusNextComponent(Component c) {
		// The transaction opens immediately, so keystrokes typed during the events are buffered.
		// Every exit path below must close it.
		startEventTransaction("PduiFocusNextComponent");
		final int oldLine=Math.max(0,getSelectedLine());
		final ArrayList<Object> activeControlSet=myForm.getActiveControlSet();
		if (activeControlSet==null||activeControlSet.isEmpty()) {
			endEventTransaction("PduiFocusNextComponent");
			return;
		}
		
		int setSize = activeControlSet.size();
		int i = setSize - 1;
		while (i > 0 && activeControlSet.get(i) != myFocusedControl)
			i--;
		final int currentField = i;
		// The predicted line is passed to the after-field step, where it decides whether after-row
		// events are due.
		int newLine=lineOfNextComponent(activeControlSet,currentField,oldLine);
		
		PduiWorkPacket packet=new PduiWorkPacket() {
			public void run() {
				new JGSwingCmd() {
					public void run() {
						run2();
					}
				}.go();
			}
			
			public void run2() {
				int newLine=oldLine;
				// In MODE_PROMPT, a forward move simply ends input.
				if (myForm.getActiveControlMode()==PduiFrame.MODE_PROMPT) {
					endInput();
					return;
				}			
				int k = currentField;
				boolean endInputPending=false;
				for (int j=0;j<setSize;j++) {
					k=(k+1)%setSize;
					if (k==0) {
						// Wrapping past the end ends input in non-array modes, unless wrapping is
						// enabled. In array modes it moves to the next line.
						if (myForm.getActiveControlMode()!=PduiFrame.MODE_INPUT_ARRAY) {
							if (!myIsWrapped) {
								endEventTransaction("PduiFocusNextComponent");
								endInput();
								return;
							}
						} else
							newLine++;
					}
					
					// Reaching the row count inserts a record after the last existing line and
					// stops there. If the focused control is not in the set, the set's first
					// control supplies the screen record.
					if (myForm.getActiveControlMode()==PduiFrame.MODE_INPUT_ARRAY&&newLine>=myRowCounter&&myRowCounter>0) {
						if (!activeControlSet.contains(myFocusedControl))
							myFocusedControl=findFirstControl(activeControlSet);
						insertRecord(false, myFocusedControl.getActiveScreenRecord(), newLine-1,true);
						endEventTransaction("PduiFocusNextComponent");
						return;
					}
					try {
						PduiControl control = (PduiControl) activeControlSet.get(k);
						if (!control.canReceiveFocus(newLine) || !control.isVisible()||control.isHidden()||control.getParentGroup().isHidden())
							continue;

						control.canReceiveFocus(newLine);
						// The transaction is closed only when the focus move itself finishes.
						// After-field events are not fired again, because they already ran for
						// this move.
						PduiWorkPacket p=new PduiWorkPacket() {
							public void run() {
								endEventTransaction("PduiFocusNextComponent");
							}
						};
						setFocusTo(control,newLine,false,true,9,endInputPending,p);
						return;
					} catch (ClassCastException e) {}
				}
				// No focusable control was found in a full cycle, so the transaction is closed
				// without moving.
				endEventTransaction("PduiFocusNextComponent");
			}
		};
		packet.setWorker(myWorker);
		clearFocus();

		final int fOldLine=oldLine;
		final int fNewLine=newLine;

		// In screen record mode the after-field step runs on the worker with a live line finder,
		// and it decides whether the packet runs. If the packet is not ready to run, nothing else
		// will close the transaction, so it is closed here.
		if (isScreenRecordMode()) {
			getWorker().addPacket(new Runnable() {
				public void run() {
					syncAndFireAfterField(myFocusedControl, fOldLine, fNewLine, false, packet,null,new NextControlLineFinder(currentField, fOldLine, activeControlSet));
					if (!packet.isReadyToRun())
						endEventTransaction("PduiFocusNextComponent");
				}
			});
		} else {
			// Otherwise the navigation packet runs only when the backend named no next field. If
			// one was named, unFreeze has already moved the focus and only the transaction remains
			// to be closed.
			new JGSwingCmd() {
				public void run() {
					boolean nextFieldGiven=syncAndFireAfterField(myFocusedControl, fOldLine, fNewLine, false, null);
					if (!nextFieldGiven)
						packet.execute();
					else
						endEventTransaction("PduiFocusNextComponent");
				}
			}.goOutside();
		}
	}	
	
	/**
	 * Prefers the focused control itself or its nearest enclosing tabbed group. If there is none,
	 * it does a breadth-first search from the form's main group and returns the first tabbed group
	 * found, or null.
	 */
	private PduiTabbedGroup findNearestTabPane() {
		for (PduiControl c=myFocusedControl;c!=null;c=c.getParentGroup()) {
			if (c instanceof PduiTabbedGroup)
				return (PduiTabbedGroup)c;
		}
		ArrayList<PduiControl> queue=new ArrayList<PduiControl>();
		queue.add(myForm.getMainGroup());
		while (!queue.isEmpty()) {
			PduiControl c=queue.get(0);
			queue.remove(0);
			if (c instanceof PduiTabbedGroup)
				return (PduiTabbedGroup)c;
			else if (c instanceof PduiGroup)
				queue.addAll(((PduiGroup)c).getMembers());
		}
		return null;
	}
	
	/**
	 * Ctrl+Shift+Tab passes direction 1 and Ctrl+Tab passes 2 to the pane.
	 */
	private void switchTabPane(int direction) {
		PduiTabbedGroup pane=findNearestTabPane();
		if (pane!=null)
			pane.selectNextPane(direction);
	}
	
	/**
	 * Scrollable areas, apart from checkbox and text areas, are left alone, as is Enter in
	 * multi-line text and HTML editors. Every other event first passes through the keyboard
	 * buffer. After that, only key presses on an enabled manager are handled: Tab, Enter, the
	 * delete-record key and the insert-record key.
	 */
	public void processKeyEvent(Component c, KeyEvent event) {		
		if (event.isConsumed())
			return;
		
		if (c instanceof JGScrollableArea&&!(c instanceof JGCheckBoxArea)&&
			!(c instanceof JGTextArea))
			return;
		
		if ((c instanceof JTextArea||c instanceof JGHtmlEditor)&&event.getKeyCode()==KeyEvent.VK_ENTER)
			return;
		
		myKeyboardBuffer.processKeyEvent(c,event);
		
		if (event.getID() != KeyEvent.KEY_PRESSED)
			return;
		if (!myIsEnabled||event.isConsumed())
			return;

		// Ctrl+Tab only switches tab panes. Plain Tab stores last key 9 and then also takes the
		// Enter branch below.
		if (event.getKeyCode()==KeyEvent.VK_TAB) {
			if (GarviNia.isControlKeyDown(event))
				if (GarviNia.isShiftKeyDown(event))
					switchTabPane(1);
				else 
					switchTabPane(2);
			else {
				setLastKey(9);
			}
			event.consume();
		}
		
		if ((event.getKeyCode()==KeyEvent.VK_ENTER||event.getKeyCode()==KeyEvent.VK_TAB)&&!GarviNia.isControlKeyDown(event)) {
			event.consume();
			if (myForm.getActiveControlMode()==PduiFrame.MODE_INPUT||
				myForm.getActiveControlMode()==PduiFrame.MODE_CONSTRUCT||
				myForm.getActiveControlMode()==PduiFrame.MODE_INPUT_ARRAY||
				myForm.getActiveControlMode()==PduiFrame.MODE_PROMPT) {
				// Shift moves backward with last key 2002. In MODE_INPUT screen record mode, a
				// multi-line control with a line below simply moves down one line, with code 2001
				// and no events fired.
				if (event.isShiftDown()) {
					setLastKey(2002);
					pduiFocusPreviousComponent(c);
				} else {
					setLastKey(9);
					if (myFocusedControl!=null&&myFocusedControl.getLineCount()>myFocusedControl.getSelectedLine()+1&&
						myForm.getActiveControlMode()==PduiFrame.MODE_INPUT&&myIsScreenRecordMode)
						setFocusTo(myFocusedControl, myFocusedControl.getSelectedLine()+1, false, false, 2001, false);
					else
						pduiFocusNextComponent(c);
				}
			}
			return;
		}
		
		if (isDeleteRecordKey(event,KeyEvent.KEY_PRESSED)) {
			event.consume();
			new JGSwingCmd() {
				public void run() {
					deleteRecord();
				}
			}.goOutside();
		} else if (isInsertRecordKey(event,KeyEvent.KEY_PRESSED)&&getFocusedControl()!=null) {
		    event.consume();
		    final PduiScreenRecord record = getActiveScreenRecord();
		    new JGSwingCmd() {
		    	public void run() {
					final PduiControl c=myFocusedControl;
					if (c!=null) {
						int line=c.getSelectedLine();
						if (!syncAndFireAfterField(c,line,line+1,false,null))
							insertRecord(false,record);
					}
		    	}
		    }.goOutside();
		}
	}
	
	/**
	 * Only in array modes, where the key is consumed. The new scroll position is clamped between 0
	 * and maximum minus visible amount. Example: maximum 100, visible 20, value 70, block 20 gives
	 * min(80, 90) = 80. The adjustment event is built here and passed directly to the record.
	 */
	public void handlePageUpDown(KeyEvent event) {
		if (myForm.getActiveControlMode()!=PduiFrame.MODE_DISPLAY_ARRAY&&myForm.getActiveControlMode()!=PduiFrame.MODE_INPUT_ARRAY)
			return;
		event.consume();
		final PduiScreenRecord r=myForm.getActiveScreenRecord();
		if (r==null)
			return;
		new JGSwingCmd() {
			public void run() {
				int newPos=r.getScrollBar().getValue();
				int type;
				if (event.getKeyCode()==KeyEvent.VK_PAGE_DOWN) {
					newPos = Math.min(r.getScrollBar().getMaximum()-r.getScrollBar().getVisibleAmount(),newPos+r.getScrollBar().getBlockIncrement(1));
					type=AdjustmentEvent.BLOCK_INCREMENT;
				} else {
					newPos = Math.max(0,newPos-r.getScrollBar().getBlockIncrement(-1));
					type=AdjustmentEvent.BLOCK_DECREMENT;
				}
				r.adjustmentValueChanged(new AdjustmentEvent(r.getScrollBar(),AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,type,newPos));
			}
		}.go();
	}
	
	/**
	 * While disabled, key presses are still buffered but no longer navigate.
	 */
	public void setEnabled(boolean flag) {
		myIsEnabled = flag;
	}

	public boolean isEnabled() {
		return myIsEnabled;
	}
	
	/**
	 * At protocol 42 and above, outside MODE_PROMPT, the worker sends "zu" and waits. A reply
	 * naming a field refocuses it; an empty reply runs the final step. Otherwise the final step
	 * runs at once on the caller's thread: it clears the pending event, closes transactions, and
	 * sends "zf".
	 */
	public void endInput() {
		final PduiWorkPacket p=new PduiWorkPacket() {
			public void run() {
				setPendingKeyEvent(null); // just to be sure					
				endEventTransaction("");
				myForm.getGui().sendEventDirect(PduiInputManager.this,myForm.getFormName()+"."+"zf","");
			}
		};
		if (myForm.getGui().getFrontServer().getProtocol()>=42&&myForm.getActiveControlMode()!=PduiFrame.MODE_PROMPT) {
			myWorker.addPacket(new Runnable() {
				public void run() {
					PduiDataPacket dataPacket=myForm.getGui().createDataPacket("AfterInput",myForm.getFrame());
					myForm.getGui().sendEventDirect(PduiInputManager.this,myForm.getFormName()+"."+"zu","",-1,dataPacket.getID());
					dataPacket.waitForData();
					String nextField = dataPacket.getContent();
					unFreeze(nextField);
					if (nextField.length()==0)
						p.run();
				}
			});
		} else
			p.run();
	}
	
	/**
	 * Setting any non-null event also resets the last key to 0.
	 */
	public synchronized void setPendingKeyEvent(String eventParam) {
		myPendingKeyEvent = eventParam;
		if (eventParam != null)
			setLastKey(0);
	}
	
	public synchronized String getPendingKeyEvent() {
		return myPendingKeyEvent;
	}

	public int getLastKey() {
		return myLastKey;
	}
	
	public void setLastKey(int key) {
		myLastKey = key;
	}
	
	/**
	 * @return The line of the selected control or -1 if there's no focused control.
	 */
	public int getSelectedLine() {
		if (myFocusedControl==null)
			return -1;
		if (myFocusedControl.getActiveScreenRecord()==null)
			return myFocusedControl.getSelectedLine();
		else
			return myFocusedControl.getActiveScreenRecord().getSelectedIndex();
	}

	public PduiFocusPos getFocusPosFromString(String fieldName) {
		return getFocusPosFromString(fieldName, true);
	}
	
	/** 
	 * 
	 * @param fieldName	  The field name of the target control. Can include a line number appended with an "@".
	 * @param createMissingLines  Set to true if missing lines in a GRID should be created.
	 * @return			  The next control for input/handling.
	 */
	public PduiFocusPos getFocusPosFromString(String fieldName, boolean createMissingLines) {
		int line = 0;
		if (fieldName.length() > 0) {
			int at=fieldName.indexOf('@');
			if (at>=0) {
				line=Integer.parseInt(fieldName.substring(at+1))-1; // the line number after '@' is 1-based
				fieldName = fieldName.substring(0, at);
			}
			return findNextControl(fieldName, line,createMissingLines);
		} else
			return new PduiFocusPos(null,0);
	}

	/**
	 * Transfers the focus to a given control for a given line.
	 * 
	 * @param control			The target field.
	 * @param line				The line in the target field.
	 * @param fireAfterHandlers Whether after-field events for the old control are fired.
	 * @param fireBeforeHandlers Whether before-field events for the new control are fired.
	 * @param fglLastKey 		The key codes (KEY_UP etc.) that resulted in calling this function.
	 */
	public void setFocusTo(PduiControl control, int line, boolean fireAfterHandlers, boolean fireBeforeHandlers, int fglLastKey, boolean endInputPending) {
		// Delegates with no final task.
		setFocusTo(control, line, fireAfterHandlers, fireBeforeHandlers, fglLastKey, endInputPending, null);
	}
	
	/**
	 * @param c The control that wants to obtain the focus.
	 * @param line The line that should have the focus.
	 * @param finalTask A work packet which is executed at the end of this routine. May be null.
	 * @return False if no work has been done for sending an event to the backend. True if the work so far was: sending something to the backend.
	 */
	private boolean enableArmedRecordByControl(final PduiControl c, final int line, final PduiWorkPacket finalTask) {
		if (myForm.getGui().isConnected()&&!myForm.isDesignTime()&&c!=null) {
			if (getActiveControls().indexOf(c)>=0)
				return false;
			new JGSwingCmd() {
				public void run() {
					maybeSendCurrentLine();
					sendLastKeyAndField(getCurrentInfield(false));
					boolean abort=false;
					if (myFocusedControl instanceof PduiMultiLineControl) {
						int line=Math.max(0,((PduiMultiLineControl)myFocusedControl).getSelectedLine());
						abort=syncAndFireAfterField(myFocusedControl, line, -1, false, null);
					} else {
						abort=syncAndFireAfterField(myFocusedControl, 0, 0, false, null);
					}
					if (!abort) {
						PduiScreenRecord record=myForm.getScreenRecordManager().findRecordByControl(c);
						String recordName="";
						if (record!=null)
							recordName=record.getName()+".";
						else if (c instanceof PduiChart)
							recordName=c.getName()+".";
						myForm.getGui().getFrontServer().setArmedRecordInitialTask(finalTask);
						myForm.getGui().sendEventDirect(PduiInputManager.this, myForm.getFormName()+"."+"zp", recordName+c.getName()+"@"+(line+1));
					}
				}
			}.goOutside();
			return true;
		}
		return false;
	}
	
	/**
	 * Calls only focusLost. myFocusedControl is kept, so later steps still know which control is
	 * being left.
	 */
	public void clearFocus() {
		if (getFocusedControl()!=null&&getFocusedControl().getControl()!=null) {
			PduiControl c=getFocusedControl().getControl();
			c.focusLost();
		}
	}
	
	/**
	 * Transfers the focus to a given control for a given line.
	 * 
	 * @param control			The target field.
	 * @param pLine				The line in the target field.
	 * @param fireAfterHandlers Whether after-field events for the old control are fired.
	 * @param fireBeforeHandlers Whether before-field events for the new control are fired.
	 * @param fglLastKey 		The key codes (KEY_UP etc.) that resulted in calling this function.
	 * @param finalTask A work packet which is executed at the end of this routine. If focus is given away to some other
	 * control the work packet is just dropped.
	 */
	public void setFocusTo(final PduiControl control, int pLine, 
						   final boolean fireAfterHandlers, final boolean fireBeforeHandlers, 
						   int fglLastKey, boolean endInputPending, final PduiWorkPacket finalTask) {
		// The order of checks matters. A disabled form runs only the final task. A control outside
		// the active set arms its record instead of taking the focus. In MODE_INPUT with a fixed
		// input row, every line is replaced by that row.
		Assertion.enforce(pLine>=0, "False: pLine>=0");
		if (myForm==null)
			return;
		if (!myForm.isEnabled()) {
			if (finalTask!=null)
				finalTask.run();
			return;
		}
		if (!myForm.isDesignTime()&&getActiveControls().indexOf(control)<0) {
			setLastKey(fglLastKey);
			enableArmedRecordByControl(control,pLine,finalTask);
			return;
		}
		if (myForm.getActiveControlMode()==PduiFrame.MODE_INPUT&&!isScreenRecordMode()&&myInputRow>=0)
			pLine = myInputRow;
		
		final int line=pLine;
		// Lines at or beyond the row counter in array modes, and distinct-line records that cannot
		// take focus, are refused. The final task still runs.
		if (((myForm.getActiveControlMode()==PduiFrame.MODE_DISPLAY_ARRAY||myForm.getActiveControlMode()==PduiFrame.MODE_INPUT_ARRAY)&&line>=myRowCounter)||
			(control.isRecordWithDistinctLines()&&!control.canReceiveFocus())) {
			if (finalTask!=null)
				finalTask.run();
			return;
		}
		// Code 4001 on the control and line that are already focused only re-requests the focus,
		// with no events.
		if (fglLastKey==4001&&myFocusedControl==control&&getSelectedLine()==line) {
			new JGSwingCmd() {
				public void run() {
					control.getFocus();
					control.focusGained(true);
					if (finalTask!=null)
						finalTask.run();
				}
			}.goLater(true);
			return;
		}

		setLastKey(fglLastKey);
		final PduiControl oldControl=myFocusedControl;
		final int oldLine=getSelectedLine();
		// Assigned before any event fires. The after-field step therefore reports the old control
		// through mySendingAfterFieldFor.
		myFocusedControl=control;
		
		// Performs the actual move: selecting the line, opening enclosing tabs in developer mode,
		// requesting focus, calling focusLost on the old control, and calling focusGained on the
		// new one.
		final PduiWorkPacket shift=new PduiWorkPacket() {
			public void run() {				
				if(control.getActiveScreenRecord()==null) {
					control.setSelectedLine(line);
				} else {
					control.getActiveScreenRecord().setSelectedIndex(line, control);				
				}
				
				if (Gui.getOptions().getDeveloperMode()) {
					new JGSwingCmd() {
						public void run() {
							Component c=control.getComponent(), parent;							
							while ((parent=c.getParent())!=null) {
								if (parent instanceof JTabbedPane)
									((JTabbedPane)parent).setSelectedComponent(c);
								c=parent;
							}
						}
					}.go();
				}
				control.getFocus();
				if (oldControl!=null&&oldControl!=control) {
					new JGSwingCmd() {
						public void run() {
							oldControl.focusLost();
						}
					}.go();
				}
				control.focusGained(false);				
			}			
		};

		// With after handlers requested but no before handlers, the shift happens at once on the
		// calling thread, with no transaction and no events fired.
		if (fireAfterHandlers&&!fireBeforeHandlers) {
			shift.execute();
			if (finalTask!=null)
				finalTask.run();
			return;
		}
		
		// Each call gets its own transaction id, so overlapping moves do not close each other's
		// transactions.
		final String transactionId="setFocusTo"+GarviNia.createId();
		startEventTransaction(transactionId);
		myWorker.addPacket(new Runnable() {
			public void run() {
				maybeSendCurrentLine(oldLine);
				boolean aborted=false;
				// An after-field step that returns true aborts both the before events and the
				// shift. A pending end of input also skips the before events. The final task and
				// the transaction close run in every case.
				if (fireAfterHandlers)
					aborted=syncAndFireAfterField(oldControl,oldLine,line,endInputPending,null);
				if (fireBeforeHandlers&&!aborted&&!endInputPending) {
					maybeSendCurrentLine(line);
					aborted=triggerBeforeFieldOrRowEvents(control,line,oldLine);
				}
				if (!aborted)
					shift.execute();

				if (finalTask!=null)
					finalTask.run();
				endEventTransaction(transactionId);
			}
		});
	}
	
	/**
	 * Fires before-row and before-field events for newControl, line.
	 * 
	 * @param control
	 * @param line
	 * @param oldLine
	 * @return true if a next field was given by the backend, false otherwise
	 */
	public boolean triggerBeforeFieldOrRowEvents(final PduiControl control, int line, final int oldLine) {
		// Only in input, construct and array modes. Events are checked in set order. A row event
		// named "_E4GL_ROW_" fires only when the line changed, and its reply counts only if it
		// names a different control. A before-field event for the control fires and returns, true
		// if the reply named any field.
		final ArrayList<Object> activeControlSet=myForm.getActiveControlSet();
		if (activeControlSet==null||
				 (myForm.getActiveControlMode()!=PduiFrame.MODE_INPUT&&
				  myForm.getActiveControlMode()!=PduiFrame.MODE_CONSTRUCT&&
				  myForm.getActiveControlMode()!=PduiFrame.MODE_INPUT_ARRAY&&
				  myForm.getActiveControlMode()!=PduiFrame.MODE_DISPLAY_ARRAY))
			return false;
		sendLastKeyAndField(getCurrentInfield(false));
		for (int i = 0; activeControlSet!=null&&i<activeControlSet.size(); i++) {
			if (activeControlSet.get(i) instanceof PduiBeforeFieldEvent) {
				PduiBeforeFieldEvent e = (PduiBeforeFieldEvent)activeControlSet.get(i);
				if (e.getFieldName().equals("_E4GL_ROW_")&&oldLine!=line) {
					PduiDataPacket dataPacket=myForm.getGui().createDataPacket("BeforeRow",myForm.getFrame());
					myForm.getGui().sendEventDirect(this, myForm.getFormName()+"."+e.getToken(),
							 String.valueOf(e.getCode()),
							 -1,
							 dataPacket.getID());
					dataPacket.waitForData();
					String nextField = dataPacket.getContent();
					if (nextField.length()>0&&(control==null||!control.matchesName(nextField))) {
						if (nextField.equalsIgnoreCase("previous")) 
							unFreeze(control.getName(),line);
						else if (nextField.indexOf('@')>=0) {
							// The focus is placed on the target line first, without events, so the
							// reply's field is resolved from that line.
							setFocusTo(control, line, false, false, getLastKey(), false);
							unFreeze(nextField);
						} else {
							setFocusTo(control, line, false, false, getLastKey(), false);
							unFreeze(nextField, line);
						}
						return true;
					}
				}
				if (control!=null&&control.matchesName(e.getFieldName())) {
					PduiDataPacket dataPacket=myForm.getGui().createDataPacket("BeforeField",myForm.getFrame());
					myForm.getGui().sendEventDirect(this, myForm.getFormName()+"."+e.getToken(),
							 String.valueOf(e.getCode()),
							 -1,
							 dataPacket.getID());
					dataPacket.waitForData();
					String nextField=dataPacket.getContent();
							
					if (nextField.equalsIgnoreCase("previous"))
						unFreeze(control.getName(),line);
					else if (nextField.indexOf('@')>=0)
						unFreeze(nextField);
					else
						unFreeze(nextField,line);
					return nextField.length()>0;
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns a new position each time, with line -1 when nothing is focused.
	 */
	public PduiFocusPos getFocusedControl() {
		int line = myFocusedControl==null?-1:getSelectedLine();
		return new PduiFocusPos(myFocusedControl,line);
	}

	
	/**
	 * Deliver the control below a given control object in the same screen record or input dialog.
	 * 
	 * @param control the reference control
	 * @return the control below or the reference control if no control was found below
	 */
	public PduiControl findControlBelow(PduiControl control) {
		return findControl(control,Rectangle.OUT_BOTTOM);
	}


	/**
	 * Deliver the control above a given control object in the same screen record or input dialog.
	 * 
	 * @param control the reference control
	 * @return the control above or the reference control if no control was found above
	 */
	public PduiControl findControlAbove(PduiControl control) {
		return findControl(control,Rectangle.OUT_TOP);
	}

	
	/**
	 * Deliver a control left of a given control object in the same screen record or input dialog.
	 * 
	 * @param control the reference control
	 * @return the control at the left side or the reference control if no control was found at the left side 
	 */
	public PduiControl findControlLeft(PduiControl control) {
		return findControl(control,Rectangle.OUT_LEFT);
	}


	/**
	 * Deliver a control right of a given control object in the same screen record or input dialog.
	 * 
	 * @param control the reference control
	 * @return the control at the right side or the reference control if no control was found at the right side
	 */
	public PduiControl findControlRight(PduiControl control) {
		return findControl(control,Rectangle.OUT_RIGHT);
	}
	
	
	/**
	 * Only visible, non-hidden edit, matched-edit and checkbox controls are candidates. With a
	 * screen record, each must be focusable on the record's selected line. A candidate's center
	 * must lie purely in the given direction: a center that is both above and to the left has a
	 * combined outcode and does not count as above. The reference control's own center is inside
	 * its bounds, so it never matches.
	 */
	private PduiControl findControl(PduiControl control, int outDirection) {
		final PduiScreenRecord record = getActiveScreenRecord();
		ArrayList<PduiControl> activeControls = getActiveControls();
		Rectangle refRect = control.getBoundsOnScreen();
		PduiControl result = null;
		for (PduiControl c : activeControls) {
			if (c.isHidden() || !c.isVisible() || !(c instanceof PduiEditText || 
					c instanceof PduiMatchedEdit || c instanceof PduiCheckBox)) {
				continue;
			}
			boolean canReceiveFocus = record == null ? c.canReceiveFocus() : c.canReceiveFocus(record.getSelectedIndex());
			Rectangle testRect = c.getBoundsOnScreen();
			
			if (canReceiveFocus && testRect != null) {
				Point2D.Double testRectCenterpoint = new Point2D.Double(testRect.getCenterX(), testRect.getCenterY());
				
				if (refRect.outcode(testRectCenterpoint) == outDirection) {
					if (result == null) {
						result = c;
					} else {						
						// On equal distances the earlier control in the active order is kept.
						if (getDistanceBetweenControls(control,c) < getDistanceBetweenControls(control,result)) {
							result = c;
						}
					}
				}
			}
		}
		
		return result == null ? control : result;		
	}
	
	/**
	 * Distance between bounds centers. Example: centers at (0,0) and (3,4) give 5.
	 */
	private double getDistanceBetweenControls(PduiControl c1, PduiControl c2) {
		Point2D.Double p1 = new Point2D.Double(c1.getBoundsOnScreen().getCenterX(), c1.getBoundsOnScreen().getCenterY());
		Point2D.Double p2 = new Point2D.Double(c2.getBoundsOnScreen().getCenterX(), c2.getBoundsOnScreen().getCenterY());
		double dx = (p1.x - p2.x);
		double dy=(p1.y - p2.y);
		return Math.sqrt(dx*dx+dy*dy);
	}
	
	/**
	 * An empty string restores the built-in default, Alt+Delete.
	 */
	public void setDeleteRecordKey(String key) {
		if (key.equals("")) {
			myDeleteRecordKey = null;
		} else {
			myDeleteRecordKey = new PduiKey(key);
		}
	}
	
	public PduiKey getDeleteRecordKey() {
		return myDeleteRecordKey;
	}
	
	public PduiKey getInsertRecordKey() {
		return myInsertRecordKey;
	}
	
	public void setInsertRecordKey(String key) {
		if (key.equals("")) {
			myInsertRecordKey = null;
		} else {
			myInsertRecordKey = new PduiKey(key);
		}
	}

	/**
	 * The event id must match, and the modifiers must equal the key's modifiers exactly. Example:
	 * Ctrl+Alt+Delete does not match the Alt+Delete default.
	 */
	public boolean isDeleteRecordKey(KeyEvent e, int id) {
		if (e.getID()!=id)
			return false;
		if (myDeleteRecordKey != null) {
			return (myDeleteRecordKey.getVirtualKey() == e.getKeyCode()) &&
			(myDeleteRecordKey.getModifiers() == e.getModifiers()); 
		} else {
			return (e.getKeyCode() == KeyEvent.VK_DELETE) && 
			(e.getModifiers() == InputEvent.ALT_MASK); 
		}
	}

	public boolean isInsertRecordKey(KeyEvent e, int id) {
		if (e.getID()!=id)
			return false;
		if (myInsertRecordKey != null) {
			return myInsertRecordKey.getVirtualKey() == e.getKeyCode() &&
			myInsertRecordKey.getModifiers() == e.getModifiers();
		} else {
			return (e.getKeyCode() == KeyEvent.VK_INSERT) && 
			(e.getModifiers() == InputEvent.ALT_MASK); 
		}
	}

	/**
	 * Compares only against a configured key. With the default in use, this overload always
	 * returns false.
	 */
	public boolean isInsertRecordKey(PduiKey key) {
		return key != null && myInsertRecordKey != null && myInsertRecordKey.equals(key);
	}

	public boolean isDeleteRecordKey(PduiKey key) {
		return key != null && myDeleteRecordKey != null && myDeleteRecordKey.equals(key);
	}

	/**
	 * Needs a focused control and at least one row.
	 */
	public void deleteRecord() {
		if (myFocusedControl!=null&&myRowCounter>=1) {
			deleteRecord(myFocusedControl.getActiveScreenRecord());
		}
	}

	public void deleteRecord(PduiScreenRecord screenRecord) {
	   	if (screenRecord != null) {
	   		// The line comes from the focused control, not from the record's selected index.
	   		int line = myFocusedControl.getSelectedLine();
			deleteRecord(screenRecord, line, true);
	   	}
	}
	
	
	public PduiScreenRecord getActiveScreenRecord() {
		return myForm.getActiveScreenRecord();
	}
	
	/**
	 * The removal runs as a packet. With notifyBackend it is registered with the front server, and
	 * its id is sent with "zl" after the current line and field are reported. Otherwise it runs at
	 * once.
	 */
	public void deleteRecord(
			final PduiScreenRecord screenRecord, 
			final int line, 
			final boolean notifyBackend) {
		
		final PduiWorkPacket packet=new PduiWorkPacket() {
			public void run() {
				int currIndex=screenRecord.getSelectedIndex();
				screenRecord.removeRow(line);
				for (PduiControl control : screenRecord.getControls())
					mySyncedFields.removeLine(control, line);

				if (screenRecord==getActiveScreenRecord()) {
					myRowCounter=Math.max(1, myRowCounter-1);
					int newLine=line;		
					if (myRowCounter>0)
						newLine=Math.min(line, myRowCounter-1);

					if (line<=currIndex)
						screenRecord.setSelectedIndex(newLine, myFocusedControl);
					if (notifyBackend)
						sendInsertOrDeleteEvent(false,"zn",line);
				}
			}	    					    				
		};
		packet.setWorker(myWorker);
		if (notifyBackend) {
			int packetId=myForm.getGui().getFrontServer().registerWorkPacket(packet);
			maybeSendCurrentLine();
			sendLastKeyAndField(getCurrentInfield(false));
			myForm.getGui().sendEventDirect(this, myForm.getFormName()+"."+"zl","",packetId);
		} else
			packet.execute();
	}
	
	public void insertRecord(boolean silently, PduiScreenRecord screenRecord) {
		insertRecord(silently,screenRecord,false);
	}
	
	public void insertRecord(boolean silently, PduiScreenRecord screenRecord, boolean autoInsert) {
		// Without a record the insert position is -1. Otherwise it is the record's selected line,
		// and the new row goes after it.
		insertRecord(silently, screenRecord, screenRecord==null?-1:screenRecord.getSelectedIndex(), autoInsert);
	}
	
	 public void insertRecord(boolean silently, PduiScreenRecord screenRecord, int line, boolean autoInsert) {
		 insertRecords(silently, screenRecord, line, autoInsert,1);
	 }
	 
	 public void insertRecords(boolean silently, PduiScreenRecord screenRecord, int line, boolean autoInsert, int n) {
		 // Inserting several rows at once is allowed only silently.
		 if (n>1)
			 Assertion.enforce(silently, "Bulk insert only for silent operation");
		 
	    	if (myRowCounter >= myMaxRowCounter && !isScreenRecordMode() && !silently) {
	    		Toolkit.getDefaultToolkit().beep();
	    		return;
	    	}
	    	if (screenRecord==null)
	    		screenRecord=myForm.getActiveScreenRecord();
	    	if (screenRecord != null) {
	    		// Cached lines from line+1 onward are shifted down by n before any row appears, so
	    		// cached values stay with their rows.
	    		for (PduiControl control : screenRecord.getControls()) 
	    			mySyncedFields.insertLine(control,line + 1,n);
	    		// Silent inserts change only the display and the counters. The active record
	    		// selects the first row after the inserted block; other records use the quick
	    		// selection.
	    		if (silently){
	    			if (screenRecord==myForm.getActiveScreenRecord()) {
	    				screenRecord.insertRows(line,n,myForm.getActiveControlSet());
	    				myRowCounter += n;
	    				screenRecord.setSelectedIndex(line + n,myFocusedControl);
	    			} else {
	    				screenRecord.insertRows(line,n,null);
	    				screenRecord.setSelectedIndexQuick(line + n);
	    			}
	    		} else {
	    			final PduiScreenRecord fScreenRecord=screenRecord;
					// Runs when the backend accepts the insert. It adds the row, reports the new
					// line, sends "zo", fires before events, and focuses the row's first control.
					// Running or cancelling it closes the "InsertLine" transaction opened below.
					PduiWorkPacket p=new PduiWorkPacket() {
						public void run() {
							fScreenRecord.insertRow(line,myForm.getActiveControlSet());
							++myRowCounter;
							fScreenRecord.setSelectedIndex(line + 1,myFocusedControl);
							maybeSendCurrentLine(line + 1);
							sendInsertOrDeleteEvent(false, "zo",line + 1);
							triggerBeforeFieldOrRowEvents(myFocusedControl,line + 1,line);
							focusFirstControlInRow(line+1);
		    				endEventTransaction("InsertLine");
						}
						public void cancel() {
		    				endEventTransaction("InsertLine");
		    				super.cancel();
						}
					};
					p.setWorker(myWorker);
					int packetId=myForm.getGui().getFrontServer().registerWorkPacket(p);
					maybeSendCurrentLine();
					sendLastKeyAndField(getCurrentInfield(false));

					String currentField="";
					// Auto inserts prefix the current field with "AUTOINSERT", which unFreeze
					// strips again when the backend echoes it.
					if (autoInsert&&getFocusedControl()!=null&&getFocusedControl().getControl()!=null)
						currentField="AUTOINSERT"+getFocusedControl().getControl().getName();				
					startEventTransaction("InsertLine");
					myForm.getGui().sendEventDirect(this, myForm.getFormName()+"."+"zm",currentField,packetId);
	    		}
	    	}
		}
		
		/**
		 * Uses the first named control in the set. It is resolved for the row through
		 * findNextControl, which may create missing lines, and is focused with before events only.
		 */
		private void focusFirstControlInRow(int row) {
			ArrayList<Object> controls=myForm.getActiveControlSet();
			if (controls==null)
				return;
			String firstName=null;
			for (int i=0;firstName==null&&i<controls.size();i++)
				if (controls.get(i) instanceof PduiControl&&((PduiControl)controls.get(i)).getName().length()>0)
					firstName=((PduiControl)controls.get(i)).getName();
			
			if (firstName==null)
				return;
			PduiFocusPos focusPos=findNextControl(firstName,row);
			if (focusPos==null)
				return;
			setFocusTo(focusPos.getControl(), row,false,true,getLastKey(),false);
		}
		
		/**
		 * The registered packet later passes its argument, as a field name, to unFreeze.
		 */
		private void sendInsertOrDeleteEvent(boolean before,String event, int line) {			
			final PduiWorkPacket p=new PduiWorkPacket() {
				public void run() {
					unFreeze((String)getArgument());
				}
			};
			p.setWorker(myWorker);
			int packetId=myForm.getGui().getFrontServer().registerWorkPacket(p);
			maybeSendCurrentLine();
			sendLastKeyAndField(getCurrentInfield(false));
			myForm.getGui().sendEventDirect(this, myForm.getFormName()+"."+event,Integer.toString(line),packetId);
		}

		public void setMaxRowCounter(int n) {
	    	myMaxRowCounter=n;   	
	    }

		/**
		 * A negative value turns off the fixed input row.
		 */
		public void setInputRow(int n) {
	        myInputRow=n;	        
        }

		public int getInputRow() {
	    	return myInputRow;
	    }
		
}
