/*
 * Loads a triangle mesh and per-vertex sample values from a chosen folder. Each vertex's samples
 * become a normalized histogram with mean, range and standard deviation, a model distribution is
 * fitted, and the mesh is colored by the distance between the data and model histograms together
 * with the vertex's spread. folderSelected, Update and OK run one chain: DataReader fills the
 * DataObject, DistObject builds its distribution from it, PdfDistance compares the two,
 * updateColormap hands distances and spread to both scenes, and setColorbarPt marks the vertex
 * nearest the dragged position. draw renders OverlayScene or SideByScene under the shared camera
 * offsets trans and rot, then two DensityFuncDisplay panels for the current vertex.
 */
import controlP5.Button;
import controlP5.ControlEvent;
import controlP5.ControlFont;
import controlP5.ControlGroup;
import controlP5.ControlP5;
import controlP5.DropdownList;
import controlP5.Numberbox;
import controlP5.RadioButton;
import controlP5.Textlabel;
import controlP5.Toggle;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import com.jogamp.opengl.GL;

import picking.Picker;

import processing.core.PApplet;
import processing.core.PFont;
import processing.opengl.PGraphicsOpenGL;
import processing.opengl.PJOGL;

public class ProbVis extends PApplet {
  
  /**
   * Pulled from the JOGL renderer in setup; that cast needs the OPENGL renderer chosen in
   * settings.
   */
  GL gl;
  /**
   * Tags the pointer drawings with ids during draw, so mousePressed can ask which id lies under
   * the cursor.
   */
  Picker picker;
  ControlP5 controlP5;
  
  /**
   * Null until a folder is chosen; the Update handler checks it before rereading data.txt with a
   * new bin count.
   */
  DataReader reader;
  
  /**
   * Per-vertex histograms and statistics from data.txt; the meshes, the closest-point search and
   * both density panels read it.
   */
  DataObject object;
  /**
   * Model distribution compared against object; it is passed wherever a DataObject is expected, so
   * both density panels and PdfDistance treat it like the data.
   */
  DistObject  distrib;
  /**
   * Null until the first folder load; the Change and Change/Modify buttons only appear after
   * loading, and the space key checks dataLoaded before using it.
   */
  PdfDistance pdfDiff;
  
  OverlayScene overlay;
  SideByScene sideBy;
  
  DensityFuncDisplay dataDisplay;
  DensityFuncDisplay distDisplay;
  /**
   * Vertex nearest _locate, set by setColorbarPt; draw reads its idx only once dataLoaded is true,
   * which folderSelected sets after setColorbarPt has run.
   */
  Point currentPt;
  /**
   * Free position moved by dragging a pointer; it need not lie on the mesh, and setColorbarPt
   * snaps it to the closest vertex.
   */
  Point _locate = new Point();

  /**
   * Bin count shown in the Bins box; it only reaches the histograms when Update or a new folder
   * load runs, so for a while it can differ from object.getNumBins.
   */
  int numBins = 256;
  
  //Buttons and UI elements
  KPButton loadKP;
  KPButton updateKP;
  KPButton resetKP;
  KPButton meshKP;
  KPButton overlayKP;
  KPButton diffKP;
  KPButton distKP;
  Numberbox binBox;
  Toggle toggle;
  
  // Labels.
  Textlabel cdfLabel, pdfLabel, diffLabel, distLabel, binLabel;
  
  ControlGroup binGroup;
  ControlGroup binGroup2;
  ControlGroup diffGroup;
  ControlGroup optionsBox;
  ControlGroup radioGroup;
  ControlGroup paramsGroup;
  ControlGroup distGroup;
  ControlGroup diffBox;
  
  Button okButton;
  Button cancelButton;
  
  DropdownList distOptionList;
  RadioButton distOptionRadio;
  
  Point trans, rot;
  
  // Booleans.
  boolean rotating, zooming, selecting, moving;
  
  boolean dataLoaded = false;
  boolean oneDColor = false;
  /**
   * True while the distribution dialog is open, so drags over it leave the camera and pointer
   * alone.
   */
  boolean noTransform = false;
  boolean drawMesh = true;
  /**
   * Chooses OverlayScene when true and SideByScene when false; the Overlay on/off button flips it.
   */
  boolean simultaneous = true;

  /**
   * The OPENGL renderer is needed because setup casts the graphics object to PGraphicsOpenGL.
   */
  public void settings() {
    size(1000, 500, OPENGL);
  }

  /**
   * Builds the data holders and scenes before setupController, because the controller reads
   * object.getNumBins() for the Bins box and distrib.getLabel() for the distribution label.
   */
  public void setup() {
    frameRate(25);
    gl = ((PJOGL)((PGraphicsOpenGL)g).pgl).gl;
    picker = new Picker(this);

    // mouse selection
    trans = new Point();
    rot = new Point();

    moving = false;
    selecting = false;
    zooming = false;
    rotating = false;

    object = new DataObject();
    distrib = new DistObject(numBins);

    overlay = new OverlayScene();
    sideBy = new SideByScene();
    // drawDensityFunc places the display built with "LEFT" at the right-hand edge, and the default
    // "RIGHT" one at the left edge.
    dataDisplay = new DensityFuncDisplay("LEFT");
    distDisplay = new DensityFuncDisplay();

    setupController();
  }
  
  /**
   * Synchronized on the sketch, so it never renders while folderSelected is replacing the mesh and
   * histograms.
   */
  public synchronized void draw() {
    // Overall display.
    hint(ENABLE_DEPTH_TEST);
    background(192);
    
    lightSpecular(255, 255, 255);
    directionalLight(204, 204, 204, 0, 0, -1);
    ambientLight(102, 102, 102);
    shininess(1.0f);

    // Only the background is drawn until a folder has loaded, since the scenes and panels need
    // mesh colors, currentPt and histograms.
    if(dataLoaded) {
      if(simultaneous)
        overlay.drawScene(picker, object, drawMesh, trans, rot);
      else
        sideBy.drawScene(picker, object, drawMesh, trans, rot);

      // Each panel also gets the other object, so the data and model plots of one vertex share a
      // vertical scale.
      dataDisplay.drawDensityFunc(object, currentPt.idx(), distrib);
      distDisplay.drawDensityFunc(distrib, currentPt.idx(), object);
    }

    // Depth testing is switched off again, so 2D drawing later in the frame is not hidden behind
    // the mesh.
    hint(DISABLE_DEPTH_TEST);

  }

  /**
   * Lays out every widget at fixed pixel positions; each gray group is a plain panel placed about
   * 2 px outside a button or label to frame it. Only Load Data, the bins label, the bins box and
   * their frames start visible; the rest is shown by folderSelected, Bins or the handlers in
   * controlEvent.
   */
  public void setupController() {
    controlP5 = new ControlP5(this);
    // Sets the font and color scheme on the ControlP5 instance before any controller is added
    // below.
    KPCustomize(controlP5);

    // Load Data button
    loadKP = new KPButton(controlP5, "loadGroup", "Load Data", 4, 4, 75, 25, false);

    binGroup = controlP5.addGroup("binGroup", 84, 2, 143);
    binGroup.setBackgroundHeight(30);
    binGroup.setBackgroundColor(color(135));
    binGroup.hideBar();

    binGroup2 = controlP5.addGroup("binGroup2", 86, 4, 91);
    binGroup2.setBackgroundHeight(26);
    binGroup2.setBackgroundColor(color(135));
    binGroup2.hideBar();
    
    binLabel = controlP5.addTextlabel("binLabel", "Number of Bins:", 88, 12);
    binLabel.setColorValue(color(15));

    // Named "Bins", so ControlP5 calls this sketch's Bins(int) method when its value changes.
    binBox = controlP5.addNumberbox("Bins", object.getNumBins(), 180, 4, 45, 25);
    binBox.setDirection(0);
    binBox.setLabel("");
    // At least two bins: calculateHistogram copies bin numBins-2 into the last bin, and that index
    // must be 0 or above.
    binBox.setMin(2);

    //Update button
    updateKP = new KPButton(controlP5, "updateGroup", "Update", 227, 4, 57, 25);

    //Move camera button
    resetKP = new KPButton(controlP5, "resetGroup", "Reset Camera", width/2-138, 4, 102, 25);

    meshKP = new KPButton(controlP5, "meshGroup", "Mesh on/off", width/2-29, 4, 88, 25);

    overlayKP = new KPButton(controlP5, "overlayGroup", "Overlay on/off", width/2+66, 4, 112, 25);

    // Change button.
    diffKP = new KPButton(controlP5, "diffGroup2", "Change", width-144, 4, 60, 25);

    // Frames the label naming the current distance measure; the Change button beside it cycles the
    // measure.
    diffGroup = controlP5.addGroup("diffGroup", width-220, 4, 74);
    diffGroup.setBackgroundHeight(26);
    diffGroup.setBackgroundColor(color(135));
    diffGroup.hideBar();

    diffLabel = controlP5.addTextlabel("diffLabel", "L1 Norm", width-205, 12);
    diffLabel.setColorValue(color(15));

    diffGroup.hide();
    diffLabel.hide();
    
    // Toggle between CDF and PDF buttons.
    int x = width-200;
    // The toggle and the distribution controls sit 100 px above the bottom edge, just over the
    // density panels whose top is at height - 75.
    int y = height-100;

    // Its name "Density Function" is what controlEvent matches to switch both panels between PDF
    // and CDF.
    toggle = controlP5.addToggle("Density Function", true, x, y, 60, 15);
    toggle.setColorBackground(color(140));
    toggle.setColorActive(color(178, 13, 13));
    toggle.setMode(100);
    toggle.setLabelVisible(false);

    pdfLabel = controlP5.addTextlabel("pdfLabel", "PDF", x+3, y-10);
    cdfLabel = controlP5.addTextlabel("cdfLabel", "CDF", x+33, y-10);
    pdfLabel.setColorValue(color(15));
    cdfLabel.setColorValue(color(15));

    toggle.hide();
    pdfLabel.hide();
    cdfLabel.hide();


    // Change/Modify button
    distKP = new KPButton(controlP5, "distGroup2", "Change/Modify", 215, y-5, 108, 25);

    distGroup = controlP5.addGroup("distGroup", 140, y-5, 75);
    distGroup.setBackgroundHeight(26);
    distGroup.setBackgroundColor(color(135));
    distGroup.hideBar();

    distLabel = controlP5.addTextlabel("distLabel", distrib.getLabel(), 155, y+3);
    distLabel.setColorValue(color(15));

    distLabel.hide();
    distGroup.hide();

    // Overlay a dialog box. This will appear after the Change/Modify button is clicked.
    optionsBox = controlP5.addGroup("messageBox", width/2-90, 185, 195);
    optionsBox.setBackgroundHeight(106);
    optionsBox.setBackgroundColor(color(0, 100));
    optionsBox.hideBar();
    // Hidden until Change/Modify is pressed; the radio buttons and OK/Cancel moved into it below
    // show and hide with it.
    optionsBox.hide();

    radioGroup = controlP5.addGroup("", 50, 8, 100);
    radioGroup.moveTo(optionsBox);
    radioGroup.setBackgroundHeight(60);
    radioGroup.setBackgroundColor(color(145));
    radioGroup.hideBar();

    // Item values are the DistObject type constants; the OK handler reads the selected value back
    // and casts it to the new type.
    distOptionRadio = controlP5.addRadioButton("radioButton",55,19);
    distOptionRadio.setColorActive(color(178, 13, 13));
    distOptionRadio.setSpacingColumn(50);
    distOptionRadio.addItem("Uniform", DistObject.UNIFORM);
    distOptionRadio.addItem("Gaussian", DistObject.GAUSSIAN);
    distOptionRadio.addItem("Beta", DistObject.BETA);
    distOptionRadio.moveTo(optionsBox);
    
    // OK and Cancel buttons.
    okButton = controlP5.addButton("buttonOK", 0, 36, 73, 57, 25);
    okButton.moveTo(optionsBox);
    okButton.captionLabel().style().setMarginLeft(16);
    okButton.setCaptionLabel("OK");

    cancelButton = controlP5.addButton("buttonCancel", 0, 106, 73, 57, 25);
    cancelButton.moveTo(optionsBox);
    cancelButton.setCaptionLabel("Cancel");

    // Set the default choice.
    distOptionRadio.activate(distrib.getType());

  }

