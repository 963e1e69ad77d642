/*
 * Runs a first aid guide as a MIDlet: a start form with an image and notice leads to an implicit
 * list of eighteen injuries, and choosing one shows its text on a detail form. Shortly after
 * startApp, a timer task checks for the record store and, if it is absent, shows an install alert
 * and fills it from FAstore through Library_Class. On Select, the chosen list index picks a title
 * and a pair of record ids, which Library_Class reads from the store before the first text is
 * placed on the detail form. Back returns to the list, and Exit ends the MIDlet.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class First_Aid_Guide extends MIDlet implements CommandListener
{
  private FAstore fastore;
  private Library_Class libClass;
  private Display display;
  private Form fmMain, fmMainDisplay;
  private Alert alStatus;
  private Command cmExit, cmStart, cmBackCat, cmSelectCat;
  private List lsCategories;
  /**
   * Inclusive range of record ids passed to readDataNewA; each category sets end one above start,
   * so two records are read per selection.
   */
  private int startNumRec, endNumRec;
  /**
   * Passed to Library_Class only as a starting handle; Library_Class keeps the store it opens in
   * its own field, so this one stays null.
   */
  RecordStore FA_rs = null;
  String FIRST_AID_REC_STORE = "First_Aid_Store";
  private RecordStore testStore;
  String StoreString = "";
  /**
   * Receives only the first string returned by readDataNewA, which is the text of record
   * startNumRec.
   */
  private String[] LinesArray;
  private StringItem siDisplay;
  /**
   * Position of siDisplay in fmMainDisplay, used later to replace that item with the chosen
   * category's text.
   */
  private int indexValue;
  private Timer tm;
  private TestTimerTask tt;
  private String titleString = "";

  public First_Aid_Guide()
  {
    fastore = new FAstore();
    libClass = new Library_Class();
    display = Display.getDisplay(this);
    LinesArray = new String[2];

    //start cmd in list
    lsCategories = new List("Please select one", List.IMPLICIT);
    lsCategories.append("Bleeding", null);
    lsCategories.append("Broken Bones", null);
    lsCategories.append("Seizures", null);
    lsCategories.append("Choking", null);
    lsCategories.append("Drowning", null);
    lsCategories.append("Frostbite", null);
    lsCategories.append("Rescue Breathing", null);
    lsCategories.append("CPR", null);
    lsCategories.append("Hyperthermia", null);
    lsCategories.append("Hypothermia", null);
    lsCategories.append("Heart Attack", null);
    lsCategories.append("Stroke", null);
    lsCategories.append("Insect Bites", null);
    lsCategories.append("Insulin Reaction", null);
    lsCategories.append("Diabetic Coma", null);
    lsCategories.append("Burns", null);
    lsCategories.append("Nose Bleeds", null);
    lsCategories.append("Sprains", null);

    //end cmd in list
    //item for display
    siDisplay = new StringItem("", "");

    fmMain = new Form("By Jordan Vale");
    //start image code
    try
    {
      Image image = Image.createImage("/first_aid.png");
      fmMain.append(new ImageItem(null, image, ImageItem.LAYOUT_CENTER, null));
    }
    catch (Exception e)
    {
      System.out.println("error with image load: " + e);
    }
    //end image code

    fmMain.append("This application provides a brief guide to dealing with First Aid. It lists a number of injuries from which to choose from displaying both symptoms and actions to take.  DISCLAIMER: Under no conditions responsibility is be accepted by the author, regarding the consequences of use of the information disctributed in this application. IN ALL CASES SEEK IMMEDIATE EMERGENCY TREATMENT AND ADVICE. (Version 1.0) \u00a9 Jordan Vale");
    // titleString is still empty here, so the detail form has an empty title; category names
    // appear as the label of the StringItem instead.
    fmMainDisplay = new Form(titleString);

    //COMMANDS
    cmStart = new Command("Start", Command.SCREEN, 1);
    cmBackCat = new Command("Back", Command.SCREEN, 1);
    cmExit = new Command("Exit", Command.EXIT, 1);
    cmSelectCat = new Command("Select", Command.SCREEN, 1);

    fmMain.addCommand(cmStart);
    fmMain.addCommand(cmExit);
    lsCategories.addCommand(cmExit);
    lsCategories.addCommand(cmSelectCat);
    fmMainDisplay.addCommand(cmBackCat);

    indexValue = fmMainDisplay.append(siDisplay);

    fmMainDisplay.setCommandListener(this);
    lsCategories.setCommandListener(this);
    fmMain.setCommandListener(this);

  }

  public void startApp()
  {
    display.setCurrent(fmMain);
    //tm is the timer obj
    tm = new Timer();
    tt = new TestTimerTask(this);
    // The store check runs once on the timer thread after 100 ms, after fmMain has been made
    // current.
    tm.schedule(tt, 100);
  }
  
  public void setup()
  {
    // FA_rs is null here; openRecStore creates the store if needed, and each string from FAMethod
    // becomes one record, numbered from 1 in a new store in the order written.
    libClass.openRecStore(FA_rs, FIRST_AID_REC_STORE);
    libClass.writeData(fastore.FAMethod());
    libClass.closeRecStore();
  }

  public void testExistence()
  {
    // A successful test leaves the store open inside libClass, so it is closed straight away.
    if ((libClass.testRecStore(FA_rs, FIRST_AID_REC_STORE)))
      libClass.closeRecStore();
    else if ((!libClass.testRecStore(FA_rs, FIRST_AID_REC_STORE)))
    {
      alStatus = new Alert("Status", "Installing.....(approx 10-15 seconds). ", null, null);
      // The alert stays up for 11 seconds while setup writes the records on this timer thread.
      alStatus.setTimeout(11000);
      display.setCurrent(alStatus);
      setup();
    }
  }

  public void CloseApp()
  {
    display.setCurrent(fmMain);
  }
  
  public void pauseApp()
  {
  }
  
  public void destroyApp(boolean unconditional)
  {
  }
  
  public void commandAction(Command command, Displayable displayable)
  {
    if (command == cmExit)
    {
      destroyApp(false);
      notifyDestroyed();
    }
    else if (command == cmStart)
    {
      display.setCurrent(lsCategories);
    }
    else if (command == cmBackCat)
    {
      display.setCurrent(lsCategories);
    }
    else if (command == cmSelectCat)
    {
      // Each index maps to records index+1 and index+2, e.g. Choking at index 3 reads records 4
      // and 5 and shows record 4. There is no default branch, so an index outside 0 to 17 keeps
      // the previous title and range.
      switch (lsCategories.getSelectedIndex())
      {
        case 0:
        titleString = "--BLEEDING--";
        startNumRec = 1;
        endNumRec = 2;
        break;

        case 1:
        titleString = "--BROKEN BONES--";
        startNumRec = 2;
        endNumRec = 3;
        break;

        case 2:
        titleString = "--SEIZURES--";
        startNumRec = 3;
        endNumRec = 4;
        break;

        case 3:
        titleString = "--CHOKING--";
        startNumRec = 4;
        endNumRec = 5;
        break;

        case 4:
        titleString = "--DROWNING--";
        startNumRec = 5;
        endNumRec = 6;
        break;

        case 5:
        titleString = "--FROSTBITE--";
        startNumRec = 6;
        endNumRec = 7;
        break;

        case 6:
        titleString = "--RESCUE BREATHING--";
        startNumRec = 7;
        endNumRec = 8;
        break;

        case 7:
        titleString = "--CPR--";
        startNumRec = 8;
        endNumRec = 9;
        break;

        case 8:
        titleString = "--HYPERTHERMIA--";
        startNumRec = 9;
        endNumRec = 10;
        break;

        case 9:
        titleString = "--HYPOTHERMIA--";
        startNumRec = 10;
        endNumRec = 11;
        break;

        case 10:
        titleString = "--HEART ATTACK--";
        startNumRec = 11;
        endNumRec = 12;
        break;

        case 11:
        titleString = "--STROKE--";
        startNumRec = 12;
        endNumRec = 13;
        break;

        case 12:
        titleString = "--INSECT BITES--";
        startNumRec = 13;
        endNumRec = 14;
        break;

        case 13:
        titleString = "--INSULIN REACTION--";
        startNumRec = 14;
        endNumRec = 15;
        break;

        case 14:
        titleString = "--DIABETIC COMA--";
        startNumRec = 15;
        endNumRec = 16;
        break;

        case 15:
        titleString = "--BURNS--";
        startNumRec = 16;
        endNumRec = 17;
        break;

        case 16:
        titleString = "--NOSE BLEEDS--";
        startNumRec = 17;
        endNumRec = 18;
        break;

        case 17:
        titleString = "--SPRAINS--";
        startNumRec = 18;
        endNumRec = 19;
        break;
      }
      testStore = FA_rs;
      StoreString = FIRST_AID_REC_STORE;
      libClass.openRecStore(testStore, StoreString);
      // Copies only element 0, the text of record startNumRec, into LinesArray.
      System.arraycopy(libClass.readDataNewA(startNumRec, endNumRec), 0, LinesArray, 0, 1);
      libClass.closeRecStore();
      // Replacing the item at indexValue keeps a single StringItem on the form instead of
      // appending a new one per selection.
      fmMainDisplay.set(indexValue, new StringItem(titleString, LinesArray[0]));
      display.setCurrent(fmMainDisplay);
    }

  }

  private static class TestTimerTask extends TimerTask{

    private final First_Aid_Guide guide;
    private final Timer timer;

    private TestTimerTask(First_Aid_Guide guide){
      this.guide = guide;
      this.timer = guide.tm;
    }

    /**
     * Cancelling the timer after the single check ends its background thread.
     */
    public final void run(){
      guide.testExistence();
      timer.cancel();
    }

  }
  
} //end of main app
