package galrivia;

import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: reads the title, values and X axis names from the JAD (Chart-Title, Chart-Data,
 * Chart-EjeX) and shows them as a Lines chart.
 */
public class chart extends MIDlet {
  public static chart instance;
  private Lines oLines=null;

  public chart() {
    instance=this;
  }

  public void startApp() {
    if (oLines==null) {                     // solo la primera vez, no al volver de pausa
      String sData[]=split(getAppProperty("Chart-Data"));
      int iData[]=new int[sData.length];
      for (int cont=0;cont<sData.length;cont++)
        iData[cont]=Integer.parseInt(sData[cont]);

      oLines=new Lines();
      oLines.setTitle(getAppProperty("Chart-Title"));
      oLines.setData(iData);
      oLines.setEjeX(split(getAppProperty("Chart-EjeX")));
    }
    Display.getDisplay(this).setCurrent(oLines);
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }

  public static void quitApp() {
    instance.destroyApp(true);
    instance.notifyDestroyed();
  }

  // Parte la lista por las comas (CLDC no tiene String.split)
  private static String[] split(String sList) {
    Vector oParts=new Vector();
    int iInicio=0,iComa;
    while ((iComa=sList.indexOf(',',iInicio))>=0) {
      oParts.addElement(sList.substring(iInicio,iComa).trim());
      iInicio=iComa+1;
    }
    oParts.addElement(sList.substring(iInicio).trim());

    String sParts[]=new String[oParts.size()];
    oParts.copyInto(sParts);
    return sParts;
  }
}