  // Invoked every time something is modified or an item is clicked.
  public void controlEvent(ControlEvent event) {
    // Only controller events are acted on; each branch matches the controller's name, or for OK
    // and Cancel the Button reference itself.
    if (event.isController()) {
      if(event.controller().name() == "Load Data") { 
        // selectFolder returns at once; the choice arrives later through folderSelected.
        selectFolder("Select a data folder:", "folderSelected");
      }

      // Rebuilds everything from data.txt with the new bin count, in the same order as
      // folderSelected. The two-argument PdfDistance starts again at the L1 measure, so the
      // measure label is refreshed too.
      if(event.controller().name() == "Update") {
        if(reader != null)
          reader.generateHistogram(numBins, object);
        distrib.generateDistribution(object);
        pdfDiff = new PdfDistance(object, distrib);
        updateColormap();
        setColorbarPt();
        diffLabel.setValue(pdfDiff.getTypeName());
        // Stays hidden until Bins sees a count different from the loaded one again.
        updateKP.hide();
      }

      if(event.controller().name() == "Density Function") {
        dataDisplay.toggleDisplay();
        distDisplay.toggleDisplay();
      }
      if(event.controller().name() == "Change/Modify") {
        optionsBox.show();
        // Blocks camera and pointer drags while the dialog is open; Cancel and OK clear it.
        noTransform = true;
      }

      if(event.controller() == cancelButton) {
        optionsBox.hide();
        noTransform = false;
      }
      // Refits the model with the chosen type and recomputes distances, passing the old measure
      // type so the chosen measure survives the change, unlike Update.
      if(event.controller() == okButton) {
        distrib.changeType((int)distOptionRadio.value(), object);
        pdfDiff = new PdfDistance(object, distrib, pdfDiff.getType());
        updateColormap();
        setColorbarPt();
        optionsBox.hide();
        setDistLabel();
        noTransform = false;
      }
      // Cycles L1, Hellinger, L2 and back to L1; only distances change, so the colormap, marker
      // and label are refreshed from the new values.
      if(event.controller().name() == "Change") {
        pdfDiff.toggleMeasure();
        updateColormap();
        setColorbarPt();
        diffLabel.setValue(pdfDiff.getTypeName());
      }
      // Zeroing both offsets returns the meshes to their home placement; the 'h' key does the
      // same.
      if(event.controller().name() == "Reset Camera") {
        trans.setZero();
        rot.setZero();
      }
      if(event.controller().name() == "Mesh on/off") {
        drawMesh = !drawMesh;
      }
      // Only switches which scene draws; updateColormap and setColorbarPt keep both scenes
      // current, so nothing is recomputed here.
      if(event.controller().name() == "Overlay on/off") {
        simultaneous = !simultaneous;
      }
    } else if(event.isGroup()) {
      event.group();
    }
  }

  /**
   * selectFolder calls this with the chosen folder, or null when the chooser is cancelled. It runs
   * on the chooser's thread, so it holds the sketch, as draw() does, while it replaces the data.
   */
  public synchronized void folderSelected(File folder) {
    // A cancelled chooser passes null; any data already loaded is kept and only an error is
    // printed.
    String folderPath = (folder == null) ? null : folder.getAbsolutePath();
    if(folderPath == null) {
      println("ERROR! No folder was selected...");
    }
    else {
      reader = new DataReader(folderPath);

      // Order matters. Geometry and connectivity come first, then histograms per point, then
      // the distribution from those histograms, then distances. The colormap and then the
      // colorbar point read the distances; setting the colormap resets the bar markers.
      object.setGeometry(reader.readGeometry());
      object.setConnectivity(reader.readConnectivity());
      reader.generateHistogram(numBins, object);
      distrib.generateDistribution(object);
      pdfDiff = new PdfDistance(object, distrib);
      updateColormap();
      setColorbarPt();
      diffLabel.setValue(pdfDiff.getTypeName());

      // Set only after currentPt and the mesh colors exist, so draw never renders with them
      // missing.
      dataLoaded = true;
      // These controls stay hidden until the first successful load, since their handlers need
      // pdfDiff and loaded data.
      toggle.show();
      pdfLabel.show();
      cdfLabel.show();
      distKP.show();
      distGroup.show();
      setDistLabel();
      diffKP.show();
      diffGroup.show();
      diffLabel.show();
      resetKP.show();
      meshKP.show();
      overlayKP.show();
    }
  }

  /**
   * ControlP5 calls this with the box value. Update appears only when data is loaded and the count
   * differs from the one the histograms were built with: loaded with 256 and set to 128 shows it,
   * setting back to 256 hides it.
   */
  public void Bins(int numBins) {
    this.numBins = numBins;
    if(numBins != object.getNumBins() && dataLoaded) {
      updateKP.show();
    } else {
      updateKP.hide();
    }
  }
  
  /**
   * With a pointer grabbed, drags move _locate; otherwise they move the camera, unless the press
   * began on the bins box. Holding 'x' turns a left drag into rotation, and holding 'z' turns any
   * drag into depth motion.
   */
  public void mouseDragged() {

    if(!noTransform) {
      if(selecting) {
        if (mouseButton == LEFT && !zooming) {
          // Adds the mouse step: a move from x = 100 to x = 104 moves _locate 4 units right.
          _locate.x(_locate.x() - (pmouseX - mouseX));
          _locate.y(_locate.y() - (pmouseY - mouseY));
        }
        // Horizontal motion drives depth; with 'z' held the left-button branch above is skipped,
        // so the drag only changes z.
        if (mouseButton == CENTER || zooming) {
          _locate.z(_locate.z() + (pmouseX - mouseX));
        }

        // Snaps the new position to the closest vertex and updates the pointers and colorbar
        // markers for it.
        setColorbarPt();
      }
      else if(!moving) {
        // Deltas are previous minus current: dragging right by 4 px gives dx = -4, so trans.x
        // grows by 4.
        float dx = pmouseX-mouseX;
        float dy = pmouseY-mouseY;

        if (mouseButton == LEFT && !rotating && !zooming) {
          trans.x(trans.x() - dx);
          trans.y(trans.y() - dy);
        }
        else if (mouseButton == RIGHT || rotating) {
          // Angles are degrees, converted by radians() in drawMesh; vertical motion tilts about x
          // and horizontal motion spins about y.
          rot.x(rot.x() + dy);
          rot.y(rot.y() - dx);
        }
        if (mouseButton == CENTER || zooming) {
          // Depth changes by dx - dy, so dragging 3 px left or 3 px down each adds 3 to trans.z.
          trans.z(trans.z() + dx);
          trans.z(trans.z() - dy);
        }
      }
    }
  }
  
  /**
   * Any picker.get result above -1 starts a pointer drag; the scenes call picker.start only around
   * the pointers, with ids 0 and 1.
   */
  public void mousePressed() {

    if(picker.get(mouseX, mouseY) > -1) {
      selecting = true;
      overlay.setSelected(selecting);
      sideBy.setSelected(selecting);
    }
    // Pressing on the bins number box must not move the camera.
    boolean clickBinBox = mouseX > 180 & 
                          mouseX < 226 &
                          mouseY > 5 &
                          mouseY < 31;

    // The test rectangle covers the Bins box placed at (180, 4), 45 by 25 px; moving stays set
    // until the button is released.
    if(clickBinBox) {
      moving = true;
    }
  }
  
  /**
   * Any button release ends both pointer dragging and the bins-box guard.
   */
  public void mouseReleased() {
    selecting = false;
    overlay.setSelected(selecting);
    sideBy.setSelected(selecting);

    moving = false;
  }
  
  /**
   * 'x' and 'z' act as held modifiers for mouseDragged until keyReleased. Space cycles the measure
   * like the Change button, but only after loading, since pdfDiff is null before.
   */
  public void keyPressed() {
    if(key != CODED) {
      if(key == 'x') {
        rotating = true;
      }
      else if (key == 'z') {
        zooming = true;
      }
      else if (key == ' ' && dataLoaded) {
        pdfDiff.toggleMeasure();
        updateColormap();
        setColorbarPt();
        diffLabel.setValue(pdfDiff.getTypeName());
      }  
      else if (key == 'h') {
        // Home view.
        trans.setZero();
        rot.setZero();
      }
    }

  }
  
  /**
   * Any key release clears both modifiers, not just the x or z key.
   */
  public void keyReleased() {
    rotating = false;
    zooming = false;
  }
  
  /**
   * Picks the second color axis by model type: interval width (data max minus min) for the uniform
   * model, per-vertex standard deviation otherwise. Both scenes get the same arrays; OverlayScene
   * feeds them to one 2D map, while SideByScene colors one mesh by each.
   */
  public void updateColormap() {
    if(distrib.getType() == DistObject.UNIFORM) {
      overlay.setColorData(pdfDiff.getDistances(), pdfDiff.getIntervals(), 
      pdfDiff.getMinDist(), pdfDiff.getMaxDist(), pdfDiff.getMinInterval(), 
      pdfDiff.getMaxInterval(), pdfDiff.getTypeName(), "Interval\n Width");
      sideBy.setColorData(pdfDiff.getDistances(), pdfDiff.getIntervals(), 
      pdfDiff.getMinDist(), pdfDiff.getMaxDist(), pdfDiff.getMinInterval(), 
      pdfDiff.getMaxInterval(), pdfDiff.getTypeName(), "Interval Width");
    }
    else {
      overlay.setColorData(pdfDiff.getDistances(), object.getStdDevs(), 
      pdfDiff.getMinDist(), pdfDiff.getMaxDist(), pdfDiff.getMinStd(), 
      pdfDiff.getMaxStd(), pdfDiff.getTypeName(), "Variance");
      sideBy.setColorData(pdfDiff.getDistances(), object.getStdDevs(), 
      pdfDiff.getMinDist(), pdfDiff.getMaxDist(), pdfDiff.getMinStd(), 
      pdfDiff.getMaxStd(), pdfDiff.getTypeName(), "Variance");

    }
  }

  /**
   * Must follow updateColormap, because setting colormap data resets the colorbar markers. The
   * point handed on holds the snapped vertex's distance and second-axis value, matching the axes
   * chosen there; distance 0.02 and std dev 1.5 give the point (0.02, 1.5).
   */
  public void setColorbarPt() {
    // getClosestPt turns the free _locate into a vertex, so the markers and density panels refer
    // to a data point.
    currentPt = object.getClosestPt(_locate);
    Point currentColorbarPt;
    if(distrib.getType() == DistObject.UNIFORM) {
      currentColorbarPt = new Point((float)pdfDiff.getDistance(currentPt.idx()),
        (float)pdfDiff.getInterval(currentPt.idx()));
    }
    else {
      currentColorbarPt = new Point((float)pdfDiff.getDistance(currentPt.idx()),
         (float)object.getStdDev(currentPt.idx()));
    }
    // The overlay uses both coordinates on its 2D bar; SideByScene puts x on the left bar and y on
    // the right.
    overlay.setCurrentPt(currentPt, currentColorbarPt);
    sideBy.setCurrentPt(currentPt, currentColorbarPt);

  }
  
  public void setDistLabel() {
    distLabel.setValue(distrib.getLabel());
    distLabel.show();
  }

  /**
   * Plots one vertex's histogram as a filled PDF or running-sum CDF in a 300 by 50 px panel at the
   * bottom of the window, with a red mean line and min, mean and max labels below.
   */
  class DensityFuncDisplay {
    float _wide, _high, _scale, _pad;
    String _placement;
    /**
     * Both panels start as PDF and are flipped together by the toggle, so they stay in the same
     * mode.
     */
    boolean _cdfOn;

    DensityFuncDisplay(String placement) {
      _wide = 300;
      _high = 50;
      _scale = 25;
      _pad = 5;
      _placement = placement;
      _cdfOn = false;
    }

    DensityFuncDisplay() {
      this("RIGHT");
    }

    public void toggleDisplay() {
      _cdfOn = !_cdfOn;
    }

