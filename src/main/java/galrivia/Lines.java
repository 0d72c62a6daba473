package galrivia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Line chart drawn once into an off-screen image, then scrolled horizontally one column at a time
 * to follow the selected point.
 */
public class Lines extends Canvas implements CommandListener, Runnable {
  private int iWidth,iHeight;
  private int iXdespl=0;
  private int iDot=0,iDots=0;

  private int iImgWidth,iImgHeight;        // magnitudes de la imagen
  private int iFontHeight;                 // altura de la fuente
  private int iMaxStrWidth=0;              // ancho de caracteres, maximo de los nombres del eje X
  private int iMargenLeft=8;               // espacio libre a la izq. antes de pintar la img.
  private int iData[]=null;                // valores de entrada
  private int iDataPosX[];                 // posición en la imagen de cada coordenada X
  private int iDataPosY[];
  private int iMinValue;                   // valor mínimo de la entrada, 0 o negativo
  private int iMaxValue=0;
  private String sEjeX[]=null;             // cadena de carácteres correspondiente a cada col.
  private String sTitle="Gráfica";          // título por defecto
  private Image oGrafica;    //La imagen

  private Thread thread;
  private int iIter=1;

  public Lines() {
    // Width and height minus one, so both hold the index of the last pixel.
    iWidth = getWidth()-1;
    iHeight = getHeight()-1;

    // The thread only repaints once a second, which steps the highlighted tick in redrawData.
    thread=new Thread(this);
    thread.start();

    // eventos menu
    setCommandListener(this);
    addCommand(new Command("Exit",Command.EXIT,1));
    addCommand(new Command("+ Inf.",Command.HELP,1));
  }

  public void setData(int[] iData) {
    int cont,iInicio=0;     // iInicio = valor mínimo (0 si no hay negativos)

    // The caller's array is kept and shifted in place. For {-3,2,5} the minimum is -3, the array
    // becomes {0,5,8} and iMinValue is -3.
    this.iData=iData;
    iDataPosX=new int[this.iData.length];
    iDataPosY=new int[this.iData.length];
    for (cont=0;cont<iData.length;cont++) // busca el mínimo
      iInicio=Math.min(iInicio,iData[cont]);

    if (iInicio<0)
      for (cont=0;cont<iData.length;cont++)
        iData[cont]-=iInicio;

    iMinValue=iInicio;

    // The image is built only once both the values and the X names are set, whichever comes last.
    if (this.iData != null && sEjeX != null)
      redrawImage();
  }

  public void setEjeX(String[] sEjeX) {
    this.sEjeX=sEjeX;
    if (iData != null && this.sEjeX != null)
      redrawImage();
  }

  public void setTitle(String sTitle) {
    this.sTitle=sTitle;
  }

  public void commandAction(Command c, Displayable d) {
    if (c.getCommandType()==Command.EXIT)
      chart.quitApp();
    else if (c.getCommandType()==Command.HELP)
      Display.getDisplay(chart.instance).setCurrent(new PlusInfo(this));
  }

  /**
   * Only the first min(names, values) points are drawn. Each gets a column iMaxStrWidth wide, and
   * the image is one column wider than the points.
   */
  private void redrawImage() {
    Graphics gs;
    Font f;
    int iPosYEjeX,cont;

  	f = Font.getDefaultFont();
    iDots = Math.min(sEjeX.length,iData.length);
    iMaxStrWidth=0; iMaxValue=0;                  // se recalculan en cada llamada
    iDot=0; iXdespl=0;                            // vuelve al primer punto

    for (cont=0;cont<iDots;cont++) {              // obtiene:
      iMaxStrWidth = Math.max(iMaxStrWidth,f.stringWidth(sEjeX[cont]));     // ancho max.
      iMaxValue = Math.max(iMaxValue,iData[cont]);                          // valor max.
    }
    if (iMaxValue==0) iMaxValue=1;                // todos en el mínimo: evita dividir por cero
    iMaxStrWidth+=5;
  	iFontHeight = f.getHeight();
	  iImgWidth  = iMaxStrWidth*(iDots+1);
	  iImgHeight = iHeight-(iFontHeight*2);

    oGrafica = Image.createImage(iImgWidth,iImgHeight);  // crea el objeto img.
	  gs = oGrafica.getGraphics();
    int iMaxHeight = gs.getClipHeight()-iFontHeight;

    gs.setColor(255,255,255);                   // borra la imagen, fondo blanco
    gs.fillRect(0,0,gs.getClipWidth(),gs.getClipHeight());
    gs.setColor(0,0,0);
    // calcula las coordenadas de la base del eje X
    iPosYEjeX = iMaxHeight-(-iMinValue*iMaxHeight/iMaxValue);
	  gs.drawLine(0,iPosYEjeX,iMaxStrWidth*iDots,iPosYEjeX);

	  for (cont=0;cont<iDots;cont++) {          // calcula las posiciones e imprime los nombres del eje X
      // Centre of each column. With iMaxStrWidth 30 this gives 15, 45, 75...
      iDataPosX[cont]=(iMaxStrWidth/2)+(cont*iMaxStrWidth);
      iDataPosY[cont]=iMaxHeight-((iData[cont]*iMaxHeight)/iMaxValue);
      gs.drawString(sEjeX[cont],iDataPosX[cont],iMaxHeight,Graphics.TOP|Graphics.HCENTER);
    }
  	for (cont=1;cont<iDots;cont++)            // pinta las rectas
  	  gs.drawLine(iDataPosX[cont-1],iDataPosY[cont-1],iDataPosX[cont],iDataPosY[cont]);
  }

