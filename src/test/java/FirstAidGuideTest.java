/*
 * Runs the guide MIDlet end to end in MicroEmulator's headless host. Setup starts it, reads its
 * private library object by reflection, waits for the first-run install alert, and lands on the
 * main form. Each test then steers it by firing commands through the emulator's display access.
 * Helpers poll until a screen of the wanted type is current, open the record store directly to
 * count or decode records, and list a screen's commands by reflection on Displayable's
 * getCommands. The install must finish and close the store before any test opens it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.util.RecordStoreImpl;

/**
 * Starts First_Aid_Guide in MicroEmulator's headless host, with a new in-memory record store for
 * each test, and works it through the commands that its screens carry.
 */
public class FirstAidGuideTest
{
  private static final String STORE = "First_Aid_Store";
  /**
   * These are the expected record texts in store order. Record k+1 and list entry k both pair with
   * TEXTS[k], so changing FAstore's array changes what every content test expects.
   */
  private static final String[] TEXTS = new FAstore().FAMethod();
  private First_Aid_Guide guide;
  private Library_Class lib;
  private Display display;
  private Alert installAlert;
  private Form mainScreen;

  /** Starts the MIDlet, lets the first run install the texts and dismisses the alert. */
  @Before
  public void start() throws Exception
  {
    Headless.main(new String[] {"--appclassloader", "system", "First_Aid_Guide"});
    guide = (First_Aid_Guide) MIDletBridge.getCurrentMIDlet();
    // libClass is a private field of the MIDlet, so it is read by reflection. The tests use this
    // same object to watch the store handle and to delete or rewrite the store.
    Field libClass = First_Aid_Guide.class.getDeclaredField("libClass");
    libClass.setAccessible(true);
    lib = (Library_Class) libClass.get(guide);
    display = Display.getDisplay(guide);
    // The first screen must be the install alert, or setup fails after the five-second wait.
    installAlert = (Alert) awaitCurrent(Alert.class);
    awaitInstall();
    // OK is pressed only after the install has closed the store, so the main form does not race
    // the write.
    press("OK");
    mainScreen = (Form) awaitCurrent(Form.class);
  }

  @Test
  public void startShowsMainScreen() throws Exception
  {
    assertEquals("By Jordan Vale", mainScreen.getTitle());
    assertTrue(mainScreen.get(0) instanceof ImageItem);
    assertTrue(((StringItem) mainScreen.get(1)).getText().startsWith("This application provides"));
    assertEquals(Arrays.asList("Start", "Exit"), labels(mainScreen));
  }

  @Test
  public void firstRunInstallsEachTextAsItsRecordOnlyOnce() throws Exception
  {
    assertTrue(installAlert.getString().startsWith("Installing"));
    RecordStore rs = RecordStore.openRecordStore(STORE, false);
    assertEquals(18, rs.getNumRecords());
    for (int k = 0; k < TEXTS.length; k++)
    {
      // Each record is decoded as one modified-UTF-8 string. Record ids start at 1, so record k+1
      // holds TEXTS[k].
      assertEquals(TEXTS[k], new DataInputStream(new ByteArrayInputStream(rs.getRecord(k + 1))).readUTF());
    }
    rs.closeRecordStore();

    // A second existence check on a full store must add no records and keep the main screen. The
    // fixed sleep gives a wrongly started install time to show.
    guide.testExistence();
    Thread.sleep(200);
    assertEquals(18, records());
    assertSame(mainScreen, display.getCurrent());
  }

  @Test
  public void startCommandListsTheCategories() throws Exception
  {
    press("Start");
    List list = (List) awaitCurrent(List.class);
    assertEquals(18, list.size());
    assertEquals("Bleeding", list.getString(0));
    assertEquals("Choking", list.getString(3));
    assertEquals("Sprains", list.getString(17));
    assertEquals(Arrays.asList("Exit", "Select"), labels(list));
  }

  /** Every category, in list order, shows its own title and its own text from the store. */
  @Test
  public void selectCommandShowsEachCategoryFromTheStore() throws Exception
  {
    press("Start");
    List list = (List) awaitCurrent(List.class);
    for (int k = 0; k < list.size(); k++)
    {
      list.setSelectedIndex(k, true);
      press("Select");
      Form detail = (Form) awaitCurrent(Form.class);
      assertEquals(1, detail.size());
      StringItem item = (StringItem) detail.get(0);
      // The label is the list entry upper-cased between double dashes, so Bleeding gives
      // --BLEEDING--.
      assertEquals("--" + list.getString(k).toUpperCase() + "--", item.getLabel());
      assertEquals(TEXTS[k], item.getText());
      // Back must reach the list before the next index is chosen, or press would look for Select
      // on the detail form.
      press("Back");
      awaitCurrent(List.class);
    }
  }