    /**
     * Draws inside a pushed matrix so the translations below do not leak into later drawing; i1
     * must be a valid vertex index for both objects.
     */
    public void drawDensityFunc(DataObject obj1, int i1, DataObject obj2) {
      if(obj1.getNumPts() == -1) { //no data loaded
        return;
      }
      
      double[] densities = obj1.getHistogram(i1);
      // The scale is the larger peak of the two objects at this vertex: peaks 0.1 and 0.2 make the
      // 0.2 peak fill the 50 px height and the other reach 25 px.
      double maxDensity = Math.max(obj1.getMaxDensity(i1), obj2.getMaxDensity(i1));

      double avg = obj1.getMean(i1);
      double minData = obj1.getMinData(i1);
      double maxData = obj1.getMaxData(i1);
      double fraction;
      int numBins = densities.length;

      pushMatrix();

      //translate this display to bottom of screen
      translate(0, height-_high-_pad*5, 0);
      // "LEFT" puts the panel at x = width - _wide - 4*_pad, 680 in a 1000 px window; any other
      // placement at x = 20.
      if( _placement == "LEFT")
        translate(width - _wide - 4*_pad, 0, 0);
      else
        translate( 4*_pad, 0, 0);
      //draw axes
      stroke(95);
      fill(255);
      strokeWeight(0.5f);
      // Frame 4 px wider than the plot and _pad taller, starting 2 px left of x = 0.
      rect(-2, 0, _wide+4, _high+_pad);

      //fill in rectangle corners
      point(-2, 0);
      point(_wide, 0);
      point(_wide, _high+_pad);
      point(-2, _high+_pad);

      //draw bottom axis
      stroke(0);
      strokeWeight(1);
      line(-2, _high+_pad+2, _wide+3, _high+_pad+2);
      line(_wide+3, _high+_pad+2, _wide+3, 0);
      point(_wide+3, _high+_pad+2); //corner bottom right

      if(_cdfOn) {
        drawCDF(densities, numBins);
      }
      else {
        drawPDF(densities, maxDensity, avg, minData, maxData, numBins);
      }

      //draw average line
      translate(0, -(_high+_pad));
      // The move up by _high + _pad undoes the _high + _pad - 1 drop made in drawPDF or drawCDF,
      // so the mean line starts 1 px above the panel's top.
      stroke(178.0f, 13.0f, 13.0f);
      fraction = ((avg - minData)/(maxData - minData));
      if(minData == maxData) {
        fraction = 0.5;
      }
      line((float)fraction*_wide, 0, (float)fraction*_wide, _high+_pad);

      // Draw data labels (min, max and mean) and xticks.
      fill(0);
      strokeWeight(2);
      // Labels sit 20 px below the panel: min at the left edge, max near the right, and the mean
      // under its line.
      translate(0, _high + _pad*0.5f);
      text((float)avg, (float)fraction*_wide - 15, 20);
      stroke(0);
      text((float)minData, -15, 20);
      text((float)maxData, _wide-25, 20);

      popMatrix();
    }

    /**
     * Closed polygon from the baseline: bin i sits at x = i * _wide / numBins and rises
     * densities[i] / maxDensity * _high px, negative y being up. With 256 bins each step is about
     * 1.17 px; a last vertex at x = _wide repeats the final bin so the fill reaches the right
     * edge.
     */
    public void drawPDF( double[] densities, double maxDensity, double avg, double minData, 
    double maxData, int numBins) {
      translate(0, _high+_pad-1);
      stroke(25);
      fill(175);
      strokeWeight(1);
      beginShape();
      vertex(0, 0);
      vertex(0, -(float) (densities[0]/maxDensity)*_high);

      for(int i = 0; i < numBins; i++) {
        vertex(   i*(_wide/numBins), (float)-(densities[i]/maxDensity)*_high);
      }
      vertex( _wide, (float)-(densities[numBins-1]/maxDensity)*_high);
      vertex(_wide, 0);
      vertex(0, 0);
      endShape();
    }

    /**
     * Accumulates bin densities left to right and scales the running total by _high alone, without
     * maxDensity, so a total of 1 reaches the panel top.
     */
    public void drawCDF(double[] densities, int numBins) {
      translate(0, _high+_pad-1);
      stroke(25);
      fill(175);
      strokeWeight(1);
      beginShape();

      float cumulative = 0;
      vertex(0, 0);
      vertex(0, -cumulative);

      for(int i = 0; i < numBins; i++) {
        cumulative += (float)densities[i];

        vertex(   i*(_wide/numBins), -cumulative*_high);
      }

      vertex(_wide, -cumulative*_high);
      // numBins * (_wide / numBins) is _wide up to float rounding; dropping to the baseline closes
      // the shape.
      vertex(numBins*(_wide/numBins), 0);
      endShape();

    }
  }

  ///////////////////////////////////////////////////////
  ////////COLORMAP SECTION BEGINS HERE///////////////////
  ///////////////////////////////////////////////////////
  ///////2D HSV//////////////////////////////////////////

  class HSVColormap extends Colormap {
    /**
     * Start and end of each HSV channel: hue in degrees, as hsv2rgb expects (it divides by 60),
     * saturation and value between 0 and 1.
     */
    float _h1, _h2, _s1, _s2, _v1, _v2;
    
    HSVColormap(String name, float h1, float h2, float s1, float s2, float v1, float v2, float min, float max) { //values range min in [0,1], max in [0,1]
      super(name, min, max);
      _h1 = h1;
      _h2 = h2;
      _s1 = s1;
      _s2 = s2;
      _v1 = v1;
      _v2 = v2;
    }
    HSVColormap(String name, float h1, float h2, float s1, float s2, float v1, float v2) { //values range min in [0,1], max in [0,1]
      this(name, h1, h2, s1, s2, v1, v2, 0, 1);
    }
    HSVColormap() {
      this("HSV", 0, 360, 1, 1, 1, 1);
    }
    /**
     * Factories return copies, so callers may change range, hue or value on their copy without
     * touching the template.
     */
    public HSVColormap copy() {
      return new HSVColormap(_name, _h1, _h2, _s1, _s2, _v1, _v2, _min, _max);
    }
    public void setHue(float h1, float h2) {
      _h1 = h1;
      _h2 = h2;
    }
    public float getHue1() {
      return _h1;
    }
    public float getHue2() {
      return _h2;
    }
    public void setSat(float s1, float s2) {
      _s1 = s1;
      _s2 = s2;
    }
    public float getSat1() {
      return _s1;
    }
    public float getSat2() {
      return _s2;
    }
    public void setVal(float v1, float v2) {
      _v1 = v1;
      _v2 = v2;
    }
    public float getVal1() {
      return _v1;
    }
    public float getVal2() {
      return _v2;
    }
    /**
     * Each channel moves linearly between its endpoints and hue does not wrap: 0 to 360 at 0.5
     * gives hue 180, which hsv2rgb with s = v = 1 turns into (0, 255, 255).
     */
    public int getColorDef(float valueFrac) { //valueFrac range [0,1]
      float hue = (1-valueFrac)*_h1 + valueFrac*_h2;
      float sat = (1-valueFrac)*_s1 + valueFrac*_s2;
      float val = (1-valueFrac)*_v1 + valueFrac*_v2;

      return hsv2rgb(hue, sat, val);
    }
  }

  /**
   * Takes hue and saturation from the first map and brightness from the second: the second map's
   * value channel runs from the first color's value to the second map's own end value.
   */
  class TwoDimHSVColormap extends TwoDimensionalColormap {
    TwoDimHSVColormap(String name, ColormapFactory one, ColormapFactory two, float min, float max, float min2, float max2) { //values range min1 in [0,1], max1 in [0,1], min2 in [0,1], max2 in [0,1]
      super(name, one, two, min, max, min2, max2);
    }
    TwoDimHSVColormap(String name, ColormapFactory one, ColormapFactory two) { //values range min1 in [0,1], max1 in [0,1], min2 in [0,1], max2 in [0,1]
      super(name, one, two);
    }
    TwoDimHSVColormap() {
      super("2D-HSV-DEFAULT", new RainbowColormapFactory(), new ValueColormapFactory());
    }
    public TwoDimHSVColormap copy() {
      return new TwoDimHSVColormap(_name, _one, _two, _min, _max, _min2, _max2);
    }
    /**
     * mainFrac is a raw value in _min.._max, mapped inside c1.getColor; secondFrac is raw too,
     * mapped by c2 over _min2.._max2. Both maps are fresh copies from their factories, so the
     * setRange, setHue and setVal calls here never change the factory templates.
     */
    public int getColor(float mainFrac, float secondFrac) {
      Colormap c1 = _one.getColormap();
      Colormap c2;

      // With a range under 1e-5 the first map keeps its factory range and mainFrac is forced to
      // 0.5, its middle color.
      if(_max - _min < .00001) {
        mainFrac = 0.5f;
      }
      else{
        c1.setRange(_min, _max);
      }
      float[] hsv = rgb2hsv(c1.getColor(mainFrac));
      float hue = hsv[0];
      float sat = hsv[1];
      float val = hsv[2];
      c2 = _two.getColormap();
      c2.setRange(_min2, _max2);
      ((HSVColormap)c2).setHue(hue, hue);
      ((HSVColormap)c2).setSat(sat, sat);
      ((HSVColormap)c2).setVal(val, ((HSVColormap)c2).getVal2());
      // The second factory must produce an HSVColormap for the casts above. With
      // NegValueColormapFactory(.25f, 1.0f) the value runs from the base color's value at the low
      // end of the second range to 0.25 at its high end, darkening vertices with large spread.
      return c2.getColor(secondFrac);
    }
  }

  /**
   * Two-axis map built from two factories: the base _min and _max bound the first axis, _min2 and
   * _max2 the second. Used as a one-value map through getColor(float), it colors by the first
   * factory alone.
   */
  class TwoDimensionalColormap extends Colormap {
    ColormapFactory _one, _two;
    float _min2, _max2;
    TwoDimensionalColormap(String name, ColormapFactory one, ColormapFactory two, float min, float max, float min2, float max2) { //values range min1 in [0,1], max1 in [0,1]
      super(name, min, max);
      _min2 = min2;
      _max2 = max2;
      _one = one;
      _two = two;
    }
    TwoDimensionalColormap(String name, ColormapFactory one, ColormapFactory two) { //values range min in [0,1], max in [0,1]
      this(name, one, two, 0, 1, 0, 1);
    }
    TwoDimensionalColormap() {
      this("2D-DEFAULT", new HueColormapFactory(), new ValueColormapFactory());
    }
    TwoDimensionalColormap(String name) {
      this(name, new HueColormapFactory(), new ValueColormapFactory());
    }
    public TwoDimensionalColormap copy() {
      return new TwoDimensionalColormap(_name, _one, _two, _min, _max, _min2, _max2);
    }
    public void setRange(float min, float max, float min2, float max2) {
      super.setRange(min, max);
      _min2 = min2;
      _max2 = max2;
    }
    /**
     * Reached through Colormap.getColor after the value has become a fraction; only the first
     * factory's map is used.
     */
    public int getColorDef(float frac) { //valueFrac range [0,1], display distance
      Colormap c1 = _one.getColormap();
      return c1.getColor(frac);
    }
    /**
     * Blends the two maps' colors half and half; pure red and black give roughly (128, 0, 0).
     */
    public int getColor(float mainFrac, float secondFrac) { //mainFrac range [0,1], display distance
      int c1, c2;
      Colormap cm;
      cm = _one.getColormap();
      cm.setRange(_min, _max);
      c1 = cm.getColor(mainFrac);
      cm = _two.getColormap();
      cm.setRange(_min2, _max2);
      c2 = cm.getColor(secondFrac);
      return lerpColor(c1, c2, 0.5f);
    }
  }

  class ThreeColormap extends TwoColormap {
    int _colorMid;

