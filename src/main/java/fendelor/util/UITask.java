package fendelor.util;

import fendelor.gui.GuiMaster;

/**
 * This class can be used to execute code on the ui thread. 
 *
 * Use: 
 * 1) create
 *  - connect to ui elements
 *  - create new Command for forms and afterwards call addCommand(cmd_go)
 *  
 *  UITask nextGotoTask = new UITask() {
 *  	public void create() {
 *  		mStatusForm.addCommand(mCmdGo);
 *  	}
 *  }
 * 2) init (RunInBackground)
 *  - do "long time" inits and afterwards call midlet.showNated(mSetupForm) 
 * 3) show
 *  - set exception messages to forms
 *  
 *  All references needed for this action can be set in create 
 *
 *
 */
public abstract class UITask implements Runnable {
	private int        mRunState;
	public  Throwable  mErr;
	
	public void create() {}
	public void init() throws Exception {}
	public void show(){}

	
	public void reset() {
    	mRunState=0;
    	mErr=null;
	}
	
	/**
	 * Each call to run does the next step: 1 create, 2 init, 3 show. An exception from init is
	 * kept in mErr and show still follows, so show has to check mErr.
	 */
	@Override
	public void run() {
		mRunState++;
		switch(mRunState) {
		case 1: 
    		create();
    		break;
		case 2:
			try {
				init();
			}
			catch (Throwable ex) {
				mErr=ex;
			}
			GuiMaster.callSerially(this);
			break;
		case 3:
			try {
				show();
				// Skipped when show throws. The state then stays at 3, and later runs do nothing
				// until reset.
				reset();
			}
			catch(Exception e) {
				Log.logError("Aktion fehlgeschlagen!", e); 
			}
			break;
		}
	}


}