  /** A stored text is shown as written, its edge spaces and accents kept. */
  @Test
  public void selectShowsTheStoredTextAsWritten() throws Exception
  {
    String text = " Cool the burn in water below 20\u00b0C. ";
    // The store is replaced by a single record. Select on the list's default first entry must then
    // show this text unchanged.
    lib.deleteRecStore();
    lib.openRecStore(null, STORE);
    lib.writeData(new String[] {text});
    lib.closeRecStore();
    press("Start");
    awaitCurrent(List.class);
    press("Select");
    assertEquals(text, ((StringItem) ((Form) awaitCurrent(Form.class)).get(0)).getText());
  }

  @Test
  public void backCommandReturnsToTheList() throws Exception
  {
    press("Start");
    List list = (List) awaitCurrent(List.class);
    press("Select");
    awaitCurrent(Form.class);
    press("Back");
    assertSame(list, awaitCurrent(List.class));
  }

  @Test
  public void exitCommandEndsTheMidlet() throws Exception
  {
    press("Exit");
    // The MIDlet counts as ended once the bridge no longer reports it as current. The assert below
    // catches the five-second timeout.
    await(() -> MIDletBridge.getCurrentMIDlet() != guide);
    assertNotSame(guide, MIDletBridge.getCurrentMIDlet());
  }

  @Test
  public void closeAppReturnsToTheMainScreen() throws Exception
  {
    press("Start");
    awaitCurrent(List.class);
    guide.CloseApp();
    assertSame(mainScreen, awaitCurrent(Form.class));
  }

  @Test
  public void deletedStoreIsInstalledAgain() throws Exception
  {
    lib.deleteRecStore();
    // records gives -1 when the store is absent, which tells a missing store apart from an empty
    // one.
    assertEquals(-1, records());
    assertFalse(lib.testRecStore(null, STORE));

    // With the store gone, the check must run the install again: an alert appears, then a closed
    // store holds all 18 records.
    guide.testExistence();
    awaitCurrent(Alert.class);
    awaitInstall();
    assertEquals(18, records());
  }

  private Displayable awaitCurrent(Class<?> type) throws InterruptedException
  {
    await(() -> type.isInstance(display.getCurrent()));
    // await never fails on its own, so this assert does, naming the screen that was current
    // instead.
    assertTrue("current is " + display.getCurrent(), type.isInstance(display.getCurrent()));
    return display.getCurrent();
  }

  /** Waits for setup to close the store it wrote; opening it sooner would close it under setup. */
  private void awaitInstall() throws InterruptedException
  {
    await(() -> lib.theLibStore instanceof RecordStoreImpl && !((RecordStoreImpl) lib.theLibStore).isOpen());
  }

  /** Polls for up to five seconds; the caller asserts what it waited for. */
  private static void await(BooleanSupplier done) throws InterruptedException
  {
    // 500 polls of 10 ms give the five-second limit, and the loop stops early once done holds.
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
    {
      Thread.sleep(10);
    }
  }

  private static int records() throws Exception
  {
    try
    {
      RecordStore rs = RecordStore.openRecordStore(STORE, false);
      int count = rs.getNumRecords();
      rs.closeRecordStore();
      return count;
    }
    catch (RecordStoreNotFoundException e)
    {
      return -1;
    }
  }

  @SuppressWarnings("unchecked")
  private static Vector<Command> commands(Displayable screen) throws Exception
  {
    Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
    getCommands.setAccessible(true);
    // The reflective call returns Object, hence the unchecked cast to the screen's command vector.
    return (Vector<Command>) getCommands.invoke(screen);
  }

  private static java.util.List<String> labels(Displayable screen) throws Exception
  {
    java.util.List<String> labels = new ArrayList<String>();
    for (Command command : commands(screen))
    {
      labels.add(command.getLabel());
    }
    return labels;
  }

  /** Fires the current screen's command with this label, as the emulator's soft key does. */
  private void press(String label) throws Exception
  {
    Displayable current = display.getCurrent();
    for (Command command : commands(current))
    {
      if (command.getLabel().equals(label))
      {
        // The command goes through the display access as a soft key press would, so it reaches the
        // MIDlet's own command handling.
        MIDletBridge.getMIDletAccess(guide).getDisplayAccess().commandAction(command, current);
        return;
      }
    }
    // A missing label fails at once rather than leaving the test waiting for a screen that never
    // comes.
    throw new AssertionError("no " + label + " on " + current);
  }
}