    //values range min in [0,1], max in [0,1]
    ThreeColormap(String name, int colorLow, int colorMid, int colorHigh, float min, float max) { 
      super(name, colorLow, colorHigh, min, max);

      _colorMid = colorMid;
    }
    ThreeColormap(String name, int colorLow, int colorMid, int colorHigh) { //values range min in [0,1], max in [0,1]
      this(name, colorLow, colorMid, colorHigh, 0, 1);
    }
    ThreeColormap() {
      // The default uses the outer sketch's blue, yellow and red fields.
      this(new String("THREECOLOR"), blue, yellow, red);
    }
    public ThreeColormap copy() {
      return new ThreeColormap(_name, _colorLow, _colorMid, _colorHigh, _min, _max);
    }
    /**
     * Splits the fraction at 0.5: below it, low blends toward mid over twice the fraction; above
     * it, mid blends toward high. 0.3 gives 60% of the way from low to mid, 0.75 halfway from mid
     * to high.
     */
    public int getColorDef(float valueFrac) { //valueFrac range [0,1]
      int ret;
      if(valueFrac < .5)
        ret = lerpColor(_colorLow, _colorMid, valueFrac*2);
      else
        ret = lerpColor(_colorMid, _colorHigh, (valueFrac-.5f)*2);
      return ret;
    }
  }

  class TwoColormap extends Colormap {
    int _colorLow, _colorHigh;

    TwoColormap(String name, int colorLow, int colorHigh, float min, float max) {//values range min in [0,1], max in [0,1]
      super(name, min, max);
      _colorLow = colorLow;
      _colorHigh = colorHigh;
    }
    TwoColormap(String name, int colorLow, int colorHigh) { //values range min in [0,1], max in [0,1]
      this(name, colorLow, colorHigh, 0, 1);
    }
    TwoColormap() {
      this(new String("TWOCOLOR"), color(0, 0, 0), color(255, 255, 255));
    }
    public TwoColormap copy() {
      return new TwoColormap(_name, _colorLow, _colorHigh, _min, _max);
    }
    public int getColorLow() {
      return _colorLow;
    }
    public int getColorHigh() {
      return _colorHigh;
    }
    /**
     * Linear blend between the two end colors; a range under 1e-5 gives the midpoint color.
     */
    public int getColorDef(float valueFrac) { //valueFrac range [0,1]
      if(_max - _min < .00001) {
        valueFrac = 0.5f;
      }
      return lerpColor(_colorLow, _colorHigh, valueFrac);
    }
  }

  /**
   * Base map: getColor turns a value into a fraction of [_min, _max] and hands it to getColorDef,
   * which subclasses override; the base getColorDef returns plain blue.
   */
  class Colormap {
    String _name;
    float _min, _max;
    /**
     * When true, getColor passes the value through Etc.affine over _min.._max; when false the
     * value is used as a fraction directly. setRange sets it, and the name-only constructor clears
     * it afterwards.
     */
    boolean _changeRange = false;

    Colormap(String name, float min, float max) { //values range min in [0,1], max in [0,1]
      _name = name;
      setRange(min, max);
    }
    Colormap(String name) { //values range min in [0,1], max in [0,1]
      this(name, 0, 1);
      _changeRange = false;
    }
    Colormap() {
      this("DEFAULT");
    }
    public Colormap copy() {
      return new Colormap(_name, _min, _max);
    }
    public void setRange(float min, float max) {
      _min = min;
      _max = max;
      _changeRange = true;
    }
    public float getRangeMin() {
      return _min;
    }
    public float getRangeMax() {
      return _max;
    }
    public String getName() {
      return _name;
    }
    public void printName() {
      println(_name);
    }
    public void printRange() {
      println("[" + _min + ", " + _max + "]");
    }
    /**
     * Ranges narrower than 1e-5 replace any value with 0.5, so a constant field draws in the map's
     * middle color.
     */
    public int getColor(float value) { //value range [0,_min-max], display distance
      float valueFrac;
      
      if(_changeRange) {
        valueFrac = (float)Etc.affine(_min, value, _max, 0, 1);
      }
      else {
        valueFrac = value;
      }

      if(_max - _min < .00001) {
        valueFrac = 0.5f;
      }

      return getColorDef(valueFrac);
    }
    public int getColorDef(float valueFrac) { //valueFrac range [0,1]
      return color(0, 0, 255);
    }
  }

  /**
   * Holds one template map and hands out copies. Subclass constructors replace cmap after this
   * constructor has stored a plain Colormap.
   */
  class ColormapFactory {
    Colormap cmap;

    ColormapFactory() {
      cmap = new Colormap();
    }
    public Colormap getColormap() {
      return cmap.copy();
    }

  }

  class TwoColormapFactory extends ColormapFactory {
    TwoColormapFactory(String name, int c1, int c2, float min, float max) {
      cmap = new TwoColormap(name, c1, c2, min, max);
    }
    TwoColormapFactory(String name, int c1, int c2) {
      cmap = new TwoColormap(name, c1, c2);
    }

  }

  class ThreeColormapFactory extends ColormapFactory {
    ThreeColormapFactory(String name, int c1, int c2, int c3, float min, float max) {
      cmap = new ThreeColormap(name, c1, c2, c3, min, max);
    }
    ThreeColormapFactory(String name, int c1, int c2, int c3) {
      cmap = new ThreeColormap(name, c1, c2, c3);
    }
  }

  class HSVColormapFactory extends ColormapFactory {
    HSVColormapFactory(String name, float h1, float h2, float s1, float s2, float v1, float v2, float min, float max) {
      cmap = new HSVColormap(name, h1, h2, s1, s2, v1, v2, min, max);
    }
    HSVColormapFactory(String name, float h1, float h2, float s1, float s2, float v1, float v2) {
      cmap = new HSVColormap(name, h1, h2, s1, s2, v1, v2);
    }
  }

  class TwoDimensionalColormapFactory extends ColormapFactory {
    TwoDimensionalColormapFactory(String name, ColormapFactory one, ColormapFactory two, float min, float max, float min2, float max2) {
      cmap = new TwoDimensionalColormap(name, one, two, min, max, min2, max2);
    }
    TwoDimensionalColormapFactory(String name, ColormapFactory one, ColormapFactory two) {
      cmap = new TwoDimensionalColormap(name, one, two);
    }
  }

  class TwoDimHSVColormapFactory extends ColormapFactory {
    TwoDimHSVColormapFactory(String name, ColormapFactory one, ColormapFactory two, float min, float max, float min2, float max2) {
      cmap = new TwoDimHSVColormap(name, one, two, min, max, min2, max2);
    }
    TwoDimHSVColormapFactory(String name, ColormapFactory one, ColormapFactory two) {
      cmap = new TwoDimHSVColormap(name, one, two);
    }
  }

  /**
   * Legend strip: setColormapData samples the map at _numPts fractions into color arrays, and
   * drawColorbar draws them as a quad strip 2 px per sample, with a marker line at _value and min
   * and max labels. _colorsHigh colors the top edge and _colorsLow the bottom; here both hold the
   * same colors, while TwoDimColorbar fills them with the two ends of its second axis.
   */
  class Colorbar {
    Colormap _colormap;
    
    int[] _colorsLow, _colorsHigh;
    
    float _min, _max;
    float _wide = 200;
    float _high = 50;
    int _numPts = 100;
    
    float _value;

    String _label = "";

    Point _origin;

    Colorbar(Colormap colormap) {
      _value = 0;
      setColormap(colormap);
      setColormapData(0.0f, 1.0f);
    }
    Colorbar() {
      this(new RainbowColormapFactory().getColormap());
    }

    public void setLabel(String label) {
      _label = label;
    }
    
    public void setColormap(Colormap colorm) {
      _colormap = colorm;
    }

    /**
     * The map may be the same object its mesh colors with, so its range is set to 0..1 right
     * before sampling; the mesh likewise sets its own range before it samples.
     */
    public void setColormapData(float min, float max) {
      _min = min;
      _max = max;
      _colormap.setRange(0, 1.0f);
      float step = 1.0f/_numPts;

      _colorsLow = new int[_numPts];
      _colorsHigh = new int[_numPts];

      for(int i = 0; i < _numPts; i++) {
        // For 100 points the fractions run 0, 0.01, ... 0.99; the end color at 1.0 is not sampled.
        _colorsLow[i] = _colormap.getColor(step*i);
        _colorsHigh[i] = _colormap.getColor(step*i);
      }
      // The marker starts at half of _max until setCurrentPt supplies the vertex value.
      _value = _max/2.0f; // do not set from value
    }
    
    public void setCurrentPt(float value) {
      _value = value; // this is basically local (per-vertex) value
    }

    public void setOrigin(Point origin) {
      _origin = origin;
    }

    public void drawColorbar() {
      double per;

      pushMatrix();
      
      //Moves colorbar to far right
      translate(width-_wide-60, _high/2 + 30);  
      
      // Draw axes
      stroke(135);
      strokeWeight(3);
      noFill();
      rect(0, 0, _wide-2, _high);
      point(0,0); //fill in corners
      point(_wide-2,0);
      point(_wide-2,_high);
      point(0,_high);

      //Draws colorbar
      beginShape(QUAD_STRIP); 
      noStroke();
      for (int i = 0; i < _numPts; i++) {
        fill(_colorsHigh[i]);
        vertex(i*2, 0);
        fill(_colorsLow[i]);
        vertex(i*2, _high);
      }
      endShape();

      // Marker x comes from Etc.affine with _value between _min and _max and target 0.._wide; a
      // range under 1e-5 puts it in the middle.
      per = Etc.affine(_min, _value, _max, 0, _wide); 
      if(_max - _min < .00001) {
       per = _wide/2.0;
      }
      
      stroke(135);
      strokeWeight(.25f);
      noFill();
      line((float)per-2, 0, (float)per-2, _high); //draw indicator line for this point

      // Draw min and max labels.
      fill(0); 
      text(_label, _wide/2.0f - 20, -5);
      text(_min, -20, _high + 15);
      text(_max, _wide-20, _high + 15);

      // Draw the point label.
      fill(178.0f, 13.0f, 13.0f);
      text(_value, (float)per - 20, _high+15);

      // Hook drawn inside the bar's transform, so overrides work in bar coordinates; the base does
      // nothing.
      drawColorbarDef();
      popMatrix();
    }

    public void drawColorbarDef() { }

  }
  
  /**
   * Shorter version of the base bar, placed at x = width - _wide - 100 (700 in a 1000 px window)
   * for the left side-by-side mesh; its drawColorbar never calls drawColorbarDef.
   */
  class LeftColorbar extends Colorbar {
    LeftColorbar(Colormap colormap) {
      super(colormap);
      _high = 25;
      _label = "";
    }
    LeftColorbar() {
      this(new RainbowColormapFactory().getColormap());
    }
    
    public void drawColorbar() {
      double per;

      pushMatrix();
      
      //Moves colorbar to far right
      translate(width-_wide-100, 55, 0);  
      
      // Draw axes
      stroke(135);
      strokeWeight(3);
      noFill();
      rect(0, 0, _wide-2, _high);
      point(0,0); //fill in corners
      point(_wide-2,0);
      point(_wide-2,_high);
      point(0,_high);

      //Draws colorbar
      beginShape(QUAD_STRIP); 
      noStroke();
      for (int i = 0; i < _numPts; i++) {
        fill(_colorsHigh[i]);
        vertex(i*2, 0);
        fill(_colorsLow[i]);
        vertex(i*2, _high);
      }
      endShape();

      per = Etc.affine(_min, _value, _max, 0, _wide); 
      if(_max - _min < .00001) {
       per = _wide/2.0;
      }
      
      stroke(135);
      strokeWeight(.25f);
      noFill();
      line((float)per-2, 0, (float)per-2, _high); //draw indicator line for this point

      // Draw min and max labels.
      fill(0); 
      text(_label, _wide/2.0f - 20, -5);
      text(_min, -20, _high + 15);
      text(_max, _wide-20, _high + 15);

      // Draw the point label.
      fill(178.0f, 13.0f, 13.0f);
      text(_value, (float)per - 20, _high+15);

      popMatrix();
    }
    
  }