  /**
   * Marks the selected point and draws 11 ticks on the Y axis, highlighting tick iIter with a
   * dotted guide and its label.
   */
  public void redrawData(Graphics gs) {
    int iDotPosY;
    int iBaseLine = iHeight-(iFontHeight*2);

    gs.fillArc(iDataPosX[iDot]+iXdespl+iMargenLeft-2,
               iDataPosY[iDot]+iFontHeight-2,5,5,0,360);

	  for (int cont=0;cont<11;cont++) {
      if (cont==iIter) gs.setColor(0,0,0);
      else gs.setColor(192,192,192);
      // Tick cont stands at the height of its value: cont tenths of the data height above the base line.
      iDotPosY=iBaseLine-((iImgHeight-iFontHeight)*cont/10);
      gs.drawLine(iMargenLeft-1,iDotPosY,3,iDotPosY);
      if (cont==iIter) {
        gs.setStrokeStyle(Graphics.DOTTED);
        gs.setColor(192,192,192);
        gs.drawLine(iMargenLeft+1,iDotPosY,iWidth,iDotPosY);
        gs.setStrokeStyle(Graphics.SOLID);
        gs.setColor(0,0,0);
        // Tick value scaled back to the input range. With iMaxValue 8, iMinValue -3 and tick 5,
        // this gives 8*5/10-3=1. The second number adds iMinValue back to the selected point.
        gs.drawString(Integer.toString(iMaxValue*cont/10+iMinValue)
                      +" "+Integer.toString(iData[iDot]+iMinValue),
                      iWidth/2,iHeight,Graphics.BOTTOM|Graphics.HCENTER);
      }
    }

    gs.setColor(0,0,0);
	  iIter++;
	  // Wraps after tick 10, so each repaint moves the highlight to the next tick.
	  if (iIter==11) iIter=0;
  }

  protected void paint(Graphics gs) {
    gs.setColor(255,255,255);                //fondo blanco
    gs.fillRect(0,0,iWidth,iHeight);
    gs.setColor(0,0,0);
    gs.drawString(sTitle,iWidth/2,0,Graphics.TOP|Graphics.HCENTER);

    // Only the chart area shows the image. iXdespl, which is zero or negative, slides it left.
    gs.setClip(iMargenLeft,iFontHeight,iWidth-iMargenLeft+1,iImgHeight);
    gs.translate(iMargenLeft+iXdespl,iFontHeight);
    gs.drawImage(oGrafica,0,0,0);

    // Undoes the translation before the arrows and markers are drawn in screen coordinates.
    gs.translate(-(iMargenLeft+iXdespl),-iFontHeight);
    gs.setClip(0,0,iWidth,iHeight);

    // An arrow turns grey when there is no point further in its direction.
    if (iDot==0) gs.setColor(128,128,128);      // flecha izquierda
    else gs.setColor(0,0,0);
	  gs.drawLine(8,iHeight-10,8,iHeight-3);
  	gs.drawLine(8,iHeight-10,2,iHeight-7);
  	gs.drawLine(8,iHeight-3,2,iHeight-7);

    if (iDot==iDots-1) gs.setColor(128,128,128);  // flecha derecha
    else gs.setColor(0,0,0);
	  gs.drawLine(iWidth-8,iHeight-10,iWidth-8,iHeight-3);
  	gs.drawLine(iWidth-8,iHeight-10,iWidth-2,iHeight-7);
  	gs.drawLine(iWidth-8,iHeight-3,iWidth-2,iHeight-7);

    gs.setColor(0,0,0);
    redrawData(gs);

    gs.drawLine(iMargenLeft-1,iFontHeight,iMargenLeft-1,iImgHeight);  // eje Y
  }

  public void keyPressed(int keyCode) {
    int ga=getGameAction(keyCode);
    int iDotPosX;

		if ((ga==Canvas.LEFT) && (iDot>0)) --iDot;
		if ((ga==Canvas.RIGHT) && (iDot<iDots-1)) ++iDot;

    // Screen position of the selected point after the current scroll.
    iDotPosX = iDataPosX[iDot]+iXdespl+iMargenLeft;

    // When the point leaves the visible area, the image moves by exactly one column so that the
    // point comes back into view.
    if (iDotPosX<iMargenLeft)                 // desplaz. la img. a la derecha
      iXdespl+=iMaxStrWidth;
	  if (iDotPosX>iWidth-5)                    // ... a la izquierda
      iXdespl-=iMaxStrWidth;

    repaint();                                // repinta la nueva pantalla
  }

  public void run() {
    while (true) {
	    repaint();
      try {
	      Thread.sleep(1000);
      } catch (InterruptedException ie) { }
		}
  }
}
