/*
 * Shows a two-entry menu opened from the chart canvas: choosing the first entry shows a help
 * alert, the second an about alert, and Back returns to the canvas given to the constructor. Every
 * screen change goes through the Display of chart.instance.
 */
package galrivia;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class PlusInfo extends List implements CommandListener {
  /**
   * The same canvas object is shown again on Back, so its selected point and scroll offset are
   * kept.
   */
  private Lines oBack;
  private String sHelp="Utilice los cursores izquierda y derecha "                  // ayuda
               +"para desplazarse por la gráfica.\nLa pareja de valores X - Y indican: X el valor de la linea "
               +"de puntos e Y el valor del punto seleccionado.";
  private String sAbout=" Versión 1.0\n by Autor Apr 2002\n autor-web.example\n autor@correo.example";  // "sobre"

  public PlusInfo(Lines oBack) {
    // In an IMPLICIT list, choosing an entry sends the list's select command, which is not of type
    // ITEM, so commandAction reaches the index checks.
    super("+ Inf.",List.IMPLICIT);

    append("Ayuda",null);
    append("About",null);

    this.oBack=oBack;                               // el objeto que hizo la llamada

    setCommandListener(this);
    addCommand(new Command("Back",Command.ITEM,1));
  }

  public void commandAction(Command c, Displayable d) {
    Alert oAlert;

    // Only Back has type ITEM, which is how it is told apart from a selection.
    if (c.getCommandType()==Command.ITEM)
      Display.getDisplay(chart.instance).setCurrent(oBack);
    else if (getSelectedIndex()==0) {
      oAlert=new Alert("Ayuda",sHelp,null,AlertType.INFO);
      // The alert stays until dismissed, then the display goes back to this list.
      oAlert.setTimeout(Alert.FOREVER);
      Display.getDisplay(chart.instance).setCurrent(oAlert);
    }
    else if (getSelectedIndex()==1) {
      oAlert=new Alert("About",sAbout,null,AlertType.INFO);
      oAlert.setTimeout(Alert.FOREVER);
      Display.getDisplay(chart.instance).setCurrent(oAlert);
    }
  }
}