    /**
     * Vertical bar for the right mesh: _wide is used as its length along y and _high as its
     * thickness, with low values at the bottom.
     */
    class RightColorbar extends Colorbar {
    RightColorbar(Colormap colormap) {
      super(colormap);
      _high = 25;
      _wide = 50;
      _numPts = 25;
      _label = "";
      
      // Resamples because the base constructor built 100-entry arrays before _numPts became 25; 25
      // samples at 2 px fill the 50 px length.
      setColormapData(0, 1);
    }
    RightColorbar() {
      this(new RainbowColormapFactory().getColormap());
    }

    public void drawColorbar() {
      double per;

      pushMatrix();
      
      //Moves colorbar to far right
      translate(width-_high-30, 45);  
      
      // Draw axes
      stroke(135); 
      strokeWeight(3); 
      noFill();
      rect(0, 2, _high, _wide-1); 
      point(0, 2); //fill in corners
      point(0, _wide-1);
      point(_high, _wide-1);
      point(_high, 2);

      //Draws colorbar
      beginShape(QUAD_STRIP); 
      noStroke();
      for (int i = 0; i < _numPts; i++) {
        fill(_colorsHigh[i]);
        // Sample i sits 2i px up from the bottom edge at y = _wide.
        vertex(0, _wide - i*2);
        fill(_colorsLow[i]);
        vertex(_high, _wide - i*2);
      }
      endShape();

      per = Etc.affine(_min, _value, _max, 0, _wide); 
      if(_min == _max) {
       per = _wide/2.0;
      }
      
      stroke(145, 135, 135);
      strokeWeight(.25f);
      noFill();
      // The marker is measured up from the bottom, like the samples.
      line(0, _wide - (float)per, _high, _wide - (float)per); //draw indicator line for this point

      // Draw the point label, rotated along the bar.
      fill(178.0f, 13.0f, 13.0f);
      pushMatrix();
      // Rotating -90 degrees about z writes the value along the bar.
      rotateZ(radians(-90));
      translate(-_wide, 40);
      text(_value, (float)per, 0);
      popMatrix();

      // Draw min and max labels.
      fill(0);
      textAlign(CENTER);
      text(_max, _high/2, -6);
      text(_min, _high/2, _wide+13);
     
      pushMatrix();
      rotateZ(radians(-90));
     
      fill(0);
      text(_label, -24, -10);
      popMatrix();
      // textAlign is sketch-wide state, so it is put back to LEFT for later text.
      textAlign(LEFT); 
      drawColorbarDef();
      popMatrix();
    }
    
  }

  /**
   * Legend for the overlay's two-dimensional map: the first axis runs left to right as in the base
   * bar, the second from the bottom (_colorsLow, second fraction 0) to the top (_colorsHigh,
   * fraction 1), blended across the strip height by the quad strip.
   */
  class TwoDimColorbar extends Colorbar {
    float _min2, _max2;
    String _label2;
    /**
     * Current first- and second-axis values; setColormapData resets it to the two minimums.
     */
    Point _currentPt = new Point();

    TwoDimColorbar(TwoDimensionalColormap colormap) {
      super(colormap);
    }

    public void setLabel2(String label2) {
      _label2 = label2;
    }
    
    public void setCurrentPt(Point currentPt) {
      _currentPt = currentPt;
      // The base bar draws its marker at _value, so the first axis is kept there.
      _value = currentPt.x();
    }
    
    /**
     * A 0..1 range on both axes means getColor receives the sample fractions directly; the real
     * ranges are kept only for labels and markers. Must run before setCurrentPt, since it resets
     * the marker.
     */
    public void setColormapData(float min, float max, float min2, float max2) {
      _min = min;
      _max = max;
      _min2 = min2;
      _max2 = max2;
      ((TwoDimensionalColormap)_colormap).setRange(0, 1.0f, 0, 1.0f);
      float step = 1.0f/_numPts;

      _colorsLow = new int[_numPts];
      _colorsHigh = new int[_numPts];

      for(int i = 0; i < _numPts; i++) {
        _colorsLow[i] = ((TwoDimensionalColormap)_colormap).getColor(step*i, 0.0f);
        _colorsHigh[i] = ((TwoDimensionalColormap)_colormap).getColor(step*i, 1.0f);
      }
      _currentPt = new Point(_min, _min2);
    }

    public void drawColorbarDef() {
      double perY;

      // Draw the point line.
      perY = Etc.affine(_min2, _currentPt.y(), _max2, _high, 0);  //high and low swapped because drawing starts at the top left
      stroke(135);
      strokeWeight(.25f);
      noFill();
      line(0, (float)perY, _wide-2, (float)perY); 

      // Draw the min and max y-axis labels.
      fill(0); 
      // Second-axis minimum at the bottom right, maximum at the top right, with the current value
      // beside its marker.
      text(_min2, _wide, _high + 5);
      text(_max2, _wide, 5);

      // Draw the y-axis label.
      pushMatrix();
      rotateZ(radians(-90));
      translate(-_high+7, -15);
      text(_label2, 0,0);
      popMatrix();

      fill(178.0f, 13.0f, 13.0f);
      text(_currentPt.y(), _wide, (float)perY + 5);
    }
  }

  ///////////////////////////////////////////////////////
  ////////COLOR SECTION BEGINS HERE/////////////////////
  ///////////////////////////////////////////////////////

  int blue = color(0, 103, 204);
  int blue2 = color(0, 10, 138);
  int yellow = color(204, 204, 0);
  int yellow2 = color(255, 255, 0);
  int red = color(210, 41, 5);
  int red2 = color(137, 0, 0);
  int white = color(255, 255, 255);
  /**
   * A dark gray, so the grayscale map ends at (64, 64, 64).
   */
  int black = color(64, 64, 64);
  int cyan = color(0, 255, 255);
  int green = color(0, 204, 103);
  int green2 = color(0, 255, 138);
  int green3 = color(230, 255, 0);
  /////////2COLORS///////////////////////////////////////

  class BlueRedColormapFactory extends TwoColormapFactory {
    public BlueRedColormapFactory() {
      super(new String("BLUERED"), blue, red);
    }
    public BlueRedColormapFactory(float min, float max) {
      super(new String("GRAYSCALE"), blue, red, min, max);
    }
  }

  class BlueGreenColormapFactory extends TwoColormapFactory {
    public BlueGreenColormapFactory() {
      super(new String("BLUEGreen"), blue2, green2);
    }
    public BlueGreenColormapFactory(float min, float max) {
      super(new String("blue green"), blue2, green2, min, max);
    }
  }

  class CyanWhiteYellowColormapFactory extends ThreeColormapFactory {
    public CyanWhiteYellowColormapFactory() {
      super("CyanWhiteYellow",cyan, white, yellow);
    }
    public CyanWhiteYellowColormapFactory(float min, float max) {
      super("CyanWhiteYellow", cyan, white, yellow, min, max);
    }
  }

  class CyanYellowColormapFactory extends TwoColormapFactory {
    public CyanYellowColormapFactory() {
      super("CyanYellow", cyan, yellow2);
    }
    public CyanYellowColormapFactory(float min, float max) {
      super("CyanYellow", cyan, yellow2, min, max);
    }
  }

    class RedYellowColormapFactory extends TwoColormapFactory {
    public RedYellowColormapFactory() {
      super("RedYellow", red, yellow2);
    }
    public RedYellowColormapFactory(float min, float max) {
      super("RedYellow", red, yellow2, min, max);
    }
  }

  class RedGreenColormapFactory extends TwoColormapFactory {
    public RedGreenColormapFactory() {
      super("RedGreen", red2, green3);
    }
    public RedGreenColormapFactory(float min, float max) {
      super("RedGreen", red2, green3, min, max);
    }
  }

  class GrayscaleColormapFactory extends TwoColormapFactory {
    /**
     * White at the low end of the range and dark gray at the high end; SideByScene colors the
     * right mesh with it.
     */
    public GrayscaleColormapFactory() {
      super(new String("GRAYSCALE"), white, black);
    }
    public GrayscaleColormapFactory(float min, float max) {
      super(new String("GRAYSCALE"), white, black, min, max);
    }
  }


  /////3-Colors///////////////////////////////////////////////////
  class RainbowColormapFactory extends ThreeColormapFactory {
    /**
     * Blue, yellow, red through ThreeColormap; default colorbars and the first axis of the 2D maps
     * use it.
     */
    public RainbowColormapFactory() {
      super(new String("RAINBOW"), blue, yellow, red);
    }
    public RainbowColormapFactory(float min, float max) {
      super(new String("RAINBOW"), blue, yellow, red, min, max);
    }
  }

  /////HSV-colors//////////////////////////////////////////////////

  class HueColormapFactory extends HSVColormapFactory {
    public HueColormapFactory(float h1, float h2, float min, float max) { //values range h1 in [0, 360], h2 [0, 360], min [0,1], max [0, 1]
      super(new String("HUE"), h1, h2, 1, 1, 1, 1, min, max);
    }
    public HueColormapFactory(float h1, float h2) { //values range h1 in [0, 360], h2 [0, 360]
      super(new String("HUE"), h1, h2, 1, 1, 1, 1);
    }
     public HueColormapFactory() { //values range h1 in [0, 360], h2 [0, 360]
      // Full hue sweep; at fraction 1 the hue is 360, which matches no hsv2rgb sector and comes
      // out black when s and v are 1.
      super(new String("HUE"), 0, 360, 1, 1, 1, 1);
    }
  }

    class SaturationColormapFactory extends HSVColormapFactory {
    public SaturationColormapFactory(float s1, float s2, float min, float max) { //values range s1 in [0, 1], s2 [0, 1], min [0,1], max [0, 1]
      super(new String("SATURATION"), 0, 0, s1, s2, 1, 1, min, max);
    }
    public SaturationColormapFactory(float s1, float s2) { //values range s1 in [0, 1], s2 [0, 1]
      super(new String("SATURATION"), 0, 0, s1, s2, 1, 1);
    }

     public SaturationColormapFactory(float hue) { //values range s1 in [0, 1], s2 [0, 1]
      super(new String("SATURATION"), hue, hue, 0, 1, 1, 1);
    }

    public SaturationColormapFactory(float hue, float s1, float s2) { //values range s1 in [0, 1], s2 [0, 1]
      super(new String("SATURATION"), hue, hue, s1, s2, 1, 1);
    }

        public SaturationColormapFactory(float hue, float s1, float s2, float min, float max) { //values range s1 in [0, 1], s2 [0, 1], min [0,1], max [0, 1]
      super(new String("SATURATION"), hue, hue, s1, s2, 1, 1, min, max);
    }
    public SaturationColormapFactory() { //values range s1 in [0, 1], s2 [0, 1]
      super(new String("SATURATION"), 0, 0, 0, 1, 1, 1);
    }
    
  }

  class NegSaturationColormapFactory extends HSVColormapFactory {
    /**
     * The first two arguments are end and then start saturation: (.25f, 1.0f) stores s1 = 1 and s2
     * = .25, so saturation falls from 1 to .25 as the fraction rises.
     */
    public NegSaturationColormapFactory(float s2, float s1, float min, float max) { //values range s1 in [0, 1], s2 [0, 1], min [0,1], max [0, 1]
      super(new String("NEGSATURATION"), 0, 0, s1, s2, 1, 1, min, max);
    }
    public NegSaturationColormapFactory(float s2, float s1) { //values range s1 in [0, 1], s2 [0, 1]
      super(new String("NEGSATURATION"), 0, 0, s1, s2, 1, 1);
    }
    public NegSaturationColormapFactory(float hue) { //values range s1 in [0, 1], s2 [0, 1]
      super(new String("NEGSATURATION"), hue, hue, 1, 0, 1, 1);
    }
    public NegSaturationColormapFactory(float hue, float s2, float s1) { //values range s1 in [0, 1], s2 [0, 1]
      super(new String("NEGSATURATION"), hue, hue, s1, s2, 1, 1);
    }
    public NegSaturationColormapFactory(float hue, float s2, float s1, float min, float max) { //values range s1 in [0, 1], s2 [0, 1],, min [0,1], max [0, 1]
      super(new String("NEGSATURATION"), hue, hue, s1, s2, 1, 1, min, max);
    }
    /**
     * Hue 0 with saturation falling from 1 to 0.
     */
    public NegSaturationColormapFactory() { //values range s1 in [0, 1], s2 [0, 1]
      super(new String("NEGSATURATION"), 0, 0, 1, 0, 1, 1);
    }
  }

