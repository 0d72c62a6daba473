/*
 * Boots the MIDlet headless in MicroEmulator from the JAD named by the "jad" system property, then
 * checks the Lines canvas by painting it into an off-screen image and reading the pixels back.
 * start caches the canvas and its geometry, which the helpers x, y and highlightedTickRow use to
 * predict where things are drawn. Every test shares that one canvas, so the selection and scroll
 * left by one test carry into the next.
 */
package galrivia;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator, headless, from the project's JAD, and drives it as a user
 * would. Exit ends the MIDlet, so that test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChartTest {
  /**
   * MIN and MAX are the extremes of VALUES; y uses them to scale each value onto the plot height.
   */
  static final int VALUES[]={-3,2,5,1,7,4,-1,6};   // Chart-Data of the JAD
  static final int MIN=-3,MAX=7,BLACK=0x000000,GREY=0x808080,LIGHT=0xC0C0C0;
  static Lines lines;
  /**
   * iWidth and iHeight are last pixel indices (size minus one); iColumn is the widest X label plus
   * 5 pixels.
   */
  static int iWidth,iHeight,iFontHeight,iColumn,iMaxHeight,iBaseLine;

  @BeforeClass
  public static void start() throws Exception {
    Headless.main(new String[]{"--rms","memory","--appclassloader","system",
        "--propertiesjad",System.getProperty("jad"),"galrivia.chart"});
    // setCurrent acts later, so this polls for up to about 5 seconds (100 × 50 ms) before casting.
    for (int i=0;i<100 && !(current() instanceof Lines);i++) Thread.sleep(50);
    lines=(Lines)current();
    iWidth=lines.getWidth()-1;
    iHeight=lines.getHeight()-1;
    Font f=Font.getDefaultFont();
    iFontHeight=f.getHeight();
    // Plain String.split works here because the test itself runs on desktop Java, not CLDC.
    String sEjeX[]=chart.instance.getAppProperty("Chart-EjeX").split(",");
    for (String s:sEjeX) iColumn=Math.max(iColumn,f.stringWidth(s));
    iColumn+=5;
    // The base line leaves two font heights at the bottom, and the plot height also leaves one
    // font height at the top for the title, so iFontHeight+iMaxHeight equals iBaseLine.
    iBaseLine=iHeight-2*iFontHeight;
    iMaxHeight=iBaseLine-iFontHeight;
  }

  static Displayable current() {
    return chart.instance==null ? null : Display.getDisplay(chart.instance).getCurrent();
  }

  static int[] shot() {        // what Lines.paint draws, as RGB pixels
    Image img=Image.createImage(iWidth+1,iHeight+1);
    lines.paint(img.getGraphics());
    int rgb[]=new int[(iWidth+1)*(iHeight+1)];
    img.getRGB(rgb,0,iWidth+1,0,0,iWidth+1,iHeight+1);
    return rgb;
  }

  /**
   * Masks off alpha so pixels compare equal to the plain RGB constants.
   */
  static int at(int[] rgb,int x,int y) {
    return rgb[y*(iWidth+1)+x]&0xFFFFFF;
  }

  static boolean black(int[][] rgb,int x,int y) {   // in one of two paints in a row: the dotted
    return at(rgb[0],x,y)==BLACK || at(rgb[1],x,y)==BLACK;   // guide may cover it in the other
  }

  /**
   * With iColumn 20, point 2 at scroll 0 lands at 8+10+40=58; each scroll step shifts every point
   * one column left.
   */
  static int x(int iDot,int iScroll) {      // screen position of a point
    return 8+iColumn/2+iDot*iColumn-iScroll*iColumn;
  }

  static int y(int iDot) {
    // MIN maps to iBaseLine and MAX to iFontHeight; for example -3 gives iFontHeight+iMaxHeight,
    // the base line.
    return iFontHeight+iMaxHeight-(VALUES[iDot]-MIN)*iMaxHeight/(MAX-MIN);
  }

  static boolean marked(int[][] rgb,int iDot,int iScroll) {   // the selected point's dot
    int x=x(iDot,iScroll),y=y(iDot);
    // All four diagonal neighbours must be black, which a one-pixel line through the point would
    // not give.
    return black(rgb,x-1,y-1) && black(rgb,x+1,y-1) && black(rgb,x-1,y+1) && black(rgb,x+1,y+1);
  }

  static void press(int iGameAction) {
    // Going through getKeyCode makes the emulator's key mapping turn the game action back into the
    // same action.
    lines.keyPressed(lines.getKeyCode(iGameAction));
  }

  static void fire(Displayable d,String sLabel) throws Exception {   // one of d's own commands
    // The command list is read through reflection and made accessible.
    Method m=Displayable.class.getDeclaredMethod("getCommands");
    m.setAccessible(true);
    for (Object o:(Vector)m.invoke(d))
      if (((Command)o).getLabel().equals(sLabel)) {
        ((javax.microedition.lcdui.CommandListener)d).commandAction((Command)o,d);
        return;
      }
    fail("no command "+sLabel);
  }

  static int highlightedTickRow(int[] rgb) {     // the black one of the Y axis ticks
    // Scans column 5 downward from below the title and returns the topmost black row, or -1 if
    // none.
    for (int y=iFontHeight;y<=iBaseLine;y++)
      if (at(rgb,5,y)==BLACK) return y;
    return -1;
  }

  static int[][] shots(final int n) throws InterruptedException {
    // n paints in a row on the event thread, so that no repaint of the canvas comes between them
    final int rgb[][]=new int[n][];
    final CountDownLatch oDone=new CountDownLatch(1);
    Display.getDisplay(chart.instance).callSerially(new Runnable() {
      public void run() {
        for (int i=0;i<n;i++) rgb[i]=shot();
        oDone.countDown();
      }
    });
    // Fails the test if the event thread does not run the paints within 5 seconds.
    assertTrue(oDone.await(5,TimeUnit.SECONDS));
    return rgb;
  }

  @Test
  public void a_startShowsTheJadValues() throws Exception {
    assertNotNull(lines);
    int rgb[][]=shots(2);
    // Only points whose x is left of the right edge are checked.
    for (int i=0;i<VALUES.length && x(i,0)<iWidth;i++)
      assertTrue("point "+i,black(rgb,x(i,0),y(i)));
    assertTrue(marked(rgb,0,0));

    Image oTitle=Image.createImage(iWidth+1,iFontHeight);    // el título del JAD, arriba
    Graphics g=oTitle.getGraphics();
    g.setColor(255,255,255);
    g.fillRect(0,0,iWidth+1,iFontHeight);
    g.setColor(0,0,0);
    g.drawString("Ventas",iWidth/2,0,Graphics.TOP|Graphics.HCENTER);
    int iTitle[]=new int[(iWidth+1)*iFontHeight];
    oTitle.getRGB(iTitle,0,iWidth+1,0,0,iWidth+1,iFontHeight);
    // The top iFontHeight rows must match, pixel for pixel, a reference strip with "Ventas"
    // centred on white.
    for (int i=0;i<iTitle.length;i++) assertEquals(iTitle[i]&0xFFFFFF,rgb[0][i]&0xFFFFFF);

    Lines oFlat=new Lines();                     // todos iguales y negativos: en la base
    oFlat.setData(new int[]{-2,-2});
    oFlat.setEjeX(new String[]{"A","A"});
    Image oImg=Image.createImage(iWidth+1,iHeight+1);
    oFlat.paint(oImg.getGraphics());
    // With two equal values, the first dot sits at 8 plus half of ("A" width + 5), just above the
    // base line.
    int iDotX=8+(Font.getDefaultFont().stringWidth("A")+5)/2,iPixel[]=new int[1];
    oImg.getRGB(iPixel,0,1,iDotX,iBaseLine-1,1,1);
    assertEquals(BLACK,iPixel[0]&0xFFFFFF);
  }

  @Test
  public void b_leftAndRightMoveTheSelectedPoint() throws Exception {
    press(Canvas.LEFT);                          // ya en el primero: nada cambia
    int rgb[][]=shots(2);
    assertTrue(marked(rgb,0,0));
    // The arrows sit 7 pixels above the bottom at both sides; grey means there is nothing more
    // that way.
    assertEquals(GREY,at(rgb[0],8,iHeight-7));      // flecha izquierda
    assertEquals(BLACK,at(rgb[0],iWidth-8,iHeight-7));

    int iScroll=0;
    for (int i=1;i<VALUES.length;i++) {
      press(Canvas.RIGHT);
      // A scroll is expected once the point would fall within 5 pixels of the right edge.
      boolean bOut=x(i,iScroll)>iWidth-5;
      if (bOut) iScroll++;                       // una sola columna
      rgb=shots(2);
      assertTrue("point "+i,marked(rgb,i,iScroll));
      // After a scroll the previous point must still be drawn, shifted one column left.
      if (bOut) assertTrue(black(rgb,x(i-1,iScroll),y(i-1)));
    }
    assertTrue(iScroll>0);
    assertEquals(BLACK,at(rgb[0],8,iHeight-7));
    assertEquals(GREY,at(rgb[0],iWidth-8,iHeight-7));  // flecha derecha, al final
    // A further RIGHT at the last point leaves the selection where it is.
    press(Canvas.RIGHT);
    assertTrue(marked(shots(2),VALUES.length-1,iScroll));
  }

  @Test
  public void c_eachRepaintHighlightsTheNextTick() throws Exception {
    // Each paint moves the highlight one tick; with a cycle of 11, the 22 steps between 23 paints
    // wrap exactly twice.
    int rgb[][]=shots(23),iRows[]=new int[rgb.length];
    for (int i=0;i<rgb.length;i++) {
      iRows[i]=highlightedTickRow(rgb[i]);
      boolean bGuide=false;                      // linea de puntos gris
      // The highlighted row must have a light grey guide pixel within 4 pixels right of the
      // middle.
      for (int x=iWidth/2;x<iWidth/2+4;x++) bGuide|=at(rgb[i],x,iRows[i])==LIGHT;
      assertTrue(bGuide);
    }
    int iWraps=0;
    for (int i=1;i<iRows.length;i++)
      if (iRows[i]>iRows[i-1]) {                 // vuelve a la base
        iWraps++;
        assertEquals(iBaseLine,iRows[i]);
      }
    assertEquals(2,iWraps);
    for (int i=11;i<iRows.length;i++) assertEquals(iRows[i-11],iRows[i]);
  }

  @Test
  public void d_topTickGuideLiesOnTheLargestValue() throws Exception {
    int iTop=iBaseLine,iPeak=iBaseLine;          // fila del punto más alto
    // Eleven paints cover one full tick cycle, so the top tick appears; scanning from x=9 skips
    // the axis and tick column.
    for (int rgb[]:shots(11)) {
      iTop=Math.min(iTop,highlightedTickRow(rgb));
      for (int y=iBaseLine;y>=iFontHeight;y--)
        for (int x=9;x<iWidth;x++)
          if (at(rgb,x,y)==BLACK) iPeak=Math.min(iPeak,y);
    }
    assertEquals(iPeak,iTop);
  }

  static Displayable shown(Class c) throws InterruptedException {   // setCurrent acts later
    // Polls for up to about 2 seconds for a screen of class c, then returns whatever is current.
    for (int i=0;i<100 && !c.isInstance(current());i++) Thread.sleep(20);
    return current();
  }

  @Test
  public void e_plusInfoShowsHelpAboutAndGoesBack() throws Exception {
    fire(lines,"+ Inf.");
    PlusInfo oList=(PlusInfo)shown(PlusInfo.class);
    oList.setSelectedIndex(0,true);
    // SELECT_COMMAND is sent straight to the list, as a press on the chosen entry would do.
    oList.commandAction(List.SELECT_COMMAND,oList);
    Alert oAlert=(Alert)shown(Alert.class);
    assertEquals("Ayuda",oAlert.getTitle());
    assertTrue(oAlert.getString().startsWith("Utilice los cursores"));

    // Setting the list current again stands in for the user dismissing the alert.
    Display.getDisplay(chart.instance).setCurrent(oList);   // el usuario cierra el aviso
    shown(PlusInfo.class);
    oList.setSelectedIndex(1,true);
    oList.commandAction(List.SELECT_COMMAND,oList);
    oAlert=(Alert)shown(Alert.class);
    assertEquals("About",oAlert.getTitle());
    assertTrue(oAlert.getString().startsWith(" Versión 1.0"));

    fire(oList,"Back");
    assertSame(lines,shown(Lines.class));
  }

  @Test
  public void f_exitEndsTheMidlet() throws Exception {
    chart oMidlet=chart.instance;
    fire(lines,"Exit");
    // After notifyDestroyed the bridge no longer reports this MIDlet as current.
    assertNotSame(oMidlet,MIDletBridge.getCurrentMIDlet());
  }
}