    class ValueColormapFactory extends HSVColormapFactory {
    public ValueColormapFactory(float v1, float v2, float min, float max) { //values range v1 in [0, 1], v2 [0, 1], min [0,1], max [0, 1]
      super(new String("VALUE"), 0, 0, 1, 1, v1, v2, min, max);
    }
    public ValueColormapFactory(float v1, float v2) { //values range v1 in [0, 1], v2 [0, 1]
      super(new String("VALUE"), 0, 0, 1, 1, v1, v2);
    }
     public ValueColormapFactory(float hue) { //values range v1 in [0, 1], v2 [0, 1]
      super(new String("VALUE"), hue, hue, 1, 1, 0, 1);
    }
    public ValueColormapFactory(float hue, float v1, float v2) { //values range v1 in [0, 1], v2 [0, 1]
      super(new String("VALUE"), hue, hue, 1, 1, v1, v2);
    }
        public ValueColormapFactory(float hue, float v1, float v2, float min, float max) { //values range v1 in [0, 1], v2 [0, 1], min [0,1], max [0, 1]
      super(new String("VALUE"), hue, hue, 1, 1, v1, v2, min, max);
    }
    /**
     * Hue 0 with value rising from 0 to 1, black to red. As the second axis of TwoDimHSVColormap,
     * its hue, saturation and start value are replaced and only the end value 1 is kept.
     */
    public ValueColormapFactory() { //values range v1 in [0, 1], v2 [0, 1]
      super(new String("VALUE"), 0, 0, 1, 1, 0, 1);
    }
   
  }
   class NegValueColormapFactory extends HSVColormapFactory {
    public NegValueColormapFactory(float v1, float v2, float min, float max) { //values range v1 in [0, 1], v2 [0, 1], min [0,1], max [0, 1]
      super(new String("VALUE"), 0, 0, 1, 1, v1, v2, min, max);
    }

    /**
     * As with NegSaturation, the arguments arrive as (end, start): (.25f, 1.0f) gives value 1 at
     * the low end and .25 at the high end.
     */
    public NegValueColormapFactory(float v2, float v1) { //values range v1 in [0, 1], v2 [0, 1]
      super(new String("VALUE"), 0, 0, 1, 1, v1, v2);
    }
     public NegValueColormapFactory(float hue) { //values range v1 in [0, 1], v2 [0, 1]
      super(new String("VALUE"), hue, hue, 1, 1, 1, 0);
    }
    public NegValueColormapFactory(float hue, float v2, float v1) { //values range v1 in [0, 1], v2 [0, 1]
      super(new String("VALUE"), hue, hue, 1, 1, v1, v2);
    }
    public NegValueColormapFactory(float hue, float v2, float v1, float min, float max) { //values range v1 in [0, 1], v2 [0, 1], min [0,1], max [0, 1]
      super(new String("VALUE"), hue, hue, 1, 1, v1, v2, min, max);
    }
    /**
     * Value falls from 1 to 0.
     */
    public NegValueColormapFactory() { //values range v1 in [0, 1], v2 [0, 1]
      super(new String("VALUE"), 0, 0, 1, 1, 1, 0);
    }
   
  }

////////////////////2D////////////////////////////////////////

  class RainbowValueColormapFactory extends TwoDimHSVColormapFactory {
    
    public RainbowValueColormapFactory() {
      super("RAINBOW-VALUE-2D-HSV", new RainbowColormapFactory(), new ValueColormapFactory());
    }
    public RainbowValueColormapFactory(float min0, float max0, float min1, float max1) {
      super("RAINBOW-VALUE-2D", new RainbowColormapFactory(), new ValueColormapFactory(), min0, max0, min1, max1);
    }
  }

  class RainbowNegValueColormapFactory extends TwoDimHSVColormapFactory {
    
    /**
     * Default map of every DataMesh: rainbow by the first value, darkened toward value .25 as the
     * second value rises.
     */
    public RainbowNegValueColormapFactory() {
      super("RAINBOW-VALUE-2D-HSV", new RainbowColormapFactory(), new NegValueColormapFactory(.25f, 1.0f));
    }
    public RainbowNegValueColormapFactory(float min0, float max0, float min1, float max1) {
      // Unlike the default constructor, this one uses NegValueColormapFactory(), whose value ends
      // at 0.
      super("RAINBOW-VALUE-2D", new RainbowColormapFactory(), new NegValueColormapFactory(), min0, max0, min1, max1);
    }
 }

 class RainbowSaturationColormapFactory extends TwoDimHSVColormapFactory {
    
    public RainbowSaturationColormapFactory() {
      super("RAINBOW-SAT-2D-HSV", new RainbowColormapFactory(), new SaturationColormapFactory());
    }
    public RainbowSaturationColormapFactory(float min0, float max0, float min1, float max1) {
      super("RAINBOW-VALUE-2D", new RainbowColormapFactory(), new SaturationColormapFactory(), min0, max0, min1, max1);
    }
  }

    class RainbowNegSaturationColormapFactory extends TwoDimHSVColormapFactory {
    
    public RainbowNegSaturationColormapFactory() {
      super("RAINBOW-SAT-2D-HSV", new RainbowColormapFactory(), new NegSaturationColormapFactory(.25f, 1.0f));
    }
    public RainbowNegSaturationColormapFactory(float min0, float max0, float min1, float max1) {
      super("RAINBOW-VALUE-2D", new RainbowColormapFactory(), new NegSaturationColormapFactory(.15f, 1.0f), min0, max0, min1, max1);
    }
  }

  class BlueRedNegValueColormapFactory extends TwoDimHSVColormapFactory {
    
    public BlueRedNegValueColormapFactory() {
      super("BLUE-RED-VALUE-2D-HSV", new BlueRedColormapFactory(), new NegValueColormapFactory(.25f, 1.0f));
    }
    public BlueRedNegValueColormapFactory(float min0, float max0, float min1, float max1) {
      super("BLUE-RED-VALUE-2D-HSV", new BlueRedColormapFactory(), new NegValueColormapFactory(.15f, 1.0f), min0, max0, min1, max1);
    }
  }

  class CyanWhiteYellowNegValueColormapFactory extends TwoDimHSVColormapFactory {
    
    public CyanWhiteYellowNegValueColormapFactory() {
      super("CyanWhiteYellowNegVal", new CyanWhiteYellowColormapFactory(), new NegValueColormapFactory(.25f, 1.0f));
    }
    public CyanWhiteYellowNegValueColormapFactory(float min0, float max0, float min1, float max1) {
      super("CyanWhiteYellowNegVal", new CyanWhiteYellowColormapFactory(), new NegValueColormapFactory(.25f, 1.0f), min0, max0, min1, max1);
    }
  }
 class RedYellowNegValueColormapFactory extends TwoDimHSVColormapFactory {
    
    public RedYellowNegValueColormapFactory() {
      super("RedYellowNegVal", new RedYellowColormapFactory(), new NegValueColormapFactory(.25f, 1.0f));
    }
    public RedYellowNegValueColormapFactory(float min0, float max0, float min1, float max1) {
      super("RedYellowNegVal", new RedYellowColormapFactory(), new NegValueColormapFactory(.25f, 1.0f), min0, max0, min1, max1);
    }
  }

  class BlueGreenNegValueColormapFactory extends TwoDimHSVColormapFactory {
    
    public BlueGreenNegValueColormapFactory() {
      super("BLUE-GREEN-VALUE-2D-HSV", new BlueGreenColormapFactory(), new NegValueColormapFactory(.25f, 1.0f));
    }
    public BlueGreenNegValueColormapFactory(float min0, float max0, float min1, float max1) {
      super("BLUE-GREEN-VALUE-2D-HSV", new BlueGreenColormapFactory(), new NegValueColormapFactory(.15f, 1.0f), min0, max0, min1, max1);
    }
  }

  class RedGreenNegValueColormapFactory extends TwoDimHSVColormapFactory {
    
    public RedGreenNegValueColormapFactory() {
      super("RedGreenNegVal", new RedGreenColormapFactory(), new NegValueColormapFactory(.25f, 1.0f));
    }
    public RedGreenNegValueColormapFactory(float min0, float max0, float min1, float max1) {
      super("RedGreenNegVal", new RedGreenColormapFactory(), new NegValueColormapFactory(.25f, 1.0f), min0, max0, min1, max1);
    }
  }

  
  /**
   * Chroma method: c = v*s, x is the secondary component within the 60-degree sector, and m lifts
   * all channels to v. For h = 30, s = v = 1: c = 1, h2 = 0.5, x = 0.5, giving (255, 127.5, 0). A
   * hue of 360 or more matches no sector and gives (m, m, m).
   */
  public int hsv2rgb(float h, float s, float v) {
    float r = 0, g = 0, b = 0, m = 0;
    float c = v*s;
    float h2 = h/60;
    float x = c*(1 - abs(h2 % 2 - 1));

    if (h2 < 1) { 
      r = c;
      g = x;
    }
    else if (h2 < 2) {
      r = x;
      g = c;
    }
    else if (h2 < 3) {
      g = c;
      b = x;
    }
    else if (h2 < 4) {
      g = x;
      b = c;
    }
    else if (h2 < 5) {
      r = x;
      b = c;
    }
    else if (h2 < 6) {
      r = c;
      b = x;
    }

    m = v - c;
    return color((r+m)*255, (g+m)*255, (b+m)*255);
  }

  /**
   * Inverse of hsv2rgb: hue from which channel is largest, offset by 0, 2 or 4 sectors and scaled
   * by 60; saturation delta/max; value max. For (0, 255, 255) g is the max, (b - r)/delta + 2 = 3,
   * so hue 180, saturation 1, value 1.
   */
  public float[] rgb2hsv(int col) {
    float[] ret = new float[3];
    float r = red(col)/255;
    float g = green(col)/255;
    float b = blue(col)/255;
    float minRG = r < g ? r : g;
    float min = minRG < b ? minRG : b;
    float maxRG = r > g ? r : g;
    float max = maxRG > b ? maxRG : b;
    float delta = max-min;
    
    // A gray has delta 0, so hue and saturation keep the 0 they get at array creation.
    if (delta != 0) { 
      // Red wins ties; a negative result from (g - b) is wrapped by adding 6 sectors.
      if( r == max)
        ret[0] = (g - b)/delta; 
      else if (g == max)
        ret[0] = (b - r)/delta + 2;
      else
        ret[0] = (r - g)/delta+ 4;

      if(ret[0] < 0)
        ret[0] += 6;

      ret[0] *= 60;

      ret[1] = delta/max;
    }

    ret[2] = max;
    return ret;
  }

  ///////////////////////////////////////////////////////
  ////////MESH SECTION BEGINS HERE//////////////////////
  ///////////////////////////////////////////////////////

  class DataMesh {
    /**
     * Colors one mesh: setColorData turns per-vertex values into _meshColors through _colormap,
     * and drawMesh draws the triangles with those colors, offset by _origin and the shared camera.
     * setColorData must run before drawMesh, and the array must cover every vertex index the
     * triangles use.
     */
    Colormap _colormap;
    int[] _meshColors;
    Point _origin;

    DataMesh(Colormap colormap) {
      _colormap = colormap;
      _origin = new Point();
    }
    DataMesh() {
      // The default map is a TwoDimHSVColormap, so getColormap2D's cast holds for default meshes.
      this(new RainbowNegValueColormapFactory().getColormap());
    }

    public void setColormap(Colormap colormap) {
      _colormap = colormap;
    }
    
    public Colormap getColormap() {
      return _colormap;
    }

    public TwoDimensionalColormap getColormap2D() {
      return (TwoDimensionalColormap)_colormap;
    }

    public void setOrigin(Point origin) {
      _origin = origin;
    }
    
    public Point getOrigin() {
      return _origin;
    }


    /**
     * One-value coloring: the range is set on the map, then each value is colored through
     * Colormap.getColor. On a 2D map only the first factory is used, which is how SideByScene's
     * left mesh gets rainbow colors.
     */
    public void setColorData(double[] distances, double min, double max) {
      _colormap.setRange((float)min, (float)max);
      _meshColors = new int[distances.length];

      for(int i = 0; i < distances.length; i++) {
        _meshColors[i] = _colormap.getColor((float)distances[i]);
      } 
    }

    /**
     * Two-value coloring; the map must be a TwoDimensionalColormap. Both arrays are read at the
     * same index, so intervals needs at least distances.length entries.
     */
    public void setColorData(double[] distances, double[] intervals, double min0, double max0, double min1, double max1) {
      ((TwoDimensionalColormap)_colormap).setRange((float)min0, (float)max0, (float)min1, (float)max1);
      _meshColors = new int[distances.length];
      for(int i = 0; i < distances.length; i++) {
         _meshColors[i] = ((TwoDimensionalColormap)_colormap).getColor((float)distances[i], (float)intervals[i]);
      } 
    }

    public void drawMesh(DataObject object, boolean drawOutline, Point tr, Point rr) {

      Triangle tri;

      // A point count of -1 stands for no loaded data, as in DensityFuncDisplay.
      if(object.getNumPts() != -1) {
      
        pushMatrix();
        
        // Translate the mesh to the center of the screen.
        translate(width/2, height/2, 0);
        // _origin shifts the side-by-side meshes apart before the camera offset and rotation, so
        // each mesh turns about its own shifted center.
        translate(_origin.x(), _origin.y(), _origin.z());

        // Transform mesh accordingly.
        translate(tr.x(), tr.y(), tr.z());
        rotateX(radians(rr.x()));
        rotateY(radians(rr.y()));

        // Draw surface with triangles.
        noStroke();
        // Each vertex gets its own fill, so the colors blend across each triangle.
        beginShape(TRIANGLES);

        fill(255, 0, 0);
        for (int tt = 0; tt < object.getNumTris(); tt++) {
          tri = object.getConnect(tt);
          fill(_meshColors[tri.a()]); 
          setVertex(object.getGeometry(tri.a()));
          fill(_meshColors[tri.b()]); 
          setVertex(object.getGeometry(tri.b()));
          fill(_meshColors[tri.c()]); 
          setVertex(object.getGeometry(tri.c()));
        }
        endShape();


        // Draw the outlines.
        if(drawOutline) {
          noFill();
          strokeWeight(1);
          beginShape(TRIANGLES);
          for (int tt = 0; tt < object.getNumTris(); tt++) {
            tri = object.getConnect(tt);

            stroke(dimColor(_meshColors[tri.a()]));
            offVertex(object.getGeometry(tri.a()));
            stroke(dimColor(_meshColors[tri.b()]));
            offVertex(object.getGeometry(tri.b()));
            stroke(dimColor(_meshColors[tri.c()]));
            offVertex(object.getGeometry(tri.c()));
          }
          endShape();
        } 

        popMatrix();
      }
    }
  }

   public void setVertex(Point point) {
      // Surface is pushed back slightly so the outlines are not hidden by it.
      vertex( point.x(), point.y(), point.z() - .1f);
    }

    public void offVertex(Point point) {
      vertex( point.x(), point.y(), point.z());
    }

    /**
     * Keeps 75% of each channel and sets alpha 125: (200, 100, 40) becomes (150, 75, 30, 125).
     */
    public int dimColor(int color1) {
      float dimFactor = .75f;
      return color((dimFactor)*red(color1),
      (dimFactor)*green(color1),
      (dimFactor)*blue(color1), 125);
    }

  ///////////////////////////////////////////////////////
  ////////DATA SECTION BEGINS HERE//////////////////////
  ///////////////////////////////////////////////////////
  
  class DataReader {
    /**
     * Reads the three text files of a data folder: geometry.txt with x y z per line,
     * connectivity.txt with three vertex indices per line, and data.txt with one line of samples
     * per vertex.
     */
    String _folderPath;

    DataReader(String folderPath) {
      _folderPath = folderPath;
    }

    public Point[] readGeometry() {

      String path = _folderPath + "/geometry.txt";
      // Line i becomes vertex i, the index that triangles and data rows refer to.
      String[] lines = loadStrings(path);
      String[] tokens;

      int numLines = lines.length;
      Point[] ver = new Point[numLines];

      for (int i = 0; i < numLines; i++) {
        tokens = splitTokens(lines[i]);
        ver[i] = new Point(parseFloat(tokens[0]), 
                         parseFloat(tokens[1]),  
                         parseFloat(tokens[2]) );
      }
      
      return ver;
    }

    public Triangle[] readConnectivity() {
      
      String path = _folderPath + "/connectivity.txt";
      String[] lines = loadStrings(path);
      String[] tokens;
      
      int numLines = lines.length;
      Triangle[] connectivity = new Triangle[numLines];

      for (int i = 0; i < numLines; i++) {
        tokens = splitTokens(lines[i]);
        // Indices go through parseFloat first, so "12.0" as well as "12" gives vertex 12.
        connectivity[i] = new Triangle(parseInt(parseFloat(tokens[0])), 
                                     parseInt(parseFloat(tokens[1])), 
                                     parseInt(parseFloat(tokens[2])) );
      }
      
      return connectivity;
    }

    ////////////////////////////////////////////////////////

    public void generateHistogram(int numBins, DataObject object) {
      
      print("Generating histogram");
      
      String path = _folderPath + "/data.txt";
      BufferedReader reader = createReader(path); // Reader for InputStream.
      String line = ""; // Read the file line by line.
      // Line numbers double as vertex indices, so data.txt rows must follow geometry.txt order.
      int lineno = 0;

      // line starts as the empty string so the loop runs at least once; it ends when readLine
      // returns null at end of file or an IOException sets it to null.
      while(line != null) {
        try { line = reader.readLine(); }
        catch(IOException e) {
          e.printStackTrace();
          line = null;
        }

        if(line != null) {
          print(".");

          // Samples must be separated by single spaces: trim removes outer blanks, but a doubled
          // inner space gives an empty token that Double.parseDouble rejects with an exception.
          String[] tokens = split(trim(line), ' ');
          double[] values = new double[tokens.length];
          int idx = 0;

          for(String tok : tokens) {
            values[idx] = Double.parseDouble(tok);
            idx++;
          }

          calculateHistogram(numBins, values, object, lineno);

          lineno++;
        }
      }
      try { reader.close(); }
      catch(IOException e) { e.printStackTrace(); }
      println("done.");
    }

    // Calculates the histogram and statistics of one data point's values
    public void calculateHistogram(int numBins, double[] value, DataObject object, int index) {

      // Histogram related information.
      double histogram[];
      //Statistics variables.
      double sumCellValue = 0.0;
      double sumSquares = 0.0;
      // Each row needs at least one value, since min and max start from value[0].
      double minimum = value[0];
      double maximum = value[0]; 
      double mean;
      double var;

      // Create histogram.
      histogram = new double[numBins];
      //get the sum of values and max min for data display.
      for (int i = 0; i < value.length; i++) {
        minimum = minimum < value[i] ? minimum : value[i];
        maximum = maximum > value[i] ? maximum : value[i]; 
        sumCellValue += value[i];
      }
      mean = sumCellValue/value.length; //mean calculation

      // A constant row takes its value itself as the mean, free of summation rounding.
      if(minimum == maximum) mean = minimum;

      object.setMean(index, mean);
      object.setMinData(index, minimum);
      object.setMaxData(index, maximum);

      // Create histograms.
      for (int i = 0; i < value.length; i++) {
        // The bin index is the floor of Etc.affine called with the sample between minimum and
        // maximum and target range 0 to numBins-1.
        histogram[(int)Math.floor(Etc.affine(minimum, value[i], maximum, 0, numBins-1))]++; 
        // Calculates a value which helps us calculate the standard deviation.
        sumSquares += ( value[i] - mean ) * ( value[i] - mean );
      }

      // Standard deviation calculations.
      var = sumSquares/(value.length-1); //sample variance
      // Sample variance divides by n - 1, so a single-value row gives 0/0, NaN; its square root is
      // stored.
      object.setStdDev(index, Math.sqrt(var)); 

      // Counts become fractions of the sample count; a constant row is spread evenly, 1/numBins
      // per bin, 1/256 with the default count.
      for(int i = 0; i < numBins; i++) {
        // Division for normalize the histogram.
        if(minimum == maximum) histogram[i] = 1.0f / numBins;
        else histogram[i] /= value.length;
      }
      // The last bin takes the second-to-last bin's value; numBins must be at least 2, which the
      // Bins box's minimum keeps.
      histogram[numBins-1] = histogram[numBins-2];
      object.setHistogram(index, histogram);

      // Smallest and largest bin of the finished histogram; drawDensityFunc scales its plot by the
      // largest.
      double minDensity = histogram[0];
      double maxDensity = histogram[0];

      for(int i = 0; i < numBins; i++) {
        minDensity = minDensity < histogram[i] ? minDensity : histogram[i];
        maxDensity = maxDensity > histogram[i] ? maxDensity : histogram[i];
      }

      object.setMaxDensity(index, maxDensity);
      object.setMinDensity(index, minDensity);
    }
  }

  ///////////////////////////////////////////////////////
  ////////JUST FOR BUTTONS /////////////////////////////
  ///////////////////////////////////////////////////////
  
  public void KPCustomize(ControlP5 controls) {
    // Sets one font and one color scheme on the ControlP5 instance; setupController calls it
    // before adding controllers.
    PFont pfont = createFont("Helvetica", 12, true);
    ControlFont font = new ControlFont(pfont);

    controls.setControlFont(font);
    controls.setColorActive(color(140));
    controls.setColorForeground(color(140));
    controls.setColorBackground(color(170));
    controls.setColorLabel(color(15));
    controls.setColorValue(color(15));

  }

  class KPButton {
    /**
     * A gray group 2 px larger on each side frames the button, and both are shown and hidden
     * together. The button name is also its caption and the name controlEvent matches.
     */
    ControlGroup kpGroup;
    Button kpButton;

    KPButton(ControlP5 controls, String groupName, String buttonName, int x, int y, int wide, int high, boolean hidden) {
      kpGroup = controls.addGroup(groupName, x-2, y-2, wide+4);
      kpGroup.setBackgroundHeight(high+5);
      kpGroup.setBackgroundColor(color(135));
      kpGroup.hideBar();

      kpButton = controls.addButton( buttonName, 0, x, y, wide, high);

      if(hidden) {
        this.hide();
      }
    }
    /**
     * The shorter constructor starts hidden.
     */
    KPButton(ControlP5 controls, String groupName, String buttonName, int x, int y, int wide, int high) {
      this(controls, groupName, buttonName, x, y, wide, high, true);
    }

    public void hide() {
      kpButton.hide();
      kpGroup.hide();
    }
    public void show() {
      kpButton.show();
      kpGroup.show();
    }
  }

  class KPSpinBox {

    KPSpinBox(ControlP5 controls) {

    }

  }

  ///////////////////////////////////////////////////////
  ////////SCENES START HERE//////////////////////////////
  ///////////////////////////////////////////////////////

  class OverlayScene {
    /**
     * One mesh colored by the 2D map, the TwoDimColorbar legend and one pointer. The colorbar is
     * built on the mesh's own colormap object, so they share range state, and each sets its range
     * before sampling.
     */
    DataMesh mesh;
    TwoDimColorbar colorbar;
    Pointer pointer;

    OverlayScene() {
      mesh = new DataMesh();
      colorbar = new TwoDimColorbar(mesh.getColormap2D());
      pointer = new Pointer(new Point());
    }

    public void setLocate(Point locate) {
      pointer.setLocate(locate);
    }

    public void setSelected(boolean selected) {
      pointer.setSelected(selected);
    }

    public void drawScene(Picker picker, DataObject object, boolean drawOutline, Point tr, Point rr) {
      mesh.drawMesh(object, drawOutline,  tr,  rr);
      colorbar.drawColorbar();

      // Started after the mesh and colorbar and stopped after the pointer, so only the pointer
      // carries pick id 0.
      picker.start(0);
      pointer.drawPointer(tr, rr);
      picker.stop();
    }

    public void drawPointer(Point tr, Point rr) {
      pointer.drawPointer(tr, rr);
    }

    /**
     * locate is the vertex Point itself; the pointer keeps that reference.
     */
    public void setCurrentPt(Point locate, Point colorbarPt) {
      pointer.setLocate(locate);
      colorbar.setCurrentPt(colorbarPt);
    }

    /**
     * Mesh colors and bar samples both come from the shared map, each after setting its own range.
     */
    public void setColorData(double[] distanceData, double[] intervalData, double min0, double max0, double min1, double max1, String label1, String label2) {
      mesh.setColorData(distanceData, intervalData, min0, max0, min1, max1);
      colorbar.setColormapData((float)min0, (float)max0, (float)min1, (float)max1);
      colorbar.setLabel(label1);
      colorbar.setLabel2(label2);
    }
  }

  /**
   * Measure ids index TYPE_NAMES, so their order must match the names; LAST_MEASURE is the count
   * toggleMeasure wraps at.
   */
  final int L1 = 0;
  final int HELLINGER = 1;
  final int L2 = 2;
  final int LAST_MEASURE = 3;

  String[] TYPE_NAMES = {"L1 Norm", "Hellinger", "L2 Norm"};

  class PdfDistance {

    /**
     * _distances[i] compares the two objects' histograms at vertex i under the current measure;
     * _intervals[i] is obj1's data range there. The min and max standard deviation of obj1 are
     * collected in the distance pass. Both histograms are read for _numBins entries, taken from
     * obj1.
     */
    double   _distances[];
    double   _minDist, _maxDist;
    double   _intervals[];
    double   _minInt, _maxInt;
    double   _minStd, _maxStd;
    int _type = L1;
    DataObject _obj1, _obj2;
    int _numBins, _numPts;

    PdfDistance(DataObject obj1, DataObject obj2, int type) {
      _type = type;
      _obj1 = obj1;
      _obj2 = obj2;
      _numBins = obj1.getNumBins();
      // The vertex count comes from obj1; obj2 must hold a histogram for each index.
      _numPts = obj1.getNumPts();
      calculateDistances();
      calculateIntervals();
    }

    PdfDistance(DataObject obj1, DataObject obj2) {
      this(obj1, obj2, L1);
    }

    public double[] getDistances() {
      return _distances;
    }
    public double getDistance(int i1) {
      return _distances[i1];
    }
    public double getMaxDist() {
      return _maxDist;
    }
    public double getMinDist() {
      return _minDist;
    }

    public double[] getIntervals() {
      return _intervals;
    }
    public double getInterval(int i1) {
      return _intervals[i1];
    }
    public double getMinInterval() {
      return _minInt;
    }
    public double getMaxInterval() {
      return _maxInt;
    }
    
    public double getMinStd() {
      return _minStd;
    }
    public double getMaxStd() {
      return _maxStd;
    }

    public String getTypeName() {
      return TYPE_NAMES[_type];
    }
    public int getType() {
      return _type;
    }
    /**
     * Wraps after L2 back to L1; intervals do not depend on the measure and are kept.
     */
    public void toggleMeasure() {
      _type++;
      if(_type >= LAST_MEASURE)
        _type = 0;

      calculateDistances();
    }

    public void calculateIntervals() {

    // Range and standard deviation information.
      _intervals = new double[_numPts];   
      
      for(int i = 0; i < _numPts; i++) {
        _intervals[i] = _obj1.getMaxData(i) - _obj1.getMinData(i); 
      }

      // Seeds min and max from index 0, so at least one vertex is needed.
      _minInt = _maxInt = _intervals[0];
      for(int i = 0; i < _numPts; i++) {
        _minInt = _minInt < _intervals[i] ? _minInt : _intervals[i];
        _maxInt = _maxInt > _intervals[i] ? _maxInt : _intervals[i];
      }
    }

    ////////////////////////////////////////////////////////

    public void calculateDistances() {
      // firstTime seeds min and max from the first vertex; the std seed reads index 0, which is
      // that vertex.
      int firstTime = 1;

      _distances = new double[_numPts];   
      
      for(int i = 0; i < _numPts; i++) {
        _distances[i] = calculateDistanceDef(_obj1.getHistogram(i), _obj2.getHistogram(i)); 

        if(firstTime == 1) {
          firstTime = 0;
          _minDist = _maxDist = _distances[i];
          _minStd = _maxStd = _obj1.getStdDev(0);
        }
        _minDist = _minDist < _distances[i] ? _minDist : _distances[i];
        _maxDist = _maxDist > _distances[i] ? _maxDist : _distances[i];

        _minStd = _minStd < _obj1.getStdDev(i) ? _minStd : _obj1.getStdDev(i);
        _maxStd = _maxStd > _obj1.getStdDev(i) ? _maxStd : _obj1.getStdDev(i);
      }

    }

    public double calculateDistanceDef(double[] disc1, double[] disc2) {
      // An unknown type prints an error and returns -1.
      double dist = -1;

      switch(_type) {
        case L1: 
          dist = L1Norm(disc1, disc2);
          break;
        case L2: 
          dist = L2Norm(disc1, disc2);
          break;
        case HELLINGER: 
          dist = Hellinger(disc1, disc2);
          break;
        default:
          println("PdfDistance::calculateDistance: ERROR! Distance type not recognized!"); 
      }

      return dist;
    }

    /**
     * Mean absolute bin difference: [0.5, 0.5] against [1, 0] gives (0.5 + 0.5) / 2 = 0.5. Terms
     * are cast to float before subtracting.
     */
    public double L1Norm(double[] disc1, double[] disc2) {
      double tempDistance = 0.0f;

      for(int j = 0; j < _numBins; j++) {
        tempDistance +=abs((float)disc1[j] - (float)disc2[j]);
      }

      tempDistance /= _numBins;
      return tempDistance;
    }

    /**
     * Root mean square bin difference: the same pair gives sqrt((0.25 + 0.25) / 2) = 0.5.
     */
    public double L2Norm(double[] disc1, double[] disc2) {
      double tempDistance = 0.0f;

      for(int j = 0; j < _numBins; j++) {
        tempDistance += (disc1[j]-disc2[j])*(disc1[j]-disc2[j]);
      }

      return sqrt((float)tempDistance/_numBins);
    }

    /**
     * Square root of the summed squared root differences over 2 * _numBins: [1, 0] against [0, 1]
     * gives sqrt(2 / 4), about 0.707.
     */
    public double Hellinger(double[] disc1, double[] disc2) {
      double h = 0.0;
      for(int i=0; i < _numBins; i++) {
          double diff = (Math.sqrt(disc1[i]) - Math.sqrt(disc2[i]) );
          h += diff * diff;
      }

      return sqrt((float)h / (2*_numBins));
    }
  }

  class Pointer {
    /**
     * Ring marker drawn at a vertex position in mesh space. _locate and _origin are stored as
     * given; SideByScene passes each mesh's own origin object, so pointer and mesh stay aligned.
     */
    boolean _selected;
    int _color, _selectedColor;
    float transX, transY, zoom;

    Point _locate;
    Point _origin;
    
    Pointer(Point locate, Point origin) {
      _locate = locate;
      _selected = false;
      _color = color(71, 94, 94, 105); 
      _selectedColor = color(193, 255, 255); 
      _origin = origin;
    }
    Pointer(Point locate) {
      this(locate, new Point());
    }

    public void setSelected(boolean selected) {
      _selected = selected;
    }

    public void setLocate(Point locate) {
      _locate = locate;
    }
    public Point getLocate() {
      return _locate;
    }

    public void drawPointer(Point tr, Point rr) {
      pushMatrix();

      // Point is translated to the center of the screen.
      translate(width/2, height/2, 0);

      // The same order as DataMesh.drawMesh (origin, camera translation, then rotation), so the
      // pointer stays on its vertex when the user pans and rotates.
      translate(_origin.x(), _origin.y(), _origin.z());

      translate(tr.x(), tr.y(), tr.z());
      rotateX(radians(rr.x()));
      rotateY(radians(rr.y()));

      // Moves to the vertex after the rotation, so the rings lie in the rotated mesh space and
      // tilt with it.
      translate(_locate.x(), _locate.y(), _locate.z());

      // Selected: a translucent disc with two bright rings; otherwise a faint disc with a dark
      // ring and a light ring.
      if(_selected) {
        noStroke();
        fill(_color);
        ellipse(0, 0, 16, 16);   // Draw pointer.
        noFill();
        strokeWeight(2);
        stroke(_selectedColor);
        ellipse(0, 0, 18, 18);   // Draw pointer.
        ellipse(0, 0, 20, 20);   // Draw pointer.
      }  else {
        //not selected colors
        fill(color(0, 0, 0, 10));
        ellipse(0, 0, 16, 16);   // Draw pointer.
        noFill();
        strokeWeight(2);
        stroke(color(55, 55, 55, 255));
        ellipse(0, 0, 18, 18);   // Draw pointer.
        stroke(color(185,185, 185, 155));
        ellipse(0, 0, 20, 20);   // Draw pointer.
      }

      popMatrix();
    }

  }

  class SideByScene {
    /**
     * Two copies of the mesh 460 px apart: the left colored by distance, the right by spread in
     * grayscale, each with its own bar and pointer.
     */
    DataMesh meshLeft, meshRight;
    LeftColorbar colorbarLeft;
    RightColorbar colorbarRight;
    Pointer pointerLeft, pointerRight;

    SideByScene() {
      // The default map is two-dimensional, but one-value setColorData colors with its first
      // factory, the rainbow.
      meshLeft = new DataMesh();
      meshRight = new DataMesh(new GrayscaleColormapFactory().getColormap());

      meshLeft.setOrigin(new Point(-235.0f, 0.0f, 0.0f));
      meshRight.setOrigin(new Point(225.0f, 0.0f, 0.0f));

      colorbarLeft = new LeftColorbar(meshLeft.getColormap());
      colorbarRight = new RightColorbar(meshRight.getColormap());

      colorbarLeft.setOrigin(meshLeft.getOrigin());

      // The pointers share the meshes' origin objects.
      pointerLeft = new Pointer(new Point(), meshLeft.getOrigin());
      pointerRight = new Pointer(new Point(), meshRight.getOrigin());
    }

    public void drawScene(Picker picker, DataObject object, boolean drawOutline, Point tr, Point rr) {
      meshLeft.drawMesh(object, drawOutline,  tr,  rr);
      meshRight.drawMesh(object, drawOutline,  tr,  rr);
      colorbarLeft.drawColorbar();
      colorbarRight.drawColorbar();

      // Ids 0 and 1 mark the left and right pointers for mousePressed.
      picker.start(0);
      pointerLeft.drawPointer(tr, rr);

      picker.start(1);
      pointerRight.drawPointer(tr, rr);
      picker.stop();
    }

    public void drawPointer(Picker picker, Point tr, Point rr) {
      pointerLeft.drawPointer(tr, rr);

      picker.start(1);
      pointerRight.drawPointer(tr, rr);
    }

    public void setSelected(boolean selected) {
      pointerLeft.setSelected(selected);
      pointerRight.setSelected(selected);
    }

    public void setColorData(double[] distanceData, double[] stdData, double minDist, double maxDist, double minStd, double maxStd, String labelLeft, String labelRight) {
      // Each mesh and bar get their own range: distances on the left, second-axis values on the
      // right.
      meshLeft.setColorData(distanceData, minDist, maxDist);
      colorbarLeft.setColormapData((float)minDist, (float)maxDist);
      colorbarLeft.setLabel(labelLeft);
      meshRight.setColorData(stdData, minStd, maxStd);
      colorbarRight.setColormapData((float)minStd, (float)maxStd);
      colorbarRight.setLabel(labelRight);
    }
    public void setCurrentPt(Point locate, Point colorbarPt) {
      colorbarRight.setCurrentPt(colorbarPt.y());
      colorbarLeft.setCurrentPt(colorbarPt.x());
      pointerRight.setLocate(locate);
      pointerLeft.setLocate(locate);
    }

  }

  /**
   * Starts the sketch by class name; --bgcolor sets the window color around the sketch area.
   */
  public static void main(String args[]) {
    PApplet.main(new String[] { "--bgcolor=#FFFFFF", "ProbVis" });
  }
}
